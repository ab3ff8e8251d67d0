/*
 * Sends free-text user feedback to the server together with the app's version name, the stored
 * "bizcode" preference and the fixed platform "android". btnSubmit rejects empty text, shows a
 * loading dialog and calls submit, which AndroidAnnotations runs on a background thread.
 * submitComplete runs back on the UI thread, dismisses the dialog and toasts the outcome.
 */
package com.belbevik.camera.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class FeedbackActivity extends BaseActivity {
    private static String TAG = "FeedbackActivity";

    private String mcode;
    private String platform = "android";
    private String version;

    @ViewById
    TitleBar titleBar;
    @ViewById
    EditText txtContent;

    /**
     * Created once in init and shown and dismissed for each submission, so init must run before
     * btnSubmit.
     */
    private LoadingDialog loadingDialog;

    public FeedbackActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    void init() {
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText(R.string.setting_feedback);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingDialog = LoadingDialog.createDialog(context);
    }

    /**
     * Bound by AndroidAnnotations to the view whose id matches the method name.
     */
    @Click
    void btnSubmit() {
        String content = txtContent.getText().toString();
        // Empty text sends no request and leaves the dialog hidden.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(context, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog.show();
            submit(content);
        }
    }

    @Background
    void submit(String content) {
        // Read on every submission rather than cached; code is the organisation code, as checkVersion sends it.
        version = getVersionName();
        mcode = Global.getPref(context, "bizcode", "");
        JSONObject joRoot = Server.feedback(content,mcode,version,platform);
        submitComplete(joRoot);
    }

    @UiThread
    void submitComplete(JSONObject joRoot) {
        loadingDialog.dismiss();
        // Code defaults to 0, so only an explicit 1 counts as success; in that case the server's
        // value is toasted and the input is cleared for the next entry.
        int code = JSONUtils.filterInt(joRoot, "code", 0);
        String value = JSONUtils.filterString(joRoot, "value");
        if (code == 1) {
            Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
            txtContent.setText("");
        } else {
            // On failure the server's message is preferred, with a fixed network-error message
            // used when it is empty.
            if (TextUtils.isEmpty(value)) {
                value = "提交失败，请检查您的网络连接！";
            }
            Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
        }
    }

    // 获取当前的版本号
    private String getVersionName() {

        // Looks up this app's own package with no flags and returns its versionName.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packInfo.versionName;
    }

}
