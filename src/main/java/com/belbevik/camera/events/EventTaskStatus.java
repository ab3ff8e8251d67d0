/*
 * Carries one boolean state, fixed by the constructor and read through isState.
 */
package com.belbevik.camera.events;

public class EventTaskStatus {
    private boolean state;

    public EventTaskStatus(boolean state) {
        this.state = state;
    }

    public boolean isState() {
        return state;
    }
}
