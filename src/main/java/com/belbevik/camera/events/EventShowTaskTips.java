/*
 * Carries a slide-down flag and a step number, both set by the constructor and read back
 * unchanged.
 */
package com.belbevik.camera.events;

public class EventShowTaskTips {
    boolean slideDown = false;
    int step = 0;
    public EventShowTaskTips(boolean slideDown, int step) {
        this.slideDown = slideDown;
        this.step = step;
    }
    public boolean isSlideDown() {
        return slideDown;
    }
    public int getStep() {
        return step;
    }
}
