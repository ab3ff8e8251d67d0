/*
 * A clickable row for one recorded audio. init inflates item_audio and adds it as a wrap-content
 * child. setData shows the bean's modified time as month, day and hour:minute, and its duration
 * through getTimeSecond. A tap anywhere on the row opens PlayActivity_ with the bean passed as the
 * "audio" extra. setData must run before the first tap, because onClick passes the stored bean,
 * which is null until then.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.PlayActivity_;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.utils.DateTime;

import java.util.ArrayList;

public class AudioManuView extends RelativeLayout implements View.OnClickListener
{
	private Context context;
	
	private TextView txtAddtime;
	
	private TextView txtDuration;
	
	private AudioBean data;
	
	private ArrayList<AudioView> audioViews;
	
	public AudioManuView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public AudioManuView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public AudioManuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init()
	{
		// The layout is inflated without a parent, so its root layout params are dropped; addView
		// supplies wrap-content params instead.
		View view = LayoutInflater.from(context).inflate(R.layout.item_audio, null);
		txtAddtime = (TextView) view.findViewById(R.id.txt_addtime);
		txtDuration = (TextView) view.findViewById(R.id.txt_duration);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(view, params);
		setOnClickListener(this);
	}
	
	/**
	 * Keeps the bean for onClick as well as showing it.
	 */
	public void setData(AudioBean data){
		this.data = data;
		txtAddtime.setText(DateTime.getDateFormated("MM月dd日 HH:mm",
				data.getModifiedTime()));
		txtDuration.setText(DateTime.getTimeSecond(data.getDuration()));
	}

	@Override
	public void onClick(View v)
	{
		Intent it = new Intent(context,PlayActivity_.class);
		// Putting the bean in an Intent extra requires AudioBean to be Serializable or Parcelable.
		it.putExtra("audio", data);
		context.startActivity(it);
	}

}
