package com.belbevik.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.belbevik.camera.activity.MainActivity_;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeamonServiceTest extends AppTestBase {

    private static ContactBean me() {
        return Server.searchUser("李记者").get(0);
    }

    @Test
    public void theServiceHomeStartsSendsTheReportersPosition() {
        app.getSharedPreferences("baidu_location", Context.MODE_PRIVATE).edit()
                .putFloat("lat", 36.5f).putFloat("lng", 117.25f).putFloat("radius", 30f).apply();
        Server.login(app, "13800000002", "report2");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(DeamonService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DeamonService.class, service).create().startCommand(0, 1);
        waitFor("the position", () -> me().getLat() != 36.6601);
        assertEquals(36.5, me().getLat(), 0.001);
        assertEquals(117.25, me().getLng(), 0.001);
    }
}
