package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The organisation code (pub/bizcode) switches the app to its backend and opens register. */
public class CheckBizcodeActivityTest extends AppTestBase {

    private CheckBizcodeActivity_ submit(String code) {
        Intent it = new Intent(app, CheckBizcodeActivity_.class);
        CheckBizcodeActivity_ check = Robolectric.buildActivity(CheckBizcodeActivity_.class, it).setup().get();
        ((EditText) check.findViewById(R.id.txtBizcode)).setText(code);
        check.findViewById(R.id.btnSubmit).performClick();
        return check;
    }

    @Test
    public void aGoodCodeStoresTheBackendAndOpensRegister() {
        String backend = Global.getPref(app, "apiPre", "");
        Global.setPref(app, "apiPre", "");
        CheckBizcodeActivity_ check = submit("newsroom");
        waitFor("register", check::isFinishing);
        assertEquals(RegisterActivity_.class.getName(),
                Shadows.shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertEquals(backend, Global.getPref(app, "apiPre", ""));
        assertEquals("newsroom", Global.getPref(app, "bizcode", ""));
    }

    @Test
    public void aWrongCodeChangesNothing() {
        submit("nosuch");
        waitForToast(R.string.bizcode_error);
        assertEquals("", Global.getPref(app, "bizcode", ""));
    }
}
