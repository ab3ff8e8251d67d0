/*
 * Subclass of TimeLine that inflates view_timeline into itself, looks up its child views and
 * assigns them to TimeLine's fields. The constructor registers this object with its own
 * OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier, which leads to
 * onViewChanged and then init(). build() makes an instance and calls onFinishInflate directly, for
 * use outside XML inflation.
 */
package com.belbevik.camera.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.view.FixedScrollView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeLine_
    extends TimeLine
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is reached both through XML
     * inflation and through build().
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TimeLine_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static TimeLine build(Context context, AttributeSet attrs) {
        TimeLine_ instance = new TimeLine_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_timeline, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration attaches to it, then puts the
        // previous notifier back so it is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btn_expand = ((ImageButton) hasViews.findViewById(R.id.btn_expand));
        btn_next_month = ((ImageButton) hasViews.findViewById(R.id.btn_next_month));
        top_Date = ((TextView) hasViews.findViewById(R.id.top_Date));
        bt_today = ((Button) hasViews.findViewById(R.id.bt_today));
        layoutMain = ((LinearLayout) hasViews.findViewById(R.id.layout_main));
        arrange_text = ((TextView) hasViews.findViewById(R.id.arrange_text));
        layoutMainContainer = ((FixedScrollView) hasViews.findViewById(R.id.layout_main_container));
        btn_pre_month = ((ImageButton) hasViews.findViewById(R.id.btn_pre_month));
        layoutHeader = ((LinearLayout) hasViews.findViewById(R.id.layout_header));
        // init() runs only after every field above has been assigned, so it can use them.
        init();
    }

}
