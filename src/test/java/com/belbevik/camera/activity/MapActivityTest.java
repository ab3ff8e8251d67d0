package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class MapActivityTest extends AppTestBase {

    /** Logs in, opens the map and refreshes the colleagues' positions. */
    private MapActivity_ openRefreshed() {
        Server.login(app, "13800000002", "report2");
        MapActivity_ screen = Robolectric.buildActivity(MapActivity_.class).setup().get();
        screen.findViewById(R.id.btnRefresh).performClick();
        waitForToast(R.string.contacts_update_success);
        return screen;
    }

    @Test
    public void refreshPlacesColleaguesWithAPositionAndATapCallsThem() {
        MapActivity_ screen = openRefreshed();
        // Only 王主任 and 李记者 have a position.
        assertEquals(2, screen.markers.size());

        Marker marker = screen.markers.get(0);
        ContactBean contact = (ContactBean) marker.getExtraInfo().getSerializable("contact");
        MapView map = screen.findViewById(R.id.mapView);
        Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        View window = lastWindow();
        window.findViewById(R.id.layout_call).performClick();
        Intent call = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + contact.getPhone(), call.getDataString());
    }

    @Test
    public void aColleagueFoundBySearchIsCentredOnTheMap() {
        MapActivity_ screen = openRefreshed();
        screen.findViewById(R.id.btnSearch).performClick();
        View search = lastWindow();
        ((EditText) search.findViewById(R.id.txt_keywords)).setText("王主任");
        ListView found = search.findViewById(R.id.listView);
        waitFor("the colleague", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        ContactBean contact = DbHelper.getContacts("王主任").get(0);
        tap(row(found, 0));

        MapView map = screen.findViewById(R.id.mapView);
        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(contact.getLat(), contact.getLng()));
        assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), p);
    }
}
