package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.net.URL;
import java.util.Scanner;

public class TextDetailActivityTest extends AppTestBase {

    @Test
    public void aPublishedTextOpensFromItsProgramWithItsTitleAuthorAndBody() throws Exception {
        Server.login(app, "13800000002", "report2");
        WordBean word = new WordBean();
        word.setTitle("Fire");
        word.setContent("X road");
        word.setWordRid(Server.addTextManu(word));
        Server.quickPublishText(word, 0, 0, "13");
        Intent program = new Intent(app, WordsManusActivity_.class).putExtra("type", 3).putExtra("programid", 13).putExtra("name", "网站");
        WordsManusActivity_ list = Robolectric.buildActivity(WordsManusActivity_.class, program).setup().get();
        ListView rows = list.listView.getRefreshableView();
        waitFor("the text", () -> rows(rows) == 1);
        tap(row(rows, rows.getHeaderViewsCount()));
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        TextDetailActivity_ detail = Robolectric.buildActivity(TextDetailActivity_.class, open).setup().get();
        waitFor("title", () -> "Fire".equals(detail.txtTitle.getText().toString()));
        assertEquals("李记者", detail.txtSource.getText().toString());
        String page = Shadows.shadowOf(detail.webView).getLastLoadedUrl();
        assertTrue(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next().contains("X road"));
    }
}
