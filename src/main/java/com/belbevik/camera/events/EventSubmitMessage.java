/*
 * Carries one integer count, fixed at construction and read through getCount.
 */
package com.belbevik.camera.events;

public class EventSubmitMessage {
    private int count;

    public EventSubmitMessage(int count)
    {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
