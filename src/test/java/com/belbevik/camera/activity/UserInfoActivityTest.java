package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserInfoActivityTest extends AppTestBase {

    /** Opens a colleague's card the way SeeContactsActivity does, with the contact as extra. */
    private UserInfoActivity_ open(ContactBean contact) {
        Intent it = new Intent(app, UserInfoActivity_.class).putExtra("contact", contact);
        return Robolectric.buildActivity(UserInfoActivity_.class, it).setup().get();
    }

    private Intent click(UserInfoActivity_ card, int id) {
        card.findViewById(id).performClick();
        return shadowOf(card).getNextStartedActivity();
    }

    @Test
    public void cardCallsSendsANoticeAndSendsOrReportsATopic() {
        Server.login(app, "13800000002", "report2");
        ContactBean colleague = Server.getContact(3);
        UserInfoActivity_ card = open(colleague);
        assertEquals("张记者", ((TextView) card.findViewById(R.id.txtName)).getText().toString());

        Intent call = click(card, R.id.txtTelephone);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0531-80000003", call.getDataString());

        Intent notice = click(card, R.id.layoutSendNotice);
        assertEquals(SendNoticeActivity_.class.getName(), notice.getComponent().getClassName());
        assertEquals("user", notice.getStringExtra("from"));

        assertEquals(2, click(card, R.id.layoutSendTopic).getIntExtra("type", 0));
        Intent report = click(card, R.id.layoutReportTopic);
        assertEquals(CreateTaskActivity_.class.getName(), report.getComponent().getClassName());
        assertEquals(1, report.getIntExtra("type", 0));
        CreateTaskActivity_ task = Robolectric.buildActivity(CreateTaskActivity_.class, report).setup().get();
        assertEquals("张记者", ((TextView) task.findViewById(R.id.txtPartner)).getText().toString());
    }

    @Test
    public void anEmptyNumberIsNotCalled() {
        Server.login(app, "13800000002", "report2");
        ContactBean colleague = Server.getContact(3);
        colleague.setTelephone("");
        UserInfoActivity_ card = open(colleague);
        assertEquals(null, click(card, R.id.txtTelephone));
        assertEquals(app.getString(R.string.userinfo_phone_empty), ShadowToast.getTextOfLatestToast());
    }
}
