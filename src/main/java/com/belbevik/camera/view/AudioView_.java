/*
 * A subclass of AudioView that inflates audio_player into itself and fills the annotated view
 * fields. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate then inflates the layout once and notifies that notifier, which calls
 * onViewChanged to look up the image, the duration text and the delete button before calling bind.
 * The static build methods call onFinishInflate immediately, because a view created in code is not
 * inflated from XML. Instances therefore need to come from build to get bound views.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AudioView_
    extends AudioView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is called by build and later
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AudioView_(Context context, AudioBean audioBean) {
        super(context, audioBean);
        init_();
    }

    public AudioView_(Context context, AudioBean audioBean, boolean isEditMode) {
        super(context, audioBean, isEditMode);
        init_();
    }

    public static AudioView build(Context context, AudioBean audioBean) {
        AudioView_ instance = new AudioView_(context, audioBean);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.audio_player, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one, so that the registration
        // below adds this view to it, then restores the previous notifier for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AudioView build(Context context, AudioBean audioBean, boolean isEditMode) {
        AudioView_ instance = new AudioView_(context, audioBean, isEditMode);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields are assigned before bind runs, because bind uses them at once.
        imgPlay = (ImageView) hasViews.findViewById(R.id.img_play);
        txtDuration = (TextView) hasViews.findViewById(R.id.txt_duration);
        btnDelete = (Button) hasViews.findViewById(R.id.btn_delete);
        bind();
    }

}
