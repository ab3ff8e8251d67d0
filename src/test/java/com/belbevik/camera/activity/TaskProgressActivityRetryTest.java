package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** The retry of a failed progress post (legacy graphics, so the photo decodes). */
public class TaskProgressActivityRetryTest extends AppTestBase {

    @Test
    public void aPostFailedOfflineIsRetriedFromItsBadge() throws Exception {
        Server.login(app, "13800000002", "report2");
        int rid = task("Storm", null, 2, System.currentTimeMillis() / 1000, 3);
        Intent intent = new Intent(app, TaskProgressActivity_.class).putExtra("rid", rid).putExtra("type", 4);
        TaskProgressActivity_ screen = Robolectric.buildActivity(TaskProgressActivity_.class, intent).setup().get();
        waitFor("task/progress", () -> screen.findViewById(R.id.txtLoadMessage) == null);

        // Offline, a photo is posted as EditMediasActivity does for this screen: it stays local, failed.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ArrayList<PictureBean> pictures = AddMediasToTaskActivityFolderTest.pictures("storm.jpg");
        Intent add = new Intent(app, EditMediasActivity_.class).putExtra("from", "TaskProgressActivity")
                .putExtra("manutype", 4).putExtra("rid", rid).putExtra("progress_type", 5).putExtra("addPictures", pictures);
        EditMediasActivity_ edit = Robolectric.buildActivity(EditMediasActivity_.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.txtTitle)).setText("Roofs gone");
        tap(edit.findViewById(R.id.btnRight));
        waitFor("the failed post", () -> TaskProgressActivityTest.posts(screen).getCount() == 1);
        TextView badge = TaskProgressActivityTest.row(screen).findViewById(R.id.txt_status);
        assertNotNull(badge.getBackground());

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        badge.performClick();
        assertEquals(app.getString(R.string.uploading), badge.getText().toString());
        waitFor("task/addData", () -> Server.getTaskProgress(rid, 0, 10).size() == 1);
        assertEquals("Roofs gone", Server.getTaskProgress(rid, 0, 10).get(0).getMessage());
        waitFor("the row uploaded", () -> ((ManuBean) TaskProgressActivityTest.posts(screen).getItem(0)).getRid() > 0);
        badge = TaskProgressActivityTest.row(screen).findViewById(R.id.txt_status);
        assertNull(badge.getBackground());
        assertEquals("", badge.getText().toString());
    }
}
