package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.view.task.TaskTextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProgressDetailActivityTest extends AppTestBase {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aLinkedPostTappedInTheProgressShowsItsDetail() {
        ManuBean manu = new ManuBean();
        manu.setLinktitle("Bridge reopens");
        manu.setSource("City radio");
        manu.setRealname("李记者");
        manu.setAdd_time(1700000000L);
        manu.setMessage("Traffic flows again");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TaskTextView row = new TaskTextView(host);
        row.bindData(manu);
        row.performClick();
        ProgressDetailActivity_ detail = Robolectric.buildActivity(ProgressDetailActivity_.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Bridge reopens", text(detail, R.id.txtTitle));
        assertEquals("City radio", text(detail, R.id.txtSource));
        assertEquals("李记者  " + DateTime.getDateFormated("yyyy-MM-dd HH:mm", 1700000000000L), text(detail, R.id.txtTime));
        assertEquals("Traffic flows again", text(detail, R.id.txtMessage));
    }
}
