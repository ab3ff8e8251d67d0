package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class MaterialsActivityTest extends AppTestBase {

    /** The app's own picture folder. */
    private File pictureDir() {
        return new File(Global.getAppPath(app), Global.PICTURE_DIR);
    }

    /** Writes pictures a.jpg and b.jpg, logs in and opens the materials as a new task's manuscripts screen does. */
    private MaterialsActivity_ openWithTwoPictures() throws Exception {
        File dir = pictureDir();
        dir.mkdirs();
        Files.write(new File(dir, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "b.jpg").toPath(), new byte[]{2});
        Server.login(app, "13800000002", "report2");
        TaskBean task = Server.getTaskDetail(task("Flood", null, 2, System.currentTimeMillis() / 1000));
        ManuscriptActivity_ manus = Robolectric.buildActivity(ManuscriptActivity_.class,
                new Intent(app, ManuscriptActivity_.class).putExtra("taskBean", task)).setup().get();
        manus.findViewById(R.id.btnAddMedia).performClick();
        return Robolectric.buildActivity(MaterialsActivity_.class, Shadows.shadowOf(manus).getNextStartedActivity()).setup().get();
    }

    @Test
    public void countsLocalMediaAndPicksAKindForTheTask() throws Exception {
        Files.write(new File(Global.getAppPath(app), "c.mp3").toPath(), new byte[]{3});
        MaterialsActivity_ materials = openWithTwoPictures();
        Intent it = materials.getIntent();
        TextView pictures = materials.findViewById(R.id.txt_count_1);
        waitFor("scan", () -> "2".equals(pictures.getText().toString()));
        assertEquals("0", ((TextView) materials.findViewById(R.id.txt_count_2)).getText().toString());
        assertEquals("1", ((TextView) materials.findViewById(R.id.txt_count_3)).getText().toString());

        materials.findViewById(R.id.layoutType3).performClick();
        Intent choose = Shadows.shadowOf(materials).getNextStartedActivity();
        assertEquals(ChooseMediasActivity_.class.getName(), choose.getComponent().getClassName());
        assertEquals(5, choose.getIntExtra("type", 0));
        assertTrue(it.getLongExtra("taskId", 0) > 0);
        assertEquals(it.getLongExtra("taskId", 0), choose.getLongExtra("taskId", -1));
        assertEquals("ManuscriptActivity", choose.getStringExtra("from"));
        assertTrue(materials.isFinishing());
    }

    @Test
    public void picksLocalPicturesAndHandsThemToAddToTask() throws Exception {
        MaterialsActivity_ materials = openWithTwoPictures();
        materials.findViewById(R.id.layoutType1).performClick();
        ChooseMediasActivity_ choose = Robolectric.buildActivity(ChooseMediasActivity_.class,
                Shadows.shadowOf(materials).getNextStartedActivity()).setup().get();
        // The chooser opens on the phone album; "my materials" lists the app's own files.
        choose.findViewById(R.id.radioMyMaterial).performClick();
        GridView grid = choose.findViewById(R.id.gridView);
        waitFor("my pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // One date header row of four cells comes before the pictures.
        tap(row(grid, 4));
        choose.findViewById(R.id.btOk).performClick();

        Intent add = Shadows.shadowOf(choose).getNextStartedActivity();
        assertEquals(AddMediasToTaskActivity_.class.getName(), add.getComponent().getClassName());
        ArrayList<PictureBean> picked = (ArrayList<PictureBean>) add.getSerializableExtra("addPictures");
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getPath().startsWith(pictureDir().getPath()));
        assertTrue(choose.isFinishing());
    }
}
