package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.net.URL;
import java.util.Scanner;

public class TextDetailActivityTest extends AppTestBase {

    @Test
    public void aPublishedTextShowsInItsProgramAndOpensItsCommentsAndItsTitleAuthorAndBody() throws Exception {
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
        View hit = row(rows, rows.getHeaderViewsCount());
        TextView content = hit.findViewById(R.id.txt_content);
        assertTrue(content.isShown());
        assertEquals("X road", content.getText().toString());
        assertEquals(1, ((ViewGroup) hit.findViewById(R.id.layout_container)).getChildCount());
        assertFalse(hit.findViewById(R.id.bt_upload).isShown());
        tap(hit.findViewById(R.id.txt_number));
        Intent comments = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(CommentActivity_.class.getName(), comments.getComponent().getClassName());
        assertEquals(word.getWordRid(), comments.getIntExtra("ownerid", 0));
        tap(hit);
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        TextDetailActivity_ detail = Robolectric.buildActivity(TextDetailActivity_.class, open).setup().get();
        waitFor("title", () -> "Fire".equals(detail.txtTitle.getText().toString()));
        assertEquals("李记者", detail.txtSource.getText().toString());
        String page = Shadows.shadowOf(detail.webView).getLastLoadedUrl();
        assertTrue(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next().contains("X road"));
    }
}
