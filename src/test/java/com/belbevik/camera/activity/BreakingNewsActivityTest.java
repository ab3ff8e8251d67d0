package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.events.EventPushPicture;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import de.greenrobot.event.EventBus;

public class BreakingNewsActivityTest extends AppTestBase {

    /** Opens the list from the home screen's news entry. */
    private BreakingNewsActivity_ openFromHome() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.layoutNews).performClick();
        return Robolectric.buildActivity(BreakingNewsActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View firstRow(BreakingNewsActivity_ list) {
        ListView rows = list.plvNews.getRefreshableView();
        return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
    }

    @Test
    public void aReportWithAPictureAndAPlaceIsStoredAndListed() throws Exception {
        Server.login(app, "13800000002", "report2");
        BreakingNewsActivity_ list = openFromHome();
        tap(list.findViewById(R.id.imgRight));
        AddNewsActivity_ add = Robolectric.buildActivity(AddNewsActivity_.class, shadowOf(list).getNextStartedActivity()).setup().get();
        add.txtTitle.setText("Fire");
        add.txtTitle.setText("");
        assertFalse(add.findViewById(R.id.btnRight).isEnabled());
        add.txtTitle.setText("Fire");
        add.txtLocation.performClick();
        ShadowActivity.IntentForResult where = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(LocationSelectActivity_.class.getName(), where.intent.getComponent().getClassName());
        shadowOf(add).receiveResult(where.intent, Activity.RESULT_OK, new Intent().putExtra("address", "X road"));
        // What ChoosePictureActivity's OK button posts.
        EventBus.getDefault().post(new EventPushPicture(AddMediasToTaskActivityFolderTest.pictures("fire.jpg")));
        tap(add.findViewById(R.id.btnRight));

        waitFor("stored on the backend", () -> Server.getBurstNewsList(0, 10).size() == 1);
        NewsBean stored = Server.getBurstNewsList(0, 10).get(0);
        assertEquals("Fire", stored.getTitle());
        assertEquals("X road", stored.getAddress());
        assertEquals(1, stored.getPicture().size());
        waitFor("listed as sent", () -> rows(list.plvNews.getRefreshableView()) == 1 && ((TextView) firstRow(list).findViewById(R.id.txt_status)).getText().length() == 0);
        assertEquals("Fire", ((TextView) firstRow(list).findViewById(R.id.txt_title)).getText().toString());
        // back stands apart from the add icon
        tap(list.findViewById(R.id.imgLeft));
        assertTrue(list.isFinishing());
    }

    @Test
    public void aReportWithoutAPlaceSendsNoAddress() {
        Server.login(app, "13800000002", "report2");
        BreakingNewsActivity_ list = openFromHome();
        tap(list.findViewById(R.id.imgRight));
        AddNewsActivity_ add = Robolectric.buildActivity(AddNewsActivity_.class, shadowOf(list).getNextStartedActivity()).setup().get();
        add.txtTitle.setText("Fire");
        tap(add.findViewById(R.id.btnRight));
        waitFor("stored on the backend", () -> Server.getBurstNewsList(0, 10).size() == 1);
        assertEquals("", Server.getBurstNewsList(0, 10).get(0).getAddress());
    }

    @Test
    public void newProgressIsTippedUntilItIsSeen() {
        Server.login(app, "13800000002", "report2");
        NewsBean news = new NewsBean();
        news.setTitle("Fire");
        news.setDataType(4);
        int newsId = Server.addNews(news, null, "n1");
        Server.login(app, "13800000003", "report3");
        ManuBean progress = new ManuBean();
        progress.setType(1);
        progress.setMessage("smoke");
        Server.addProgressManu(3, newsId, progress, null, "p1");
        Server.login(app, "13800000002", "report2");

        BreakingNewsActivity_ list = openFromHome();
        TextView[] tip = new TextView[1];
        waitFor("the tip", () -> rows(list.plvNews.getRefreshableView()) == 1 && (tip[0] = firstRow(list).findViewById(R.id.txt_state)).getVisibility() == View.VISIBLE);
        assertEquals("有新进展", tip[0].getText().toString());

        firstRow(list).findViewById(R.id.layout_progress).performClick();
        ActivityController<TaskProgressActivity_> seen = Robolectric.buildActivity(TaskProgressActivity_.class, shadowOf(list).getNextStartedActivity()).setup();
        ListView posts = seen.get().listView.getRefreshableView();
        waitFor("the progress", () -> posts.getAdapter() != null && rows(posts) > 0);
        seen.pause().stop().destroy();
        waitFor("no tip", () -> firstRow(list).findViewById(R.id.txt_state).getVisibility() == View.GONE);
    }
}
