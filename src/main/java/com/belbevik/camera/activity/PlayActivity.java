/*
 * Plays one audio clip, passed in the Intent as an AudioBean, with a play/pause button and a seek
 * bar. start loads the clip's local path or URL into the MediaPlayer and begins playing once
 * preparation finishes; updateThread then moves the seek bar every 100 ms. stop cancels that
 * polling and resets the player so that start can load the source again. The seek bar's progress
 * is in milliseconds, matching the player's positions, and a progress of 0 means the clip is
 * replayed from the beginning.
 */
package com.belbevik.camera.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.utils.DateTime;

import java.io.IOException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class PlayActivity extends BaseActivity{

    @ViewById
    SeekBar seekBar;
    @ViewById
    Button btStart;
    @ViewById
    TextView txtTimeStart, txtTimeEnd;

    /**
     * Created on the UI thread, so updateThread runs there and may touch the views.
     */
    Handler handler = new Handler();
    private AudioBean audioBean;
    private MediaPlayer player;

    public PlayActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        audioBean = (AudioBean) this.getIntent().getSerializableExtra("audio");

        txtTimeStart.setText("00:00:00");
        // Shows the bean's stored duration; the player's real length later sets the seek bar's
        // max.
        txtTimeEnd.setText(DateTime.getTimeSecond(audioBean.getDuration()));
        btStart.setBackgroundResource(R.drawable.bt_sound_b);
        player = new MediaPlayer();
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for updates from updateThread, so the start label follows playback.
                txtTimeStart.setText(DateTime.getTimeSecond(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the user lets go, not while dragging.
                player.seekTo(seekBar.getProgress());
            }
        });

        start();

        // On completion, progress goes back to 0 and the player is reset, so the next tap on
        // btStart takes the replay branch.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                seekBar.setProgress(0);
                btStart.setBackgroundResource(R.drawable.bt_sound_a);
                stop();
            }
        });
    }

    @Click
    void btBack(){
        finish();
    }

    @Click
    void btStart(){

        // Zero progress, at first load or after completion, restarts from scratch: stop resets the
        // player, then start loads and prepares the source again.
        if (seekBar.getProgress() == 0){
            btStart.setBackgroundResource(R.drawable.bt_sound_b);
            stop();
            start();

        }else if (player.isPlaying()){
            player.pause();
            btStart.setBackgroundResource(R.drawable.bt_sound_a);
        }else{
            player.start();
            btStart.setBackgroundResource(R.drawable.bt_sound_b);
        }
    }

    private void start(){
        try {
            // The local file is played when the bean has one, else the URL (as AudioView does).
            player.setDataSource(TextUtils.isEmpty(audioBean.getPath()) ? audioBean.getUrl() : audioBean.getPath());
            // prepareAsync() returns at once; playback starts when the source is ready.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                    seekBar.setMax(mp.getDuration());

                    // Begins the 100 ms polling that stop later removes.
                    handler.post(updateThread);

                    txtTimeStart.setText(DateTime.getTimeSecond(mp.getCurrentPosition()));
                }
            });
            player.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
            // After an IOException the player is reset to idle so a later start can set a source
            // again.
            player.reset();
            btStart.setBackgroundResource(R.drawable.bt_sound_a);
        }
    }

    private void stop(){

        // Removing the callbacks first stops updateThread from reading a player that is about to
        // be reset or released.
        handler.removeCallbacks(updateThread);
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            // reset returns the player to the idle state, from which setDataSource in start may be
            // called again.
            player.reset();
        }

    }

    Runnable updateThread = new Runnable(){
        public void run() {
            if (player != null) {
                seekBar.setProgress(player.getCurrentPosition());
                // Reschedules itself every 100 ms until stop removes it; a null player ends the
                // loop.
                handler.postDelayed(updateThread, 100);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop runs before release so polling is cancelled; nulling player makes any run of
        // updateThread already queued find no player.
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
