package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.data.Prefs;
import com.belbevik.camera.server.Server;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public class ClueActivityTest extends AppTestBase {

    private Intent next(ShadowActivity from, Class<?> target) {
        for (Intent it; (it = from.getNextStartedActivity()) != null; ) {
            if (it.getComponent().getClassName().equals(target.getName())) return it;
        }
        throw new AssertionError("not started: " + target.getName());
    }

    @Test
    public void columnsFromHomeBecomeTabsAndAClueOpensWithItsActions() {
        Server.login(app, "13800000002", "report2");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor("clue columns", () -> !Global.getPref(app, Prefs.CLUE_TYPE, "").isEmpty());
        // The department feed stores its timestamp (ManuscriptActivity) before the clue library opens.
        Global.setPrefForLong(app, Prefs.DYNAMIC_DEPARTMENT_UPDATE_TIMESTAMP, 1000L);
        tap(row(main.findViewById(R.id.gridHome), 1));
        ClueActivity_ clues = Robolectric.buildActivity(ClueActivity_.class, next(Shadows.shadowOf(main), ClueActivity_.class)).setup().get();
        ViewPager pager = clues.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("热线", pager.getAdapter().getPageTitle(0));

        waitFor("first tab", () -> clues.findViewById(R.id.pull_clue) != null);
        ListView lv = ((PullToRefreshListView) clues.findViewById(R.id.pull_clue)).getRefreshableView();
        waitFor("clues of column 1", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        assertEquals("老城区路面塌陷", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.txt_title)).getText().toString());
        tap(row(lv, 1));
        Intent open = Shadows.shadowOf(clues).getNextStartedActivity();
        CluesDetailActivity_ detail = Robolectric.buildActivity(CluesDetailActivity_.class, open).setup().get();
        WebView page = detail.findViewById(R.id.viewWebview);
        waitFor("clue page", () -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("clue/page?id=1"));

        detail.findViewById(R.id.btReportTopic).performClick();
        Intent topic = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(CreateTaskActivity_.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("type", 0));
        assertTrue(topic.getStringExtra("content").startsWith("市民来电"));
        detail.findViewById(R.id.btWriteWord).performClick();
        AddTextManuActivity_ draft = Robolectric.buildActivity(AddTextManuActivity_.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("老城区路面塌陷", draft.txtTitle.getText().toString());
        assertTrue(draft.txtContent.getText().toString().startsWith("市民来电"));

        clues.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("clue visit time", () -> Global.getPrefLong(app, "clues_timestamp2", 0) > 0);
    }
}
