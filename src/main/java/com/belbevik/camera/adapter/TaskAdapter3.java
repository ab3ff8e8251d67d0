/*
 * Feeds a list of task rows: each row shows a formatted add time, the task title, and up to four
 * executor avatars with their names. Views are reused through a ViewHolder kept in the row's tag,
 * so every bind clears and refills the avatar block and sets its click listeners again. A tap on
 * the progress area starts TaskProgressActivity_ for the task. A tap on the avatars opens a dialog
 * that pages through one info view per executor.
 */
package com.belbevik.camera.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.TaskProgressActivity_;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.ParnterInfoView;
import com.belbevik.camera.widget.ZoomOutPageTransformer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TaskAdapter3 extends BaseAdapter {
	private Context context = null;
	/**
	 * setData may set this to null, and then getCount reports 0.
	 */
	private ArrayList<TaskBean> mList = new ArrayList<TaskBean>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The head drawable stands in while loading, for an empty URI and on failure. Images are
	 * downsampled by powers of two and cached both in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
	.cacheInMemory(true).cacheOnDisk(true)
	.build();
	private CameraApplication mApplication;
	public TaskAdapter3(Context context) {
		super();
		this.context = context;
		mApplication = CameraApplication.getInstance();
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so a later addData also changes that
	 * list.
	 */
	public void setData(ArrayList<TaskBean> list){
		mList = list;
		notifyDataSetChanged();
	}
	/**
	 * Appends without calling notifyDataSetChanged, so the list refreshes only when that is
	 * called. If the current list is null, the passed list is adopted as is.
	 */
	public void addData(ArrayList<TaskBean> list){
		if(mList != null){
			mList.addAll(list);
		}else{
			mList = list;
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public TaskBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates with a null parent, so the row's root layout parameters from XML are not
		// applied.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_task, null);
			holder.layoutHeader = (LinearLayout)convertView.findViewById(R.id.layout_header);
			holder.txtAddTime = (TextView)convertView.findViewById(R.id.txt_time);
			holder.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
			holder.txtName = (TextView)convertView.findViewById(R.id.txt_name);
			holder.txtTimeStart = (TextView)convertView.findViewById(R.id.txt_time_start);
			holder.layoutProgress = (LinearLayout)convertView.findViewById(R.id.layout_progress);
			holder.layoutComment = (LinearLayout)convertView.findViewById(R.id.layout_comment);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final TaskBean taskBean = mList.get(position);
		// Every branch of the executor block below overwrites this text, so the shown name always
		// comes from the executors.
		holder.txtName.setText(taskBean.getAdd_username());
		holder.txtAddTime.setText(DateTime.clueslistTime(taskBean.getAddTime()));
		holder.txtTitle.setText(taskBean.getTitle());
		ArrayList<ContactBean> executors = taskBean.getExecutor();
		// Reused scratch buffer: setHeadImage reads only the first num entries, so later fills may
		// overwrite earlier ones.
		String[] headPath = new String[4];
		// Recycled rows still hold the previous task's avatars, so they are removed before
		// rebuilding.
		holder.layoutHeader.removeAllViews();
		if(executors != null && executors.size()>0){
			LinearLayout layoutFirst = new LinearLayout(context);
			layoutFirst.setOrientation(LinearLayout.HORIZONTAL);
			layoutFirst.setGravity(Gravity.CENTER);
			layoutFirst.removeAllViews();
			LinearLayout layoutSecond  = new LinearLayout(context);
			layoutSecond.setOrientation(LinearLayout.HORIZONTAL);
			layoutSecond.removeAllViews();
			switch (executors.size()) {
			// A single executor gets one large avatar (type 1, width/8).
			case 1:
				holder.txtName.setText(executors.get(0).getRealname());
				headPath[0] = executors.get(0).getAvatar();
				setHeadImage(layoutFirst, 1, headPath, 1);
				holder.layoutHeader.addView(layoutFirst);
				break;
			case 2:
				for(int i = 0;i < 2;i++){
					headPath[i] = executors.get(i).getAvatar();
				}
				setHeadImage(layoutFirst, 2, headPath, 0);
				holder.layoutHeader.addView(layoutFirst);
				holder.txtName.setText(executors.get(0).getRealname()+"、"+executors.get(1).getRealname());
				break;
			// Three executors give one small avatar in the first row and two in the second.
			// headPath[0] is overwritten only after the first setHeadImage has already passed it
			// to the image loader.
			case 3:
				headPath[0] = executors.get(0).getAvatar();
				setHeadImage(layoutFirst, 1, headPath, 0);
				for(int i = 1;i < 3;i++){
					headPath[i-1] = executors.get(i).getAvatar();
				}
				setHeadImage(layoutSecond, 2, headPath, 0);
				holder.layoutHeader.addView(layoutFirst);
				holder.layoutHeader.addView(layoutSecond);
				holder.txtName.setText(executors.get(0).getRealname()+"、"+executors.get(1).getRealname()+"等");
				break;
			// Four or more executors give two rows of two, using executors 0 to 3 only. The name
			// shows the first two and a trailing "等".
			default:
				for(int i = 0;i < 2;i++){
					headPath[i] = executors.get(i).getAvatar();
				}
				setHeadImage(layoutFirst, 2, headPath, 0);
				for(int i = 2;i < 4;i++){
					headPath[i - 2] = executors.get(i).getAvatar();
				}
				setHeadImage(layoutSecond, 2, headPath, 0);
				holder.layoutHeader.addView(layoutFirst);
				holder.layoutHeader.addView(layoutSecond);
				holder.txtName.setText(executors.get(0).getRealname()+"、"+executors.get(1).getRealname()+"等");
				break;
			}
		}else{
			holder.txtName.setText("");
		}
		// Listeners are set on every bind so that they capture the task now at this position, not
		// the one the recycled view showed before.
		holder.layoutProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TaskProgressActivity_.class);
				intent.putExtra("rid", taskBean.getRid());
				intent.putExtra("type", 4);
				context.startActivity(intent);
			}
		});
		holder.layoutHeader.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showInfoDialog(taskBean);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private LinearLayout layoutHeader;
		private TextView txtAddTime;
		private TextView txtTitle;
		private TextView txtName;
		private TextView txtTimeStart;
		private LinearLayout layoutProgress;
		private LinearLayout layoutComment;
	}

	/**
	 * Adds num circular avatars to layout, loading path[0..num-1]. With a stored "width" of 1080,
	 * type 1 gives 135x135 and other types give 67x67 (1080/16 truncated) with 5 px top, right and
	 * bottom margins. If the preference is absent, its default of 0 yields zero-size avatars.
	 */
	private void setHeadImage(LinearLayout layout,int num,String[] path,int type){
		for(int i = 0;i < num;i++){
			CircleImageView imgHeader = new CircleImageView(context);
			LinearLayout.LayoutParams lp = null;
			if(type == 1)
				lp = new LinearLayout.LayoutParams(Global.getPref(context, "width", 0)/8,Global.getPref(context, "width", 0)/8);
			else{
				lp = new LinearLayout.LayoutParams(Global.getPref(context, "width", 0)/16,Global.getPref(context, "width", 0)/16);
				lp.setMargins(0, 5, 5, 5);
			}
			imgHeader.setLayoutParams(lp);
			imageLoader.displayImage(path[i], imgHeader, imageOptions);
			layout.addView(imgHeader);
		}
	}
	/**
	 * Shows a dialog two thirds of Global.gScreenWidth wide, holding a ViewPager of one
	 * ParnterInfoView per executor. The pager is filled after the dialog is shown. Nothing is
	 * added when the executor list is null or empty.
	 */
	private void showInfoDialog(TaskBean taskBean){
		final ArrayList<ContactBean> partnersList = taskBean.getExecutor();
		View view = null;
		Dialog dialog = null;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_head_info, null);
		
		
		dialog = new Dialog(context, R.style.transparent_dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = Global.gScreenWidth*2/3;
		
		dialog.onWindowAttributesChanged(params);

		dialog.show();
		final ViewPager viewPager = ((ViewPager) view.findViewById(R.id.viewPager));
		final TextView txtPosition = ((TextView) view.findViewById(R.id.txt_position));
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(Global.gScreenWidth*2/3, Global.gScreenHeight/2-100));
		if(partnersList != null)
			if(partnersList.size()>0){
				// A lone executor gets no "1/1" counter. Otherwise it starts at "1/size".
				if(partnersList.size() != 1){
					txtPosition.setText("1/"+partnersList.size());
				}

				ArrayList<ParnterInfoView> list = new ArrayList<ParnterInfoView>();
				list.clear();
				for (int i = 0; i < partnersList.size(); i++) {
					ParnterInfoView infoView = new ParnterInfoView(context);
					infoView.bindData(partnersList.get(i));
					list.add(infoView);
				}
				PartnerPagerAdapter adapter = new PartnerPagerAdapter(list);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(0);
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int index) {
						// Converts the zero-based page to a one-based counter. For example, index
						// 2 of 3 shows "3/3".
						txtPosition.setText((index + 1) +"/"+partnersList.size());
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
			}
	}
}
