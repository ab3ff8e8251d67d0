package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/** Native graphics, so the @name chips get real text bounds. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskProgressActivityTest extends AppTestBase {

    static ListAdapter posts(TaskProgressActivity_ screen) {
        return items(screen.listView.getRefreshableView());
    }

    static View row(TaskProgressActivity_ screen) {
        ListView list = screen.listView.getRefreshableView();
        return posts(screen).getView(0, null, list);
    }

    @Test
    public void commentsWithAMentionThenDeletesMyPost() {
        Server.login(app, "13800000002", "report2");
        int rid = task("Flood", null, 2, System.currentTimeMillis() / 1000, 3);
        ManuBean post = new ManuBean();
        post.setType(1);
        post.setMessage("Water is rising");
        Server.addProgressManu(5, rid, post, null, UUID.randomUUID().toString());
        // As TaskAdapter3's progress area opens it.
        Intent intent = new Intent(app, TaskProgressActivity_.class).putExtra("rid", rid).putExtra("type", 4);
        TaskProgressActivity_ screen = Robolectric.buildActivity(TaskProgressActivity_.class, intent).setup().get();
        waitFor("task/progress", () -> posts(screen) != null && posts(screen).getCount() == 1);

        row(screen).findViewById(R.id.img_comment).performClick();
        EditText box = lastWindow().findViewById(R.id.txt_message);
        box.setText("@");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ContactsActivity_.class.getName(), pick.intent.getComponent().getClassName());
        Shadows.shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("uid", "3 ").putExtra("name", "@张记者 "));
        box.append("look");
        lastWindow().findViewById(R.id.bt_send).performClick();
        waitFor("comment/add", () -> Server.getTaskProgress(rid, 0, 10).get(0).getComments().size() == 1);
        CommentBean comment = Server.getTaskProgress(rid, 0, 10).get(0).getComments().get(0);
        assertEquals("@张记者 look", comment.getMessage());
        assertEquals("3", comment.getToUserid());

        row(screen).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitFor("deleted", () -> posts(screen).getCount() == 0);
        assertEquals(0, Server.getTaskProgress(rid, 0, 10).size());
    }
}
