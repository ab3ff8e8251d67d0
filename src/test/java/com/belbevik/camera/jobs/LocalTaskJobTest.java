package com.belbevik.camera.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.MainActivity_;
import com.belbevik.camera.activity.MyTaskActivity_;
import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.fragment.MyTaskFragmentTest;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LocalTaskJobTest extends AppTestBase {

    /** Long-presses the task's row in My tasks, picks the menu entry and confirms. */
    private static void act(ListView lv, String title, int menuText) {
        MyTaskFragmentTest.longPress(lv, title);
        MyTaskFragmentTest.clickMenu(menuText);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
    }

    @Test
    public void finishAndDeleteQueuedOfflineAreSentAfterTheNextLogin() {
        Server.login(app, "13800000002", "report2");
        long now = System.currentTimeMillis() / 1000;
        int finished = task("Finish me", "Finish me", 2, now);
        int deleted = task("Delete me", "Delete me", 2, now);
        int kept = task("Keep me", "Keep me", 2, now - 86400 * 3);
        ActivityController<MyTaskActivity_> controller = Robolectric.buildActivity(MyTaskActivity_.class).setup();
        ListView lv = MyTaskFragmentTest.list(controller.get());
        waitFor("today's tasks", () -> MyTaskFragmentTest.position(lv, "Delete me") >= 0);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        act(lv, "Finish me", R.string.task_option_finish);
        act(lv, "Delete me", R.string.delete);
        waitFor("both queued", () -> DbHelper.getUploadServerFailedTask().size() == 2);
        controller.destroy();
        // A manuscript deletion queued by DeleteManuJob, whose rid happens to be a task's id.
        LocalTaskInfo manuDelete = new LocalTaskInfo();
        manuDelete.setType(2);
        manuDelete.setAction(2);
        manuDelete.setRid(kept);
        manuDelete.save();
        assertEquals(0, Server.getTaskDetail(finished).getIsfinish());

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor("replayed", () -> Server.getTaskDetail(deleted) == null && Server.getTaskDetail(finished).getIsfinish() == 1);
        assertNotNull(Server.getTaskDetail(kept));
    }
}
