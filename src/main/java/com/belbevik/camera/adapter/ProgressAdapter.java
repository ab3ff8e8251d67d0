/*
 * Renders a task's progress entries as list rows. Each row shows the poster's avatar and name, the
 * time, the title, the upload state, content chosen by source type and media type, and the entry's
 * comments with action buttons. Entries in upload state 4 get a sync button that queues a
 * PostProgressManuJob to post that entry again. Deleting first asks for confirmation. Entries with
 * a server record id (rid greater than 0) are deleted remotely through DelThread before being
 * removed locally, while local-only entries leave the database and the list at once. Comment taps
 * and row taps are passed outward as EventBus events.
 */
package com.belbevik.camera.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.MoreMediasActivity_;
import com.belbevik.camera.activity.UserInfoActivity_;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventCloseKeyboard;
import com.belbevik.camera.events.EventReplyComment;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.jobs.PostProgressManuJob;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.comment.CommentSendView;
import com.belbevik.camera.view.task.TaskTextView;
import com.belbevik.camera.view.task.edit.TaskAudiosView;
import com.belbevik.camera.view.task.edit.TaskPicturesView;
import com.belbevik.camera.view.task.edit.TaskVideosView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProgressAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Starts empty, but setData may replace it with null, which getCount reports as zero rows.
     */
    private ArrayList<ManuBean> mList = new ArrayList<ManuBean>();
    private CameraApplication mApplication = CameraApplication.getInstance();

    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton ImageLoader instance
    /**
     * Shared by every row. The head drawable stands in while loading, for an empty URI and on
     * failure, and images are cached in memory and on disk.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head)
            .showImageOnFail(R.drawable.head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ProgressAdapter(Context mcontext) {
        context = mcontext;
    }

    public void setData(ArrayList<ManuBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place without redrawing; when the list is null, the given list is adopted as the
     * backing list.
     */
    public void addData(ArrayList<ManuBean> addList) {
        if (mList != null) {
            mList.addAll(addList);
        } else mList = addList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the root's layout params from the item XML are
            // not applied here.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_progress, null);
            holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.layoutContainer = (LinearLayout) convertView.findViewById(R.id.layout_container);
            holder.layoutEditor = (LinearLayout) convertView.findViewById(R.id.layout_editor);
            holder.layoutSource = (LinearLayout) convertView.findViewById(R.id.layout_source);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txtSource = (TextView) convertView.findViewById(R.id.txt_source);
            holder.txtExamine = (TextView) convertView.findViewById(R.id.txt_examine);
            holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
            holder.btMore = (Button) convertView.findViewById(R.id.btn_more);
            holder.imgComment = (ImageView) convertView.findViewById(R.id.img_comment);
            holder.layoutComments = (LinearLayout) convertView.findViewById(R.id.layout_comments);
            holder.layoutComment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ManuBean manuBean = mList.get(position);
        // With no poster, a null URI is loaded so the empty-URI placeholder replaces any avatar
        // left from a recycled row, and the name is cleared.
        ContactBean user = manuBean.getAddUser();
        if (user != null) {
            imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
            holder.txtName.setText(user.getRealname());
        } else {
            imageLoader.displayImage(null, holder.imgHead, imageOptions);
            holder.txtName.setText("");
        }
        holder.txtTime.setText(DateTime.clueslistTime(manuBean.getAdd_time()));
        if (TextUtils.isEmpty(manuBean.getTitle()))
            holder.txtTitle.setVisibility(View.GONE);
        else {
            holder.txtTitle.setVisibility(View.VISIBLE);
            holder.txtTitle.setText(manuBean.getTitle());
        }
        // Clears any listener first so that a recycled row which once showed a sync button no
        // longer retries another entry.
        holder.txtStatus.setOnClickListener(null);
        // State 0 shows "uploading" and state 4 shows the sync button. Tapping it switches the
        // label to "uploading" and queues a job carrying a one-element list with this entry, its
        // progress type and its task id. Any other state shows nothing.
        if (manuBean.getUploadStatus() == 0) {
            holder.txtStatus.setBackground(null);
            holder.txtStatus.setText(context.getString(R.string.uploading));
        } else if (manuBean.getUploadStatus() == 4) {
            holder.txtStatus.setText("");
            holder.txtStatus.setBackgroundResource(R.drawable.bt_sync);
            holder.txtStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.txtStatus.setBackground(null);
                    holder.txtStatus.setText(context.getString(R.string.uploading));
                    ArrayList<ManuBean> manus=new ArrayList<ManuBean>();
                    manus.add(manuBean);
                    mApplication.getJobManager().addJob(new PostProgressManuJob(context, manuBean.getProgressType(), manuBean.getTaskId(), manus));
                }
            });
        } else {
            holder.txtStatus.setText("");
            holder.txtStatus.setBackground(null);
        }

        // The delete button appears only when the poster's user id equals the current user's; a
        // missing poster hides it.
        if (user != null && user.getUserid() == mApplication.getCurrentUser().getUserid())
            holder.btnDelete.setVisibility(View.VISIBLE);
        else holder.btnDelete.setVisibility(View.GONE);
        // Both containers are emptied on each bind because their children are added per entry, and
        // a recycled row would otherwise keep the previous entry's views.
        holder.layoutComment.removeAllViews();
        final ArrayList<CommentBean> commentList = manuBean.getComments();
        holder.layoutContainer.removeAllViews();

        // Source type 0 holds media entries: type 4 pictures, 6 videos and 5 audios. A non-empty
        // message becomes a 14sp TextView at index 0, with the media view at index 1 below it.
        // Source type 2 adds nothing, so its container stays empty.
        if (manuBean.getSourceType() == 0) {
            holder.layoutSource.setVisibility(View.GONE);
            if (manuBean.getType() == 4) {
                TaskPicturesView picturesView = new TaskPicturesView(context, manuBean.getPictures(), false, 60);

                if (!TextUtils.isEmpty(manuBean.getMessage())) {
                    TextView pic = new TextView(context);
                    pic.setText(manuBean.getMessage());
                    pic.setTextSize(14f);
                    pic.setPadding(0, 0, 0, 10);
                    holder.layoutContainer.addView(pic, 0);
                    holder.layoutContainer.addView(picturesView, 1);
                } else
                    holder.layoutContainer.addView(picturesView);

                // The "more" button appears only past nine pictures; for example 12 pictures show
                // it and 9 do not.
                if (manuBean.getPictures() != null && manuBean.getPictures().size() > 9)
                    holder.btMore.setVisibility(View.VISIBLE);
                else holder.btMore.setVisibility(View.GONE);
            } else if (manuBean.getType() == 6) {
                holder.btMore.setVisibility(View.GONE);
                TaskVideosView videosView = new TaskVideosView(context, manuBean.getVideos(), false, 60);
                if (!TextUtils.isEmpty(manuBean.getMessage())) {
                    TextView video = new TextView(context);
                    video.setText(manuBean.getMessage());
                    video.setTextSize(14f);
                    video.setPadding(0, 0, 0, 10);
                    holder.layoutContainer.addView(video, 0);
                    holder.layoutContainer.addView(videosView, 1);
                } else
                    holder.layoutContainer.addView(videosView);
            } else if (manuBean.getType() == 5) {
                holder.btMore.setVisibility(View.GONE);
                TaskAudiosView audiosView = new TaskAudiosView(context, manuBean.getAudios(), false);
                if (!TextUtils.isEmpty(manuBean.getMessage())) {
                    TextView audio = new TextView(context);
                    audio.setText(manuBean.getMessage());
                    audio.setTextSize(14f);
                    audio.setPadding(0, 0, 0, 10);
                    holder.layoutContainer.addView(audio, 0);
                    holder.layoutContainer.addView(audiosView, 1);
                } else
                    holder.layoutContainer.addView(audiosView);
            }

        } else if (manuBean.getSourceType() == 1) {
            // Source type 1 is a text manuscript. It shows the source line and a TaskTextView
            // bound to the entry, and shows the editor line only when the auditor's real name is
            // non-empty.
            holder.btMore.setVisibility(View.GONE);
            holder.layoutSource.setVisibility(View.VISIBLE);
            holder.txtSource.setText(manuBean.getSource());
            TaskTextView taskTextView = new TaskTextView(context);
            taskTextView.bindData(manuBean);
            holder.layoutContainer.addView(taskTextView);
            if (!TextUtils.isEmpty(manuBean.getAuditor().getRealname())) {
                holder.layoutEditor.setVisibility(View.VISIBLE);
                holder.txtExamine.setText(manuBean.getAuditor().getRealname());
            } else
                holder.layoutEditor.setVisibility(View.GONE);

        } else if (manuBean.getSourceType() == 2) {
        }
        // Opens the auditor's profile, passing the auditor bean under "contact".
        holder.txtExamine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity_.class);
                intent.putExtra("contact", manuBean.getAuditor());
                context.startActivity(intent);
            }
        });

        // The comment section is shown only for a non-empty list. Each comment becomes its own
        // CommentSendView that is given the entry as well.
        holder.layoutComments.setVisibility(commentList!=null&&commentList.size() > 0 ? View.VISIBLE : View.GONE);
        if (commentList!=null&&commentList.size() > 0)
            for (int i = 0; i < commentList.size(); i++) {
                CommentBean commentBean = commentList.get(i);
                CommentSendView sendView = new CommentSendView(context, manuBean, commentBean);
                holder.layoutComment.addView(sendView);
            }

        // An rid of 0 means the entry has no server record yet, so a toast is shown instead.
        // Otherwise a reply-mode event is posted first and then the send event carrying this
        // entry.
        holder.imgComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manuBean.getRid() == 0)
                    Utils.showToast(context, R.string.manu_no_upload);
                else {
                    EventBus.getDefault().post(new EventReplyComment(true, null));
                    EventBus.getDefault().post(new EventSendMsg(manuBean, 0));
                }

            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button acts; the negative button has no listener attached
                // here.
                CustomDialog dialog = new CustomDialog.Builder(context).setMessage(R.string.manu_delete_confirm).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (manuBean.getRid() > 0) {
                            new DelThread(manuBean).execute();
                        } else {
                            //数据库操作
                            DbHelper.delProgressManuById(manuBean.getId());
                            // ArrayList.remove(Object) drops the first element equal to this
                            // entry, and the redraw then shrinks the list.
                            mList.remove(manuBean);
                            notifyDataSetChanged();
                        }

                    }
                }).setNegativeButton(R.string.cancel, null).create();
                dialog.show();

            }
        });

        holder.btMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry's full picture list, not only those shown in the row.
                Intent intent = new Intent(context, MoreMediasActivity_.class);
                intent.putExtra("pictures", manuBean.getPictures());
                context.startActivity(intent);
            }
        });

        // A tap anywhere on the row posts EventCloseKeyboard.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventCloseKeyboard());
            }
        });

        return convertView;
    }


    /**
     * Deletes one entry from the server off the UI thread. onPreExecute shows a loading dialog,
     * and doInBackground stores the boolean answer of Server.delOneNewsData in result.
     * onPostExecute then runs back on the UI thread, where the list and adapter may be touched.
     * AsyncTask makes result written in the background visible to onPostExecute.
     */
    class DelThread extends AsyncTask<Void, Integer, Void> {
        private LoadingDialog loadingDialog;
        private boolean result;
        private ManuBean manuBean;

        public DelThread(ManuBean manuBean) {
            this.manuBean = manuBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = LoadingDialog.createDialog(context);
            loadingDialog.setMessage(context.getString(R.string.deleting));
            loadingDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            result = Server.delOneNewsData(manuBean.getRid());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            // On success the entry leaves the list, a 500 ms toast is shown, and the local row
            // with the same rid is deleted. On failure both the list and the database are left as
            // they were.
            if (result) {
                mList.remove(manuBean);
                notifyDataSetChanged();
                Utils.showToastTime(context, R.string.delete_success, 500);
                //数据库操作
                DbHelper.delProgressManuByRid(manuBean.getRid());
            } else
                Utils.showToastTime(context, R.string.delete_fail, 500);
        }
    }

    /**
     * Caches the row's child lookups so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private CircleImageView imgHead;
        private TextView txtName;
        private TextView txtStatus;
        private TextView txtTitle;
        private TextView txtTime;
        private TextView txtExamine;
        private TextView txtSource;
        private LinearLayout layoutSource;
        private LinearLayout layoutContainer;
        private LinearLayout layoutEditor;
        private Button btnDelete;
        private LinearLayout layoutComment;
        private ImageView imgComment;
        private LinearLayout layoutComments;
        private Button btMore;
    }
}
