package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

public class SelectPartnerActivityTest extends AppTestBase {

    /** Opens the leader's own task as TaskListActivity does and waits for task/info. */
    private SeeMyTaskActivity_ openMyTask() {
        Intent intent = new Intent(app, SeeMyTaskActivity_.class).putExtra("task", Server.getTasksByType(0, 0).get(0));
        SeeMyTaskActivity_ screen = Robolectric.buildActivity(SeeMyTaskActivity_.class, intent).setup().get();
        waitFor("task/info", () -> screen.lvMessage.getAdapter() != null);
        return screen;
    }

    /** From the leader's own task, the partner picker's "more" entry: the colleagues of the local contacts. */
    private MorePartnerReceiverActivity_ openMore() {
        SeeMyTaskActivity_ mine = openMyTask();
        mine.layoutPartner.performClick();
        Intent request = Shadows.shadowOf(mine).getNextStartedActivityForResult().intent;
        SelectPartnerActivity_ picker = Robolectric.buildActivity(SelectPartnerActivity_.class, request).setup().get();
        picker.findViewById(R.id.layoutContact).performClick();
        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        MorePartnerReceiverActivity_ more = Robolectric.buildActivity(MorePartnerReceiverActivity_.class, next).setup().get();
        return more;
    }

    @Test
    public void addsPickedPartnersWithOneTaskEditAndListsThem() {
        Server.login(app, "13800000001", "leader1");
        int rid = task("Solo", null, 2, System.currentTimeMillis() / 1000);
        SeeMyTaskActivity_ mine = openMyTask();
        assertEquals("", mine.txtPartner.getText().toString());

        mine.layoutPartner.performClick();
        ShadowActivity.IntentForResult request = Shadows.shadowOf(mine).getNextStartedActivityForResult();
        SelectPartnerActivity_ picker = Robolectric.buildActivity(SelectPartnerActivity_.class, request.intent).setup().get();
        waitFor("user/around", () -> picker.listView.getAdapter() != null && picker.listView.getAdapter().getCount() == 1);
        assertEquals(2, ((ContactBean) picker.listView.getAdapter().getItem(0)).getUserid());
        tap(row(picker.listView, 0));
        tap(picker.findViewById(R.id.btnRight));
        Shadows.shadowOf(mine).receiveResult(request.intent, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());

        waitFor("task/edit", () -> Server.getTaskDetail(rid).getPartners().size() == 1);
        assertEquals(2, Server.getTaskDetail(rid).getPartners().get(0).getUid());
        int added = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (find(d.getWindow().getDecorView(), "添加成功") != null) added++;
        }
        assertEquals(1, added);

        SeeMyTaskActivity_ again = openMyTask();
        assertEquals("1", again.txtPartner.getText().toString());
        again.layoutPartner.performClick();
        Intent next = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals(TaskPartnerActivity_.class.getName(), next.getComponent().getClassName());
        TaskPartnerActivity_ partners = Robolectric.buildActivity(TaskPartnerActivity_.class, next).setup().get();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < partners.gridPartners.getAdapter().getCount(); i++) {
            Object item = partners.gridPartners.getAdapter().getItem(i);
            if (item instanceof ContactBean) names.add(((ContactBean) item).getRealname());
        }
        assertEquals(Collections.singletonList("李记者"), names);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
    }

    @Test
    public void morePicksTwoColleaguesFromTheLocalContacts() {
        Server.login(app, "13800000001", "leader1");
        DbHelper.saveContacts(Server.getContacts()); // as MainActivity.initAfterLogin's GetContactsThread does
        int rid = task("Solo", null, 2, System.currentTimeMillis() / 1000);
        MorePartnerReceiverActivity_ more = openMore();
        waitFor("the local contacts", () -> more.listView.getAdapter() != null && more.listView.getAdapter().getCount() > 2);
        tap(row(more.listView, 0));
        tap(row(more.listView, 2));
        tap(more.findViewById(R.id.btnRight));

        waitFor("task/edit", () -> Server.getTaskDetail(rid).getPartners().size() == 2);
        ArrayList<PartnerBean> partners = Server.getTaskDetail(rid).getPartners();
        assertEquals(more.contacts.get(0).getUserid(), partners.get(0).getUid());
        assertEquals(more.contacts.get(2).getUserid(), partners.get(1).getUid());
    }

    @Test
    public void colleaguesCheckedUnderEarlierKeywordsStayCheckedAndAreAllHandedOn() {
        Server.login(app, "13800000001", "leader1");
        DbHelper.saveContacts(Server.getContacts());
        int rid = task("Solo", null, 2, System.currentTimeMillis() / 1000);
        MorePartnerReceiverActivity_ more = openMore();
        waitFor("every contact", () -> more.listView.getAdapter() != null && more.listView.getCount() == 4);
        tap(find(row(more.listView, 0), "李记者"));
        more.txtKeywords.setText("张");
        waitFor("张记者", () -> more.listView.getCount() == 1);
        assertEquals("1", more.txtNumber.getText().toString());
        tap(find(row(more.listView, 0), "张记者"));
        assertEquals("2", more.txtNumber.getText().toString());
        tap(more.layoutNumber);
        assertEquals(2, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_partner)).getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        more.txtKeywords.setText("");
        waitFor("every contact", () -> more.listView.getCount() == 4);
        tap(more.findViewById(R.id.btnRight));

        waitFor("task/edit", () -> Server.getTaskDetail(rid).getPartners().size() == 2);
        ArrayList<PartnerBean> partners = Server.getTaskDetail(rid).getPartners();
        assertEquals(2, partners.get(0).getUid());
        assertEquals(3, partners.get(1).getUid());
    }
}
