/*
 * Shows the user's text programs as an expandable list of groups and child columns, and swaps in a
 * flat, searchable list of drafts while the keyword box has text. On creation, LoadDataTask fills
 * the shared `list` field, from the server when online or from one fixed local group when offline,
 * and hands it to ProgramAdapter. Typing in the box starts a SearchTask, which replaces or extends
 * the shared `wordlist` that WordsAdapter renders. Tapping a group, column or draft opens another
 * screen with intent extras taken from the tapped item. The upload button in a draft row runs
 * AddWordsTask, which saves the item locally once the server returns a positive id.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.bean.ProgramBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ProgramListActivity extends BaseActivity {

    @ViewById
    TitleBar titleBar;
    @ViewById
    ExpandableListView listView;
    @ViewById
    EditText txtKeywords;
    @ViewById
    ListView lvSearch;
    /**
     * The expandable list of programs, which holds a reference to the outer `list` after each
     * load.
     */
    private ProgramAdapter adapter;
    private WordsAdapter searchAdapter;
    /**
     * Written by LoadDataTask on a background thread and read on the UI thread by the group click
     * listener; the server call may leave it null.
     */
    private ArrayList<ProgramBean> list = new ArrayList<>();
    /**
     * Search results shared between SearchTask and WordsAdapter; a first-page search replaces the
     * reference and a later page appends to it.
     */
    private ArrayList<WordBean> wordlist = new ArrayList<>();
    private LoadViewHelper loadViewHelper;
    /**
     * True while no load has finished; it limits the loading, error and empty views to the first
     * load. The retry click sets it back to true.
     */
    private boolean isFirst = true;

    public ProgramListActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words);
        // Must run after setContentView, because the injected views are only bound once the layout
        // is set; before that `listView` would be null.
        loadViewHelper = new LoadViewHelper(listView);
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText(R.string.manu_text_title);
        titleBar.setRightIcon(R.drawable.bt_add);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddTextManuActivity_.class);
                startActivity(intent);
            }
        });
        adapter = new ProgramAdapter();
        searchAdapter = new WordsAdapter();
        listView.setAdapter(adapter);
        lvSearch.setAdapter(searchAdapter);
        new LoadDataTask().execute();
        // Returning false lets the list still expand or collapse the group. A group with no
        // children has nothing to expand, so the tap opens that program's manuscripts instead. The
        // type is the position plus one, so the third group (position 2) sends type 3.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ProgramBean programBean = list.get(groupPosition);
                if (programBean.getProgram() == null || programBean.getProgram().size() <= 0) {
                    Intent intent = new Intent(context, WordsManusActivity_.class);
                    intent.putExtra("type", groupPosition + 1);
                    intent.putExtra("programid", programBean.getProgramId());
                    intent.putExtra("name", programBean.getName());
                    startActivity(intent);
                }
                return false;
            }
        });
        lvSearch.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Bound by name to the txtKeywords field. An empty box restores the program list. Any other
     * text hides it and starts a first-page search (lastid 0), so each change in the text runs a
     * new query.
     */
    @TextChange
    void txtKeywords(TextView tv, CharSequence text) {
        if (TextUtils.isEmpty(text.toString())) {
            lvSearch.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            lvSearch.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            new SearchTask(text.toString(), 0).execute();
        }
    }

    class LoadDataTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first load covers the list with the loading view; a later load updates the
            // data without it.
            if (isFirst) {
                loadViewHelper.showLoading(context, getString(R.string.loading));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Global.isNetworkAvailable(context)) {
                // Replaces the whole list with the server result, which may be null. A null list
                // reaches onPostExecute and shows the error view.
                list = Server.getTextProgram();
            } else {
                // Offline fallback: a single group with program id 1 and type 1 and no children. A
                // tap on it therefore goes through the no-children branch of the group click
                // listener.
                ProgramBean programBean = new ProgramBean();
                programBean.setProgramId(1);
                programBean.setType(1);
                programBean.setName("我的文稿");
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(programBean);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter receives the list before the null check; a null list gives a group count
            // of 0, so the view simply empties.
            adapter.setData(list);
            // Null means the request failed, so the error view offers a retry that starts a new
            // LoadDataTask with the loading view enabled again.
            if (list == null) {
                if (isFirst) {
                    isFirst = false;
                    loadViewHelper.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isFirst = true;
                            new LoadDataTask().execute();
                        }
                    });
                }
            } else if (list.isEmpty()) {
                if (isFirst) {
                    isFirst = false;
                    loadViewHelper.showEmpty(null);
                }
            } else {
                // A non-empty result on the first load removes the loading overlay and shows the
                // list.
                if (isFirst) {
                    isFirst = false;
                    loadViewHelper.restore();
                }
            }
        }
    }

    /**
     * Fetches one page of draft search results for a keyword. A lastid of 0 starts a new result
     * set; any other value adds the page to the current one.
     */
    class SearchTask extends AsyncTask<Void, Integer, Void> {

        private String keyword;
        private int lastid;
        /**
         * Shadows the activity's `list` field; inside this task it holds only the page just
         * fetched.
         */
        private ArrayList<WordBean> list;
        private LoadingDialog loadingDialog;

        public SearchTask(String keyword, int lastid) {
            this.keyword = keyword;
            this.lastid = lastid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal loading dialog covers the screen until onPostExecute dismisses it.
            loadingDialog = LoadingDialog.createDialog(context);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Requests at most 10 results that come after lastid.
            list = Server.searchDraftText(keyword, lastid, 10);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            // A null page leaves the previous results in place. The adapter is still refreshed
            // with whatever `wordlist` holds.
            if (this.list != null) {
                if (lastid == 0) {
                    // On a first page the task's own list becomes the shared `wordlist`; no copy
                    // is made.
                    wordlist = this.list;
                } else {
                    wordlist.addAll(this.list);
                }
                // Every loaded item is set to upload status 2, which hides the upload button in
                // WordsAdapter.getView.
                for (int i = 0; i < wordlist.size(); i++) {
                    wordlist.get(i).setUploadstatus(2);
                }
            }
            searchAdapter.setData(wordlist);
            if (wordlist != null && wordlist.size() > 0) {
                // Colour 0 is fully transparent and clears the no-data picture; an empty result
                // shows that picture behind the list.
                lvSearch.setBackgroundColor(0);
            } else {
                lvSearch.setBackgroundResource(R.drawable.bm_pic_no_data);
            }
        }

    }

    /**
     * Items with program type 1 open in the editor with the whole bean; other items open the
     * detail screen by remote id. Both pass the row position along.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Takes the item from the ListView rather than from `wordlist`, so the item matches
            // the row that was tapped.
            final WordBean wordBean = (WordBean) parent.getItemAtPosition(position);
            if (wordBean.getProgramType() == 1) {
                Intent it = new Intent(context, AddTextManuActivity_.class);
                it.putExtra("words", wordBean);
                it.putExtra("type", 1);
                it.putExtra("position", position);
                startActivity(it);
            } else {
                Intent it = new Intent(context, TextDetailActivity_.class);
                it.putExtra("rid", wordBean.getWordRid());
                it.putExtra("position", position);
                startActivity(it);
            }
        }
    };

    /**
     * Maps each ProgramBean to a group and the CommonBean entries from its getProgram() to that
     * group's children. A null child list counts as zero children.
     */
    class ProgramAdapter extends BaseExpandableListAdapter {

        private ArrayList<ProgramBean> list;

        public void setData(ArrayList<ProgramBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, so the view can draw before the first load has
            // finished.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).getProgram() != null && list.get(groupPosition).getProgram().size() > 0 ? list.get(groupPosition).getProgram().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for a group without children. The list view asks for children only when
            // the count is non-zero.
            return list.get(groupPosition).getProgram() != null && list.get(groupPosition).getProgram().size() > 0 ? list.get(groupPosition).getProgram().get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. Together with hasStableIds() returning false, this tells
            // the list not to rely on ids when the data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                // Inflated without a parent, so layout parameters from the root of the XML are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.program_group, null);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.imgGroup = (ImageView) convertView.findViewById(R.id.img_group);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The group icon shows three states: expanded or collapsed for groups with children,
            // and a plain right arrow for a group that opens a screen directly.
            final ProgramBean programBean = list.get(groupPosition);
            holder.txtName.setText(programBean.getName());
            if (programBean.getProgram() != null && programBean.getProgram().size() > 0) {
                if (isExpanded) {
                    holder.imgGroup.setImageResource(R.drawable.limkman_button_b);
                } else {
                    holder.imgGroup.setImageResource(R.drawable.limkman_button_a);
                }
            } else {
                holder.imgGroup.setImageResource(R.drawable.ic_arrow_right_grey);
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.program_child, null);
                holder.txtChildName = (TextView) convertView.findViewById(R.id.txt_child_name);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            final CommonBean columnItem = list.get(groupPosition).getProgram().get(childPosition);
            holder.txtChildName.setText(columnItem.getName());
            // Children are not selectable, so the row's own click listener handles the tap. The
            // listener is set again on every bind, because a recycled row would otherwise keep the
            // target of its previous child.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log("group------>>>" + groupPosition);
                    Intent intent = new Intent(context, WordsManusActivity_.class);
                    // Uses the group position plus one as the type, the same as the group click. A
                    // child of the first group sends type 1 with the child's own id and name.
                    intent.putExtra("type", groupPosition + 1);
                    intent.putExtra("programid", columnItem.getId());
                    intent.putExtra("name", columnItem.getName());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Returning false keeps the list's child click handling off, leaving the tap to the
         * listener set in getChildView.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Caches the group row's views in the row's tag so recycled rows skip findViewById.
     */
    class GroupHolder {
        private TextView txtName;
        private ImageView imgGroup;
    }

    class ChildHolder {
        private TextView txtChildName;
    }

    /**
     * Renders search results. The meaning of each row's optional sections depends on the item's
     * program type.
     */
    class WordsAdapter extends BaseAdapter {

        private ArrayList<WordBean> wordlist;
        /**
         * Shares the image loader's single global instance. Thumbnails are cached in memory and on
         * disk and are sampled down in powers of two.
         */
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  //设置图像的缩放类型，该方法可以有效减少内存的占用
                .showImageOnLoading(R.drawable.pic_default) //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.pic_default) //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.pic_default)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                .build();

        public void setData(ArrayList<WordBean> list) {
            this.wordlist = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return wordlist == null ? 0 : wordlist.size();
        }

        @Override
        public Object getItem(int position) {
            return wordlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_all_words, null);
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
                holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
                holder.view = convertView.findViewById(R.id.view);
                holder.btUpload = (Button) convertView.findViewById(R.id.bt_upload);
                holder.txtNumber = (TextView) convertView.findViewById(R.id.txt_number);
                holder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
                holder.layoutUser = (LinearLayout) convertView.findViewById(R.id.layout_user);
                holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layout_container);
                holder.layoutComment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final WordBean wordBean = wordlist.get(position);
            // addtime is in seconds. Multiplying by 1000L gives milliseconds as a long, so
            // 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
            holder.txtDate.setText(DateTime.getDateFormated("MM-dd HH:mm", wordBean.getAddtime() * 1000L));
            holder.txtTitle.setText(wordBean.getTitle());
            holder.txtContent.setText(wordBean.getContent());
            // Program type 1 rows hide the author and comment sections. They show the upload
            // button unless the status is 2, and show the publish icon strip only when the publish
            // field is non-empty. Other rows always show the comment section and show the author
            // only when one is set.
            if (wordBean.getProgramType() == 1) {
                holder.layoutUser.setVisibility(View.GONE);
                holder.layoutComment.setVisibility(View.GONE);
                if (wordBean.getUploadstatus() == 2) {
                    holder.btUpload.setVisibility(View.GONE);
                } else {
                    holder.btUpload.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(wordBean.getPublish())) {
                    holder.view.setVisibility(View.GONE);
                    holder.layoutContainer.setVisibility(View.GONE);
                } else {
                    holder.view.setVisibility(View.VISIBLE);
                    holder.layoutContainer.setVisibility(View.VISIBLE);
                }
            } else {
                holder.layoutComment.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(wordBean.getAddUser())) {
                    holder.layoutUser.setVisibility(View.VISIBLE);
                    holder.txtName.setText(wordBean.getAddUser());
                } else {
                    holder.layoutUser.setVisibility(View.GONE);
                }
            }
            if (TextUtils.isEmpty(wordBean.getThumb())) {
                holder.imgPhoto.setVisibility(View.GONE);
            } else {
                holder.imgPhoto.setVisibility(View.VISIBLE);
                imageLoader.displayImage(wordBean.getThumb(), holder.imgPhoto, imageOptions);
            }
            holder.txtNumber.setText("" + wordBean.getCommentCount());
            // Recycled rows still hold the icons from their previous item, so the strip is cleared
            // before new icons are added.
            holder.layoutContainer.removeAllViews();
            if (!TextUtils.isEmpty(wordBean.getPublish())) {
                String[] publishs;
                // The publish field is a comma-separated list of codes. For example, "1,4" gives
                // two icons: the first shows the wait dialog and the second shows the item's tip.
                // Code 2 also shows the wait dialog, and code 3 opens the detail screen.
                if (wordBean.getPublish().contains(",")) {
                    publishs = wordBean.getPublish().split(",");
                } else {
                    publishs = new String[]{wordBean.getPublish()};
                }
                for (int i = 0; i < publishs.length; i++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setPadding(0, 3, 10, 3);
                    // A code outside 1 to 4 still adds an ImageView, but with no image and no
                    // click action.
                    if (publishs[i].equals("1")) {
                        imageView.setImageResource(R.drawable.ic_network_a);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showWaitDialog();
                            }
                        });
                    } else if (publishs[i].equals("3")) {
                        imageView.setImageResource(R.drawable.ic_network_b);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(context, TextDetailActivity_.class);
                                it.putExtra("rid", wordBean.getWordRid());
                                it.putExtra("position", position);
                                startActivity(it);
                            }
                        });
                    } else if (publishs[i].equals("2")) {
                        imageView.setImageResource(R.drawable.ic_television_a);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showWaitDialog();
                            }
                        });
                    } else if (publishs[i].equals("4")) {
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
            // Uploading needs a network connection; without one the user only sees a toast and no
            // task starts.
            holder.btUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Global.isNetworkAvailable(context)) {
                        new AddWordsTask(wordBean).execute();
                    } else {
                        toast(R.string.network_unavailable);
                    }
                }
            });
            holder.layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent();
                    it.setClass(context, CommentActivity_.class);
                    // The comment screen receives type 8, with the item's remote id as the owner
                    // id.
                    it.putExtra("type", 8);
                    it.putExtra("ownerid", wordBean.getWordRid());
                    it.putExtra("title", wordBean.getTitle());
                    it.putExtra("from", "List");
                    it.putExtra("position", position);
                    startActivity(it);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches every view of a search-result row; the optional sections are hidden or shown again on
     * each bind.
     */
    class ViewHolder {
        private TextView txtTitle;
        private TextView txtName;
        private TextView txtDate;
        private View view;
        private TextView txtContent;
        private TextView txtNumber;
        private ImageView imgPhoto;
        private Button btUpload;
        private LinearLayout layoutUser;
        private LinearLayout layoutContainer;
        private LinearLayout layoutComment;
    }

    /**
     * Uses the same layout as the wait dialog, but replaces its title with the item's tip text.
     * The OK button only dismisses the dialog.
     */
    private void showTipDialog(String tip) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wait_examine, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        txtTitle.setText(tip);
        final Dialog dialog = Utils.createTransparentDialog(context, view);
        dialog.show();
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the layout's default title. The listener is attached after show(), which is harmless
     * because clicks come later on the same thread.
     */
    private void showWaitDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wait_examine, null);
        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        final Dialog dialog = Utils.createTransparentDialog(context, view);
        dialog.show();
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends one draft to the server, then records the result locally on the UI thread.
     */
    class AddWordsTask extends AsyncTask<Void, Integer, Void> {

        private WordBean wordBean;
        private int rid;
        private int related_id;

        public AddWordsTask(WordBean wordBean) {
            this.wordBean = wordBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The server returns the remote id; a value of 0 or less means the upload failed, and
            // then nothing is saved.
            rid = Server.addTextManu(wordBean);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (rid > 0) {
                // A bean that already has a remote id is saved through DbHelper. A new bean first
                // takes the returned id and then saves itself, so a later upload sees it as
                // existing.
                if (wordBean.getWordRid() > 0) {
                    DbHelper.saveRemoteWords(wordBean);
                } else {
                    wordBean.setWordRid(rid);
                    wordBean.save();
                }
            }
        }
    }

    /**
     * Event-bus handler for EventFinishActivity. It opens the manuscripts screen with type 1 and
     * program id 1, the same values a tap on the offline fallback group at position 0 would send.
     */
    public void onEventMainThread(EventFinishActivity event) {
        Intent intent = new Intent(context, WordsManusActivity_.class);
        intent.putExtra("type", 1);
        intent.putExtra("programid", 1);
        intent.putExtra("name", getString(R.string.my_manu_text));
        startActivity(intent);
    }

}
