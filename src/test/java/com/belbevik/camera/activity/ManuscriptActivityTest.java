package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

public class ManuscriptActivityTest extends AppTestBase {

    private int taskRid;

    /** A task of user 2 with manuscripts by user 3, then by user 2; user 2 stays logged in. */
    private TaskBean seed(int byOther, int byMe) {
        Server.login(app, "13800000002", "report2");
        taskRid = task("Flood", null, 2, System.currentTimeMillis() / 1000);
        Server.login(app, "13800000003", "report3");
        addManus(byOther, "other ");
        Server.login(app, "13800000002", "report2");
        addManus(byMe, "mine ");
        return Server.getTaskDetail(taskRid);
    }

    private void addManus(int n, String prefix) {
        for (int i = 0; i < n; i++) {
            ManuBean manu = new ManuBean();
            manu.setType(1);
            manu.setMessage(prefix + i);
            Server.addManu(taskRid, manu, null, UUID.randomUUID().toString());
        }
    }

    /** Opens the screen as TaskAdapter2 does for an open task and waits for the list. */
    private ManuscriptActivity_ open(TaskBean task, int rows) {
        Intent intent = new Intent(app, ManuscriptActivity_.class).putExtra("taskBean", task);
        ManuscriptActivity_ screen = Robolectric.buildActivity(ManuscriptActivity_.class, intent).setup().get();
        waitFor(rows + " rows", () -> screen.adapter.getCount() == rows);
        return screen;
    }

    /** A row as the list binds it. */
    private static View row(ManuscriptActivity_ screen, int position) {
        return screen.adapter.getView(position, null, screen.listView.getRefreshableView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTaskManuscriptsPagedAndFiltersMine() {
        ManuscriptActivity_ screen = open(seed(3, 9), 10);
        assertEquals("mine 8", text(row(screen, 0), R.id.txt_msg));
        screen.onPullUpToRefresh(screen.listView);
        waitFor("page 2", () -> screen.adapter.getCount() == 12);
        assertEquals("other 0", text(row(screen, 11), R.id.txt_msg));

        screen.findViewById(R.id.btTitle).performClick();
        find(lastWindow(), screen.getString(R.string.manu_my_send)).performClick();
        waitFor("only mine", () -> screen.adapter.getCount() == 9);
        for (int i = 0; i < 9; i++) {
            assertTrue(text(row(screen, i), R.id.txt_msg).startsWith("mine"));
        }
    }

    @Test
    public void comingBackAfterPageTwoDoesNotListItTwice() {
        Intent intent = new Intent(app, ManuscriptActivity_.class).putExtra("taskBean", seed(3, 9));
        ActivityController<ManuscriptActivity_> controller = Robolectric.buildActivity(ManuscriptActivity_.class, intent).setup();
        ManuscriptActivity_ screen = controller.get();
        waitFor("10 rows", () -> screen.adapter.getCount() == 10);
        screen.onPullUpToRefresh(screen.listView);
        waitFor("page 2", () -> screen.adapter.getCount() == 12 && screen.imgLoading.getVisibility() == View.GONE);

        controller.pause().resume();
        waitFor("reloaded", () -> screen.imgLoading.getVisibility() == View.GONE);
        assertEquals(12, screen.adapter.getCount());
        assertEquals("other 0", text(row(screen, 11), R.id.txt_msg));
    }

    @Test
    public void aCommentReachesTheServerAndIsDrawnUnderTheManuscript() {
        ManuscriptActivity_ screen = open(seed(1, 0), 1);
        row(screen, 0).findViewById(R.id.btn_comment).performClick();
        waitFor("comment bar", () -> screen.findViewById(R.id.layout_comments).getVisibility() == View.VISIBLE);
        screen.btSend.performClick();
        assertEquals(screen.getString(R.string.manu_comment_empty), ShadowToast.getTextOfLatestToast());

        screen.txtMessage.setText("ok");
        screen.btSend.performClick();
        int rid = screen.adapter.getItem(0).getRid();
        waitFor("comment stored", () -> Server.getManusByArticleId(rid).getComments().size() == 1);
        assertEquals("ok", Server.getManusByArticleId(rid).getComments().get(0).getMessage());
        ViewGroup comments = row(screen, 0).findViewById(R.id.layout_comment);
        assertEquals(1, comments.getChildCount());
        assertEquals("ok", text(comments.getChildAt(0), R.id.txt_comment));
    }

    @Test
    public void deletingMyManuscriptRemovesItOnTheServerAndKeepsItHidden() {
        ManuscriptActivity_ screen = open(seed(1, 1), 2);
        assertEquals(View.GONE, row(screen, 1).findViewById(R.id.btn_delete).getVisibility());
        row(screen, 0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitFor("deleted on the server", () -> Server.getManus(taskRid).size() == 1);
        waitFor("list reloaded", () -> screen.adapter.getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("other 0", screen.adapter.getItem(0).getMessage());
        assertEquals(1, DbHelper.getManus(taskRid).size());
    }

    @Test
    public void aTaskNotYetStoredHereIsFetchedAndListed() {
        seed(1, 0);
        Intent intent = new Intent(app, ManuscriptActivity_.class).putExtra("taskRid", taskRid);
        ManuscriptActivity_ screen = Robolectric.buildActivity(ManuscriptActivity_.class, intent).setup().get();
        waitFor("the fetched task's row", () -> screen.adapter.getCount() == 1);
        assertFalse(screen.isFinishing());
        assertEquals("other 0", screen.adapter.getItem(0).getMessage());
    }
}
