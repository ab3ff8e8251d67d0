package com.belbevik.camera.activity;

import static com.belbevik.camera.activity.ManageActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.MsgNoticeBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MessageActivityTest extends AppTestBase {

    private ActivityController<MessageActivity_> controller;

    /** A colleague sends user 2 a notice, a meeting, a breaking news item and a task: four messages. */
    private MessageActivity_ open() {
        Server.login(app, "13800000003", "report3");
        post("notices/add", "title", "通知", "type", "0", "receiver", "2");
        post("notices/add", "title", "会议", "type", "1", "receiver", "2");
        post("burst/add", "title", "突发");
        post("task/add", "title", "选题", "type", "2", "receiver", "2");
        Server.login(app, "13800000002", "report2");
        controller = Robolectric.buildActivity(MessageActivity_.class).setup();
        MessageActivity_ messages = controller.get();
        ListView list = messages.findViewById(R.id.listView);
        waitFor("messages", () -> list.getAdapter().getCount() == 4);
        return messages;
    }

    @Test
    public void eachKindOpensItsScreenAndIsMarkedRead() {
        MessageActivity_ messages = open();
        ListView list = messages.findViewById(R.id.listView);
        // Newest first: task (11), news (2), meeting (5), notice (1).
        Class<?>[] screens = {TaskProgressActivity_.class, NewsDetailActivity_.class,
                NoticeDetailActivity_.class, NoticeDetailActivity_.class};
        for (int i = 0; i < 4; i++) {
            tap(row(list, i));
            Intent it = shadowOf(messages).getNextStartedActivity();
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
        }
        waitFor("all read", () -> JSONUtils.filterInt(Server.getHomeDetail(0, 0), "value.msgNum", -1) == 0);
    }

    @Test
    public void selectedMessagesAreDeleted() {
        MessageActivity_ messages = open();
        ListView list = messages.findViewById(R.id.listView);
        messages.findViewById(R.id.btSelect).performClick();
        tap(row(list, 0));
        tap(row(list, 2));
        messages.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitFor("two left", () -> list.getAdapter().getCount() == 2);
        assertEquals(2, Server.getMsgNotice().size());

        messages.findViewById(R.id.btSelectAll).performClick();
        messages.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitFor("none left", () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.layoutNoData).getVisibility());
        assertFalse(messages.findViewById(R.id.btSelect).isEnabled());
        assertEquals(0, Server.getMsgNotice().size());
    }

    @Test
    public void aTickAfterMessagesWereDeletedElsewhereSelectsOnlyTheTappedRow() {
        MessageActivity_ messages = open();
        ListView list = messages.findViewById(R.id.listView);
        messages.findViewById(R.id.btSelect).performClick();
        tap(row(list, 3));
        // on another phone the user deletes the three newest messages, then comes back to this screen
        StringBuilder ids = new StringBuilder();
        for (MsgNoticeBean msg : Server.getMsgNotice().subList(0, 3)) ids.append(msg.getMsgId()).append(",");
        Server.delMsgNotice(ids.substring(0, ids.length() - 1));
        controller.pause().resume();
        waitFor("one left", () -> list.getAdapter().getCount() == 1);

        tap(row(list, 0));
        Button delete = messages.findViewById(R.id.btnDelete);
        assertEquals(messages.getString(R.string.delete) + "(1)", delete.getText().toString());
    }
}
