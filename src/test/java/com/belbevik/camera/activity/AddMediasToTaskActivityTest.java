package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class AddMediasToTaskActivityTest extends AppTestBase {

    @Test
    public void picturesAddedToATaskOpenItsManuscripts() throws Exception {
        Server.login(app, "13800000002", "report2");
        int rid = task("Flood", "Flood", 2, System.currentTimeMillis() / 1000);
        // What ChooseMediasActivity hands on for its "AddMediasActivity" target.
        Intent it = new Intent(app, AddMediasToTaskActivity_.class)
                .putExtra("addPictures", AddMediasToTaskActivityFolderTest.pictures("flood.jpg"));
        AddMediasToTaskActivity_ add = Robolectric.buildActivity(AddMediasToTaskActivity_.class, it).setup().get();
        ListView tasks = add.findViewById(R.id.listTasks);
        waitFor("my open tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
        tap(row(tasks, 0));
        Intent next = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(ManuscriptActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(rid, next.getIntExtra("taskRid", 0));
        assertEquals(4, next.getIntExtra("manuType", 0));
        assertEquals(1, DbHelper.getManus(rid).size());
    }
}
