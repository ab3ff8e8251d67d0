package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ExtraInfo;
import com.belbevik.camera.view.task.TaskAddressView_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapSearchActivityTest extends AppTestBase {

    @Test
    public void aTaskAddressTappedOpensTheMapWhichSaysWhenItIsNotFound() {
        ExtraInfo extra = new ExtraInfo();
        extra.setPlace("经十路 100 号");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TaskAddressView_.build(host, extra).findViewById(R.id.txtAddress).performClick();
        MapSearchActivity_ map = Robolectric.buildActivity(MapSearchActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("经十路 100 号", ((Button) map.findViewById(R.id.btnMiddle)).getText().toString());
        waitForToast("未找到该地址");
    }
}
