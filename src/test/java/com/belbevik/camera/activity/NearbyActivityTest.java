package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NearbyActivityTest extends AppTestBase {

    @Test
    public void whereScreensNearbyListsLocatedColleaguesAndOpensTheirCard() {
        Server.login(app, "13800000002", "report2");
        WhereActivity_ where = Robolectric.buildActivity(WhereActivity_.class).setup().get();
        tap(where.findViewById(R.id.btnRight));
        NearbyActivity_ nearby = Robolectric.buildActivity(NearbyActivity_.class,
                shadowOf(where).getNextStartedActivity()).setup().get();
        ListView list = nearby.listView;
        waitFor("user/around", () -> list.getAdapter().getCount() > 0);
        // only the leader has a location; the user sees no one else, and not himself
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王主任", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        tap(row(list, 0));
        Intent card = shadowOf(nearby).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), card.getComponent().getClassName());
        assertEquals("王主任", ((ContactBean) card.getSerializableExtra("contact")).getRealname());
        tap(nearby.findViewById(R.id.btnRight));
        assertEquals(MapActivity_.class.getName(), shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
    }
}
