/*
 * Carries one Materials1ItemView reference from the constructor to whoever reads
 * getMaterials1ItemView; the view is stored as given, including null.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.view.Materials1ItemView;

public class EventStopAudio
{

    Materials1ItemView materials1ItemView;

    public EventStopAudio(Materials1ItemView materials1ItemView) {
        this.materials1ItemView = materials1ItemView;
    }

    public Materials1ItemView getMaterials1ItemView() {
        return materials1ItemView;
    }
}
