/*
 * Provides a title bar with a left slot and a right slot, each holding either a text button or an
 * icon button, plus a middle button and a rotating loading indicator. AndroidAnnotations inflates
 * view_titlebar and fills the @ViewById fields by matching id names, so those fields are still
 * null inside the constructor and only the animations are loaded there. The setters switch which
 * control in a slot is visible. The listener setters attach to whichever control is visible at the
 * time of the call, so callers must choose text or icon first.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_titlebar)
public class TitleBar extends RelativeLayout {
	@ViewById
	protected RelativeLayout layoutLeft;
	@ViewById
	protected RelativeLayout layoutMiddle;
	@ViewById
	protected RelativeLayout layoutRight;

	@ViewById
	protected ImageButton imgLeft;

	@ViewById
	protected Button btnRight;
	@ViewById
	protected Button btnMiddle;
	
	@ViewById
	protected Button btnLeft;
	
	@ViewById
	protected ImageButton imgRight;

	@ViewById
	protected ImageView imgLoading;

	private Animation animLoading;
	
	private Animation leftAnimation;
	private Animation rightAnimation;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		animLoading = AnimationUtils.loadAnimation(context, R.anim.round_loading);
		leftAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_left_45);
		rightAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_right_45);
	}

	public void setLeftText(int resid) {
		btnLeft.setText(resid);
		btnLeft.setVisibility(View.VISIBLE);
		imgLeft.setVisibility(View.GONE);
	}

	public void setLeftIcon(int resid) {
		imgLeft.setImageResource(resid);
		btnLeft.setVisibility(View.GONE);
		imgLeft.setVisibility(View.VISIBLE);
	}

	public void setMiddleText(int resid) {
		btnMiddle.setText(resid);
		btnMiddle.setVisibility(View.VISIBLE);
	}
	
	public void setMiddleText(String text) {
		btnMiddle.setText(text);
		btnMiddle.setVisibility(View.VISIBLE);
	}

	public void setMiddleView(View view) {
	}
	
	public void setRightText(int resid) {
		btnRight.setText(resid);
		btnRight.setVisibility(View.VISIBLE);
		imgRight.setVisibility(View.GONE);
	}

	public void setRightText(String text) {
		btnRight.setText(text);
		btnRight.setVisibility(View.VISIBLE);
		imgRight.setVisibility(View.GONE);
	}

	/**
	 * Takes a color resource id, not a color value, and resolves it through the resources. It also
	 * makes the text button the visible right control.
	 */
	public void setRightTextColor(int resid){
		btnRight.setTextColor(getResources().getColor(resid));
		btnRight.setVisibility(View.VISIBLE);
		imgRight.setVisibility(View.GONE);
	}

	public void setRightIcon(int resid){
		imgRight.setImageResource(resid);
		btnRight.setVisibility(View.GONE);
		imgRight.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Applies to both right controls, so the enabled state holds whichever one is shown.
	 */
	public void setRightEnable(boolean isEnable) {
		btnRight.setEnabled(isEnable);
		imgRight.setEnabled(isEnable);
	}
	
	public void startRightIconLeftAnimation(){
		imgRight.startAnimation(leftAnimation);
	}
	
	public void startRightIconRightAnimation(){
		imgRight.startAnimation(rightAnimation);
	}
	
	
	/**
	 * Only the control visible now gets the listener. A later switch through setLeftIcon or
	 * setLeftText leaves the listener on the hidden control.
	 */
	public void setOnLeftClickListener(OnClickListener l) {
		(btnLeft.getVisibility() == View.VISIBLE ? btnLeft : imgLeft).setOnClickListener(l);
	}
	
	public void setOnMiddleClickListener(OnClickListener l) {
		btnMiddle.setOnClickListener(l);
	}

	public void setOnRightClickListener(OnClickListener l) {
		(btnRight.getVisibility() == View.VISIBLE ? btnRight : imgRight).setOnClickListener(l);
	}

	/**
	 * hideSync clears this animation, so the rotation stops while the image is gone.
	 */
	public void showSync() {
		imgLoading.startAnimation(animLoading);
		imgLoading.setVisibility(View.VISIBLE);
	}
	
	public void hideSync() {
		imgLoading.setVisibility(View.GONE);
		imgLoading.clearAnimation();
	}
	
	public ImageView getLeftIcon() {
		return imgLeft;
	}
	
	public ImageView getRightIcon() {
		return imgRight;
	}
	
}
