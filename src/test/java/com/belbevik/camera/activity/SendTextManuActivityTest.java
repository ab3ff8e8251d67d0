package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.RelatedBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SendTextManuActivityTest extends AppTestBase {

    @Test
    public void aNewsItemPickedInsteadOfMyTaskIsPublishedWithTheDraft() {
        Server.login(app, "13800000002", "report2");
        task("Flood", "Flood", 2, System.currentTimeMillis() / 1000);
        NewsBean news = new NewsBean();
        news.setTitle("Fire");
        news.setDataType(4);
        int newsId = Server.addNews(news, null, "n1");
        WordBean word = new WordBean();
        word.setTitle("T1");
        word.setContent("C1");
        word.setWordRid(Server.addTextManu(word));
        // What AddTextManuActivity's btSend sends.
        Intent it = new Intent(app, SendTextManuActivity_.class).putExtra("words", word);
        SendTextManuActivity_ sender = Robolectric.buildActivity(SendTextManuActivity_.class, it).setup().get();
        waitFor("my task as the default", () -> "Flood".equals(sender.txtRelated.getText().toString()));

        sender.findViewById(R.id.layoutWords).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sender).getNextStartedActivityForResult();
        RelatedTaskNewsActivity_ related = Robolectric.buildActivity(RelatedTaskNewsActivity_.class, pick.intent).setup().get();
        ListView rows = related.listView.getRefreshableView();
        waitFor("none, the task and the news", () -> rows.getAdapter() != null && rows(rows) == 3);
        int fire = rows.getHeaderViewsCount();
        while (!"Fire".equals(((RelatedBean) rows.getItemAtPosition(fire)).getTitle())) fire++;
        tap(row(rows, fire));
        shadowOf(sender).receiveResult(pick.intent, shadowOf(related).getResultCode(), shadowOf(related).getResultIntent());
        assertEquals("Fire", sender.txtRelated.getText().toString());

        tap(row(sender.listView, 0));
        tap(sender.findViewById(R.id.btnRight));
        waitFor("published", () -> Server.getManuDetail(word.getWordRid()).getRelation() != null);
        RelatedBean relation = Server.getManuDetail(word.getWordRid()).getRelation();
        assertEquals(newsId, relation.getRelatedId());
        assertEquals("Fire", relation.getTitle());
    }
}
