package com.belbevik.camera.fragment;

import static com.belbevik.camera.activity.ManageActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.LeaderActivity_;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.server.Server;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

public class ManageFragmentTest extends AppTestBase {

    /** Posts a task of the logged-in user to user 2 for the next hour (task/add). */
    public static void task(String title, String type) {
        long now = System.currentTimeMillis() / 1000;
        post("task/add", "title", title, "type", type, "receiver", "2", "start", "" + now, "end", "" + (now + 3600));
    }

    /** The row as the list shows it: 0 reminders, 1 tasks. */
    private static View row(ListView list, int row) {
        ListAdapter a = items(list);
        return a == null ? null : a.getView(row, null, list);
    }

    private static String num(ListView list, int row) {
        return ((TextView) row(list, row).findViewById(R.id.txt_num)).getText().toString();
    }

    /** Shows the leader overview in a fragment host, as a FragmentActivity adds it. */
    private FragmentActivity show(ManageFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void overviewCountsTodayAndReloadsWhenTheNetworkReturns() {
        Server.login(app, "13800000003", "report3");
        task("报题", "1");
        Server.login(app, "13800000001", "leader1");
        task("派题", "2");
        ManageFragment fragment = new ManageFragment();
        FragmentActivity host = show(fragment);
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_listView)).getRefreshableView();
        waitFor("overview", () -> row(list, 1) != null && "2".equals(num(list, 1)));
        assertEquals("0", num(list, 0));

        task("又一个", "2");
        EventBus.getDefault().post(new EventNetworkState());
        waitFor("reloaded", () -> "3".equals(num(list, 1)));

        row(list, 1).findViewById(R.id.layout_top).performClick();
        Intent it = shadowOf(host).getNextStartedActivity();
        assertEquals(LeaderActivity_.class.getName(), it.getComponent().getClassName());
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }
}
