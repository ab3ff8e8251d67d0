package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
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

    @Test
    public void thePartnerDialogPagesThroughThePartnersOfAHalfDoneTask() {
        Server.login(app, "13800000001", "leader1");
        task("Half", null, 2, System.currentTimeMillis() / 1000 - 1800, 2, 3);
        DbHelper.saveContacts(Server.getContacts()); // as MainActivity.initAfterLogin's GetContactsThread does
        LeaderActivity_ leader = Robolectric.buildActivity(LeaderActivity_.class).setup().get();
        ListView list = ((PullToRefreshListView) leader.findViewById(R.id.topic_listView)).getRefreshableView();
        waitFor("today", () -> rows(list) == 1);
        items(list).getView(0, null, list).findViewById(R.id.layout_header).performClick();

        View dialog = lastWindow();
        ViewPager pager = dialog.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("2/2", ((TextView) dialog.findViewById(R.id.txt_position)).getText().toString());
        waitFor("the pages", () -> find(dialog, "李记者") != null && find(dialog, "张记者") != null);
        View page = (View) find(dialog, "张记者").getParent();
        assertEquals("记者", ((TextView) page.findViewById(R.id.txt_job_position)).getText().toString());
        assertEquals("13800000003", ((TextView) page.findViewById(R.id.txt_phone)).getText().toString());
        int progress = ((ProgressBar) dialog.findViewById(R.id.my_progressbar)).getProgress();
        assertTrue("progress " + progress, progress >= 45 && progress <= 55);
    }
}
