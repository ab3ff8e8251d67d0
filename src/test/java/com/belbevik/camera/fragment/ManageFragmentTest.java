package com.belbevik.camera.fragment;

import static com.belbevik.camera.activity.ManageActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.LeaderActivity_;
import com.belbevik.camera.activity.MainActivity_;
import com.belbevik.camera.activity.ManageActivity_;
import com.belbevik.camera.activity.MyTaskActivity_;
import com.belbevik.camera.activity.WorkbenchActivity_;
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
        post("task/add", "title", title, "brief", title, "type", type, "receiver", "2", "start", "" + now, "end", "" + (now + 3600));
    }

    /** The row as the list shows it: 0 reminders, 1 tasks. */
    private static View row(ListView list, int row) {
        ListAdapter a = items(list);
        return a == null ? null : a.getView(row, null, list);
    }

    private static String num(ListView list, int row) {
        return ((TextView) row(list, row).findViewById(R.id.txt_num)).getText().toString();
    }

    @Test
    public void workbenchShowsTodaysRemindersAndTasksAndOpensTheirScreens() {
        Server.login(app, "13800000003", "report3");
        task("报题", "1");
        task("重报", "1");
        Server.login(app, "13800000001", "leader1");
        Server.rejectTask(2, "重复");
        task("派题", "2");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        tap(AppTestBase.row(main.findViewById(R.id.gridHome), 7));
        WorkbenchActivity_ host = Robolectric.buildActivity(WorkbenchActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ManageFragment fragment = (ManageFragment) host.getSupportFragmentManager().getFragments().get(0);
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_listView)).getRefreshableView();
        waitFor("overview", () -> row(list, 1) != null && "2".equals(num(list, 1)));
        assertEquals("1", num(list, 0));
        // the refused report is today's reminder; the other two are today's tasks
        assertEquals("重报", title(list, 0, 0));
        assertEquals(2, ((ViewGroup) row(list, 1).findViewById(R.id.layout_content)).getChildCount());

        task("又一个", "2");
        EventBus.getDefault().post(new EventNetworkState());
        waitFor("reloaded", () -> "3".equals(num(list, 1)));

        Class<?>[] opens = {MyTaskActivity_.class, LeaderActivity_.class};
        for (int i = 0; i < opens.length; i++) {
            row(list, i).findViewById(R.id.layout_top).performClick();
            assertEquals(opens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        tap(host.findViewById(R.id.btnRight));
        assertEquals(ManageActivity_.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /** The title of the item'th task that the row lists. */
    private static String title(ListView list, int row, int item) {
        ViewGroup items = row(list, row).findViewById(R.id.layout_content);
        return ((TextView) items.getChildAt(item).findViewById(R.id.txt_title)).getText().toString();
    }
}
