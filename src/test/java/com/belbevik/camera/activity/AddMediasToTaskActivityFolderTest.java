package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.FolderManuBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AddMediasToTaskActivityFolderTest extends AppTestBase {

    /** Photos the reporter took: small JPEG files of these names in the app folder. */
    static ArrayList<PictureBean> pictures(String... names) throws IOException {
        ArrayList<PictureBean> list = new ArrayList<>();
        for (String name : names) {
            File f = new File(Global.getAppPath(CameraApplication.getInstance()), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            PictureBean p = new PictureBean();
            p.setPath(f.getAbsolutePath());
            list.add(p);
        }
        return list;
    }

    private String folderCount() {
        JSONObject folder = JSONUtils.filterObject(Server.getFolderAndTask(), "value.folder[0]");
        return folder == null ? "" : JSONUtils.filterString(folder, "count");
    }

    @Test
    public void picturesAddedToAFolderAreUploadedToIt() throws Exception {
        Server.login(app, "13800000002", "report2");
        FolderManuBean first = new FolderManuBean(4);
        first.setFoldername("采访素材");
        first.setPictures(pictures("a.jpg"));
        Server.uploadFolder(first);
        // What ChooseMediasActivity hands on for its "AddMediasActivity" target.
        Intent it = new Intent(app, AddMediasToTaskActivity_.class).putExtra("addPictures", pictures("b.jpg"))
                .putExtra("description", "现场");
        AddMediasToTaskActivity_ add = Robolectric.buildActivity(AddMediasToTaskActivity_.class, it).setup().get();
        ListView folders = add.findViewById(R.id.listFolder);
        waitFor("folders", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        tap(row(folders, 0));
        assertEquals(TaskListActivity_.class.getName(), Shadows.shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        waitFor("folder upload", () -> "2".equals(folderCount()));
    }
}
