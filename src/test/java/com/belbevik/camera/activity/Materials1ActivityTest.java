package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Materials1ActivityTest extends AppTestBase {

    private File a, b;

    /** Opens the pictures with two local files, taps the title bar's right button and checks the first picture. */
    private Materials1Activity_ openAndCheckOne(Intent it) throws Exception {
        File dir = new File(Global.getAppPath(app), Global.PICTURE_DIR);
        dir.mkdirs();
        a = new File(dir, "a.jpg");
        b = new File(dir, "b.jpg");
        new FileOutputStream(a).close();
        new FileOutputStream(b).close();
        Materials1Activity_ screen = Robolectric.buildActivity(Materials1Activity_.class, it.putExtra("type", 4)).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        waitFor("the scan", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // the date header fills the grid's first row
        int first = grid.getNumColumns();
        if (it.getStringExtra("action") == null) {
            tap(screen.findViewById(R.id.btnRight));
        }
        tap(row(grid, first));
        return screen;
    }

    @Test
    public void aCheckedPictureIsDeletedFromTheDevice() throws Exception {
        // Opened with no "action", as the host would: the browse-and-edit mode.
        Materials1Activity_ screen = openAndCheckOne(new Intent(app, Materials1Activity_.class));

        Button delete = screen.findViewById(R.id.btnDelete);
        assertEquals(screen.getString(R.string.delete) + "(1)", delete.getText().toString());
        delete.performClick();
        lastWindow().findViewById(R.id.bt_positive).performClick();
        waitFor("one picture deleted", () -> a.exists() != b.exists());
        waitFor("the list without it", () -> screen.adapter.getCount() == 1);
    }

    @Test
    public void aSelectedPictureGoesToAddToTask() throws Exception {
        Materials1Activity_ screen = openAndCheckOne(new Intent(app, Materials1Activity_.class)
                .putExtra("action", "select").putExtra("target", "AddMediasActivity").putExtra("taskId", 7L));
        tap(screen.findViewById(R.id.btnRight));
        Intent add = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(AddMediasToTaskActivity_.class.getName(), add.getComponent().getClassName());
        assertEquals(7L, add.getLongExtra("taskId", 0));
        ArrayList<PictureBean> picked = (ArrayList<PictureBean>) add.getSerializableExtra("addPictures");
        assertEquals(1, picked.size());
        assertTrue(screen.isFinishing());
    }
}
