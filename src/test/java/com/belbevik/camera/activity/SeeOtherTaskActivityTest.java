package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SeeOtherTaskActivityTest extends AppTestBase {

    @Test
    public void anothersTaskFromTheListShowsAndTakesAMessage() {
        Server.login(app, "13800000003", "report3");
        int rid = task("Of 3", null, 2, System.currentTimeMillis() / 1000, 2, 4);
        Server.login(app, "13800000002", "report2");
        Intent intent = new Intent(app, SeeOtherTaskActivity_.class).putExtra("task", Server.getTasksByType(0, 0).get(0));
        SeeOtherTaskActivity_ screen = Robolectric.buildActivity(SeeOtherTaskActivity_.class, intent).setup().get();
        assertEquals("Of 3", screen.txtTitle.getText().toString());
        assertEquals("2人", screen.txtPartner.getText().toString());
        assertEquals(View.GONE, screen.layoutBottom.getVisibility());

        screen.txtMessage.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
        screen.txtMessage.setText("Seen it");
        screen.txtMessage.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(1, screen.lvMessage.getAdapter().getCount());
        waitFor("comment/add", () -> Server.getTaskDetail(rid).getComments().size() == 1);
        assertEquals("Seen it", Server.getTaskDetail(rid).getComments().get(0).getMessage());
    }
}
