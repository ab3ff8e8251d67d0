package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class CreateTaskActivityTest extends AppTestBase {

    /** Opens the form as UserInfoActivity's "send topic" does: type 2 with the colleague as "user". */
    private CreateTaskActivity_ openForColleague3() {
        ContactBean user = new ContactBean();
        user.setUserid(3);
        user.setRealname("张记者");
        Intent intent = new Intent(app, CreateTaskActivity_.class).putExtra("type", 2).putExtra("user", user);
        return Robolectric.buildActivity(CreateTaskActivity_.class, intent).setup().get();
    }

    private static void send(CreateTaskActivity_ form) {
        form.findViewById(R.id.btnRight).performClick();
    }

    private static ArrayList<TaskBean> allTasks() {
        ArrayList<TaskBean> tasks = Server.getTasksByType(0, 0);
        return tasks == null ? new ArrayList<TaskBean>() : tasks;
    }

    @Test
    public void sendingPostsTaskAddWithTheColleagueAsReceiver() {
        Server.login(app, "13800000002", "report2");
        CreateTaskActivity_ form = openForColleague3();
        form.txtTitle.setText("Bridge opening");
        form.txtContent.setText("Cover the ceremony");
        form.checkDay.setChecked(false);
        send(form);
        waitFor("task/add", () -> allTasks().size() == 1);

        TaskBean task = Server.getTaskDetail(allTasks().get(0).getRid());
        assertEquals("Bridge opening", task.getTitle());
        assertEquals("Cover the ceremony", task.getBrief());
        assertEquals(2, task.getType());
        assertEquals(0, task.getAllday());
        assertEquals(1800, task.getEnd() - task.getStart());
        assertEquals(1, task.getPartners().size());
        assertEquals(3, task.getPartners().get(0).getUid());
    }

    @Test
    public void eachCheckStopsTheSendWithItsMessage() {
        Server.login(app, "13800000002", "report2");
        Intent report = new Intent(app, CreateTaskActivity_.class).putExtra("type", 1);
        CreateTaskActivity_ noPartner = Robolectric.buildActivity(CreateTaskActivity_.class, report).setup().get();
        noPartner.txtTitle.setText("T");
        send(noPartner);
        assertEquals(app.getString(R.string.notice_who_empty), ShadowToast.getTextOfLatestToast());

        CreateTaskActivity_ form = openForColleague3();
        send(form);
        assertEquals(app.getString(R.string.task_title_empty), ShadowToast.getTextOfLatestToast());
        form.txtTitle.setText("T");
        form.checkDay.setChecked(false);
        form.txtTimeEnd.setText(form.txtTimeStart.getText());
        send(form);
        assertEquals(app.getString(R.string.task_time_not_equal), ShadowToast.getTextOfLatestToast());
        form.txtTimeStart.setText("2030年01月01日 10:00");
        form.txtTimeEnd.setText("2030年01月01日 09:00");
        send(form);
        assertEquals(app.getString(R.string.task_time_error), ShadowToast.getTextOfLatestToast());
        form.txtTimeStart.setText("");
        send(form);
        assertEquals(app.getString(R.string.task_time_start), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void editingAStoredTaskPostsTaskEdit() {
        Server.login(app, "13800000002", "report2");
        int rid = TaskListActivityTest.task("Old title", 2, 3);
        DbHelper.saveRemoteTask(Server.getTaskDetail(rid));
        // As TaskItemView's edit sends it: the local id of the stored task.
        Intent intent = new Intent(app, CreateTaskActivity_.class).putExtra("taskId", DbHelper.getTaskByRid(rid).getId());
        CreateTaskActivity_ form = Robolectric.buildActivity(CreateTaskActivity_.class, intent).setup().get();
        assertEquals("Old title", form.txtTitle.getText().toString());
        assertEquals("张记者", form.txtPartner.getText().toString());

        form.txtTitle.setText("New title");
        send(form);
        waitFor("task/edit", () -> "New title".equals(Server.getTaskDetail(rid).getTitle()));
        assertEquals(1, allTasks().size());
        assertEquals(3, Server.getTaskDetail(rid).getPartners().get(0).getUid());
    }
}
