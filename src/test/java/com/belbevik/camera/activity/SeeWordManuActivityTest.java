package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SeeWordManuActivityTest extends AppTestBase {

    @Test
    public void showsAPublishedTextWithItsRelatedNewsAndPrograms() {
        Server.login(app, "13800000002", "report2");
        NewsBean news = new NewsBean();
        news.setTitle("Fire");
        news.setDataType(4);
        int newsId = Server.addNews(news, null, "n1");
        WordBean word = new WordBean();
        word.setTitle("T1");
        word.setContent("C1");
        word.setWordRid(Server.addTextManu(word));
        Server.quickPublishText(word, 2, newsId, "12,13");
        // as WordsManusActivity stores a program's list
        DbHelper.saveRemoteWords(Server.getTextManus(2, 12, 0, 10).get(0));

        Intent it = new Intent(app, SeeWordManuActivity_.class).putExtra("wordRid", word.getWordRid()).putExtra("type", 1);
        SeeWordManuActivity_ screen = Robolectric.buildActivity(SeeWordManuActivity_.class, it).setup().get();
        assertEquals("T1", screen.txtTitle.getText().toString());
        assertEquals("C1", screen.txtContent.getText().toString());
        assertEquals("Fire", screen.txtRelated.getText().toString());
        assertEquals(View.VISIBLE, screen.txtRelated.getVisibility());
        assertEquals(2, screen.layoutContainer.getChildCount());
    }
}
