package com.belbevik.camera.res;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates: its views' classes, drawables, colours, styles and strings all exist. */
public class LayoutsTest extends AppTestBase {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
