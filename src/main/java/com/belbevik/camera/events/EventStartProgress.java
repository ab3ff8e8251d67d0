/*
 * Carries a single boolean flag, given to the constructor and returned by isFlag.
 */
package com.belbevik.camera.events;

public class EventStartProgress {
    private boolean flag;

    public EventStartProgress(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
