package com.belbevik.camera.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

public class ChoosePictureActivityTest extends AppTestBase {

    @Test
    public void picksFromMyMaterialGoBackToTheNewsItem() throws Exception {
        Server.login(app, "13800000002", "report2");
        File dir = new File(Global.getAppPath(app), Global.PICTURE_DIR);
        dir.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        AddNewsActivity_ news = Robolectric.buildActivity(AddNewsActivity_.class).setup().get();
        GridView tiles = news.findViewById(R.id.gridView);
        tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.img_thumb).performClick();
        Intent it = shadowOf(news).getNextStartedActivity();

        ChoosePictureActivity_ choose = Robolectric.buildActivity(ChoosePictureActivity_.class, it).setup().get();
        GridView grid = choose.findViewById(R.id.gridView);
        waitFor("my material scanned", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // One date header row of four cells comes before the pictures.
        tap(row(grid, 4));
        tap(row(grid, 6));
        choose.findViewById(R.id.btOk).performClick();
        waitFor("the picks posted", () -> tiles.getAdapter().getCount() == 3);
    }
}
