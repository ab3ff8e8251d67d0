package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SeeOtherTaskActivityTest extends AppTestBase {

    /** Opens the newest task of the list as TaskListActivity does for a task of someone else. */
    private SeeOtherTaskActivity_ openFromTheList() {
        Intent intent = new Intent(app, SeeOtherTaskActivity_.class).putExtra("task", Server.getTasksByType(0, 0).get(0));
        return Robolectric.buildActivity(SeeOtherTaskActivity_.class, intent).setup().get();
    }

    @Test
    public void anothersTaskFromTheListShowsItsMessagesAndTakesANewOne() {
        Server.login(app, "13800000003", "report3");
        int rid = task("Of 3", null, 2, System.currentTimeMillis() / 1000, 2, 4);
        Server.submitMessage(rid, 4, "From 3", "");
        Server.login(app, "13800000004", "camera4");
        Server.submitMessage(rid, 4, "From 4", "");
        Server.login(app, "13800000002", "report2");
        SeeOtherTaskActivity_ screen = openFromTheList();
        assertEquals("Of 3", screen.txtTitle.getText().toString());
        assertEquals(View.GONE, screen.layoutBottom.getVisibility());
        waitFor("task/info", () -> screen.lvMessage.getAdapter() != null && screen.lvMessage.getAdapter().getCount() == 2);
        assertEquals("2人", screen.txtPartner.getText().toString());

        screen.txtMessage.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
        screen.txtMessage.setText("Seen it");
        screen.txtMessage.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(3, screen.lvMessage.getAdapter().getCount());
        waitFor("comment/add", () -> Server.getTaskDetail(rid).getComments().size() == 3);
        assertEquals("Seen it", Server.getTaskDetail(rid).getComments().get(2).getMessage());
        waitFor("the list refetched", () -> shown(screen).equals("Seen it,From 4,From 3"));
        screen.txtMessage.setText("And again");
        screen.txtMessage.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor("newest first", () -> shown(screen).equals("And again,Seen it,From 4,From 3"));
    }

    /** The messages the screen lists, top down. */
    private static String shown(SeeOtherTaskActivity_ screen) {
        String s = "";
        for (int i = 0; i < screen.lvMessage.getAdapter().getCount(); i++)
            s += (i > 0 ? "," : "") + ((CommentBean) screen.lvMessage.getAdapter().getItem(i)).getMessage();
        return s;
    }

    @Test
    public void aLeaderPassesOneReportAndRejectsAnother() {
        Server.login(app, "13800000002", "report2");
        int passed = task("Report 1", null, 1, System.currentTimeMillis() / 1000, 1);
        Server.login(app, "13800000001", "leader1");
        SeeOtherTaskActivity_ screen = openFromTheList();
        assertEquals(View.VISIBLE, screen.layoutBottom.getVisibility());
        screen.findViewById(R.id.btReceive).performClick();
        waitFor("task/pass", screen::isFinishing);
        assertEquals(View.GONE, screen.layoutBottom.getVisibility());
        assertEquals(2, Server.getTaskDetail(passed).getStatus());

        Server.login(app, "13800000002", "report2");
        int rejected = task("Report 2", null, 1, System.currentTimeMillis() / 1000, 1);
        Server.login(app, "13800000001", "leader1");
        SeeOtherTaskActivity_ other = openFromTheList();
        other.findViewById(R.id.btRefuse).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("Not news");
        dialog.findViewById(R.id.txtEnsure).performClick();
        waitFor("task/reject", other::isFinishing);
        assertEquals(View.GONE, other.layoutBottom.getVisibility());
        assertEquals(4, Server.getTaskDetail(rejected).getStatus());
    }
}
