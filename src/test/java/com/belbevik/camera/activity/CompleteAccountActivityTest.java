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

/** Account activation (auth/activeAccount) and password reset (auth/resetPassword), reached through register. */
public class CompleteAccountActivityTest extends AppTestBase {

    /** Checks the number's SMS code on the register screen, then completes the account with a name and password. */
    private Intent complete(Intent toRegister, String mobile, String name, String pass) {
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class, toRegister).setup().get();
        String code = RegisterActivityTest.sendCode(register, mobile);
        ((EditText) register.findViewById(R.id.txtVerifycode)).setText(code);
        register.findViewById(R.id.btnSubmit).performClick();
        waitFor("complete account screen", register::isFinishing);
        Intent it = Shadows.shadowOf(register).getNextStartedActivity();
        assertEquals(CompleteAccountActivity_.class.getName(), it.getComponent().getClassName());
        CompleteAccountActivity_ complete = Robolectric.buildActivity(CompleteAccountActivity_.class, it).setup().get();
        ((EditText) complete.findViewById(R.id.txtName)).setText(name);
        ((EditText) complete.findViewById(R.id.txtPass)).setText(pass);
        complete.findViewById(R.id.btnSubmit).performClick();
        waitFor("next screen", () -> Shadows.shadowOf(complete).peekNextStartedActivity() != null);
        return Shadows.shadowOf(complete).getNextStartedActivity();
    }

    @Test
    public void aForgottenPasswordIsResetFromLogin() {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.btnForgetPass).performClick();
        Intent next = complete(Shadows.shadowOf(login).getNextStartedActivity(), "13800000002", "李记者", "new123");
        assertEquals(LockActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("SET_PASS", next.getStringExtra("action"));
        assertEquals(LoginResult.SUCCESS, Server.login(app, "13800000002", "new123"));
    }

    @Test
    public void aKnownNumberIsActivatedOrSentToLoginIfActive() {
        StartActivity_ start = Robolectric.buildActivity(StartActivity_.class).setup().get();
        start.findViewById(R.id.btLoginFirst).performClick();
        Intent toRegister = Shadows.shadowOf(start).getNextStartedActivity();
        Intent next = complete(toRegister, "13800000005", "刘编辑", "edit55");
        assertEquals(LockActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginResult.SUCCESS, Server.login(app, "13800000005", "edit55"));

        next = complete(toRegister, "13800000003", "张记者", "abc123");
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000003", next.getStringExtra("mobile"));
    }
}
