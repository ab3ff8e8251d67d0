/*
 * A list item for one manuscript shows its date, time, title, sender, message and comments, plus
 * buttons to comment or delete, using lv_item_manu or, for department views,
 * item_manu_base_department. Each constructor runs init to inflate the layout and find its views,
 * runs bind to fill them from the ManuBean, and then registers on EventBus. bind ends by calling
 * fill, an empty hook that subclasses override to add media to layoutContainer. A static map keyed
 * by position is shared by every instance; it restores whether the comment area is shown and is
 * cleared when the manuscript activity's destroy event arrives.
 */
package com.belbevik.camera.view.manu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.CommentsAdapter;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.events.EventManuscriptActivityDestory;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.server.ManuDeleteThread;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.CustomDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ManuItemBaseView extends RelativeLayout {

    private static final String TAG = "ManuItemBaseView";

    Context context;
    TextView txtDate;
    TextView txtTime;
    TextView txtTitle;
    TextView txtMsg;
    TextView txtUser;
    ImageView imgLine;
    ListView listComments;
    Button btnDelete;
    public Button btnComment;
    ManuBean manu;
    int position;
    LinearLayout layoutContainer;
    RelativeLayout layoutRight;
    LinearLayout layoutUser;
    LinearLayout layoutComment;
    boolean isDepartmentView;

    CommentsAdapter adapter;

    /**
     * Static, so it is shared by every item view and outlives each one; keys are list positions
     * and values say whether layoutComment is visible.
     */
    private static Map<Integer, Boolean> commentIsShownMap = new HashMap<>();;

    /**
     * This constructor leaves isDepartmentView false, so init picks lv_item_manu.
     */
    public ManuItemBaseView(Context context, ManuBean manuBean, int position) {
        super(context);
        this.context = context;
        this.manu = manuBean;
        this.position = position;
        init();
        bind();
        // Registering after bind means events never reach a view that has not been filled; the
        // owner must call onDestroy to unregister, or the bus keeps holding this view.
        EventBus.getDefault().register(this);
    }

    public ManuItemBaseView(Context context, ManuBean manuBean, int position,
                            boolean isDepartmentView) {
        super(context);
        this.context = context;
        this.manu = manuBean;
        this.position = position;
        // Set before init, which reads it to choose the layout.
        this.isDepartmentView = isDepartmentView;
        init();
        bind();
        EventBus.getDefault().register(this);
    }

    /**
     * Rebinds every view for a new manuscript; position stays the same, so the stored comment
     * visibility still applies.
     */
    public void setData(ManuBean manuBean) {
        this.manu = manuBean;
        bind();
    }

    private void init() {
        int i = R.layout.lv_item_manu;
        if (this.isDepartmentView)
            i = R.layout.item_manu_base_department;
        View view = LayoutInflater.from(context).inflate(i, null);
        this.txtDate = (TextView) view.findViewById(R.id.txt_date);
        this.txtTime = (TextView) view.findViewById(R.id.txt_time);
        this.imgLine = (ImageView) view.findViewById(R.id.img_line);
        this.layoutRight = (RelativeLayout) view.findViewById(R.id.layout_right);
        this.layoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);
        // 发件人
        this.layoutUser = (LinearLayout) view.findViewById(R.id.layout_user);
        this.txtTitle = (TextView) view.findViewById(R.id.txt_title);
        this.txtUser = (TextView) view.findViewById(R.id.txt_user);
        this.txtMsg = (TextView) view.findViewById(R.id.txt_msg);
        // 评论
        this.btnDelete = (Button) view.findViewById(R.id.btn_delete);
        this.btnComment = (Button) view.findViewById(R.id.btn_comment);
        this.layoutComment = (LinearLayout) view.findViewById(R.id.layout_comment);
        // Neither item layout holds a list for the comments, so it is made here inside layout_comment.
        this.listComments = new ListView(context);
        this.layoutComment.addView(this.listComments);
        addView(view);
    }

    public void bind() {
        // add_time is in seconds; the long literal makes the product long, so 1500000000 becomes
        // 1500000000000 ms rather than overflowing an int.
        txtDate.setText(DateTime.getDateFormated("MM-dd",
                manu.getAdd_time() * 1000L));
        txtTime.setText(DateTime.getDateFormated("HH:mm",
                manu.getAdd_time() * 1000L));
        txtTitle.setText(manu.getTitle());
        txtUser.setText(manu.getRealname());
        txtMsg.setText(manu.getMessage());
        txtMsg.setVisibility(TextUtils.isEmpty(manu.getMessage()) ? View.GONE
                : View.VISIBLE);

        // 初始化评论是否显示
        if(commentIsShownMap.containsKey(position)) {
        	// Applied only when this position has a stored value; otherwise layoutComment keeps
        	// its current visibility.
        	layoutComment.setVisibility(commentIsShownMap.get(position) ? View.VISIBLE : View.GONE);
        }

        // 自己的稿件不显示发件人
        if (layoutUser != null) {
            // The author's own manuscripts hide the sender row; btnDelete below uses the opposite
            // test, so only the author sees delete.
            layoutUser
                    .setVisibility(manu.getAdd_user() == CameraApplication.getInstance().getCurrentUser().getUserid() ? View.GONE
                            : View.VISIBLE);
        }
        // 判断能否删除
        if (btnDelete != null) {
            btnDelete
                    .setVisibility(manu.getAdd_user() == CameraApplication.getInstance().getCurrentUser().getUserid() ? View.VISIBLE
                            : View.GONE);
        }

        // Hidden when comments are null or empty; the adapter is still attached below.
        listComments.setVisibility((manu.getComments() == null || manu
                .getComments().size() == 0) ? View.GONE : View.VISIBLE);
        listComments.setDivider(null);

        Log.i(TAG, String.format("manu: %s", manu));
        Log.i(TAG, String.format("manu.getComments(): %s", manu.getComments()));

        // A new adapter on each bind; the EventSendMsg handler updates whichever adapter was made
        // last.
        adapter = new CommentsAdapter(context);
        adapter.setData(manu.getComments());
        listComments.setAdapter(adapter);

        btnComment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventSendMsg(manu, 0));
            }
        });

        // Delete runs only after the user confirms in the dialog; the cancel button has no
        // listener.
        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomDialog dialog = new CustomDialog.Builder(context)
                        .setMessage(R.string.manu_delete_confirm)
                        .setPositiveButton(R.string.ensure,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        new ManuDeleteThread().execute(manu);
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null).create();
                dialog.show();
            }
        });

        // Called last so overrides see every shared field set; on first construction it runs
        // inside this constructor, before any subclass field initializers.
        fill();
    }

    void fill() {

    }

    /**
     * Posting to a Handler defers the work past the current layout pass, when imgLine's width and
     * layoutRight's height have been measured; the line is then stretched to the right column's
     * height and centred. new Handler() needs a thread with a Looper, such as the main thread.
     */
    private void resizeLine() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        imgLine.getWidth(), layoutRight.getHeight());
                param.addRule(RelativeLayout.CENTER_HORIZONTAL,
                        RelativeLayout.TRUE);
                imgLine.setLayoutParams(param);
            }
        });
    }

    /**
     * Clears the shared visibility map for all items at once.
     */
    public void onEventMainThread(EventManuscriptActivityDestory event) {
        commentIsShownMap.clear();
    }

    public void onEventMainThread(EventSendMsg eventSendMsg) {
        // Only action 1 for this item's manuscript refreshes. The action 0 events from the comment
        // button and the comment views are ignored here.
        if (eventSendMsg.action == 1 && eventSendMsg.getManu() == manu) {
            // The test demands the same object, so manu does not change here; the step reloads
            // that manuscript's comments into the adapter.
            manu = eventSendMsg.getManu();
            adapter.setData(manu.getComments());
        }
    }

    /**
     * View has no such lifecycle callback, so the owner must call this itself.
     */
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

}
