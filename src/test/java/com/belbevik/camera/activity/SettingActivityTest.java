package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SettingActivityTest extends AppTestBase {

    /** Settings as user 2 opens them from the personal page. */
    static SettingActivity_ open() {
        Server.login(CameraApplication.getInstance(), "13800000002", "report2");
        return Robolectric.buildActivity(SettingActivity_.class).setup().get();
    }

    @Test
    public void interviewShortcutNotificationFollowsTheSwitch() {
        SettingActivity_ setting = open();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CheckBox chk = setting.findViewById(R.id.chkInterview);
        chk.performClick();
        assertTrue(Global.getPref(app, "setting_enable_interview", false));
        assertNotNull(shadowOf(nm).getNotification(200));
        chk.performClick();
        assertFalse(Global.getPref(app, "setting_enable_interview", true));
        assertNull(shadowOf(nm).getNotification(200));
    }

    @Test
    public void cleanDeletesTheAppFolder() throws Exception {
        File media = new File(Global.getAppPath(app), "picture/a.jpg");
        media.getParentFile().mkdirs();
        media.createNewFile();
        SettingActivity_ setting = open();
        setting.findViewById(R.id.btnClean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitForToast(R.string.setting_clean_finish);
        assertFalse(media.exists());
    }

    @Test
    public void aboutShowsTheAssetTexts() {
        SettingActivity_ setting = open();
        setting.findViewById(R.id.btnAboutme).performClick();
        AboutmeActivity_ about = Robolectric.buildActivity(AboutmeActivity_.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        int[][] toggles = {{R.id.btnUpdateinfo, R.id.txtUpdateinfo}, {R.id.btnResetpwd, R.id.txtResetpwd},
                {R.id.btnSetpass, R.id.txtSetpass}};
        for (int[] t : toggles) {
            about.findViewById(t[0]).performClick();
            TextView txt = about.findViewById(t[1]);
            assertEquals(View.VISIBLE, txt.getVisibility());
            assertFalse(txt.getText().toString().isEmpty());
        }
        assertTrue(((TextView) about.findViewById(R.id.txtUpdateinfo)).getText().toString().startsWith("1.0版本更新内容"));
    }
}
