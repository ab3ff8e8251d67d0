package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ChooseMediasActivityTest extends AppTestBase {

    @Test
    public void twoPhotosWithACaptionBecomeTaskProgress() throws Exception {
        Server.login(app, "13800000002", "report2");
        int rid = task("选题", null, 2, System.currentTimeMillis() / 1000);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dcim, name))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        // As TaskProgressActivity's top menu opens the chooser for pictures of a task.
        Intent it = new Intent(app, ChooseMediasActivity_.class).putExtra("type", 4)
                .putExtra("from", "TaskProgressActivity").putExtra("rid", rid).putExtra("progress_type", 5);
        ChooseMediasActivity_ choose = Robolectric.buildActivity(ChooseMediasActivity_.class, it).setup().get();
        GridView grid = choose.findViewById(R.id.gridView);
        waitFor("the album scanned", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // One date header row of four cells comes before the two pictures.
        tap(row(grid, 4));
        tap(row(grid, 5));
        choose.findViewById(R.id.btOk).performClick();

        Intent next = shadowOf(choose).getNextStartedActivity();
        EditMediasActivity_ edit = Robolectric.buildActivity(EditMediasActivity_.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.txtTitle)).setText("test");
        tap(edit.findViewById(R.id.btnRight));

        ArrayList<ManuBean> progress = new ArrayList<>();
        waitFor("the progress stored", () -> {
            progress.clear();
            progress.addAll(Server.getManus(rid));
            return !progress.isEmpty();
        });
        assertEquals("test", progress.get(0).getMessage());
        assertEquals(2, progress.get(0).getPictures().size());
    }
}
