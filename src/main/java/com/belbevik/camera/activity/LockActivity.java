/*
 * Shows a pattern lock that records a new pattern when the "action" extra is "SET_PASS" and checks
 * the drawn pattern against the current user's stored one when it is "CHECK_PASS". onCreate reads
 * the extras, init lays out the views for the mode and attaches onPatternListener, and that
 * listener does the work each time a pattern is completed. Setting needs two matching draws, held
 * in the listener's own fields. Each success stamps LockView.LAST_CHECKED_TIME and leaves the
 * screen. The lost-pattern link wipes the stored pattern and login validity and goes to the login
 * screen.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.android.internal.widget.LockPatternView;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.events.EventLockOff;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LockView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class LockActivity extends BaseActivity {

    public static final String TAG = "LockActivity";

    @ViewById
    LockPatternView lock;
    @ViewById(R.id.txt_msg)
    TextView txtMsg;
    @ViewById(R.id.txt_title)
    TextView txtTitle;
    @ViewById
    TextView txtLostpass;
    @ViewById(R.id.img_avatar)

    ImageView imgAvatar;

    private String action = "CHECK_PASS";
    private String type;
    private Intent it;

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar display: the default head image while loading, for an empty URI and on failure,
     * corners rounded with radius 200 px, and cached in memory and on disk.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.function_head)
            .showImageForEmptyUri(R.drawable.function_head)
            .showImageOnFail(R.drawable.function_head)
            .displayer(new RoundedBitmapDisplayer(200))
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public LockActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockpattern);
        it = getIntent();
        // Replaces the "CHECK_PASS" default; without the extra this is null, which init lays out
        // as checking while onPatternDetected matches neither mode and only clears the drawing.
        action = it.getStringExtra("action");
        // Empty string when the intent has no extras or no "type" key.
        type = it.getExtras() != null ? it.getExtras().getString("type", "") : "";
        log("onCreate, user: %s", application.getCurrentUser());

        init();
        android.util.Log.i("action","action ==="+action);

    }

    /**
     * Setting mode hides the avatar and the lost-pattern link; every other action value hides
     * title and message and loads the current user's avatar instead.
     */
    void init() {
        if (("SET_PASS").equals(action)) {
            txtTitle.setText(R.string.lock_set_title);
            imgAvatar.setVisibility(View.GONE);
            txtLostpass.setVisibility(View.GONE);
        } else {
            txtTitle.setText(R.string.lock_check_title);
            imgAvatar.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.GONE);
            txtMsg.setVisibility(View.GONE);
            imageLoader.displayImage(application.getCurrentUser().getAvatar(), imgAvatar, imageOptions);
        }

        lock.setOnPatternListener(onPatternListener);
    }

    LockPatternView.OnPatternListener onPatternListener = new LockPatternView.OnPatternListener() {

        // Kept across draws in setting mode: the first pattern and whether the next draw is a
        // first or a confirming one.
        String firstInput;
        boolean isFirstTime = true;

        @Override
        public void onPatternStart() {
            log("onPatternStart");
        }

        @Override
        public void onPatternCleared() {
            log("onPatternCleared");
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            log("onPatternCellAdded");
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            log("onPatternDetected");
            // The cells are turned into a string for comparing and storing.
            String sPattern = LockView.patternToString(pattern);

            // No user means nothing is saved or checked, and returning here also skips the delayed
            // clear at the end.
            if (application.getCurrentUser() == null) {
                log("current user is null");
                return;
            }
            if (("SET_PASS").equals(action)) { // Set pattern password
                // Draw A then A saves A; A then B shows the failure toast, and the reset below
                // makes the next draw a new first one.
                if (isFirstTime) {
                    firstInput = sPattern;
                    txtMsg.setText(R.string.lock_set_input_again);
                    isFirstTime = false;

                } else {
                    if (!TextUtils.isEmpty(sPattern) && sPattern.equals(firstInput)) {
                        application.getCurrentUser().setPatternPass(sPattern);
                        DbHelper.savePatternPass(application.getCurrentUser());
                        txtMsg.setText(R.string.lock_set_success);

                        Toast.makeText(context, R.string.lock_set_success, Toast.LENGTH_LONG).show();

                        // Records the time of this successful unlock in LockView's static field.
                        LockView.LAST_CHECKED_TIME = new Date().getTime();

                        EventBus.getDefault().post(new EventLockOff());

                        // Opened from settings ("from" is "setting") it only closes; otherwise it
                        // opens MainActivity_ first.
                        if (TextUtils.equals(getIntent().getStringExtra("from"), "setting")) {
                            finish();
                        } else {
                            Intent intent = new Intent(context, MainActivity_.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        txtMsg.setText(R.string.lock_set_input);
                        Toast.makeText(context, R.string.lock_set_fail, Toast.LENGTH_SHORT).show();
                    }
                    // Reset after either outcome of the confirming draw.
                    isFirstTime = true;
                    firstInput = null;
                }

            } else if (("CHECK_PASS").equals(action)) {
                Log.i(TAG, "CHECK_PASS");
                // An empty pattern never matches, so a user whose stored pattern is "" cannot pass
                // here.
                if (!TextUtils.isEmpty(sPattern) && sPattern.equals(application.getCurrentUser().getPatternPass())) {
                    LockView.LAST_CHECKED_TIME = new Date().getTime();

                    Intent intent = new Intent(LockActivity.this, MainActivity_.class);
                    // The extras this screen was started with are passed on to MainActivity_.
                    intent.putExtras(it);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(context, R.string.lock_check_fail, Toast.LENGTH_SHORT).show();
                }
            }

            // Clears the drawing after 200 ms, after every completed pattern that got past the
            // user check, whatever the outcome.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lock.clearPattern();
                }
            }, 200);
        }
    };


    @Click
    void txtLostpass() {
        // Resetting runs only from the dialog's positive button; cancel just dismisses.
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setMessage(R.string.lock_reset_confirm)
                .setPositiveButton(R.string.lock_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPass();

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.show();


    }

    /**
     * Both changes are persisted through DbHelper before the login screen opens; finish keeps Back
     * from returning to this lock.
     */
    void resetPass() {
        application.getCurrentUser().setPatternPass("");
        DbHelper.savePatternPass(application.getCurrentUser());

        application.getCurrentUser().setLoginValid(0);
        DbHelper.setLoginValid(application.getCurrentUser());

        Intent intent = new Intent(context, LoginActivity_.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void checkPass(boolean forceCheck) {
        // This screen is the lock itself, so BaseActivity lays no lock over it.
    }
}
