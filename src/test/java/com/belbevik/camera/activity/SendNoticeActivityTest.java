package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.MyGroupBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class SendNoticeActivityTest extends AppTestBase {

    /** What the contact pickers post for the chosen users. */
    private void pick(int... uids) {
        ArrayList<ContactBean> list = new ArrayList<>();
        for (int uid : uids) {
            ContactBean c = new ContactBean();
            c.setUserid(uid);
            c.setRealname(uid == 3 ? "张记者" : "赵摄像");
            list.add(c);
        }
        EventBus.getDefault().post(new EventPushPartner(list));
    }

    @Test
    public void aNoticeToTwoPeopleIsSentAndMakesAGroup() {
        Server.login(app, "13800000002", "report2");
        NoticeActivity_ notices = Robolectric.buildActivity(NoticeActivity_.class).setup().get();
        notices.findViewById(R.id.btSendNotice).performClick();
        PopupWindow menu = Shadows.shadowOf(app).getLatestPopupWindow();
        ((LinearLayout) menu.getContentView().findViewById(R.id.layout_container)).getChildAt(0).performClick();
        Intent it = Shadows.shadowOf(notices).getNextStartedActivity();
        assertEquals(0, it.getIntExtra("type", -1));

        SendNoticeActivity_ send = Robolectric.buildActivity(SendNoticeActivity_.class, it).setup().get();
        pick(3, 4);
        assertEquals("2人", ((TextView) send.findViewById(R.id.txtNumber)).getText().toString());
        ((TextView) send.findViewById(R.id.txtTitle)).setText("周会");
        ((TextView) send.findViewById(R.id.txtContent)).setText("下午三点");
        tap(send.findViewById(R.id.btnRight));
        waitFor("sent", send::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) notices.findViewById(R.id.radioSend)).isChecked());

        NoticeBean sent = Server.getNotices(1, 0).get(0);
        assertEquals("下午三点", sent.getContent());
        assertEquals(2, sent.getTotal());
        waitFor("group", () -> {
            ArrayList<MyGroupBean> groups = Server.getMyGroup(10000);
            return groups != null && groups.size() == 1 && "张记者、赵摄像".equals(groups.get(0).getTitle());
        });
    }

    @Test
    public void aMeetingNeedsReceiversAndKeepsItsPlace() {
        Server.login(app, "13800000002", "report2");
        Intent it = new Intent(app, SendNoticeActivity_.class).putExtra("type", 1);
        SendNoticeActivity_ send = Robolectric.buildActivity(SendNoticeActivity_.class, it).setup().get();
        ((TextView) send.findViewById(R.id.txtTitle)).setText("防汛会");
        tap(send.findViewById(R.id.btnRight));
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());

        pick(3);
        ((TextView) send.findViewById(R.id.txtLocation)).setText("三楼");
        tap(send.findViewById(R.id.btnRight));
        waitFor("sent", send::isFinishing);
        NoticeBean sent = Server.getNotices(1, 0).get(0);
        assertEquals(1, sent.getType());
        assertEquals("三楼", sent.getAddress());
        assertTrue(sent.getStart() > 0);
        assertEquals(0, Server.getMyGroup(10000).size());
    }
}
