package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.server.Server;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class CluesListActivityTest extends AppTestBase {

    @Test
    public void listsAllCluesAndCountsTheNewOnes() {
        Server.login(app, "13800000002", "report2");
        CluesListActivity_ clues = Robolectric.buildActivity(CluesListActivity_.class).setup().get();
        ListView lv = ((PullToRefreshListView) clues.findViewById(R.id.listView)).getRefreshableView();
        waitFor("clues", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        assertEquals("老城区路面塌陷", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.txt_title)).getText().toString());
        waitForToast("有1条新线索");
    }

    @Test
    public void offlineSaysNoClues() {
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(CluesListActivity_.class).setup();
        assertEquals("网络不可用，无法获取线索", ShadowToast.getTextOfLatestToast());
    }
}
