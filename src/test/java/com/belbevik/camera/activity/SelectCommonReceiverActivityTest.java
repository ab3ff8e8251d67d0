package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class SelectCommonReceiverActivityTest extends AppTestBase {

    @Test
    public void aReporterSendsTheReportedTaskToTheChosenColleague() {
        Server.login(app, "13800000002", "report2");
        TaskBean report = new TaskBean();
        report.setTitle("Fire downtown");
        report.setBrief("Fire downtown");
        report.setType(1);
        long now = System.currentTimeMillis() / 1000;
        report.setStart(now);
        report.setEnd(now + 3600);
        Intent it = new Intent(app, SelectCommonReceiverActivity_.class).putExtra("task", report);
        SelectCommonReceiverActivity_ screen = Robolectric.buildActivity(SelectCommonReceiverActivity_.class, it).setup().get();
        ListView lv = screen.findViewById(R.id.listView);
        waitFor("colleagues", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if ("张记者".equals(((ContactBean) lv.getAdapter().getItem(i)).getRealname())) tap(row(lv, i));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative).performClick();
        assertEquals(MainActivity_.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        waitFor("the task sent", () -> !Server.getTasksByType(1, 0).isEmpty());
        ArrayList<TaskBean> mine = Server.getTasksByType(1, 0);
        assertEquals("Fire downtown", mine.get(0).getTitle());
        assertEquals(1, mine.get(0).getPartners().size());
        assertEquals("张记者", mine.get(0).getPartners().get(0).getRealname());
    }
}
