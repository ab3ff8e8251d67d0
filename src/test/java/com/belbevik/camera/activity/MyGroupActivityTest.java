package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.MyGroupBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class MyGroupActivityTest extends AppTestBase {

    /** My groups as the contacts page's third row opens them. */
    private ActivityController<MyGroupActivity_> openGroups() {
        Server.login(app, "13800000002", "report2");
        SeeContactsActivity_ contacts = Robolectric.buildActivity(SeeContactsActivity_.class).setup().get();
        ((android.view.ViewGroup) contacts.findViewById(R.id.layoutTop)).getChildAt(2).performClick();
        return Robolectric.buildActivity(MyGroupActivity_.class, shadowOf(contacts).getNextStartedActivity()).setup();
    }

    @Test
    public void pickingAColleagueCreatesAGroupThatTheListShows() {
        ActivityController<MyGroupActivity_> shown = openGroups();
        MyGroupActivity_ groups = shown.get();
        tap(groups.findViewById(R.id.btnRight));
        ContactsActivity_ picker = Robolectric.buildActivity(ContactsActivity_.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        ((EditText) picker.findViewById(R.id.txtKeywords)).setText("张记");
        ListView found = picker.lvSearch;
        waitFor("search results", () -> found.getCount() == 1);
        tap(row(found, 0));
        picker.findViewById(R.id.btFinish).performClick();
        HandleContactActivity_ confirm = Robolectric.buildActivity(HandleContactActivity_.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        tap(confirm.findViewById(R.id.btnRight));
        waitFor("the group", () -> Server.getMyGroup(10000).size() == 1);
        assertEquals("张记者", Server.getMyGroup(10000).get(0).getTitle());

        // back on the list, which reloads when it shows again
        shown.pause().resume();
        ListView list = groups.listView;
        waitFor("the list", () -> list.getCount() == 1);
    }

    @Test
    public void thePickersSearchShowsWhatEachKeywordFindsAndAnEmptyBoxTheRecentList() {
        MyGroupActivity_ groups = openGroups().get();
        tap(groups.findViewById(R.id.btnRight));
        ContactsActivity_ picker = Robolectric.buildActivity(ContactsActivity_.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        EditText keywords = picker.findViewById(R.id.txtKeywords);
        ListView found = picker.lvSearch;
        keywords.setText("王 主任");
        waitFor("the empty view", () -> find(picker.getWindow().getDecorView(), "暂无数据") != null);
        keywords.setText("");
        assertNull(find(picker.getWindow().getDecorView(), "暂无数据"));
        assertTrue(picker.findViewById(R.id.listView).isShown());
        keywords.setText("记者");
        waitFor("the two reporters shown", () -> found.isShown() && found.getCount() == 2);
        keywords.setText("王 主任");
        waitFor("no rows", () -> found.getCount() == 0);
    }

    @Test
    public void aGroupIsRenamedInItsDetailsAndDeletedByALongPress() {
        Server.login(app, "13800000002", "report2");
        Server.createGroup("采访组", "3,4");
        MyGroupActivity_ groups = openGroups().get();
        ListView list = groups.listView;
        waitFor("the list", () -> list.getCount() == 1);
        tap(row(list, 0));
        Intent detail = shadowOf(groups).getNextStartedActivity();
        GroupDetailActivity_ edit = Robolectric.buildActivity(GroupDetailActivity_.class, detail).setup().get();
        tap(edit.findViewById(R.id.btnRight));
        ((EditText) edit.findViewById(R.id.txtName)).setText("夜班组");
        tap(edit.findViewById(R.id.btnRight));
        waitFor("saved", edit::isFinishing);
        ArrayList<MyGroupBean> mine = Server.getMyGroup(10000);
        assertEquals("夜班组", mine.get(0).getTitle());
        assertEquals(3, mine.get(0).getUsers().size());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_positive).performClick();
        waitFor("the list emptied", () -> list.getCount() == 0);
        assertTrue(Server.getMyGroup(10000).isEmpty());
    }
}
