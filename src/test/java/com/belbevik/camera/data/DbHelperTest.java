package com.belbevik.camera.data;

import static org.junit.Assert.assertEquals;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;

/** The rules of DbHelper's user rows that the login and the pattern lock rest on. */
public class DbHelperTest extends AppTestBase {

    @Test
    public void loggingInAgainKeepsThePatternOfTheStoredUser() {
        Server.login(app, "13800000002", "report2");
        UserBean user = app.getCurrentUser();
        user.setPatternPass("012");
        DbHelper.savePatternPass(user);
        Server.login(app, "13800000002", "report2");
        assertEquals("012", DbHelper.getLoggedUser().getPatternPass());
        assertEquals("012", app.getCurrentUser().getPatternPass());
    }
}
