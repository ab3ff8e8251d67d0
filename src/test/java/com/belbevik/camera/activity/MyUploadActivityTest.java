package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

public class MyUploadActivityTest extends AppTestBase {
    private int taskRid;

    /**
     * Photos sent the way the edit screen does: type 1 to a task, as its "task" button does, else to a news item,
     * as its "ensure" does; returns the upload list it opens.
     */
    private MyUploadActivity_ sendPhotos(int type, boolean offline, int count) throws Exception {
        Server.login(app, "13800000002", "report2");
        if (type == 1) {
            taskRid = task("路面塌陷跟进", null, 2, System.currentTimeMillis() / 1000, 3);
        } else {
            NewsBean news = new NewsBean();
            news.setTitle("路面塌陷跟进");
            Server.addNews(news, null, "n1");
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) names[i] = i + ".jpg";
        ArrayList<PictureBean> pictures = AddMediasToTaskActivityFolderTest.pictures(names);
        Intent intent = new Intent(app, RelatedTaskNewsActivity_.class).putExtra("from", "ChooseMediasActivity").putExtra("type", type)
                .putExtra("addPictures", pictures).putExtra("title", "现场图");
        RelatedTaskNewsActivity_ related = Robolectric.buildActivity(RelatedTaskNewsActivity_.class, intent).setup().get();
        ListView rows = related.listView.getRefreshableView();
        waitFor("the news row", () -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        if (offline) {
            shadowOf(connectivity()).setActiveNetworkInfo(null);
        }
        tap(row(rows, rows.getHeaderViewsCount()));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_negative).performClick();
        return Robolectric.buildActivity(MyUploadActivity_.class, shadowOf(related).getNextStartedActivity()).setup().get();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void runUploadService() {
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UploadService.class, service).handleIntent();
    }

    @Test
    public void aPhotoSentToANewsItemIsUploadedAndListed() throws Exception {
        MyUploadActivity_ uploads = sendPhotos(0, false, 1);
        runUploadService();
        ArrayList<ManuBean> sent = Server.getUploadList(0, 20);
        assertEquals(1, sent.size());
        assertEquals("现场图", sent.get(0).getMessage());
        assertEquals(1, sent.get(0).getPictures().size());
        waitFor("the row", () -> uploads.listView.getCount() == 1);
    }

    @Test
    public void aPhotoChosenOfflineForATaskIsRetriedToTheTask() throws Exception {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        MyUploadActivity_ uploads = sendPhotos(1, true, 1);
        // the service started while offline could send nothing
        shadowOf(app).getNextStartedService();
        waitFor("the failed row", () -> uploads.listView.getCount() == 1);
        uploads.listView.measure(0, 0);
        uploads.listView.layout(0, 0, 480, 2000);
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        uploads.listView.getChildAt(0).findViewById(R.id.txt_upload_progress).performClick();
        runUploadService();
        assertEquals("现场图", Server.getTaskProgress(taskRid, 0, 10).get(0).getMessage());
    }

    @Test
    public void aRowOfTenPhotosOpensThemAllOnMore() throws Exception {
        MyUploadActivity_ uploads = sendPhotos(0, false, 10);
        waitFor("the row", () -> uploads.listView.getCount() == 1);
        uploads.listView.measure(0, 0);
        uploads.listView.layout(0, 0, 480, 4000);
        uploads.listView.getChildAt(0).findViewById(R.id.btn_more).performClick();
        MoreMediasActivity_ more = Robolectric.buildActivity(MoreMediasActivity_.class,
                shadowOf(uploads).getNextStartedActivity()).setup().get();
        assertEquals(10, more.gridView.getCount());
    }

    @Test
    public void theEndOfAnUploadShowsItsHundredPercentBeforeTheLabelGoes() throws Exception {
        MyUploadActivity_ uploads = sendPhotos(0, false, 1);
        waitFor("the row", () -> uploads.listView.getCount() == 1);
        uploads.listView.measure(0, 0);
        uploads.listView.layout(0, 0, 480, 2000);
        TextView label = uploads.listView.getChildAt(0).findViewById(R.id.txt_upload_progress);
        runUploadService();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(label.isShown());
        assertEquals("上传100%", label.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void aFailedRowKeepsItsRetryButtonWhenItMovesIntoTheRowOfAWaitingOne() throws Exception {
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        sendPhotos(1, true, 1);
        shadowOf(app).getNextStartedService();
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        // newer by a second, so the waiting upload is listed first
        Thread.sleep(1100);
        MyUploadActivity_ uploads = sendPhotos(0, false, 1);
        waitFor("both rows", () -> uploads.listView.getCount() == 2);
        uploads.listView.measure(0, 0);
        uploads.listView.layout(0, 0, 480, 4000);
        View waiting = uploads.listView.getChildAt(0);
        assertEquals(View.GONE, waiting.findViewById(R.id.txt_upload_progress).getVisibility());
        // the row's own delete, beside its more button: each picture has one too
        ((View) waiting.findViewById(R.id.btn_more).getParent()).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitFor("the failed row alone", () -> uploads.listView.getCount() == 1);
        uploads.listView.measure(0, 0);
        uploads.listView.layout(0, 0, 480, 4000);
        assertTrue(uploads.listView.getChildAt(0).findViewById(R.id.txt_upload_progress).isShown());
    }
}
