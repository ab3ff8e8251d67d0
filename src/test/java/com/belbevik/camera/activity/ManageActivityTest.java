package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.events.EventSendMsg;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.MyHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ManageActivityTest extends AppTestBase {

    /** Posts these name/value pairs to a backend path as the logged-in user, for what no screen of the app sends. */
    public static JSONObject post(String path, String... kv) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        return new MyHttpClient().requestJson(CameraApplication.getInstance().getBaseUrl() + path, params);
    }

    /** A manuscript of the logged-in user (article/add); returns its id. */
    static int article() {
        return JSONUtils.filterInt(post("article/add", "message", "稿件", "datatype", "1"), "value.articleid", 0);
    }

    private String text(ManageActivity_ manage, int id) {
        return ((TextView) manage.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesCountTheDepartmentTasksAndOpenTheirLists() {
        Server.login(app, "13800000002", "report2");
        post("task/add", "title", "一", "type", "2", "receiver", "3");
        post("task/add", "title", "二", "type", "2", "receiver", "3");
        post("task/finish", "taskid", "2");
        ManageActivity_ manage = Robolectric.buildActivity(ManageActivity_.class).setup().get();
        waitFor("tiles", () -> "2".equals(text(manage, R.id.txt_task_amount)));
        assertEquals("1", text(manage, R.id.txt_task_finish));
        assertEquals("2", text(manage, R.id.txt_task_recent));
        String[] types = {"amount", "finished", "recent"};
        int[] tiles = {R.id.layout_amount, R.id.layout_finished, R.id.layout_recent};
        for (int i = 0; i < tiles.length; i++) {
            manage.findViewById(tiles[i]).performClick();
            Intent it = shadowOf(manage).getNextStartedActivity();
            assertEquals(TasksActivity2_.class.getName(), it.getComponent().getClassName());
            assertEquals(types[i], it.getStringExtra("type"));
        }
    }

    @Test
    public void aCommentIsPostedToTheManuscript() {
        Server.login(app, "13800000002", "report2");
        int rid = article();
        ManageActivity_ manage = Robolectric.buildActivity(ManageActivity_.class).setup().get();
        ManuBean manu = new ManuBean();
        manu.setRid(rid);
        EventBus.getDefault().post(new EventSendMsg(manu, 0));
        waitFor("comment box", () -> manage.findViewById(R.id.layoutComments).getVisibility() == View.VISIBLE);
        manage.findViewById(R.id.btSend).performClick();
        assertEquals(app.getString(R.string.manu_comment_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) manage.findViewById(R.id.txtMessage)).setText("写得好");
        manage.findViewById(R.id.btSend).performClick();
        waitFor("comment stored", () -> {
            ManuBean stored = Server.getManusByArticleId(rid);
            return stored.getComments() != null && stored.getComments().size() == 1;
        });
        assertEquals("写得好", Server.getManusByArticleId(rid).getComments().get(0).getMessage());
    }

    @Test
    public void theFeedShowsAColleaguesManuscriptAndOwnOnesTakeAVisibility() {
        Server.login(app, "13800000003", "report3");
        article();
        Server.login(app, "13800000002", "report2");
        int mine = article();
        ManageActivity_ manage = Robolectric.buildActivity(ManageActivity_.class).setup().get();
        waitFor("article/byDepartment", () -> manage.adapter.getCount() == 2);
        int own = manage.adapter.getItem(0).getRid() == mine ? 0 : 1;
        View colleagues = manage.adapter.getView(1 - own, null, manage.listView);
        assertEquals("张记者", ((TextView) colleagues.findViewById(R.id.txt_user)).getText().toString());
        assertEquals(View.GONE, colleagues.findViewById(R.id.img_set_person).getVisibility());

        ListView list = manage.listView.getPullRootView();
        tap(row(list, list.getHeaderViewsCount() + own).findViewById(R.id.img_set_person));
        SetPermissionActivity_ screen = Robolectric.buildActivity(SetPermissionActivity_.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.rb_department).performClick();
        tap(screen.findViewById(R.id.btnRight));
        waitFor("saved", () -> JSONUtils.filterInt(SetPermissionActivityTest.stored(mine), "value.authorize", 0) == 2);
    }
}
