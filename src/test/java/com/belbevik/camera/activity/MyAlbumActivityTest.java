package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

public class MyAlbumActivityTest extends AppTestBase {

    private File photo(String name) throws Exception {
        File f = new File(Global.getAppPath(app), name);
        new FileOutputStream(f).close();
        return f;
    }

    /** Opens the album from the personal page, as its "photo" row does, once the first tab has scanned. */
    private MyAlbumActivity_ openAlbum() {
        Server.login(app, "13800000002", "report2");
        PersonalInfoActivity_ info = Robolectric.buildActivity(PersonalInfoActivity_.class).setup().get();
        info.findViewById(R.id.txtPhoto).performClick();
        Intent next = Shadows.shadowOf(info).getNextStartedActivity();
        MyAlbumActivity_ album = Robolectric.buildActivity(MyAlbumActivity_.class, next).setup().get();
        // the pager may lay out its first page only as the looper runs
        waitFor("the scan", () -> {
            GridView grid = (GridView) album.findViewById(R.id.gridView);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
        album.findViewById(R.id.btSelect).performClick();
        return album;
    }

    @Test
    public void aTappedPhotoIsCountedAndDeleted() throws Exception {
        File a = photo("a.jpg");
        File b = photo("b.jpg");
        MyAlbumActivity_ album = openAlbum();
        GridView grid = (GridView) album.findViewById(R.id.gridView);
        // the date header fills the grid's first row
        int first = grid.getNumColumns();
        tap(row(grid, first));
        Button delete = (Button) album.findViewById(R.id.btnDelete);
        assertEquals(album.getString(R.string.delete) + "(1)", delete.getText().toString());

        delete.performClick();
        waitFor("one photo left", () -> a.exists() != b.exists());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void selectAllCountsEveryPhotoAndItsSecondPressClearsThem() throws Exception {
        photo("a.jpg");
        photo("b.jpg");
        MyAlbumActivity_ album = openAlbum();
        Button delete = (Button) album.findViewById(R.id.btnDelete);
        album.findViewById(R.id.btSelectAll).performClick();
        assertEquals(album.getString(R.string.delete) + "(2)", delete.getText().toString());
        album.findViewById(R.id.btSelectAll).performClick();
        assertEquals(View.GONE, delete.getVisibility());
    }
}
