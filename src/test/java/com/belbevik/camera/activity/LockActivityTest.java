package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class LockActivityTest extends AppTestBase {

    /** Draws a pattern of cells (digits row*3+column) on a LockPatternView with one finger. */
    static void draw(View lock, String cells) {
        long t = SystemClock.uptimeMillis();
        float w = lock.getWidth() / 3f, h = lock.getHeight() / 3f;
        for (int i = 0; i < cells.length(); i++) {
            int c = cells.charAt(i) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, (c % 3 + 0.5f) * w, (c / 3 + 0.5f) * h, 0));
        }
        int last = cells.charAt(cells.length() - 1) - '0';
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h, 0));
    }

    @Test
    public void drawingTheSamePatternTwiceSetsItAndOpensHome() {
        Server.login(app, "13800000002", "report2");
        Intent intent = new Intent(app, LockActivity_.class).putExtra("action", "SET_PASS");
        LockActivity_ lock = Robolectric.buildActivity(LockActivity_.class, intent).setup().get();
        View pattern = lock.findViewById(R.id.lock);
        draw(pattern, "0124");
        draw(pattern, "0125");
        assertEquals(app.getString(R.string.lock_set_fail), ShadowToast.getTextOfLatestToast());
        draw(pattern, "0124");
        draw(pattern, "0124");
        assertEquals("0124", DbHelper.getLoggedUser().getPatternPass());
        assertEquals(MainActivity_.class.getName(),
                Shadows.shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }
}
