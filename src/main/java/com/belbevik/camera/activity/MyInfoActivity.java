/*
 * Displays and edits the current user's profile and handles logout. init starts GetUserInfoThread,
 * whose results arrive as EventBus events in the onEventMainThread methods: Pre shows a sync
 * indicator, Local shows cached data, and Finish hides the indicator and shows fresh data; each
 * fills mContact. Picking or capturing a new avatar previews it and records its path once the
 * preview loads. Save runs SaveUserInfoTask, which uploads the avatar and the edited numbers and
 * then refetches. Logout runs LogoutTask, which invalidates and clears the current user and opens
 * the login screen.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Shortcut;
import com.belbevik.camera.events.EventGetUserInfoFinish;
import com.belbevik.camera.events.EventGetUserInfoLocal;
import com.belbevik.camera.events.EventGetUserInfoPre;
import com.belbevik.camera.events.EventLogoutFinish;
import com.belbevik.camera.server.GetUserInfoThread;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.ImageUtils;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.widget.BottomMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * 我的信息
 */
@EActivity
public class MyInfoActivity extends BaseActivity {
	private static String TAG = MyInfoActivity.class.getSimpleName();
	
	@ViewById	TitleBar titleBar;
	@ViewById	TextView txtName;
	@ViewById	CircleImageView imgAvatar;
	@ViewById	EditText txtDepartment;
	@ViewById	EditText txtPhone;
	@ViewById	EditText txtMobile;

