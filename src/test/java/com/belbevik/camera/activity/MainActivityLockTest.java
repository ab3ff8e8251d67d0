package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.LockView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The pattern check that BaseActivity lays over a screen after ten minutes away. */
public class MainActivityLockTest extends AppTestBase {

    /** Logs in a user with pattern "036" who last paused and last passed the lock 11 minutes ago. */
    private void awayForElevenMinutes() {
        Server.login(app, "13800000002", "report2");
        UserBean user = app.getCurrentUser();
        user.setPatternPass("036");
        DbHelper.savePatternPass(user);
        long then = System.currentTimeMillis() - 11 * 60 * 1000;
        LockView.LAST_CHECKED_TIME = then;
        ReflectionHelpers.setStaticField(BaseActivity.class, "LAST_PAUSE_TIME", then);
    }

    private static LockView lockOf(MainActivity_ main) {
        ViewGroup content = main.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof LockView && last.getVisibility() == View.VISIBLE ? (LockView) last : null;
    }

    @Test
    public void afterTenMinutesAwayThePatternIsChecked() throws Exception {
        awayForElevenMinutes();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        LockView lock = lockOf(controller.get());
        LockActivityTest.draw(lock.findViewById(R.id.lock), "012");
        assertEquals(app.getString(R.string.lock_check_fail), ShadowToast.getTextOfLatestToast());
        LockActivityTest.draw(lock.findViewById(R.id.lock), "036");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(lockOf(controller.get()));
        // back within ten minutes: no new check
        controller.pause().resume();
        assertNull(lockOf(controller.get()));
    }

    @Test
    public void forgettingThePatternGoesBackToLogin() throws Exception {
        awayForElevenMinutes();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        lockOf(main).findViewById(R.id.txt_lostpass).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        assertEquals(LoginActivity_.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(DbHelper.getLoggedUser());
        assertEquals("", DbHelper.getLastLoggedUser().getPatternPass());
    }
}
