/*
 * Builds a vertical column of audio rows from a list of AudioBean items, one AudioManuView per
 * item in list order, each padded and added at wrap-content size. init runs only from the
 * constructors and only reads the list, so items added or removed later do not change the rows.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.view.AudioManuView;
import com.belbevik.camera.view.AudioView;

import java.util.ArrayList;

/**
 * 添加任务界面
 *  - 多媒体信息
 *      |- 图集
 *      |- 视频
 *      |- 音频 ！！！！
 */
public class TaskAudiosView extends LinearLayout {

    private static String TAG = "TaskEditAudiosView";

    private Context context;
    private ArrayList<AudioBean> data;      // 音频数据
    private boolean isEditMode;         // 音频数据是否可编辑

    private ArrayList<AudioView> audioViews;

    public TaskAudiosView(Context context, ArrayList<AudioBean> data, boolean isEditMode) {
        super(context);
        this.context = context;
        this.data = data;
        this.isEditMode = isEditMode;

        init();
    }

    /**
     * Layout-inflation constructor: data stays null here, so init only sets the orientation and
     * adds no rows.
     */
    public TaskAudiosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (data != null) {
            for(final AudioBean audioBean : data) {
                AudioManuView audioManuView = new AudioManuView(context);
                // Padding values are raw pixels, not dp.
                audioManuView.setPadding(0, 10, 10, 10);
                audioManuView.setData(audioBean);

                this.addView(audioManuView, lp);
            }
        }
    }

}
