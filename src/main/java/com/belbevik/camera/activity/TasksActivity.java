/*
 * Alternates two TextViews with out and in animations, switching every 2 seconds after a 3-second
 * delay, with the text cycling between "item0" and "item1". A Timer thread posts each switch to
 * the UI thread. After each switch the two fields are swapped, so txtTitle always names the
 * visible view. onDestroy cancels the timer.
 */
package com.belbevik.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TasksActivity extends BaseActivity {
    @ViewById
    TextView txtTitle;
    @ViewById
    TextView txtSecond;

    Animation animationOut;
    Animation animationIn;
    Timer autoUpdate = new Timer();
    /**
     * Suffix of the shown text; it stays 0 or 1.
     */
    int index = 0;

    public TasksActivity() {
        super(R.string.main_title);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        animationOut = AnimationUtils.loadAnimation(context, R.anim.translate_out);
        animationIn = AnimationUtils.loadAnimation(context, R.anim.translate_in);

        txtTitle.setText("item" + index);

        // First run after 3000 ms, then every 2000 ms. TimerTask runs on the timer's own thread,
        // so view changes are posted through runOnUiThread.
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        changeText(txtTitle, txtSecond);
                        // The swap makes the next switch hide the view just shown.
                        TextView tmp = txtTitle;
                        txtTitle = txtSecond;
                        txtSecond = tmp;
                    }
                });
            }
        }, 3000, 2000);
    }

    @Override protected void onDestroy() {
        autoUpdate.cancel();
        super.onDestroy();
    }

    /**
     * index goes 0 to 1 to 0, wrapping when it reaches 2, and the new text goes on the view being
     * shown.
     */
    private void changeText(TextView hideView, TextView showView) {
        hideView.startAnimation(animationOut);
        hideView.setVisibility(View.GONE);
        showView.setVisibility(View.VISIBLE);
        showView.startAnimation(animationIn);
        index++;
        if (index >= 2) {
            index = 0;
        }
        showView.setText("item" + index);

    }

}
