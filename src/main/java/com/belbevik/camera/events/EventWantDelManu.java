/*
 * Carries one ManuBean, set by the constructor and returned unchanged by getManu.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.ManuBean;

public class EventWantDelManu {
    private ManuBean manu;

    public EventWantDelManu(ManuBean manu) {
        this.manu = manu;
    }

    public ManuBean getManu() {
        return manu;
    }
}
