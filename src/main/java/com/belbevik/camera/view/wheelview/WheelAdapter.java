package com.belbevik.camera.view.wheelview;

/**
 * Numeric Wheel adapter interface
 */
public interface WheelAdapter {

    /**
     * Gets items count.
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets the value of item at specified position
     * @param index the item position.
     * @return the item value.
     */
    public String getItem(int index);

    /**
     * Gets maximum value length
     * The desired length to create the containing
     * text views
     * @return the maximum length of item
     */
    public int getMaximumLength();
}
