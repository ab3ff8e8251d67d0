package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class SelectPeopleActivityTest extends AppTestBase {

    @Test
    public void theColleagueChosenForOtherIsReturnedAndSavedForTheArticle() {
        Server.login(app, "13800000002", "report2");
        DbHelper.saveContacts(Server.getContacts());
        int rid = ManageActivityTest.article();
        Intent it = new Intent(app, SetPermissionActivity_.class).putExtra("articleId", rid);
        SetPermissionActivity_ permission = Robolectric.buildActivity(SetPermissionActivity_.class, it).setup().get();
        permission.findViewById(R.id.rb_other).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(permission).getNextStartedActivityForResult();
        SelectPeopleActivity_ people = Robolectric.buildActivity(SelectPeopleActivity_.class, asked.intent).setup().get();
        ListView list = people.findViewById(R.id.listView);
        waitFor("the local contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ContactBean) list.getAdapter().getItem(i)).getUserid() == 3) list.setItemChecked(i, true);
        }
        tap(people.findViewById(R.id.btnRight));
        assertEquals(Activity.RESULT_OK, shadowOf(people).getResultCode());
        Intent result = shadowOf(people).getResultIntent();
        assertEquals("张记者", ((ArrayList<ContactBean>) result.getSerializableExtra("contacts")).get(0).getRealname());

        shadowOf(permission).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals("1" + app.getString(R.string.how_many_people),
                ((TextView) permission.findViewById(R.id.txtNumber)).getText().toString());
        tap(permission.findViewById(R.id.btnRight));
        waitFor("saved", () -> "3".equals(JSONUtils.filterString(SetPermissionActivityTest.stored(rid), "value.typevalue")));
    }
}
