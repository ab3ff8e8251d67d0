package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class NoticeActivityTest extends AppTestBase {

    /** The leader sends a notice (type 0) or a meeting (type 1) to users 2 and 3. */
    private int leaderSends(int type, String title) {
        Server.login(app, "13800000001", "leader1");
        NoticeBean n = new NoticeBean();
        n.setType(type);
        n.setTitle(title);
        n.setContent(type == 0 ? "带好设备" : null);
        n.setStart(1800000000L);
        n.setAddress("三楼会议室");
        ArrayList<ContactBean> to = new ArrayList<>();
        for (int uid : new int[]{2, 3}) {
            ContactBean c = new ContactBean();
            c.setUserid(uid);
            to.add(c);
        }
        n.setReceiver(to);
        return Server.addNotice(n);
    }

    private NoticeDetailActivity_ openDetail(Intent it) {
        NoticeDetailActivity_ detail = Robolectric.buildActivity(NoticeDetailActivity_.class, it).setup().get();
        TextView title = detail.findViewById(R.id.txtTitle);
        waitFor("notice detail", () -> title.getText().length() > 0);
        return detail;
    }

    @Test
    public void aReceivedNoticeOpensAndCountsTheReader() {
        leaderSends(0, "周会");
        Server.login(app, "13800000002", "report2");
        NoticeActivity_ notices = Robolectric.buildActivity(NoticeActivity_.class).setup().get();
        ListView lv = ((PullToRefreshListView) notices.findViewById(R.id.pull_notice)).getRefreshableView();
        waitFor("received notices", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        assertEquals("王主任", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.txt_content)).getText().toString());

        tap(row(lv, 1));
        NoticeDetailActivity_ detail = openDetail(Shadows.shadowOf(notices).getNextStartedActivity());
        assertEquals("周会", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("带好设备", ((TextView) detail.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("1人未确认(共2人)", ((TextView) detail.findViewById(R.id.txtReceiveNumber)).getText().toString());

        detail.findViewById(R.id.layoutPartner).performClick();
        Intent partners = Shadows.shadowOf(detail).getNextStartedActivity();
        NoticeBean who = (NoticeBean) partners.getSerializableExtra("notice");
        assertEquals("李记者", who.getConfirmUsers().get(0).getRealname());
        assertEquals("张记者", who.getUnConfirmUsers().get(0).getRealname());
        Robolectric.buildActivity(NoticePartnerActivity_.class, partners).setup();
    }

    @Test
    public void aForwardedMeetingKeepsItsTimeAndPlace() {
        int id = leaderSends(1, "防汛会");
        Server.login(app, "13800000002", "report2");
        NoticeDetailActivity_ detail = openDetail(new Intent(app, NoticeDetailActivity_.class).putExtra("notice_id", id));
        tap(detail.findViewById(R.id.btnRight));
        Intent forward = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(1, forward.getIntExtra("type", 0));

        SendNoticeActivity_ send = Robolectric.buildActivity(SendNoticeActivity_.class, forward).setup().get();
        assertEquals("防汛会", ((TextView) send.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("三楼会议室", ((TextView) send.findViewById(R.id.txtLocation)).getText().toString());
        assertEquals(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm", 1800000000000L),
                ((TextView) send.findViewById(R.id.txtTime)).getText().toString());
    }

    @Test
    public void theSenderDeletesOwnNotice() {
        int id = leaderSends(0, "周会");
        NoticeDetailActivity_ detail = openDetail(new Intent(app, NoticeDetailActivity_.class).putExtra("notice_id", id));
        tap(detail.findViewById(R.id.imgRight));
        PopupWindow menu = Shadows.shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.bt_meeting_notice).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_positive).performClick();
        waitFor("delete", detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Server.getNotices(1, 0).size());
    }

    @Test
    public void aNoticeTheServerDoesNotHaveOpensNoCommentScreen() {
        Server.login(app, "13800000002", "report2");
        NoticeDetailActivity_ detail = Robolectric.buildActivity(NoticeDetailActivity_.class,
                new Intent(app, NoticeDetailActivity_.class).putExtra("notice_id", 999)).setup().get();
        waitFor("load done", () -> ((View) ReflectionHelpers.getField(detail, "progressView")).getVisibility() == View.GONE);
        tap(detail.findViewById(R.id.txtHint));
        tap(detail.findViewById(R.id.layoutComment));
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
    }
}
