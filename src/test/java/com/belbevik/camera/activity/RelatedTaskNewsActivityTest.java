package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class RelatedTaskNewsActivityTest extends AppTestBase {

    @Test
    public void picturesAttachedToATaskBecomeItsProgress() throws Exception {
        Server.login(app, "13800000002", "report2");
        int rid = task("Flood", "Flood", 2, System.currentTimeMillis() / 1000);
        ArrayList<PictureBean> pictures = AddMediasToTaskActivityFolderTest.pictures("flood.jpg");
        pictures.get(0).setCompPath(pictures.get(0).getPath());
        // What EditMediasActivity's "ensure" sends: no "type", so the picked row (a task) decides.
        Intent it = new Intent(app, RelatedTaskNewsActivity_.class)
                .putExtra("from", "ChooseMediasActivity").putExtra("addPictures", pictures);
        RelatedTaskNewsActivity_ screen = Robolectric.buildActivity(RelatedTaskNewsActivity_.class, it).setup().get();
        ListView lv = screen.listView.getRefreshableView();
        waitFor("tasks and news", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount());
        tap(row(lv, lv.getHeaderViewsCount()));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative).performClick();

        Intent upload = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(UploadService.class, upload).handleIntent();
        ArrayList<ManuBean> progress = Server.getTaskProgress(rid, 0, 10);
        assertEquals(1, progress.size());
        assertEquals(1, progress.get(0).getPictures().size());
        assertEquals(MyUploadActivity_.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