	/**
	 * Filled by the user-info events; it stays null until the first one arrives, so a Save tapped
	 * earlier is ignored.
	 */
	private ContactBean mContact;
	/**
	 * Local file of a newly chosen avatar; it is set only when its preview loads, and while empty
	 * the save keeps the current avatar.
	 */
	String avatarPath;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head)
	.showImageOnFail(R.drawable.head).cacheInMemory(true).cacheOnDisk(true)
	.build();
	
	public MyInfoActivity() {
		super(R.string.main_title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On devices whose OS name contains "meizu", the navigation bar is hidden.
		if(Utils.getOSName().contains("meizu")){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		setContentView(R.layout.activity_myinfo);
		init();
	}
	
	void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.user_myinfo_title);
		titleBar.setRightText(R.string.save);
		
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		titleBar.setOnRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mContact == null)
					return;
				new SaveUserInfoTask().execute();
			}
		});
		
		// Results come back through the onEventMainThread handlers below, not as a return value.
		new GetUserInfoThread().execute();
	}
	
	/**
	 * Fills the screen from a contact; null leaves the fields as they are.
	 */
	private void show(ContactBean contact) {
		if (null == contact)
			return;
		
		txtName.setText(contact.getRealname());
		txtDepartment.setText(contact.getDepartmentName());
		txtPhone.setText(contact.getTelephone());
		txtMobile.setText(contact.getPhone());
		imageLoader.displayImage(contact.getAvatar(), imgAvatar, imageOptions);
	}
	
	@Click
	void imgAvatar() {
		Utils.hideSoftInput(this);
		
		// The menu has three buttons: album, camera, and a gray Cancel with no listener.
		BottomMenu bottomMenu = new BottomMenu(context, findViewById(R.id.main))
			.addButton(R.string.myinfo_avatar_album, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectSysImage();
				}
			})
			.addButton(R.string.myinfo_avatar_camera, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					captureFromCamera("");
				}
			})
			.addButton(R.string.cancel, null, BottomMenu.ButtonStyle.GRAY);
		bottomMenu.show();
	}

	@Click
	void btnLogout() {
		CustomDialog dialog = new CustomDialog.Builder(context)
			.setMessage(R.string.myinfo_logout_confirm)
			.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new LogoutTask().execute();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
		dialog.show();
	}
	
	@Override
	protected void onSelectedImage(final PictureBean image) {		
		// avatarPath changes only in onLoadingComplete, so a cancelled or failed preview keeps the
		// previous choice and it is not uploaded.
		imageLoader.displayImage("file://" + image.getPath(), imgAvatar, imageOptions,
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {	
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						avatarPath = image.getPath();
						Log.i(TAG, "onLoadingComplete, imgFilePath: " + avatarPath);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
				});
	}
	
	@Override
	protected void onSelectedSysImage(final PictureBean image) {
		// Same preview-then-record flow for an image picked from the system album.
		imageLoader.displayImage("file://" + image.getPath(), imgAvatar, imageOptions,
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {	
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						avatarPath = image.getPath();
						Log.i(TAG, "onLoadingComplete, imgFilePath: " + avatarPath);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
				});
	}
	
	@Override
	protected void onCapturedImage(final String imagePath) {
		log("onCapturedImage, imagePath: %s", imagePath);
		imageLoader.displayImage("file://" + imagePath, imgAvatar, imageOptions,
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {	
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						avatarPath = imagePath;
						Log.i(TAG, "onLoadingComplete, imgFilePath: " + avatarPath);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
				});
	}
	
	public void onEventMainThread(EventGetUserInfoPre event) {
		titleBar.showSync();
	}
	
	public void onEventMainThread(EventGetUserInfoLocal event) {
		mContact = event.getContactBean();
		show(event.getContactBean());
	}
	
	public void onEventMainThread(EventGetUserInfoFinish event) {
		titleBar.hideSync();
		
		mContact = event.getContactBean();
		show(event.getContactBean());
	}
	
	private class SaveUserInfoTask extends AsyncTask<Void, Integer, Void> {
		private LoadingDialog loadingDialog;
		boolean resultAvatar = false, resultBaseInfo = false;
		String avatarUrl;
		
		@Override
		protected void onPreExecute() {
			// Copies only the telephone and mobile fields into mContact, on the UI thread before
			// the background save.
			mContact.setTelephone(txtPhone.getText().toString());
			mContact.setPhone(txtMobile.getText().toString());
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(!TextUtils.isEmpty(avatarPath)){		
				File file = new File(avatarPath);
				if(file.exists()){
					// Files over 524,288 bytes (512 KB) are compressed first, and avatarPath then
					// points at the compressed file; a 600 KB photo takes that path.
					if(file.length() > 512 * 1024){
						avatarPath = ImageUtils.compressImage(context, avatarPath, "");
					}
				}
				avatarUrl = Server.saveAvatar(avatarPath);
				// An empty URL from the upload counts as failure, while no new avatar counts as
				// success.
				resultAvatar = TextUtils.isEmpty(avatarUrl) ? false : true;
			}else{
				resultAvatar = true;
			}
			resultBaseInfo = Server.saveUserInfo(mContact);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Success needs both the avatar step and the info save. The profile is refetched
			// either way, so the fields show what the server holds.
			if (resultAvatar && resultBaseInfo) {
				Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
				DbHelper.updateUserInfo(avatarUrl);
			} else {
				Toast.makeText(context, R.string.opt_fail, Toast.LENGTH_SHORT).show();
			}
			
			loadingDialog.dismiss();
			new GetUserInfoThread().execute();
		}
	}
	
	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		private LoadingDialog loadingDialog;
		
		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(context);
			loadingDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Server.logout();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();
			
			// Runs whatever Server.logout returned. The user is marked invalid and saved before
			// setCurrentUser(null), because both steps read the current user.
			application.getCurrentUser().setLoginValid(0);
			DbHelper.setLoginValid(application.getCurrentUser());
			application.setCurrentUser(null);
			
			EventBus.getDefault().post(new EventLogoutFinish());
			Intent intent = new Intent(context, LoginActivity_.class);
			startActivity(intent);
			mNotificationManager.cancel(Shortcut.SHORTCUT_ID);
			DbHelper.deleteContacts();
			finish();
		}
	}

}
