package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.fragment.ManageFragmentTest;
import com.belbevik.camera.server.Server;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LeaderActivityTest extends AppTestBase {

    @Test
    public void leaderTabsAndTheWaitingDot() {
        Server.login(app, "13800000003", "report3");
        ManageFragmentTest.task("报题", "1");
        Server.login(app, "13800000001", "leader1");
        ManageFragmentTest.task("派题", "2");
        LeaderActivity_ leader = Robolectric.buildActivity(LeaderActivity_.class).setup().get();
        ListView list = ((PullToRefreshListView) leader.findViewById(R.id.topic_listView)).getRefreshableView();
        waitFor("today", () -> rows(list) == 2);
        waitFor("waiting dot", () -> leader.findViewById(R.id.imgRedPoint).getVisibility() == View.VISIBLE);

        leader.findViewById(R.id.txtTitle).performClick();
        bottomMenu().getChildAt(2).performClick();
        waitFor("to examine", () -> rows(list) == 1);
        assertEquals(app.getString(R.string.wait_examine), ((TextView) leader.findViewById(R.id.txtTitle)).getText().toString());
    }
}
