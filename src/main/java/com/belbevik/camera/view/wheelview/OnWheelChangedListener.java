package com.belbevik.camera.view.wheelview;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is
 * changed:
 * Wheel View getCurrentItem() method will return a new current item.
 * Old value is a value of old current item. New value is a value of new current item.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wv the WheelView instance
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wv, int oldValue, int newValue);
}
