package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class SelectReceiverFromAllActivityTest extends AppTestBase {

    @Test
    public void aReporterSendsTheReportedTaskToAColleagueChosenFromAll() {
        Server.login(app, "13800000002", "report2");
        DbHelper.saveContacts(Server.getContacts());
        TaskBean report = new TaskBean();
        report.setTitle("Flood");
        report.setBrief("Flood");
        report.setType(1);
        long now = System.currentTimeMillis() / 1000;
        report.setStart(now);
        report.setEnd(now + 3600);
        Intent it = new Intent(app, SelectCommonReceiverActivity_.class).putExtra("task", report);
        SelectCommonReceiverActivity_ common = Robolectric.buildActivity(SelectCommonReceiverActivity_.class, it).setup().get();
        common.findViewById(R.id.layoutContact).performClick();
        SelectReceiverFromAllActivity_ all = Robolectric.buildActivity(SelectReceiverFromAllActivity_.class,
                shadowOf(common).getNextStartedActivity()).setup().get();
        ListView list = all.findViewById(R.id.listView);
        waitFor("the local contacts", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("赵摄像".equals(((ContactBean) list.getAdapter().getItem(i)).getRealname())) tap(row(list, i));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative).performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        waitFor("the task sent", () -> !Server.getTasksByType(1, 0).isEmpty());
        ArrayList<TaskBean> mine = Server.getTasksByType(1, 0);
        assertEquals("Flood", mine.get(0).getTitle());
        assertEquals("赵摄像", mine.get(0).getPartners().get(0).getRealname());
    }
}
