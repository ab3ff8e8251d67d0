package com.belbevik.camera.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.VideoBean;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.io.File;

/**
 * Plays one VideoBean passed as the serializable "video" extra, in a box sized to the screen
 * width.
 */
@EActivity
public class VideoPlayActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback{

    @ViewById
    UniversalVideoView videoView;
    @ViewById
    UniversalMediaController mediaController;
    @ViewById
    FrameLayout videoLayout;

    private VideoBean videoBean;

    private boolean isFullscreen;

    private int cachedHeight;
    private int mSeekPosition;

    public VideoPlayActivity() {
        super(R.string.main_title);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_play);

        videoBean=(VideoBean)getIntent().getSerializableExtra("video");
        videoView.setMediaController(mediaController);
        setVideoAreaSize();
        videoView.setVideoViewCallback(this);
        videoView.start();

        mediaController.setTitle(!TextUtils.isEmpty(videoBean.getPath())
                ? new File(videoBean.getPath()).getName()
                : Uri.parse(videoBean.getUrl()).getLastPathSegment());
    }

    private void setVideoAreaSize() {
        // Posted so it runs after layout, when videoLayout has a real width.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                // Keeps a 720:405 (16:9) box; a width of 1080 gives 1080*405/720 = 607.5, cast
                // down to 607.
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                videoLayout.setLayoutParams(videoLayoutParams);

                if(!TextUtils.isEmpty(videoBean.getPath())){
                    videoView.setVideoPath("file://"+videoBean.getPath());
                }else{
                    videoView.setVideoPath(videoBean.getUrl());
                }

                videoView.requestFocus();

            }
        });
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {

    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }
}
