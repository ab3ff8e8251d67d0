package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyInfoActivityTest extends AppTestBase {

    @Test
    public void editedNumbersAreSaved() {
        SettingActivity_ setting = SettingActivityTest.open();
        setting.findViewById(R.id.btChangePhone).performClick();
        MyInfoActivity_ info = Robolectric.buildActivity(MyInfoActivity_.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        EditText phone = info.findViewById(R.id.txtPhone);
        EditText mobile = info.findViewById(R.id.txtMobile);
        waitFor("numbers", () -> "0531-80000002".equals(phone.getText().toString()));
        phone.setText("0531-80001234");
        mobile.setText("13900000022");
        tap(info.findViewById(R.id.btnRight));
        waitForToast(R.string.saved);
        ContactBean stored = Server.getContact(2);
        assertEquals("0531-80001234", stored.getTelephone());
        assertEquals("13900000022", stored.getPhone());
    }
}
