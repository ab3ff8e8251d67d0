/*
 * Container view tied by its annotation to the audio layout resource; it only keeps the
 * constructing Context in a public field.
 */
package com.belbevik.camera.view.anfang;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.activity_camera_anfang_audio)
public class AnfangAudio extends RelativeLayout {
    public Context context;

    public AnfangAudio(Context context) {
        super(context);
        this.context = context;
    }
}
