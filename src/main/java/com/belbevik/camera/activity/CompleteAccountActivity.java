/*
 * Finishes account setup: reads the mobile and verifycode extras, checks the typed name and
 * password locally, then submits all four to Server.activeAccount on a background thread. On
 * success it opens LockActivity_ to set a lock pass and closes. A failure message containing the
 * complete_actived string sends the user to LoginActivity_ with the mobile. Any other failure is
 * shown as a toast.
 */
package com.belbevik.camera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.constant.OptResult;
import com.belbevik.camera.server.Server;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CompleteAccountActivity extends BaseActivity {

    @ViewById
    TextView txtName, txtPass;
    String mobile, verifycode;
    private ProgressDialog progressDialog;

    public CompleteAccountActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_account);
        mobile = getIntent().getStringExtra("mobile");
        verifycode = getIntent().getStringExtra("verifycode");
    }

    @Click
    void btnSubmit() {
        String name = txtName.getText().toString();
        String pass = txtPass.getText().toString();
        // Checks run in order and stop at the first failure, so only one toast appears per tap.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, R.string.complete_name_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pass)) {
            Toast.makeText(context, R.string.complete_pass_empty, Toast.LENGTH_SHORT).show();
        } else if (!checkPass(pass)) {
            Toast.makeText(context, R.string.complete_pass_reg, Toast.LENGTH_SHORT).show();
        } else {
            new CompleteAccountThread(name, pass).execute();
        }
    }

    // 6 to 8 letters and digits, neither all digits nor all letters
    private boolean checkPass(String pass) {
        // Worked cases: "abc123" passes; "123456" fails the first lookahead; "abcdef" fails the
        // second; "abc12345x" fails on length 9; "ab_123" fails on the underscore.
        String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,8}$";
        return pass.matches(reg);
    }

    public class CompleteAccountThread extends AsyncTask<Void, Void, OptResult> {

        String name, pass;

        public CompleteAccountThread(String name, String pass) {
            this.name = name;
            this.pass = pass;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so it blocks the screen until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(context, "", getString(R.string.waiting), true, false);
        }

        @Override
        protected OptResult doInBackground(Void... params) {
            OptResult result;
            // Only the presence of the getBackPass extra matters, not its value; it selects false
            // for the last argument, otherwise true.
            if (getIntent().hasExtra("getBackPass")) {
                result = Server.activeAccount(context, name, pass, mobile, verifycode, false);
            } else {
                result = Server.activeAccount(context, name, pass, mobile, verifycode, true);
            }
            return result;
        }

        @Override
        protected void onPostExecute(OptResult result) {
            log("onPostExecute, result: %s", result);
            // Only success calls finish, so on the login redirect this screen stays on the back
            // stack.
            if (result.isSuccess()) {
                Intent intent = new Intent(context, LockActivity_.class);
                intent.putExtra("action", "SET_PASS");
                startActivity(intent);
                finish();
            } else {
                // The null check keeps contains from failing when the server returns no message.
                if (result.getMessage() != null && result.getMessage().contains(getString(R.string.complete_actived))) {
                    Intent intent = new Intent(context, LoginActivity_.class);
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            // Runs after either branch so the blocking dialog is always removed.
            progressDialog.dismiss();
        }
    }
}
