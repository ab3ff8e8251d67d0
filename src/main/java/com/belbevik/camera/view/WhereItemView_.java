/*
 * Subclass that supplies WhereItemView's layout and view lookup. The constructor registers it as a
 * view-change listener, and build or onFinishInflate inflates where_child into the view itself.
 * The notification that follows runs onViewChanged, which assigns each view field by id. Until
 * that sequence has run, the fields stay null and bind would fail on them.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.camera.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WhereItemView_ extends WhereItemView implements HasViews, OnViewChangedListener {

    /**
     * Guard so the layout is inflated only once, even when onFinishInflate runs both from build
     * and again from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WhereItemView_(Context context) {
        super(context);
        init_();
    }

    public static WhereItemView build(Context context) {
        WhereItemView_ instance = new WhereItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.where_child, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one just long enough to register, then restores
        // the previous one so other views under construction keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches the children inflated into this view; the order of assignment does
        // not matter.
        txtDepartment = ((TextView) hasViews.findViewById(R.id.txt_department));
        imgBottomLine = hasViews.findViewById(R.id.img_bottom_line);
        imgAvatar = ((ImageView) hasViews.findViewById(R.id.img_avatar));
        txtName = ((TextView) hasViews.findViewById(R.id.txt_name));
        txtState = ((TextView) hasViews.findViewById(R.id.txt_state));
        txtLbs = ((TextView) hasViews.findViewById(R.id.txt_lbs));
        txtCity = ((TextView) hasViews.findViewById(R.id.txt_city));
    }
}
