/*
 * Carries one AudioView, stored as passed to the constructor and returned by getAudioView.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.view.AudioView;

public class EventStopAudio2
{

    AudioView audioView;


    public AudioView getAudioView() {
        return audioView;
    }

    public EventStopAudio2(AudioView audioView) {
        this.audioView = audioView;
    }

}
