package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

public class AudioActivityTest extends AppTestBase {

    @Test
    public void aTakeIsCountedHandedToTheEditorAndTheRingerComesBack() {
        // As MainActivity.showBottomDialog(5) opens it: not in Anfang mode.
        Intent it = new Intent(app, AudioActivity_.class).putExtra("isAnfangMode", false);
        ActivityController<AudioActivity_> controller = Robolectric.buildActivity(AudioActivity_.class, it).setup();
        AudioActivity_ audio = controller.get();
        AudioManager ringer = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_SILENT, ringer.getRingerMode());

        audio.findViewById(R.id.imgStart).performClick();
        audio.findViewById(R.id.imgStart).performClick();
        assertEquals("1", ((TextView) audio.findViewById(R.id.txtNumber)).getText().toString());
        audio.findViewById(R.id.btFinish).performClick();

        Intent next = shadowOf(audio).getNextStartedActivity();
        assertEquals("MainActivity", next.getStringExtra("from"));
        ArrayList<AudioBean> takes = (ArrayList<AudioBean>) next.getSerializableExtra("addAudios");
        assertEquals(1, takes.size());
        assertTrue(new File(takes.get(0).getPath()).exists());
        assertEquals(1000, takes.get(0).getDuration());
        controller.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ringer.getRingerMode());
    }
}
