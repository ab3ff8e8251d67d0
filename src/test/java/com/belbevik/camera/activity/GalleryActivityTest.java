package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.PictureBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class GalleryActivityTest extends AppTestBase {

    @Test
    public void opensAtTheTappedPictureWithPageDotsWhenNoFromIsSent() {
        ArrayList<PictureBean> data = new ArrayList<>();
        PictureBean local = new PictureBean();
        local.setPath("/sdcard/a.jpg");
        data.add(local);
        PictureBean remote = new PictureBean();
        remote.setUrl("http://127.0.0.1/b.jpg");
        data.add(remote);
        // As Materials1Activity opens it: data and startPosition, no "from".
        Intent it = new Intent(app, GalleryActivity_.class).putExtra("data", data).putExtra("startPosition", 1);
        GalleryActivity_ gallery = Robolectric.buildActivity(GalleryActivity_.class, it).setup().get();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, ((LinearLayout) gallery.findViewById(R.id.layoutPoints)).getChildCount());
    }
}
