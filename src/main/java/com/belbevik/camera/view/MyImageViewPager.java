/*
 * A ViewPager whose touch handling catches IllegalArgumentException thrown inside ViewPager, logs
 * it and reports the event as not handled instead of crashing.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyImageViewPager extends ViewPager {
    public MyImageViewPager(Context context) {
        super(context);
    }

    public MyImageViewPager(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }
}
