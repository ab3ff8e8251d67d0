package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class StartActivityTest extends AppTestBase {

    @Test
    public void withNoStoredUserShowsLoginAndRegister() {
        StartActivity_ start = Robolectric.buildActivity(StartActivity_.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.layoutBottom).getVisibility());
    }

    @Test
    public void aRememberedMobileOpensLoginWithIt() {
        Global.setPref(app, "logedMobile", "13800000002");
        StartActivity_ start = Robolectric.buildActivity(StartActivity_.class).setup().get();
        Intent next = Shadows.shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", next.getStringExtra("mobile"));
    }

    @Test
    public void aStoredUserOpensHome() {
        Server.login(app, "13800000002", "report2");
        assertEquals(MainActivity_.class.getName(), startWith(new Intent()).getComponent().getClassName());
    }

    @Test
    public void shortcutExtrasOpenCapture() {
        Server.login(app, "13800000002", "report2");
        String[] tags = {"shortcut_camera", "shortcut_video", "shortcut_audio"};
        Class<?>[] screens = {CameraActivity_.class, VideoActivity_.class, AudioActivity_.class};
        for (int i = 0; i < tags.length; i++) {
            Intent next = startWith(new Intent().putExtra("fromShortcut", true).putExtra("shortcust_btn_tag", tags[i]));
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("isAnfangMode", false));
        }
    }

    @Test
    public void pushExtrasOpenTheDetailWithItsId() {
        Server.login(app, "13800000002", "report2");
        int[] types = {1, 5, 2, 6};
        Class<?>[] screens = {NoticeDetailActivity_.class, NoticeDetailActivity_.class,
                NewsDetailActivity_.class, NewsDetailActivity_.class};
        for (int i = 0; i < types.length; i++) {
            Intent next = startWith(new Intent().putExtra("fromJPush", true).putExtra("msgType", types[i]).putExtra("articleId", 9));
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(9, next.getIntExtra("notice_id", 0));
        }
        // 7: the progress of a breaking news item, read as rid and type 2
        Intent next = startWith(new Intent().putExtra("fromJPush", true).putExtra("msgType", 7).putExtra("articleId", 9));
        assertEquals(TaskProgressActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("rid", 0));
        assertEquals(2, next.getIntExtra("type", 0));
    }

    @Test
    public void aPushOfAnUnlistedTypeOpensHome() {
        Server.login(app, "13800000002", "report2");
        Intent next = startWith(new Intent().putExtra("fromJPush", true).putExtra("msgType", 3).putExtra("articleId", 9));
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
    }
}
