package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class AddMediasToTaskActivityTest extends AppTestBase {

    @Test
    public void picturesAddedToATaskReachTheServerAsOneArticleAndTakeAComment() throws Exception {
        Server.login(app, "13800000002", "report2");
        int rid = task("Flood", "Flood", 2, System.currentTimeMillis() / 1000);
        DbHelper.saveRemoteTask(Server.getTaskDetail(rid)); // as 近期任务 stores it
        // What ChooseMediasActivity hands on for its "AddMediasActivity" target.
        Intent it = new Intent(app, AddMediasToTaskActivity_.class)
                .putExtra("addPictures", AddMediasToTaskActivityFolderTest.pictures("a.jpg", "b.jpg"));
        AddMediasToTaskActivity_ add = Robolectric.buildActivity(AddMediasToTaskActivity_.class, it).setup().get();
        ListView tasks = add.findViewById(R.id.listTasks);
        waitFor("my open tasks", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
        tap(row(tasks, 0));
        Intent next = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(ManuscriptActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(rid, next.getIntExtra("taskRid", 0));
        assertEquals(4, next.getIntExtra("manuType", 0));
        assertEquals(1, DbHelper.getManus(rid).size());

        waitFor("article/add", () -> Server.getManus(rid).size() == 1);
        assertEquals(2, Server.getManus(rid).get(0).getPictures().size());
        ManuscriptActivity_ manus = Robolectric.buildActivity(ManuscriptActivity_.class, next).setup().get();
        waitFor("the server's row", () -> manus.adapter.getCount() == 1 && manus.adapter.getItem(0).getRid() > 0);
        int article = manus.adapter.getItem(0).getRid();
        ListView lv = manus.listView.getRefreshableView();
        tap(row(lv, lv.getHeaderViewsCount()).findViewById(R.id.btn_comment));
        manus.txtMessage.setText("ok");
        tap(manus.btSend);
        waitFor("comment stored", () -> Server.getManusByArticleId(article).getComments().size() == 1);
        assertEquals(1, new Select().from(TaskBean.class).where("rid = ?", rid).count());
    }
}
