package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

public class MaterialsActivityTest extends AppTestBase {

    @Test
    public void countsLocalMediaAndPicksAKindForTheTask() throws Exception {
        File dir = new File(Global.getAppPath(app), Global.PICTURE_DIR);
        dir.mkdirs();
        Files.write(new File(dir, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "b.jpg").toPath(), new byte[]{2});
        Files.write(new File(Global.getAppPath(app), "c.mp3").toPath(), new byte[]{3});
        // The extras ManuscriptActivity.btnAddMedia sends.
        Intent it = new Intent(app, MaterialsActivity_.class).putExtra("action", "select").putExtra("multiSelectMode", true)
                .putExtra("taskId", 7L).putExtra("from", "ManuscriptActivity").putExtra("target", "AddMediasActivity");
        MaterialsActivity_ materials = Robolectric.buildActivity(MaterialsActivity_.class, it).setup().get();
        TextView pictures = materials.findViewById(R.id.txt_count_1);
        waitFor("scan", () -> "2".equals(pictures.getText().toString()));
        assertEquals("0", ((TextView) materials.findViewById(R.id.txt_count_2)).getText().toString());
        assertEquals("1", ((TextView) materials.findViewById(R.id.txt_count_3)).getText().toString());

        materials.findViewById(R.id.layoutType3).performClick();
        Intent choose = Shadows.shadowOf(materials).getNextStartedActivity();
        assertEquals(ChooseMediasActivity_.class.getName(), choose.getComponent().getClassName());
        assertEquals(5, choose.getIntExtra("type", 0));
        assertEquals(7L, choose.getLongExtra("taskId", 0));
        assertTrue(materials.isFinishing());
    }
}
