package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommentBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class AddCommentActivityTest extends AppTestBase {

    /** The extras HeadNewsDetailActivity.txtHint sends for headline 1. */
    private Intent fromHeadline() {
        return new Intent(app, AddCommentActivity_.class).putExtra("type", 7).putExtra("ownerid", 1)
                .putExtra("title", "全市防汛工作会议").putExtra("position", 0).putExtra("from", "List");
    }

    @Test
    public void mentionsAColleagueThenOpensTheCommentList() {
        Server.login(app, "13800000002", "report2");
        AddCommentActivity_ add = Robolectric.buildActivity(AddCommentActivity_.class, fromHeadline()).setup().get();
        EditText message = add.findViewById(R.id.txtMessage);
        message.append("@");
        ShadowActivity shadow = Shadows.shadowOf(add);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ContactsActivity_.class.getName(), pick.getComponent().getClassName());
        shadow.clearNextStartedActivities();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uid", "3 ").putExtra("name", "@张记者 "));
        message.append("请跟进");
        tap(add.findViewById(R.id.btnRight));

        waitFor("comment list", () -> shadow.peekNextStartedActivity() != null);
        Intent list = shadow.getNextStartedActivity();
        assertEquals(CommentActivity_.class.getName(), list.getComponent().getClassName());
        ArrayList<CommentBean> stored = Server.getCommentList(1, 7);
        assertEquals("@张记者 请跟进", stored.get(0).getMessage());
        assertEquals(3, stored.get(0).getToUsers().get(0).getUserid());

        CommentActivity_ comments = Robolectric.buildActivity(CommentActivity_.class, list).setup().get();
        ListView lv = comments.listView;
        waitFor("comments", () -> lv.getAdapter().getCount() == 1);
        TextView text = lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_content);
        assertEquals("@张记者 请跟进", text.getText().toString());
    }

    @Test
    public void sourceOfANoticeCommentOpensTheNotice() {
        Intent it = new Intent(app, CommentActivity_.class).putExtra("type", 1).putExtra("ownerid", 57)
                .putExtra("title", "T").putExtra("from", "List");
        CommentActivity_ comments = Robolectric.buildActivity(CommentActivity_.class, it).setup().get();
        comments.findViewById(R.id.txtSource).performClick();
        Intent open = Shadows.shadowOf(comments).getNextStartedActivity();
        assertEquals(NoticeDetailActivity_.class.getName(), open.getComponent().getClassName());
        assertEquals(57, open.getIntExtra("notice_id", 0));
    }
}
