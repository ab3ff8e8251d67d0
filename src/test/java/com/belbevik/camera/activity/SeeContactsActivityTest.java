package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SeeContactsActivityTest extends AppTestBase {

    private SeeContactsActivity_ openContacts() {
        Server.login(app, "13800000002", "report2");
        return Robolectric.buildActivity(SeeContactsActivity_.class, new Intent()).setup().get();
    }

    private static String name(ListView list, int row) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void searchingANameListsTheColleagueAndOpensHisCard() {
        SeeContactsActivity_ contacts = openContacts();
        ((EditText) contacts.findViewById(R.id.txtKeywords)).setText("张记");
        ListView found = contacts.findViewById(R.id.lvSearch);
        waitFor("search results", () -> found.getVisibility() == View.VISIBLE && found.getCount() == 1);
        assertEquals("张记者", name(found, 0));
        tap(row(found, 0));
        Intent card = shadowOf(contacts).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), card.getComponent().getClassName());
        assertEquals("张记者", ((ContactBean) card.getSerializableExtra("contact")).getRealname());
    }

    @Test
    public void aKeywordWithASpaceIsSearchedToo() {
        SeeContactsActivity_ contacts = openContacts();
        EditText keywords = contacts.findViewById(R.id.txtKeywords);
        ListView found = contacts.findViewById(R.id.lvSearch);
        // either half (王, 主任) finds 王主任; the whole keyword finds nobody
        keywords.setText("王");
        waitFor("search results", () -> found.getVisibility() == View.VISIBLE && found.getCount() == 1);
        assertEquals("王主任", name(found, 0));
        keywords.setText("王 主任");
        waitFor("no rows", () -> found.getCount() == 0);
    }

    @Test
    public void theStationTreeOpensADepartmentAndItsColleague() {
        SeeContactsActivity_ contacts = openContacts();
        ((ViewGroup) contacts.findViewById(R.id.layoutTop)).getChildAt(0).performClick();
        Intent next = shadowOf(contacts).getNextStartedActivity();
        TVContactActivity_ root = Robolectric.buildActivity(TVContactActivity_.class, next).setup().get();
        ListView departments = root.findViewById(R.id.lvDepartment);
        waitFor("departments", () -> departments.getCount() == 3);
        tap(row(departments, 0));
        TVContactActivity_ interviews = Robolectric.buildActivity(TVContactActivity_.class,
                shadowOf(root).getNextStartedActivity()).setup().get();
        ListView users = interviews.findViewById(R.id.lvUser);
        waitFor("colleagues", () -> users.getCount() == 2);
        assertEquals("李记者", name(users, 0));
        tap(row(users, 1));
        Intent card = shadowOf(interviews).getNextStartedActivity();
        assertEquals("张记者", ((ContactBean) card.getSerializableExtra("contact")).getRealname());
    }

    @Test
    public void myDepartmentListsTheReportersOwnColleagues() {
        SeeContactsActivity_ contacts = openContacts();
        ((ViewGroup) contacts.findViewById(R.id.layoutTop)).getChildAt(1).performClick();
        MyDepartmentActivity_ mine = Robolectric.buildActivity(MyDepartmentActivity_.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ListView users = mine.findViewById(R.id.lvUser);
        waitFor("colleagues", () -> users.getCount() == 2);
        assertEquals("张记者", name(users, 1));
    }
}
