/*
 * Shows a pageable list of text items for one program, plus a keyword search list that replaces it
 * while the search box has text. onCreate binds the views, configures them in init, starts the
 * first LoadDataTask and then attaches the listeners. Pull gestures, uploads and bus events start
 * further loads through the shared lastid and page fields. Each task fetches on a background
 * thread and publishes into wordlist or searchList in onPostExecute. The activity's type decides
 * the mode: 1 keeps rows in the local database and allows editing, deleting and uploading, while
 * other values show server rows read-only.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventAddMessageNum;
import com.belbevik.camera.events.EventAddWords;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.events.EventSaveText;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.ExpandedListView;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class WordsManusActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	@ViewById
	TitleBar titleBar;
	@ViewById
	PullToRefreshListView listView;
	@ViewById
	EditText txtKeywords;
	@ViewById
	ListView lvSearch;
	private ArrayList<WordBean> list;
	private Animation rotateTopAnimation,rotateBottomAnimation;
	private ListView lvWords;
	private WordsAdapter searchAdapter;
	/**
	 * Rows of the main list. Loads with lastid 0 replace this reference and other loads append to
	 * it, so each change is followed by wordsAdapter.setData to keep the adapter on the current
	 * object.
	 */
	private ArrayList<WordBean> wordlist=new ArrayList<WordBean>();
	/**
	 * Rows of the search list, replaced or appended by SearchTask in the same way as wordlist.
	 */
	private ArrayList<WordBean> searchList=new ArrayList<WordBean>();
	/**
	 * Taken from the intent's "type" extra, or 0 if absent, and changed when a column is picked.
	 * Value 1 selects the database-backed editable mode; every other value lists server results.
	 */
	private int type=0;
	/**
	 * Rid of the last loaded row, sent to the server as the point to continue after. 0 means start
	 * over, which also makes the result replace the list instead of extending it.
	 */
	private int lastid=0;
	/**
	 * One-based page number for the local database query. Only the type 1 path reads it; the
	 * server side pages by lastid instead.
	 */
	private int page=1;
	private int searchLastId=0;
	private int searchPage=1;
	private WordsAdapter wordsAdapter;
	/**
	 * Taken from the intent's "programid" extra, default 0, and passed to every server and
	 * database list query.
	 */
	private int programId;
	
	private LoadViewHelper loadViewHelper;
	/**
	 * Stays true until a LoadDataTask gets a list back. After that, later loads no longer touch
	 * the loading, error or empty overlay.
	 */
	private boolean isFirst=true;
	private LoadingDialog loadingDialog;
	
	public WordsManusActivity(){
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words_manu);
		loadViewHelper=new LoadViewHelper(listView);
		init();
		new LoadDataTask(lastid,type).execute();
		lvWords.setAdapter(wordsAdapter);
		setListener();
	}

	/**
	 * Reads type and programid from the intent, sets up the title bar (back finishes, add opens
	 * the editor), and creates separate WordsAdapter instances for the main and search lists.
	 */
	private void init(){
		rotateTopAnimation=AnimationUtils.loadAnimation(context, R.anim.rotate_to_top);
		rotateBottomAnimation=AnimationUtils.loadAnimation(context, R.anim.rotate_to_bottom);
		type=getIntent().getIntExtra("type", 0);
		programId=getIntent().getIntExtra("programid", 0);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(getIntent().getStringExtra("name"));
		titleBar.setRightIcon(R.drawable.bt_add);
		titleBar.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(context,AddTextManuActivity_.class);
				startActivity(it);
			}
		});
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvSearch.setDivider(null);
		// BOTH turns on pull-down, which reaches onPullDownToRefresh, and pull-up, which reaches
		// onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		// The pull-to-refresh widget wraps an inner ListView; item clicks, dividers and the
		// adapter are set on that inner list.
		lvWords=listView.getRefreshableView();
		lvWords.setDivider(null);
		wordsAdapter=new WordsAdapter();
		searchAdapter=new WordsAdapter();
		lvSearch.setAdapter(searchAdapter);
	}
	
	/**
	 * Prepares a reload from the first page. wordlist is cleared in place, which empties the list
	 * the adapter currently holds, so the notify shows a blank list until the new load finishes.
	 */
	private void initData(){
		lastid=0;
		page=1;
		wordlist.clear();
		wordsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Long press acts only in type 1 and returns true in every mode, which consumes the press so
	 * no item click follows it. Both lists share one click listener.
	 */
	private void setListener() {
		lvWords.setOnItemClickListener(onItemClickListener);
		lvWords.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				final WordBean wordBean=(WordBean)parent.getItemAtPosition(position);
				if(type==1){
					showDelDialog(wordBean);
				}
				return true;
			}
		});
		lvSearch.setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * The Builder's positive button is labelled cancel and has no listener; the negative button,
	 * labelled ensure, deletes. The row is removed from the screen at once. The server delete runs
	 * only when the row has a remote rid above 0, and the local database row is always deleted.
	 */
	private void showDelDialog(final WordBean wordBean){
		CustomDialog dialog=new CustomDialog.Builder(context)
		.setMessage(getString(R.string.words_delete_confirm))
		.setPositiveButton(R.string.cancel, null)
		.setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				wordlist.remove(wordBean);
				wordsAdapter.notifyDataSetChanged();
				if(wordBean.getWordRid()>0){
					new DelThread(wordBean).execute();
				}
				DbHelper.deleteLocalWord(wordBean);
			}
		})
		.create();
		dialog.show();
	}
	
	/**
	 * Runs on every edit of the search box. Empty text shows the main list again and reloads it
	 * from the start. Any other text starts a new SearchTask from lastid 0 for each keystroke, so
	 * each result replaces the search list.
	 */
	@TextChange
	void txtKeywords(TextView tv,CharSequence text){
		if(TextUtils.isEmpty(text.toString())){
			lvSearch.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			lastid=0;
			page=1;
			new LoadDataTask(lastid,type).execute();
		}else{
			lvSearch.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			new SearchTask(text.toString(),0).execute();
		}
	}
	
	
	/**
	 * Shared by both lists. In type 1 it opens the editor with the row, the type, the position and
	 * the local id. Otherwise it opens the detail screen by remote rid.
	 */
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			WordBean wordBean=(WordBean)parent.getItemAtPosition(position);
			if(type==1){
				Intent it=new Intent(context,AddTextManuActivity_.class);
				it.putExtra("words", wordBean);
				it.putExtra("type", type);
				// Shifts the position past the header row that the pull-to-refresh list places
				// before the items; the search list has none.
				it.putExtra("position", position-((ListView)parent).getHeaderViewsCount());
				it.putExtra("id", wordBean.getId());
				startActivity(it);
			}else{
				Intent it=new Intent(context,TextDetailActivity_.class);
				it.putExtra("rid", wordBean.getWordRid());
				it.putExtra("position", position-((ListView)parent).getHeaderViewsCount());
				startActivity(it);
			}
		}
	};
	
	/**
	 * 显示可以选择的栏目
	 */
	private void showColumnList(){
		
		// Builds a full-screen popup listing columnList. Picking a column clears the list and
		// reloads with that column's id as the new type, while the "my words" entry reloads with
		// type 0.
		View pwView=LayoutInflater.from(context).inflate(R.layout.pw_column, null);
		TextView txtMyWords=(TextView)pwView.findViewById(R.id.txt_my_words);
		ExpandedListView listView=(ExpandedListView)pwView.findViewById(R.id.listView);
		final PopupWindow popupWindow=new PopupWindow(pwView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow.dismiss();
			}
		});
		pwView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's root dismisses it. Returning false leaves the touch
				// unconsumed.
				popupWindow.dismiss();
				return false;
			}
		});
		ColumnAdapter adapter=new ColumnAdapter();
		adapter.setData(columnList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				CommonBean columnItem=(CommonBean)parent.getItemAtPosition(position);
				initData();
				type=columnItem.getId();
				new LoadDataTask(lastid,type).execute();
			}
		});
		
		txtMyWords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				initData();
				type=0;
				new LoadDataTask(lastid,type).execute();
			}
		});
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		lastid=0;
		page=1;
		new LoadDataTask(lastid,type).execute();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page is requested after the rid of the last item. A trailing item with rid 0 is
		// local-only, so the one before it is used instead. Example: rids [30, 25, 0] give lastid
		// 25. With a single item, e.g. [0], lastid becomes 0, and the load replaces the list
		// rather than appending.
		if(wordlist!=null && wordlist.size()>0){
			if(wordlist.get(wordlist.size()-1).getWordRid()==0){
				if(wordlist.size()>1){
					lastid=wordlist.get(wordlist.size()-2).getWordRid();
				}else{
					lastid=wordlist.get(wordlist.size()-1).getWordRid();
				}
			}else{
				lastid=wordlist.get(wordlist.size()-1).getWordRid();
			}
			// page advances together with lastid: the local query reads page and the server query
			// reads lastid.
			page++;
		}else{
			// With no rows there is nothing to continue after, so the pull-up behaves like a
			// refresh from the start.
			lastid=0;
			page=1;
		}
		
		
		new LoadDataTask(lastid,type).execute();
	}
	
	/**
	 * Column entries for the popup: the server's columns followed by one fixed entry for each
	 * string in names.
	 */
	private ArrayList<CommonBean> columnList=new ArrayList<CommonBean>();
	private String[] names={"齐鲁原创","微信公共号"};
	/**
	 * loading栏目信息
	 *
	 */
	class LoadColumnThread extends AsyncTask<Void, Integer, Void>{
		ArrayList<CommonBean> list;
		@Override
		protected Void doInBackground(Void... params) {
			list=Server.getColumns();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if(list!=null)
				columnList.addAll(list);
			// Appends the fixed names after the server columns with ids 1000 and 1001. For
			// example, two server columns give four rows. If the server call returned null, only
			// these two are added.
			for(int i=0;i<names.length;i++){
				CommonBean item=new CommonBean();
				item.setId(1000+i);
				item.setName(names[i]);
				columnList.add(item);
			}
			
		}
		
	}
	
	/**
	 * Each row is a plain TextView; recycled views are cast back and restyled on every call.
	 * getCount treats a null or empty list as 0, but getItem expects setData to have been called
	 * first.
	 */
	class ColumnAdapter extends BaseAdapter{
		
		private ArrayList<CommonBean> list;
		
		public void setData(ArrayList<CommonBean> list){
			this.list=list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if(list!=null && list.size()>0){
				return list.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtName;
			if(convertView==null){
				txtName=new TextView(context);
			}else{
				txtName=(TextView)convertView;
			}
			CommonBean columnItem=list.get(position);
			txtName.setText(columnItem.getName());
			txtName.setTextSize(18);
			txtName.setPadding(0, 20, 0, 20);
			txtName.setGravity(Gravity.CENTER);
			txtName.setTextColor(getResources().getColor(R.color.black));
			return txtName;
		}
		
	}
	
	
	
	/**
	 * The task keeps its own lastid and type from construction, so later changes to the activity
	 * fields don't alter a running load. page is still read from the activity field at run time.
	 */
	class LoadDataTask extends AsyncTask<Void, Integer, Void>{
		
		private ArrayList<WordBean> list;
		private int lastid,type;
		public LoadDataTask(int lastid,int type){
			this.lastid=lastid;
			this.type=type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isFirst)
				loadViewHelper.showLoading(context, getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// In type 1 the local page is read first, so offline users still get database rows.
			// With network, 10 rows after lastid are fetched, merged into the database, and the
			// same page is read again so the list shows the merged result.
			if(type==1){
				list=DbHelper.getManusWords(type,programId,page);
				if(Global.isNetworkAvailable(context)){
					list=Server.getTextManus(type, programId, lastid, 10);
					DbHelper.saveRemoteWordsList(list,type,programId);
					list=DbHelper.getManusWords(type,programId,page);
				}
			}else{
				// Other types go to the server only, 10 rows after lastid. A null result leaves
				// wordlist as it was.
				list=Server.getTextManus(type, programId, lastid, 10);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);			
			// Stops the pull indicator whatever the outcome, so a failed pull doesn't leave the
			// spinner running.
			listView.onRefreshComplete();
			if(list!=null){
				if(lastid==0)
					wordlist=list;
				else
					wordlist.addAll(list);
			}
			wordsAdapter.setData(wordlist);
			// A null result shows the error overlay only while isFirst is still true. Its retry
			// builds a new task with this task's lastid and type, and since isFirst stays true,
			// the retry shows the loading overlay again. On later loads a failure is silent.
			if(list==null){
				if(isFirst){
					loadViewHelper.showError(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new LoadDataTask(lastid,type).execute();							
						}
					});
				}
			}else if(wordlist.isEmpty()){
				if(isFirst){
					isFirst=false;
					loadViewHelper.showEmpty(null);
				}
			}else{
				if(isFirst){
					isFirst=false;
					loadViewHelper.restore();
				}
			}
			
		}
		
	}

	/**
	 * Used for both the main and the search list. getView branches on the activity's type rather
	 * than on which list it serves. The image options use the default drawable while loading, for
	 * empty URIs and on failure, and cache in memory and on disk.
	 */
	class WordsAdapter extends BaseAdapter{
		
		private ArrayList<WordBean> wordlist;
		ImageLoader imageLoader=ImageLoader.getInstance();
		DisplayImageOptions imageOptions=new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageOnLoading(R.drawable.pic_default)
		.showImageForEmptyUri(R.drawable.pic_default)
		.showImageOnFail(R.drawable.pic_default)
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
		
		public void setData(ArrayList<WordBean> list){
			this.wordlist=list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return wordlist==null?0:wordlist.size();
		}

		@Override
		public Object getItem(int position) {
			return wordlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are inflated once and their child views cached in a ViewHolder stored as the tag.
		 * Every branch below sets visibility both ways, because a recycled row keeps whatever
		 * state its previous item left.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.lv_item_all_words, null);
				holder.layoutTop=(RelativeLayout)convertView.findViewById(R.id.layout_top);
				holder.txtTitle=(TextView)convertView.findViewById(R.id.txt_title);
				holder.txtName=(TextView)convertView.findViewById(R.id.txt_name);
				holder.txtDate=(TextView)convertView.findViewById(R.id.txt_date);
				holder.txtContent=(TextView)convertView.findViewById(R.id.txt_content);
				holder.view=convertView.findViewById(R.id.view);
				holder.btUpload=(Button)convertView.findViewById(R.id.bt_upload);
				holder.txtNumber=(TextView)convertView.findViewById(R.id.txt_number);
				holder.imgPhoto=(ImageView)convertView.findViewById(R.id.img_photo);
				holder.layoutUser=(LinearLayout)convertView.findViewById(R.id.layout_user);
				holder.layoutContainer=(LinearLayout)convertView.findViewById(R.id.layout_container);
				holder.layoutComment=(LinearLayout)convertView.findViewById(R.id.layout_comment);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			final WordBean wordBean=wordlist.get(position);
			
			// addtime is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
			// so large second counts can't overflow int. For example, 1,700,000,000 s becomes
			// 1,700,000,000,000 ms.
			holder.txtDate.setText(DateTime.getDateFormated("MM-dd HH:mm", wordBean.getAddtime()*1000L));
			holder.txtTitle.setText(wordBean.getTitle());
			holder.txtContent.setText(wordBean.getContent());
			// Type 1 rows hide the author line and show the upload button unless uploadstatus is
			// 2. The publish icons and the comment area appear only when publish is non-empty.
			if(type==1){
				holder.layoutUser.setVisibility(View.GONE);
				if(wordBean.getUploadstatus()==2){
					holder.btUpload.setVisibility(View.GONE);
				}else{
					holder.btUpload.setVisibility(View.VISIBLE);
				}
				if(TextUtils.isEmpty(wordBean.getPublish())){
					holder.view.setVisibility(View.GONE);
					holder.layoutContainer.setVisibility(View.GONE);
					holder.layoutComment.setVisibility(View.GONE);
				}else{
					holder.view.setVisibility(View.VISIBLE);
					holder.layoutContainer.setVisibility(View.VISIBLE);
					holder.layoutComment.setVisibility(View.VISIBLE);
				}
				
			}else{
				if(!TextUtils.isEmpty(wordBean.getAddUser())){
					holder.layoutUser.setVisibility(View.VISIBLE);
					holder.txtName.setText(wordBean.getAddUser());
				}else{
					holder.layoutUser.setVisibility(View.GONE);
				}
			}
			if(TextUtils.isEmpty(wordBean.getThumb())){
				holder.imgPhoto.setVisibility(View.GONE);
			}else{
				holder.imgPhoto.setVisibility(View.VISIBLE);
				imageLoader.displayImage(wordBean.getThumb(), holder.imgPhoto, imageOptions);
			}
			holder.txtNumber.setText(""+wordBean.getCommentCount());
			// Recycled rows already hold the icons of their previous item, so they are removed
			// before the new ones are added.
			holder.layoutContainer.removeAllViews();
			// publish holds comma-separated codes, e.g. "1,3" gives two icons. Codes 1 and 2 open
			// the wait dialog, 3 opens the detail screen and 4 shows the row's tip. Any other code
			// still adds an ImageView, but with no image or listener.
			if(!TextUtils.isEmpty(wordBean.getPublish())){
				String[]publishs;
				if(wordBean.getPublish().contains(",")){
					publishs=wordBean.getPublish().split(",");
				}else{
					publishs=new String[]{wordBean.getPublish()};
				}
				for(int i=0;i<publishs.length;i++){
					ImageView imageView=new ImageView(context);
					imageView.setPadding(0, 3, 10, 3);
					if(publishs[i].equals("1")){
						imageView.setImageResource(R.drawable.ic_network_a);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showWaitDialog();
							}
						});
					}else if(publishs[i].equals("3")){
						imageView.setImageResource(R.drawable.ic_network_b);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent it=new Intent(context,TextDetailActivity_.class);
								it.putExtra("rid", wordBean.getWordRid());
								it.putExtra("position", position);
								startActivity(it);
							}
						});
					}else if(publishs[i].equals("2")){
						imageView.setImageResource(R.drawable.ic_television_a);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showWaitDialog();
							}
						});
					}else if(publishs[i].equals("4")){
						imageView.setImageResource(R.drawable.ic_television_b);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showTipDialog(wordBean.getTip());
							}
						});
					}
					holder.layoutContainer.addView(imageView);
				}
			}
			
			// The upload needs network; without it only a toast is shown and nothing is sent.
			holder.btUpload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Global.isNetworkAvailable(context)){
						new AddWordsTask(wordBean).execute();
					}else{
						toast(R.string.network_unavailable);
					}
				}
			});
			
			holder.layoutComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent();
					it.setClass(context, CommentActivity_.class);
					it.putExtra("type", 8);
					it.putExtra("ownerid", wordBean.getWordRid());
					it.putExtra("title",wordBean.getTitle());
					it.putExtra("from", "List");
					// Unlike the item click, this passes the adapter position unshifted. The
					// comment screen's EventAddMessageNum later uses it as an index into the list
					// shown.
					it.putExtra("position", position);
					startActivity(it);
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip the findViewById calls.
	 */
	class ViewHolder{
		private RelativeLayout layoutTop;
		private TextView txtTitle;
		private TextView txtName;
		private TextView txtDate;
		private TextView txtContent;
		private ImageView imgPhoto;
		private View view;
		private Button btUpload;
		private TextView txtNumber;
		private LinearLayout layoutUser,layoutContainer,layoutComment;
		private CircleImageView imgHead,imgTmp;
	}
	
	/**
	 * Sends one row to the server, and a returned rid above 0 counts as success. A row that
	 * already had a remote rid is saved through saveRemoteWords; a new one takes the returned rid
	 * and saves itself. Success reloads the list from the start, and any other result changes
	 * nothing.
	 */
	class AddWordsTask extends AsyncTask<Void, Integer, Void>{
		private WordBean wordBean;
		private int rid,related_id;
		public AddWordsTask(WordBean wordBean){
			this.wordBean=wordBean;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			rid=Server.addTextManu(wordBean);
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if(rid>0){
				if(wordBean.getWordRid()>0){
					DbHelper.saveRemoteWords(wordBean);
				}else{
					wordBean.setWordRid(rid);
					wordBean.save();
				}
				initData();
				new LoadDataTask(lastid, type).execute();
			}
		}
		
	}
	
	/**
	 * Every search here starts at lastid 0, so each result replaces searchList. All results get
	 * uploadstatus 2, which hides the upload button on search rows in type 1.
	 */
	class SearchTask extends AsyncTask<Void, Integer, Void>{
		
		private ArrayList<WordBean> list;
		private String keyword;
		private int lastid;
		private LoadingDialog loadingDialog;
		public SearchTask(String keyword,int lastid){
			this.keyword=keyword;
			this.lastid=lastid;
		}
		
		@Override
		protected void onPreExecute() {
			// Each search creates and shows its own dialog into this task's loadingDialog field.
			super.onPreExecute();
			loadingDialog=LoadingDialog.createDialog(context);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			list=Server.searchDraftText(keyword, lastid, 10);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			loadingDialog.dismiss();
			if(list!=null){
				if(lastid==0)
					searchList=list;
				else
					searchList.addAll(list);
				for(int i=0;i<searchList.size();i++){
					searchList.get(i).setUploadstatus(2);
				}
			}
			searchAdapter.setData(searchList);
			// An empty or failed search shows the no-data image as the list background; color 0 is
			// transparent and clears it again.
			if(searchList!=null && searchList.size()>0){
				lvSearch.setBackgroundColor(0);
			}else{
				lvSearch.setBackgroundResource(R.drawable.bm_pic_no_data);
			}
		}
		
	}
	
	/**
	 * Deletes the row on the server and ignores the result; the local list and database were
	 * already updated by the caller.
	 */
	class DelThread extends AsyncTask<Void, Integer, Void>{

		private WordBean wordBean;
		public DelThread(WordBean wordBean){
			this.wordBean=wordBean;
		}
		@Override
		protected Void doInBackground(Void... params) {
			Server.delRemoteWords(wordBean);
			return null;
		}
		
	}
	

	/**
	 * Reloads from the local database only, with no network call, starting again from the first
	 * page.
	 */
	class LoadLocalDataTask extends AsyncTask<Void, Integer, Void>{
		
		private ArrayList<WordBean> list;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets the activity's lastid and page before the query, so the lastid check in
			// onPostExecute replaces wordlist with page 1.
			lastid=0;
			page=1;
		}
		@Override
		protected Void doInBackground(Void... params) {
			list=DbHelper.getManusWords(type,programId,page);
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if(list!=null){
				if(lastid==0)
					wordlist=list;
				else
					wordlist.addAll(list);
			}
			wordsAdapter.setData(wordlist);
			// Sets the adapter on the pull-to-refresh widget again after the data has changed.
			listView.setAdapter(wordsAdapter);
			// Clears the overlay only when rows exist, whatever isFirst holds.
			if(wordlist!=null && wordlist.size()>0){
				loadViewHelper.restore();
			}
			
		}
	}
	
	/**
	 * Reuses the wait layout and puts the row's tip text in its title; OK dismisses the dialog.
	 */
	private void showTipDialog(String tip){
		View view=LayoutInflater.from(context).inflate(R.layout.dialog_wait_examine, null);
		TextView txtTitle=(TextView)view.findViewById(R.id.txt_title);
		Button btOk=(Button)view.findViewById(R.id.bt_ok);
		txtTitle.setText(tip);
		final Dialog dialog=Utils.createTransparentDialog(context, view);
		dialog.show();
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows the wait layout with its own text, without changing the title.
	 */
	private void showWaitDialog(){
		View view=LayoutInflater.from(context).inflate(R.layout.dialog_wait_examine, null);
		Button btOk=(Button)view.findViewById(R.id.bt_ok);
		final Dialog dialog=Utils.createTransparentDialog(context, view);
		dialog.show();
		btOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 事件处理
	 */
	public void onEventMainThread(EventAddWords event){
		// A row was added elsewhere, so the list is cleared and reloaded from the start with the
		// current type.
		initData();
		new LoadDataTask(lastid,type).execute();
	}
	
	/**
	 * The count is written into whichever list is visible, then both adapters are set again so
	 * that either list redraws.
	 */
	public void onEventMainThread(EventAddMessageNum event){
		// The position must be a valid index into the list shown. Otherwise get throws.
		int position=event.getPosition();
		int count=event.getCount();
		log("position==="+position+"<>count---"+count);
		(lvSearch.getVisibility()==View.VISIBLE?searchList:wordlist).get(position).setCommentCount(count);
		wordsAdapter.setData(wordlist);
		searchAdapter.setData(searchList);
	}
	
	/**
	 * Reloads from the local database only, without a network call.
	 */
	public void onEventMainThread(EventSaveText event){
		new LoadLocalDataTask().execute();
	}
	
	/**
	 * In type 1 the screen stays open and reloads from the database; in any other mode it closes.
	 */
	public void onEventMainThread(EventFinishActivity event){
		if(type==1){
			new LoadLocalDataTask().execute();
		}else{
			finish();
		}
	}

}
