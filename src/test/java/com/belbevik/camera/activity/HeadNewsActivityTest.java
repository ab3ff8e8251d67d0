package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.server.Server;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class HeadNewsActivityTest extends AppTestBase {

    @Test
    public void listsHeadlinesAndOpensOneWithItsComments() {
        Server.login(app, "13800000003", "report3");
        HeadNewsActivity_ news = Robolectric.buildActivity(HeadNewsActivity_.class).setup().get();
        waitFor("the list", () -> news.findViewById(R.id.listView) != null);
        ListView lv = ((PullToRefreshListView) news.findViewById(R.id.listView)).getRefreshableView();
        waitFor("headlines", () -> lv.getAdapter().getCount() > 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("全市防汛工作会议", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("李记者", ((TextView) row.findViewById(R.id.txt_user)).getText().toString());

        tap(row(lv, 1));
        Intent open = Shadows.shadowOf(news).getNextStartedActivity();
        assertEquals(HeadNewsDetailActivity_.class.getName(), open.getComponent().getClassName());
        HeadNewsDetailActivity_ detail = Robolectric.buildActivity(HeadNewsDetailActivity_.class, open).setup().get();
        WebView page = detail.findViewById(R.id.webview);
        waitFor("detail page", () -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("top/page?id=1"));
        assertEquals("0", ((TextView) detail.findViewById(R.id.txtNumber)).getText().toString());
    }
}
