package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.jobs.PostTaskJob;
import com.belbevik.camera.server.Server;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivityTest extends AppTestBase {

    private static ListView list(TaskListActivity_ screen) {
        return screen.plv_dongtai.getRefreshableView();
    }

    private static List<String> titles(TaskListActivity_ screen) {
        ListAdapter items = items(list(screen));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((TaskBean) items.getItem(i)).getTitle());
        }
        return titles;
    }

    /** Runs the list's pull-up listener as the library does when the user pulls past the end. */
    @SuppressWarnings("unchecked")
    private static void pullUp(TaskListActivity_ screen) {
        ((PullToRefreshBase.OnRefreshListener2<ListView>) ReflectionHelpers.getField(screen.plv_dongtai, "mOnRefreshListener2"))
                .onPullUpToRefresh(screen.plv_dongtai);
    }

    private static void pickColumn(TaskListActivity_ screen, int position) {
        screen.findViewById(R.id.btTitle).performClick();
        ListView columns = lastWindow().findViewById(R.id.listView);
        tap(row(columns, position));
    }

    @Test
    public void pagesWithLastidAndOpensMyTaskOthersTaskAndProgress() throws Exception {
        Server.login(app, "13800000003", "report3");
        int others = task("Others", null, 2, System.currentTimeMillis() / 1000, 4);
        Server.login(app, "13800000002", "report2");
        for (int i = 0; i < 10; i++) task("Mine " + i, null, 2, System.currentTimeMillis() / 1000, 3);
        TaskListActivity_ screen = Robolectric.buildActivity(TaskListActivity_.class).setup().get();
        waitFor("first page", () -> titles(screen).size() == 10);
        assertEquals("Mine 9", titles(screen).get(0));

        pullUp(screen);
        waitFor("second page", () -> titles(screen).size() == 11);
        assertEquals("Others", titles(screen).get(10));

        int header = list(screen).getHeaderViewsCount();
        tap(row(list(screen), header + 10));
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SeeOtherTaskActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(others, ((TaskBean) next.getSerializableExtra("task")).getRid());
        tap(row(list(screen), header));
        assertEquals(SeeMyTaskActivity_.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        items(list(screen)).getView(10, null, list(screen)).findViewById(R.id.layout_progress).performClick();
        next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskProgressActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(others, next.getIntExtra("rid", 0));
        assertEquals(4, next.getIntExtra("type", 0));
    }

    @Test
    public void aTaskPostedAfterPageTwoStartsTheListAgainOnTop() {
        Server.login(app, "13800000003", "report3");
        task("Others", null, 2, System.currentTimeMillis() / 1000, 4);
        Server.login(app, "13800000002", "report2");
        for (int i = 0; i < 10; i++) task("Mine " + i, null, 2, System.currentTimeMillis() / 1000, 3);
        TaskListActivity_ screen = Robolectric.buildActivity(TaskListActivity_.class).setup().get();
        waitFor("first page", () -> titles(screen).size() == 10);
        pullUp(screen);
        waitFor("second page", () -> titles(screen).size() == 11);

        TaskBean posted = new TaskBean();
        posted.setTitle("New");
        posted.setType(2);
        posted.setStart(System.currentTimeMillis() / 1000);
        posted.setEnd(posted.getStart() + 3600);
        app.getJobManager().addJob(new PostTaskJob(app, posted));
        waitFor("reload", () -> titles(screen).size() != 11);
        assertEquals("New", titles(screen).get(0));
        assertEquals(10, titles(screen).size());
    }

    @Test
    public void filtersMineAndToApproveAndOffersTheServerColumns() {
        Server.login(app, "13800000003", "report3");
        task("Report of 3", null, 1, System.currentTimeMillis() / 1000, 1);
        task("Distributed by 3", null, 2, System.currentTimeMillis() / 1000, 4);
        Server.login(app, "13800000002", "report2");
        task("Mine", null, 2, System.currentTimeMillis() / 1000, 3);
        TaskListActivity_ screen = Robolectric.buildActivity(TaskListActivity_.class).setup().get();
        waitFor("all", () -> titles(screen).size() == 3);

        pickColumn(screen, 1);
        waitFor("mine", () -> titles(screen).size() == 1);
        assertEquals("Mine", titles(screen).get(0));
        assertEquals("我的", ((android.widget.Button) screen.findViewById(R.id.btTitle)).getText().toString());

        Server.login(app, "13800000001", "leader1");
        pickColumn(screen, 2);
        waitFor("to approve", () -> titles(screen).size() == 1);
        assertEquals("Report of 3", titles(screen).get(0));

        ArrayList<View> before = WindowManagerGlobal.getInstance().getWindowViews();
        screen.findViewById(R.id.btTitle).performClick();
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView columns = windows.get(windows.size() - 1).findViewById(R.id.listView);
        assertTrue(before.size() < windows.size());
        assertEquals(6, columns.getAdapter().getCount());
        // a server column is not taken for a fixed filter
        tap(row(columns, 3));
        waitFor("the first server column", () -> titles(screen).size() == 3);
        assertEquals("新闻联播", ((android.widget.Button) screen.findViewById(R.id.btTitle)).getText().toString());
    }

    @Test
    public void theAvatarAreaOpensAPagerOfTheExecutors() {
        Server.login(app, "13800000002", "report2");
        task("Two reporters", null, 2, System.currentTimeMillis() / 1000, 3, 4);
        Global.getScreenWH(app); // as MainActivity does before the list is reached
        TaskListActivity_ screen = Robolectric.buildActivity(TaskListActivity_.class).setup().get();
        waitFor("the task", () -> titles(screen).size() == 1);

        items(list(screen)).getView(0, null, list(screen)).findViewById(R.id.layout_header).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewPager pager = dialog.findViewById(R.id.viewPager);
        TextView position = dialog.findViewById(R.id.txt_position);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", position.getText().toString());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TextView name = pager.getChildAt(0).findViewById(R.id.txt_name);
        assertEquals("张记者", name.getText().toString());
        pager.setCurrentItem(1);
        assertEquals("2/2", position.getText().toString());
    }
}
