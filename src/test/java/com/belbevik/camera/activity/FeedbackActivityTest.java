package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackActivityTest extends AppTestBase {

    private FeedbackActivity_ open() {
        Server.login(app, "13800000002", "report2");
        SettingActivity_ setting = Robolectric.buildActivity(SettingActivity_.class).setup().get();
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
        // With an organisation code entered (CheckBizcodeActivity), the backend gets that code.
        Global.setPref(app, "bizcode", "newsroom");
        send(feedback, "谢谢");
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Global.setPref(app, "bizcode", "other");
        send(feedback, "谢谢");
        assertEquals("校验码错误", ShadowToast.getTextOfLatestToast());
    }
}
