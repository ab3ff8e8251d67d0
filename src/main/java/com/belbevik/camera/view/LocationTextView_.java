/*
 * A generated subclass that inflates the layout into itself on the first onFinishInflate and then
 * binds tvTime and tvLocation through onViewChanged. The build methods call onFinishInflate
 * themselves, so instances made in code end up bound like those inflated from XML.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationTextView_
    extends LocationTextView
    implements HasViews, OnViewChangedListener
{

    /**
     * onFinishInflate can run twice, from XML inflation and from build; this flag lets only the
     * first call inflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LocationTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LocationTextView_(Context context, ContactBean bean) {
        super(context, bean);
        init_();
    }

    public static LocationTextView build(Context context, AttributeSet attrs) {
        LocationTextView_ instance = new LocationTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // With this as root, the layout's children are attached to the view itself.
            inflate(getContext(), R.layout.view_location_textview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers with this instance's notifier, then restores the previous global notifier so
        // other views' registration is unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LocationTextView build(Context context, ContactBean bean) {
        LocationTextView_ instance = new LocationTextView_(context, bean);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvTime = ((TimeTextView) hasViews.findViewById(R.id.tvTime));
        tvLocation = ((TextView) hasViews.findViewById(R.id.tvLocation));
    }

}
