/*
 * A play and delete row for one AudioBean. Its views are bound by AudioView_, which calls bind
 * after inflating audio_player. A tap posts EventStopAudio2 carrying this view, so the other
 * registered AudioViews stop, and then toggles this view's own MediaPlayer. start plays the local
 * path if one is set and the URL otherwise, runs an animated icon and starts a TimeCountUtil2
 * countdown on the duration text. stop undoes all of this and resets the player so it can accept a
 * new source. An EventStopVoice with its flag set also stops playback. Detaching releases the
 * player; attaching recreates it and registers on the EventBus again.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.events.EventStopAudio2;
import com.belbevik.camera.events.EventStopVoice;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.TimeCountUtil2;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.audio_player)
public class AudioView extends RelativeLayout
{
	@ViewById
	ImageView imgPlay;

	@ViewById
	TextView txtDuration;

	@ViewById
	Button btnDelete;
	
	

	private static String TAG = "AudioView";

	Context context;

	AudioBean audioBean;

	TimeCountUtil2 timeCountUtil ;

	MediaPlayer player ;
	
	boolean isEditMode;
	
	private OnRemoveListener onRemoveListener;


	public AudioView(Context context, AudioBean audioBean)
	{
		super(context);
		this.context = context;
		this.audioBean = audioBean;
	}
	
	public AudioView(Context context, AudioBean audioBean,boolean isEditMode)
	{
		super(context);
		this.context = context;
		this.audioBean = audioBean;
		this.isEditMode = isEditMode;
	}
	/**
	 * Registers here unconditionally; the isRegistered check in onAttachedToWindow keeps that
	 * later call from registering a second time.
	 */
	@AfterViews
	public void bind()
	{
		EventBus.getDefault().register(this);
		txtDuration.setText(DateTime.getTimeWithQuote(audioBean.getDuration()));
		if (isEditMode) {
			btnDelete.setVisibility(View.VISIBLE);
		}else {
			btnDelete.setVisibility(View.GONE);
		}
		// 初始化player
		player = new MediaPlayer();
       player.setOnCompletionListener(compListener);
       player.setOnPreparedListener(preparedListener);

		setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// This view also receives its own event, but onEventMainThread skips it by
				// comparing identity.
				EventBus.getDefault().post(new EventStopAudio2(AudioView.this));
				if (player.isPlaying())
				{
					stop();
				} else
				{
					start();
				}
			}
		});

		btnDelete.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (player.isPlaying())
				{
					stop();
				}
				if (onRemoveListener != null)
				{
					onRemoveListener.onRemove(audioBean);
				}
			}
		});
	}

	
	/**
	 * Stops every AudioView except the sender; on an idle view, stop only restores the text and
	 * icon and resets the player.
	 */
	public void onEventMainThread(EventStopAudio2 event){
		if (event.getAudioView()!=AudioView.this) {
			stop();
		}
		
	}
	
	public void onEventMainThread(EventStopVoice event){
		if (event.isFlag()) {
			stop();
		}
	}
	
	AnimationDrawable anim;

	private void start()
	{
		imgPlay.setBackgroundResource(R.drawable.anim_play_sound);
		anim = (AnimationDrawable) imgPlay.getBackground();
		anim.start();
		String url = null;
		// The path takes precedence over the URL. With both empty, no source is set and no
		// countdown starts.
		if (!(TextUtils.isEmpty(audioBean.getPath())))
		{
			url = audioBean.getPath();
		}else if(!(TextUtils.isEmpty(audioBean.getUrl()))){
			url = audioBean.getUrl();
		}
		if (!TextUtils.isEmpty(url))
		{
			try
			{
				// setDataSource works only on an idle player, which is why stop always ends with
				// reset.
				player.setDataSource(url);
				// Playback begins in preparedListener once the source is ready.
				player.prepareAsync();
			} catch (Exception e)
			{
				e.printStackTrace();
				stop();
				return;
			}
			
			// The countdown starts when preparation is requested rather than when sound begins,
			// and it runs from the bean's stored duration.
			timeCountUtil = new TimeCountUtil2(audioBean.getDuration(), 1000, txtDuration);
			timeCountUtil.start();
		}
		
	}

	public void stop()
	{
		if (timeCountUtil != null) {
			timeCountUtil.cancel();
		}
		// cancel does not call onFinish, so the full duration text is restored here.
		txtDuration.setText(DateTime.getTimeWithQuote(audioBean.getDuration()));
		player.stop();
		player.reset();
		if (anim != null){
			anim.stop();
		}
		
		imgPlay.setBackgroundResource(R.drawable.add_mic_frame_3);
	}
	
	/**
	 * A natural end of playback returns the view to its idle state, with the player reset.
	 */
	private MediaPlayer.OnCompletionListener compListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			stop();
		}
	};
	
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
	{
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			Log.i("播放时间", "time===="+mp.getDuration());
			// Playback starts only after the asynchronous prepare has finished.
			mp.start();
		}
	};
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(compListener);
			player.setOnPreparedListener(preparedListener);
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		EventBus.getDefault().unregister(this);
		if (player != null) {
			if (player.isPlaying()) {
				stop();
			}
			// Releasing frees the player's native resources; setting it to null lets
			// onAttachedToWindow create a new one.
			player.release();
			player = null;
		}
		super.onDetachedFromWindow();
	}
	
	public void setOnRemoveListener(OnRemoveListener onRemoveListener)
	{
		this.onRemoveListener = onRemoveListener;
	}
	
	/**
	 * Receives the bean when the delete button is tapped; the view does not remove itself.
	 */
	public interface OnRemoveListener{
		public void onRemove(AudioBean bean);
	}

}
