/*
 * A clickable label that opens the contacts, department or group screen, chosen by the type given
 * with the name (0, 1 or 2). On click it passes along the edit mode, the origin string and the
 * selected contacts. After starting the screen, it posts EventFinishActivity in edit mode or when
 * the origin is "fromGroupAddUser". The setters only store values, so they have to run before the
 * user clicks.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.MyDepartmentActivity_;
import com.belbevik.camera.activity.MyGroupActivity_;
import com.belbevik.camera.activity.TVContactActivity_;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.events.EventFinishActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ContactTextView extends RelativeLayout implements OnClickListener {

    private Context context;
    private TextView txtName;
    private boolean isEditMode;
    //0 联系人通讯录  1 部门  2群组
    private int type;
    private String from;
    private ArrayList<ContactBean> list;
    /**
     * Shared loader and options: the head image stands in while loading, for an empty uri and on
     * failure. IN_SAMPLE_POWER_OF_2 decodes at a power-of-two downscale, and results are cached in
     * memory and on disk.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.head) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.head) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.head) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true) // 是否緩存都內存中
            .cacheOnDisk(true) // 是否緩存到sd卡上
            .build();

    public ContactTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.lv_item_text, null);
        txtName = (TextView) view.findViewById(R.id.txt_name);
        // The label wraps its content in both directions.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        // The whole view is the click target, not just the inner text.
        setOnClickListener(this);
    }

    /**
     * The name and the destination type are set together, so the label always matches the screen
     * it opens.
     */
    public void setTxtName(String name, int type) {
        txtName.setText(name);
        this.type = type;
    }

    public void setIsEditMode(boolean isEdit) {
        this.isEditMode = isEdit;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setList(ArrayList<ContactBean> list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (type == 0) {
            intent = new Intent(context, TVContactActivity_.class);
        } else if (type == 1) {
            intent = new Intent(context, MyDepartmentActivity_.class);
        } else if (type == 2) {
            intent = new Intent(context, MyGroupActivity_.class);
        }
        // The ArrayList goes into the intent through the Serializable overload of putExtra.
        intent.putExtra("editMode", isEditMode);
        intent.putExtra("from", from);
        intent.putExtra("selected", list);
        context.startActivity(intent);
        // EventFinishActivity is posted after the new screen starts, in edit mode or when coming
        // from "fromGroupAddUser".
        if (isEditMode) {
            EventBus.getDefault().post(new EventFinishActivity());
        } else if ("fromGroupAddUser".equals(from)) {
            EventBus.getDefault().post(new EventFinishActivity());
        }
    }

}
