package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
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
import java.nio.file.Files;
import java.util.ArrayList;

public class AddMediasToTaskActivityFolderTest extends AppTestBase {

    private ArrayList<PictureBean> picture(String name) throws Exception {
        File f = new File(Global.getAppPath(app), name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        PictureBean p = new PictureBean();
        p.setPath(f.getAbsolutePath());
        ArrayList<PictureBean> list = new ArrayList<>();
        list.add(p);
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
        first.setPictures(picture("a.jpg"));
        Server.uploadFolder(first);
        // What Materials1Activity hands on for its "AddMediasActivity" target.
        Intent it = new Intent(app, AddMediasToTaskActivity_.class).putExtra("addPictures", picture("b.jpg"))
                .putExtra("description", "现场");
        AddMediasToTaskActivity_ add = Robolectric.buildActivity(AddMediasToTaskActivity_.class, it).setup().get();
        ListView folders = add.findViewById(R.id.listFolder);
        waitFor("folders", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        folders.performItemClick(null, 0, 0);
        assertEquals(TaskListActivity_.class.getName(), Shadows.shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        waitFor("folder upload", () -> "2".equals(folderCount()));
    }
}
