package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.ManageHeaderView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

public class TasksActivity2Test extends AppTestBase {

    private TasksActivity2_ openTile(int tile) {
        return Robolectric.buildActivity(TasksActivity2_.class, tileIntent(tile)).setup().get();
    }

    /** Opens the manage screen, as 工作台's right text does, and clicks one of its header tiles, which start this screen. */
    private static Intent tileIntent(int tile) {
        ManageActivity_ manage = Robolectric.buildActivity(ManageActivity_.class).setup().get();
        ManageHeaderView header = manage.headerView;
        waitFor("task counts", () -> ((TextView) header.findViewById(R.id.txt_task_finish)).getText().toString().equals("2"));
        header.findViewById(tile).performClick();
        return Shadows.shadowOf(manage).getNextStartedActivity();
    }

    /** Runs the list's pull-up listener as the library does when the user pulls past the end. */
    @SuppressWarnings("unchecked")
    private static void pullUp(TasksActivity2_ screen) {
        ((PullToRefreshBase.OnRefreshListener2<ExpandableListView>) ReflectionHelpers.getField(screen.listView, "mOnRefreshListener2"))
                .onPullUpToRefresh(screen.listView);
    }

    private static String groupTitle(ExpandableListView list, int group) {
        View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void finishedTileListsTheDepartmentsFinishedTasksWithTheirDetails() {
        Server.login(app, "13800000002", "report2");
        long now = System.currentTimeMillis() / 1000;
        task("Open", "Open", 2, now, 3);
        Server.finishTask(task("Done", "Done", 2, now, 3));
        Server.finishTask(task("Flood relief", "Flood relief", 2, now, 3));
        Server.login(app, "13800000001", "leader1");

        TasksActivity2_ screen = openTile(R.id.layout_finished);
        ExpandableListView list = screen.listView.getRefreshableView();
        waitFor("finished tasks", () -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        screen.txtKeywords.setText("Flood r");
        waitFor("search", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Flood relief", groupTitle(list, 0));

        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        child.findViewById(R.id.btn_manu).performClick();
        Intent manus = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SeeManuscriptActivity_.class.getName(), manus.getComponent().getClassName());
    }

    @Test
    public void pullUpAfterAFailedFirstLoadShowsTheFirstPage() throws Exception {
        Server.login(app, "13800000002", "report2");
        long now = System.currentTimeMillis() / 1000;
        Server.finishTask(task("Done", "Done", 2, now, 3));
        Server.finishTask(task("Flood relief", "Flood relief", 2, now, 3));
        Server.login(app, "13800000001", "leader1");
        Intent finished = tileIntent(R.id.layout_finished);

        // the network drops as the screen opens: its first load gets nothing
        String backend = Global.getPref(app, "apiPre", "");
        ServerSocket gone = new ServerSocket(0);
        String closed = "http://localhost:" + gone.getLocalPort() + "/";
        gone.close();
        Server.switchBase(closed);
        TasksActivity2_ screen = Robolectric.buildActivity(TasksActivity2_.class, finished).setup().get();
        View loading = screen.findViewById(R.id.imgLoading);
        waitFor("first load failed", () -> loading.getVisibility() == View.GONE);

        Server.switchBase(backend);
        pullUp(screen);
        ExpandableListView list = screen.listView.getRefreshableView();
        waitFor("first page", () -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
    }
}
