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
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

public class TextDetailActivityTest extends AppTestBase {
    private WordBean word;

    /** Publishes a text of user 2 to the website program, then opens that program's list. */
    private WordsManusActivity_ openProgramWithText() {
        Server.login(app, "13800000002", "report2");
        word = new WordBean();
        word.setTitle("Fire");
        word.setContent("X road");
        word.setWordRid(Server.addTextManu(word));
        Server.quickPublishText(word, 0, 0, "13");
        Intent program = new Intent(app, WordsManusActivity_.class).putExtra("type", 3).putExtra("programid", 13).putExtra("name", "网站");
        WordsManusActivity_ list = Robolectric.buildActivity(WordsManusActivity_.class, program).setup().get();
        waitFor("the text", () -> rows(list.listView.getRefreshableView()) == 1);
        return list;
    }

    @Test
    public void aPublishedTextShowsInItsProgramAndOpensItsCommentsAndItsTitleAuthorAndBody() throws Exception {
        WordsManusActivity_ list = openProgramWithText();
        ListView rows = list.listView.getRefreshableView();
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

    @Test
    public void aSearchThatGetsNoReplyListsNoneOfTheProgramsTexts() throws Exception {
        WordsManusActivity_ list = openProgramWithText();

        ServerSocket gone = new ServerSocket(0);
        Server.switchBase("http://localhost:" + gone.getLocalPort() + "/");
        gone.close();
        list.txtKeywords.setText("Fire");
        waitFor("the search", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.lvSearch.getCount());
    }
}
