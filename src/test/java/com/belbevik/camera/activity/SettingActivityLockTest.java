package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Changing the pattern lock from Settings, after the login password is checked (auth/checkPwd). */
public class SettingActivityLockTest extends AppTestBase {

    private void enterPassword(SettingActivity_ setting, String pass) {
        setting.findViewById(R.id.btnChangePass).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(pass);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theRightPasswordOpensTheLockToSetANewPattern() {
        SettingActivity_ setting = SettingActivityTest.open();
        enterPassword(setting, "wrong1");
        waitForToast(R.string.setting_pass_error);
        enterPassword(setting, "report2");
        waitFor("lock screen", () -> Shadows.shadowOf(setting).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
        assertEquals(LockActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("SET_PASS", next.getStringExtra("action"));
        assertEquals("setting", next.getStringExtra("from"));
    }
}
