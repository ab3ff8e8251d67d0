/*
 * A RelativeLayout for a lock screen that inflates view_anfang into itself when constructed, looks
 * up its time, date and icon views, and fills them once. The time views get the current HH:mm, and
 * the date view gets the month and day followed by the weekday. Nothing in this class updates
 * those texts afterwards, so callers must update them through the public TextView fields. Setting
 * the visibility to GONE resets the icon to the picture-tip drawable, so an icon set through
 * setIcon lasts only until the view is next hidden that way.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.utils.DateTime;

/**
 * 
 * 功能说明: 锁定模块
 */


public class AnFangView extends RelativeLayout {
	RelativeLayout mRelativeAnFang = null;
	// 顶部显示时间
	public TextView mTxtAnfangTopTime = null;
	// 锁屏页面显示时间
	public TextView mTxtAnfangTime = null;
	// 显示锁屏页面日期
	public TextView mTxtAnfangDate = null;
	ImageView mImageAnFangIcon = null;
	View mView = null;
	public ImageView bg_anfang;
	public ImageView iv_3g;

	public ImageView iv_camera_anfang_type;
	public TextView tv_camera_anfang_unlock;

	Context mContext = null;

	/**
	 * This is the only constructor, so it is the one used when the view is inflated from an XML
	 * layout.
	 */
	public AnFangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the layout's views as children, which is why the
		// findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.view_anfang, this);
		mTxtAnfangTopTime = (TextView) findViewById(R.id.txt_anfang_top_time);
		mTxtAnfangTime = (TextView) findViewById(R.id.txt_anfang_time);
		mTxtAnfangDate = (TextView) findViewById(R.id.txt_anfang_date);
		mImageAnFangIcon = (ImageView) findViewById(R.id.img_anfang_icon);

		mTxtAnfangTopTime.setText(DateTime.getDateFormated("HH:mm"));
		// 锁屏页面显示时间
		mTxtAnfangTime.setText(DateTime.getDateFormated("HH:mm"));
		// 锁屏页面显示日期
		mTxtAnfangDate.setText(DateTime.getDateFormated("MM月dd日") + "\t,\t"
				+ DateTime.getWeekday());

		mImageAnFangIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
	}
/**
 * Takes a drawable resource id and replaces the icon image.
 */
public void setIcon(int id){
	mImageAnFangIcon.setImageResource(id);
}
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only GONE resets the icon; INVISIBLE leaves the current image in place.
		if (visibility == View.GONE) {
			setIcon(R.drawable.pic_camera_anfang_picture_tip);
		} 
	}
	private void startAnimation() {
		//闪动效果
		Animation alphaAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.text);
		tv_camera_anfang_unlock.startAnimation(alphaAnimation);
	}

}
