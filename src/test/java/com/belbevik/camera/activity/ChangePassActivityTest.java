package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.constant.LoginResult;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The first login password (user/editPwd), then the pattern lock is set. */
public class ChangePassActivityTest extends AppTestBase {

    @Test
    public void setsThePasswordThenOpensTheLock() {
        Server.login(app, "13800000002", "report2");
        Intent it = new Intent(app, ChangePassActivity_.class);
        ChangePassActivity_ change = Robolectric.buildActivity(ChangePassActivity_.class, it).setup().get();
        ((EditText) change.findViewById(R.id.txtNewPass)).setText("pass22");
        ((EditText) change.findViewById(R.id.txtNewPassConfirm)).setText("pass23");
        change.findViewById(R.id.btnSubmit).performClick();
        assertEquals("输入不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.txtNewPassConfirm)).setText("pass22");
        change.findViewById(R.id.btnSubmit).performClick();
        waitFor("lock screen", change::isFinishing);
        assertEquals(app.getString(R.string.opt_success), ShadowToast.getTextOfLatestToast());
        Intent next = Shadows.shadowOf(change).getNextStartedActivity();
        assertEquals(LockActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("SET_PASS", next.getStringExtra("action"));
        assertEquals(LoginResult.SUCCESS, Server.login(app, "13800000002", "pass22"));
    }
}
