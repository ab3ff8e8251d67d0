package com.belbevik.camera.view.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts to scroll(after fling for example)
 * Wheel View getCurrentItem() method will return an old current item.
 * <p>
 * The onScrollingFinished() method is called when the wheel
 * stopped scrolling and optionally is playing its elasting animation
 * Wheel View getCurrentItem() method will return a new current item.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
