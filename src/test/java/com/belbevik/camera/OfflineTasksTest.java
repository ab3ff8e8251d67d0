package com.belbevik.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belbevik.camera.activity.MainActivity_;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.TaskFinishThread;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflineTasksTest extends AppTestBase {

    @Test
    public void aTopicFinishedOfflineIsFinishedOnTheServerOnceTheNetworkReturns() {
        Server.login(app, "13800000002", "report2");
        TaskBean task = new TaskBean();
        task.setTitle("防汛报道");
        task.setType(2);
        task.setRid(Server.createTask(task, "t1"));
        task.save(); // the local copy the topic list keeps
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // the app starts without a network, and the reporter finishes the topic
        shadowOf(cm).setActiveNetworkInfo(null);
        Global.CONNECTED = false;
        Robolectric.buildActivity(MainActivity_.class).setup();
        new TaskFinishThread(app).execute(task);
        waitFor("the finish queued", () -> DbHelper.getUploadServerFailedTask().size() == 1);

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the finish replayed", () -> Server.getTaskDetail((int) task.getRid()).getIsfinish() == 1);
        waitFor("the queue emptied", () -> DbHelper.getUploadServerFailedTask().isEmpty());
    }
}
