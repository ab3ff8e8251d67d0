package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NewsDetailActivityTest extends AppTestBase {

    @Test
    public void theAuthorOpensHisNewsFromTheListAndDeletesIt() {
        Server.login(app, "13800000002", "report2");
        NewsBean news = new NewsBean();
        news.setTitle("Fire");
        news.setContent("Smoke over X road");
        news.setDataType(4);
        Server.addNews(news, null, "n1");
        BreakingNewsActivity_ list = Robolectric.buildActivity(BreakingNewsActivity_.class).setup().get();
        ListView rows = list.plvNews.getRefreshableView();
        waitFor("the row", () -> rows(rows) == 1);
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();

        NewsDetailActivity_ detail = Robolectric.buildActivity(NewsDetailActivity_.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor("the news", () -> "Fire".equals(detail.txtTitle.getText().toString()));
        assertEquals("Smoke over X road", detail.txtContent.getText().toString());
        assertEquals("李记者", detail.txtName.getText().toString());
        tap(detail.findViewById(R.id.imgRight));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative).performClick();
        waitFor("deleted", () -> detail.isFinishing());
        assertTrue(Server.getBurstNewsList(0, 10).isEmpty());
        waitFor("gone from the list", () -> rows(rows) == 0);
    }
}
