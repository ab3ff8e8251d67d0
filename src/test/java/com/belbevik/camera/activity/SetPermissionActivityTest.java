package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.MyHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SetPermissionActivityTest extends AppTestBase {

    /** The manuscript as the backend keeps it (article/info). */
    static JSONObject stored(int rid) {
        return new MyHttpClient().requestJson(CameraApplication.getInstance().getBaseUrl() + "article/info?id=" + rid);
    }

    @Test
    public void aSingleChosenColleagueIsKept() {
        Server.login(app, "13800000002", "report2");
        int rid = ManageActivityTest.article();
        DbHelper.saveContact(Server.getContact(3));
        Intent it = new Intent(app, SetPermissionActivity_.class).putExtra("articleId", rid)
                .putExtra("checkedId", R.id.rb_other).putExtra("selectIds", "3");
        SetPermissionActivity_ screen = Robolectric.buildActivity(SetPermissionActivity_.class, it).setup().get();
        assertEquals("1" + app.getString(R.string.how_many_people),
                ((TextView) screen.findViewById(R.id.txtNumber)).getText().toString());
        tap(screen.findViewById(R.id.btnRight));
        waitFor("saved", () -> "3".equals(JSONUtils.filterString(stored(rid), "value.typevalue")));
        assertEquals(1, JSONUtils.filterInt(stored(rid), "value.authorize", 0));
    }
}
