package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    /** Opens login from the start screen's button and submits these credentials. */
    private LoginActivity_ submit(String mobile, String pass) {
        StartActivity_ start = Robolectric.buildActivity(StartActivity_.class).setup().get();
        start.findViewById(R.id.btLogin).performClick();
        Intent it = Shadows.shadowOf(start).getNextStartedActivity();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, it).setup().get();
        ((EditText) login.findViewById(R.id.txtUser)).setText(mobile);
        ((EditText) login.findViewById(R.id.txtPass)).setText(pass);
        login.findViewById(R.id.btnSubmit).performClick();
        return login;
    }

    @Test
    public void logsInAndReachesHome() {
        LoginActivity_ login = submit("13800000002", "report2");
        waitFor("login", login::isFinishing);
        assertEquals(MainActivity_.class.getName(),
                Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000002", DbHelper.getLoggedUser().getUsername());
    }

    @Test
    public void failuresGiveTheirOwnMessages() {
        submit("13800000002", "wrong1");
        waitForToast(R.string.login_fail_password_incorrect);
        submit("13800000002", "");
        assertEquals(app.getString(R.string.complete_pass_empty), ShadowToast.getTextOfLatestToast());
        submit("1380000", "report2");
        assertEquals("手机号码错误", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        submit("13800000002", "report2");
        waitForToast(R.string.network_unavailable);
    }
}
