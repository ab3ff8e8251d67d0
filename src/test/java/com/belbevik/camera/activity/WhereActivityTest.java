package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class WhereActivityTest extends AppTestBase {

    @Test
    public void showsTheDepartmentTreeAndASearchOpensAColleaguesCard() {
        Server.login(app, "13800000002", "report2");
        WhereActivity_ screen = Robolectric.buildActivity(WhereActivity_.class).setup().get();
        ExpandableListView tree = screen.listView; // out of the window while the loading view stands in its place
        waitFor("the tree", () -> tree.getExpandableListAdapter().getGroupCount() == 1);
        View group = tree.getExpandableListAdapter().getGroupView(0, true, null, tree);
        assertEquals("新闻中心", ((TextView) group.findViewById(R.id.groupto)).getText().toString());
        // the people of its three sub-departments
        assertEquals("4人", ((TextView) group.findViewById(R.id.num)).getText().toString());

        ((TextView) screen.findViewById(R.id.txtKeywords)).setText("张");
        ListView found = screen.findViewById(R.id.listSearch);
        waitFor("search results", () -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).performClick();
        Intent card = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), card.getComponent().getClassName());
        assertEquals("张记者", ((ContactBean) card.getSerializableExtra("contact")).getRealname());
    }
}
