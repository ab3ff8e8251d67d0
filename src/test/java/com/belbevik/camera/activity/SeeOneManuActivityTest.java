package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class SeeOneManuActivityTest extends AppTestBase {

    @Test
    public void showsAColleaguesManuscriptAsTheBackendHasIt() {
        Server.login(app, "13800000002", "report2");
        int taskRid = task("Flood", "Flood", 2, System.currentTimeMillis() / 1000, 3);
        Server.login(app, "13800000003", "report3");
        ManuBean manu = new ManuBean();
        manu.setType(1);
        manu.setMessage("Water is rising");
        int articleId = Server.addManu(taskRid, manu, null, "m1");
        Server.login(app, "13800000002", "report2");

        // the task's manuscript list; a row opens the one manuscript
        Intent list = new Intent(app, SeeManuscriptActivity_.class).putExtra("taskBean", Server.getTaskDetail(taskRid));
        SeeManuscriptActivity_ manus = Robolectric.buildActivity(SeeManuscriptActivity_.class, list).setup().get();
        waitFor("the list", () -> manus.adapter.getCount() == 1);
        tap(row(manus.lv_manus, manus.lv_manus.getHeaderViewsCount()).findViewById(R.id.txt_msg));
        Intent it = Shadows.shadowOf(manus).getNextStartedActivity();
        assertEquals(articleId, it.getIntExtra("articleId", 0));
        SeeOneManuActivity_ screen = Robolectric.buildActivity(SeeOneManuActivity_.class, it).setup().get();
        waitFor("the manuscript", () -> screen.layoutMain.getVisibility() == View.VISIBLE);
        assertEquals("Water is rising", screen.txtMsg.getText().toString());
        assertEquals(View.VISIBLE, screen.layoutUser.getVisibility());
        assertEquals("张记者", screen.txtUser.getText().toString());
    }

    @Test
    public void aTaskNotYetStoredHereIsFetchedAndItsManuscriptsListed() {
        Server.login(app, "13800000002", "report2");
        int taskRid = task("Flood", "Flood", 2, System.currentTimeMillis() / 1000, 3);
        ManuBean manu = new ManuBean();
        manu.setType(1);
        manu.setMessage("Water is rising");
        Server.addManu(taskRid, manu, null, "m1");

        Intent list = new Intent(app, SeeManuscriptActivity_.class).putExtra("taskRid", taskRid);
        SeeManuscriptActivity_ manus = Robolectric.buildActivity(SeeManuscriptActivity_.class, list).setup().get();
        waitFor("the list", () -> manus.adapter != null && manus.adapter.getCount() == 1);
        assertFalse(manus.isFinishing());
    }
}
