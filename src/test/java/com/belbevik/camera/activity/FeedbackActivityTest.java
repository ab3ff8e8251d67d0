package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends AppTestBase {

    private FeedbackActivity_ open() {
        SettingActivity_ setting = SettingActivityTest.open();
        setting.findViewById(R.id.btnFeedback).performClick();
        return Robolectric.buildActivity(FeedbackActivity_.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    private void send(FeedbackActivity_ feedback, String text) {
        ShadowToast.reset();
        ((EditText) feedback.findViewById(R.id.txtContent)).setText(text);
        feedback.findViewById(R.id.btnSubmit).performClick();
        waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void feedbackIsSentWithTheOrganisationCode() {
        FeedbackActivity_ feedback = open();
        send(feedback, "");
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        send(feedback, "上传很慢");
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) feedback.findViewById(R.id.txtContent)).getText().toString());
        // The organisation code entered (CheckBizcodeActivity) is sent; the backend's refusal is shown.
        Global.setPref(app, "bizcode", "other");
        send(feedback, "谢谢");
        assertEquals("校验码错误", ShadowToast.getTextOfLatestToast());
    }
}
