/*
 * A camera mode selector with three icons: picture, recording and video. setViewPosition
 * highlights one icon and shifts the strip so that icon is centred on the screen. A click on an
 * icon calls setViewPosition and then passes index 0, 1 or 2 to the registered OnClickModeSwitch.
 * Clicks are ignored while CameraActivity.isCAMERARECORDING is set.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.CameraActivity;
import com.belbevik.camera.data.Global;

public class CameraModeSwitchView extends RelativeLayout implements OnClickListener{
	
	Context mContext;
	View mView;
	RelativeLayout mRelativeSwitch=null;
	ImageView mImageToPicture,mImageToVideo,mImageToRecording=null;
	/**
	 * The order is picture, recording, video. It matches both resource arrays and the indices 0, 1
	 * and 2 used in onClick.
	 */
	ImageView[] mImages = null;
	
	/**
	 * Unselected images; mBtnBackResB holds the selected ones, applied only at the chosen index.
	 */
	int[] mBtnBackResA = new int[]{
			R.drawable.bt_camera_tocamera_a,
			R.drawable.bt_camera_torecording_a,
			R.drawable.bt_camera_tovideo_a};
	
	int[] mBtnBackResB = new int[]{
			R.drawable.bt_camera_tocamera_b,
			R.drawable.bt_camera_torecording_b,
			R.drawable.bt_camera_tovideo_b};

	public CameraModeSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_cameramode_switch, null); 
		mRelativeSwitch = (RelativeLayout) mView.findViewById(R.id.relative_camera_modeswitch);
		mImageToPicture = (ImageView) mView.findViewById(R.id.img_cameramode_topicture);
		mImageToVideo = (ImageView) mView.findViewById(R.id.img_cameramode_tovideo);
		mImageToRecording = (ImageView) mView.findViewById(R.id.img_cameramode_torecording);
		
		mImages = new ImageView[]{
			mImageToPicture,mImageToRecording,mImageToVideo	
		};
		
		mImageToPicture.setOnClickListener(this);
		mImageToVideo.setOnClickListener(this);
		mImageToRecording.setOnClickListener(this);
		addView(mView);
	}
	public void setViewPosition(int pos){
		
		for(int i = 0;i<3; i++){
			if(i==pos)
			{
				mImages[i].setImageResource(mBtnBackResB[i]);
			}
			else
			{
				mImages[i].setImageResource(mBtnBackResA[i]);
			}
		}
		// Splits the spare width into the two gaps between three icons of equal width. left puts
		// the chosen icon's centre at the screen centre. Example: screen 1080, container 400, icon
		// 100 gives dis 50; pos 1 gives left 540-50-150=340, and that icon then spans 490–590. The
		// widths are 0 before layout.
		int dis = (mRelativeSwitch.getWidth() - mImageToRecording.getWidth() * 3) / 2;
		int halfPictureWidth = mImageToPicture.getWidth() / 2;
		int left = Global.gScreenWidth / 2 - halfPictureWidth - (mImageToPicture.getWidth() + dis) * pos;
		LayoutParams lp = (LayoutParams)mRelativeSwitch.getLayoutParams();
		lp.leftMargin  = left;
		mRelativeSwitch.setLayoutParams(lp);
	}


	@Override
	public void onClick(View v) {
		// While recording, neither the highlight nor the listener changes.
		if (!CameraActivity.isCAMERARECORDING) {
			switch(v.getId()){
			case R.id.img_cameramode_topicture:
				setViewPosition(0);
				onClickMode(0);
				break;
			case R.id.img_cameramode_torecording:
				setViewPosition(1);
				onClickMode(1);
				break;
			case R.id.img_cameramode_tovideo:
				setViewPosition(2);
				onClickMode(2);
				break;
			default:
				break;
			}			
		}
	}
	/**
	 * May stay null; onClickMode then does nothing.
	 */
	OnClickModeSwitch onclickmodeswitch=null;
	public interface OnClickModeSwitch{
		public void onClickMode(int state);
	}
	public void setOnClickModeSwitchListener(OnClickModeSwitch passingclickmodeswitch){
		onclickmodeswitch = passingclickmodeswitch;
	}
	private void onClickMode(int state){
		if(onclickmodeswitch!=null){
			onclickmodeswitch.onClickMode(state);
		}
		
	}
}
