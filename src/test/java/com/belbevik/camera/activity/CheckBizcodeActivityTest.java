package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A wrong organisation code (pub/bizcode) changes nothing; RegisterActivityTest goes on from a good one. */
public class CheckBizcodeActivityTest extends AppTestBase {

    /** Types the code into the screen that this intent opens and submits it. */
    static CheckBizcodeActivity_ submit(Intent it, String code) {
        CheckBizcodeActivity_ check = Robolectric.buildActivity(CheckBizcodeActivity_.class, it).setup().get();
        ((EditText) check.findViewById(R.id.txtBizcode)).setText(code);
        check.findViewById(R.id.btnSubmit).performClick();
        return check;
    }

    @Test
    public void aWrongCodeChangesNothing() {
        submit(new Intent(app, CheckBizcodeActivity_.class), "nosuch");
        waitForToast(R.string.bizcode_error);
        assertEquals("", Global.getPref(app, "bizcode", ""));
    }
}
