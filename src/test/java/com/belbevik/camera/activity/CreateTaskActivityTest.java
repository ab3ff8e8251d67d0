package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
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
        tap(form.findViewById(R.id.btnRight));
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
        int rid = task("Old title", null, 2, System.currentTimeMillis() / 1000, 3);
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

    /** Opens the wheel picker of a time field, turns its wheels to the given values and taps finish. */
    private static void pick(View field, int... values) {
        field.performClick();
        View picker = lastWindow();
        int[] wheels = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min};
        int[] first = {1970, 1, 1, 0, 0};
        for (int i = 0; i < values.length; i++) {
            ((WheelView) picker.findViewById(wheels[i])).setCurrentItem(values[i] - first[i]);
        }
        picker.findViewById(R.id.bt_finish).performClick();
    }

    @Test
    public void wheelTimesAndTheTypedPlaceAreSent() throws Exception {
        Server.login(app, "13800000002", "report2");
        CreateTaskActivity_ form = openForColleague3();
        form.txtTitle.setText("Marathon");
        pick(form.txtTimeStart, 2030, 2, 28);
        assertEquals("2030年02月28日", form.txtTimeStart.getText().toString());
        form.checkDay.setChecked(false);
        pick(form.txtTimeStart, 2030, 3, 15, 9, 30);
        pick(form.txtTimeEnd, 2030, 3, 15, 11, 5);
        assertEquals("2030年03月15日 11:05", form.txtTimeEnd.getText().toString());

        form.txtLocation.performClick();
        ShadowActivity.IntentForResult where = Shadows.shadowOf(form).getNextStartedActivityForResult();
        LocationSelectActivity_ place = Robolectric.buildActivity(LocationSelectActivity_.class, where.intent).setup().get();
        place.txtKeywords.setText("人民广场 东门");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, place.txtNoResult.getVisibility());
        place.btnCancel.performClick();
        Shadows.shadowOf(form).receiveResult(where.intent, Shadows.shadowOf(place).getResultCode(),
                Shadows.shadowOf(place).getResultIntent());
        assertEquals("人民广场 东门", form.txtLocation.getText().toString());

        send(form);
        waitFor("task/add", () -> allTasks().size() == 1);
        TaskBean task = Server.getTaskDetail(allTasks().get(0).getRid());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(f.parse("2030-03-15 09:30").getTime() / 1000, task.getStart());
        assertEquals(f.parse("2030-03-15 11:05").getTime() / 1000, task.getEnd());
        assertEquals(0, task.getAllday());
        assertEquals("人民广场 东门", task.getContactaddress());
    }
}
