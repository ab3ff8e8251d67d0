/*
 * Lists a task's audio clips vertically, one AudioView per clip built through the AudioView_
 * factory, and keeps the views in audioViews so stopAll can stop each one. Removing a clip from
 * its view deletes it from the EditableInfo's list, from the tracked views and from the layout
 * together.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.EditableInfo;
import com.belbevik.camera.view.AudioView;
import com.belbevik.camera.view.AudioView_;

import java.util.ArrayList;

/**
 * 添加任务界面
 *  - 多媒体信息
 *      |- 图集
 *      |- 视频
 *      |- 音频 ！！！！
 */
public class TaskEditAudiosView2 extends LinearLayout {

    private static String TAG = "TaskEditAudiosView";

    Context context;
    EditableInfo editableInfo;     // 音频数据
    boolean isEditMode;         // 音频数据是否可编辑

    ArrayList<AudioView> audioViews;

    public TaskEditAudiosView2(Context context, EditableInfo editableInfo, boolean isEditMode) {
        super(context);
        this.context = context;
        this.editableInfo = editableInfo;
        this.isEditMode = isEditMode;

        init();
    }

    /**
     * Layout-inflation constructor: editableInfo stays null, so nothing is built and audioViews
     * remains null.
     */
    public TaskEditAudiosView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    private void init() {
        // The info is flagged as modified as soon as the view is built, before any user change.
        if (editableInfo != null) {
            editableInfo.setModified(true);
        }

        setOrientation(VERTICAL);

        if (editableInfo != null && editableInfo.getAudios() != null) {
            audioViews = new ArrayList<>();

            for(final AudioBean audioBean : editableInfo.getAudios()) {
                final AudioView audioView = AudioView_.build(context, audioBean, isEditMode);
                audioView.setPadding(0, 10, 10, 10);

                audioView.setOnRemoveListener(new AudioView.OnRemoveListener() {
                    @Override
                    public void onRemove(AudioBean audioBean) {
                        editableInfo.getAudios().remove(audioBean);
                        audioViews.remove(audioView);

                        TaskEditAudiosView2.this.removeView(audioView);

                        // Removing the last clip clears the flag again, so an info with no audios
                        // left counts as unmodified.
                        if (editableInfo.getAudios().isEmpty()) {
                            editableInfo.setModified(false);
                        }
                    }
                });

                audioViews.add(audioView);
                this.addView(audioView);
            }
        }
    }

    /**
     * Does nothing when audioViews is null, which happens when no EditableInfo or no audio list
     * was given.
     */
    public void stopAll() {
        if (audioViews != null) {
            for (AudioView audioView : audioViews) {
                audioView.stop();
            }
        }
    }

}
