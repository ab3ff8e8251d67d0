package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;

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
}
