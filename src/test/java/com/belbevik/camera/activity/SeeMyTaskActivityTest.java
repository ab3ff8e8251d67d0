package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SeeMyTaskActivityTest extends AppTestBase {

    /** A report of user 2 to the leader (status 1), opened by the leader as TopicView does: the stored task's id. */
    private SeeMyTaskActivity_ leaderOpensReport(int[] rid) {
        Server.login(app, "13800000002", "report2");
        rid[0] = task("Report", null, 1, System.currentTimeMillis() / 1000, 1);
        Server.login(app, "13800000001", "leader1");
        DbHelper.saveRemoteTask(Server.getTaskDetail(rid[0]));
        Intent intent = new Intent(app, SeeMyTaskActivity_.class).putExtra("taskId", DbHelper.getTaskByRid(rid[0]).getId());
        SeeMyTaskActivity_ screen = Robolectric.buildActivity(SeeMyTaskActivity_.class, intent).setup().get();
        waitFor("task/info", () -> "Report".equals(screen.txtTitle.getText().toString()));
        assertEquals(View.VISIBLE, screen.layoutBottom.getVisibility());
        return screen;
    }

    @Test
    public void aLeaderApprovesAReport() {
        int[] rid = new int[1];
        SeeMyTaskActivity_ screen = leaderOpensReport(rid);
        screen.btReceive.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative).performClick();
        waitFor("task/pass", screen::isFinishing);
        assertEquals(2, Server.getTaskDetail(rid[0]).getStatus());
    }

    @Test
    public void aLeaderRejectsAReportWithAReason() {
        int[] rid = new int[1];
        SeeMyTaskActivity_ screen = leaderOpensReport(rid);
        screen.btRefuse.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Not news");
        dialog.findViewById(R.id.txtEnsure).performClick();
        waitFor("task/reject", screen::isFinishing);
        assertEquals(4, Server.getTaskDetail(rid[0]).getStatus());
    }

    @Test
    public void myTaskFromTheListShowsItsMessagesAndTakesANewOne() {
        Server.login(app, "13800000002", "report2");
        int rid = task("Mine", null, 2, System.currentTimeMillis() / 1000, 3);
        Server.login(app, "13800000003", "report3");
        Server.submitMessage(rid, 4, "From 3", "");
        Server.login(app, "13800000002", "report2");
        Intent intent = new Intent(app, SeeMyTaskActivity_.class).putExtra("task", Server.getTasksByType(0, 0).get(0));
        SeeMyTaskActivity_ screen = Robolectric.buildActivity(SeeMyTaskActivity_.class, intent).setup().get();
        waitFor("the message of 3", () -> screen.lvMessage.getAdapter() != null && screen.lvMessage.getAdapter().getCount() == 1);

        screen.txtMessage.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
        screen.txtMessage.setText("From 2");
        screen.txtMessage.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor("comment/add", () -> Server.getTaskDetail(rid).getComments().size() == 2);
        assertEquals("From 2", Server.getTaskDetail(rid).getComments().get(1).getMessage());
        waitFor("reloaded", () -> screen.lvMessage.getAdapter().getCount() == 2);
    }
}
