package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Silent re-login with the stored hash (auth/hash) when home starts or the network returns. */
public class MainActivityHashLoginTest extends AppTestBase {

    @Test
    public void theStoredHashLogsInWhenHomeStartsAndWhenTheNetworkReturns() {
        Server.login(app, "13800000002", "report2");
        Global.CONNECTED = false;
        Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor("hash login at start", () -> Global.CONNECTED);
        Global.CONNECTED = false;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("hash login when the network returns", () -> Global.CONNECTED);
    }

    @Test
    public void anExpiredHashGoesBackToLogin() {
        Server.login(app, "13800000002", "report2");
        Global.CONNECTED = false;
        app.getCurrentUser().setHash("expired");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor("login screen", main::isFinishing);
        assertEquals(app.getString(R.string.login_hash_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity_.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
