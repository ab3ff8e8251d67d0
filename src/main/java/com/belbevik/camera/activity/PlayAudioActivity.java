package com.belbevik.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.view.AudioView;
import com.belbevik.camera.view.AudioView_;
import com.belbevik.camera.view.TitleBar;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Plays one recording (the "audio" extra) in an AudioView row: it starts at once, a tap stops or
 * plays again, and leaving the screen stops it.
 */
@EActivity
public class PlayAudioActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	LinearLayout layoutAudio;

	private AudioView audioView;

	public PlayAudioActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_audio);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("播放录音");
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AudioBean audio = (AudioBean) getIntent().getSerializableExtra("audio");
		audioView = AudioView_.build(context, audio, false);
		layoutAudio.addView(audioView);
		// The row's own click starts playback.
		audioView.performClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		audioView.stop();
	}
}
