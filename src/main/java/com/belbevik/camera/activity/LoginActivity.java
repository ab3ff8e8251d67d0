/*
 * Logs a user in by phone number and password. onCreate reads "from", hooks the fields so a touch
 * scrolls slCenter, and init prefills the number. btnSubmit validates the input and starts a
 * LoginThread, which calls Server.login off the main thread behind a loading dialog. On success it
 * opens MainActivity_, posts EventFinishActivity and closes; otherwise it toasts the reason.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.constant.LoginResult;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LoginActivity extends BaseActivity {

    @ViewById
    EditText txtUser;
    @ViewById
    EditText txtPass;
    @ViewById
    Button btnSubmit;
    @ViewById
    Button btnForgetPass;
    @ViewById
    LinearLayout layoutMain;
    @ViewById
    ImageView imgBack;
    @ViewById
    ScrollView slCenter;

    /**
     * "start" shows the back arrow, any other non-empty value hides it, and a missing value leaves
     * the layout default.
     */
    private String from;

    public LoginActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        from = getIntent().getStringExtra("from");

        // txtUser has both click and touch listeners, so one tap can schedule the scroll more than
        // once; each run scrolls to the same offset.
        txtUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // After 300 ms, scrolls slCenter to a vertical offset 20 px below the
                        // submit button's bottom edge.
                        slCenter.scrollTo(0, btnSubmit.getBottom() + 20);
                    }
                }, 300L);
            }
        });
        txtUser.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        slCenter.scrollTo(0, btnSubmit.getBottom() + 20);
                    }
                }, 300L);
                // Returning false lets the field still handle the touch itself, such as focus and
                // cursor placement.
                return false;
            }
        });
        txtPass.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        slCenter.scrollTo(0, btnSubmit.getBottom() + 20);
                    }
                }, 300L);
                return false;
            }
        });
        init();
    }

    private void init() {
        UserBean lastUser = DbHelper.getLastLoggedUser();

        // A "mobile" extra wins over the last logged-in user's name; the cursor then goes to the
        // end of the text.
        if (getIntent().hasExtra("mobile")) {
            txtUser.setText(getIntent().getStringExtra("mobile"));
        } else if (lastUser != null) {
            txtUser.setText(lastUser.getUsername());
        }
        txtUser.setSelection(txtUser.getText().length());

        if (!TextUtils.isEmpty(from)) {
            if (from.equals("start")) {
                imgBack.setVisibility(View.VISIBLE);
            } else {
                imgBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Its handleMessage does nothing; the handler only runs postDelayed runnables, and being built
     * with the activity it runs them on the main thread.
     */
    Handler h = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Touch
    void layoutMain(MotionEvent event) {
        // Any touch on the main layout hides the soft keyboard.
        Utils.hideSoftInput(this);
    }

    @Click
    void imgBack() {
        finish();
    }

    @Click
    void btnSubmit() {
        String mobile = txtUser.getText().toString();
        String pass = txtPass.getText().toString();
        // The password is looked at only once Utils.checkMobile accepts the number; an empty
        // password gets a toast instead of a login.
        if (Utils.checkMobile(context, mobile)) {
            if (TextUtils.isEmpty(pass)) {
                Utils.showToast(context, R.string.complete_pass_empty);
            } else {
                new LoginThread(txtUser.getText().toString(), txtPass.getText().toString()).execute();
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground; each press of
     * submit starts a new task.
     */
    private class LoginThread extends AsyncTask<Void, Void, LoginResult> {

        String username;
        String password;
        private LoadingDialog loadingDialog;

        public LoginThread(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog=LoadingDialog.createDialog(context);
            loadingDialog.show();
        }

        @Override
        protected LoginResult doInBackground(Void... params) {
            return Server.login(context, username, password);
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            // On success MainActivity_ starts, EventFinishActivity goes out and this screen
            // closes.
            if (result == LoginResult.SUCCESS) {
                Intent intent = new Intent(context, MainActivity_.class);
                startActivity(intent);

                EventBus.getDefault().post(new EventFinishActivity());
                finish();

            } else if (result == LoginResult.NETWORK_UNAVAILABLE) {
                Utils.showToast(context, R.string.network_unavailable);
            } else if (result == LoginResult.PASSWORD_USER_INCORRECT) {
                Utils.showToast(context, R.string.login_fail_password_incorrect);
            } else {
                Utils.showToast(context, R.string.login_fail);
            }
            // Dismissed in every case, success included.
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void checkPass(boolean forceCheck) {
        // No lock over the login screen: whoever comes here is logging in anew.
    }

    @Click
    void btnForgetPass() {
		// Opens RegisterActivity_ with the "getBackPass" extra; this screen stays open beneath it.
		Intent intent = new Intent(context,
				RegisterActivity_.class);
		intent.putExtra("getBackPass", "getBackPass");
		startActivity(intent);
	}
}
