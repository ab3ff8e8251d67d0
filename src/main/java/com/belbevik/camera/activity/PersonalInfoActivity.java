/*
 * Shows the signed-in user's profile and lets them change their avatar or sign out. When the
 * network is up, onCreate starts GetUserInfoThread, and the views are filled later by the
 * onEventMainThread handlers through show; offline, it shows the contact cached in DbHelper at
 * once. When onSelectedSysImage or onCapturedImage gets an image and it finishes displaying, its
 * path goes into avatarPath and SaveUserInfoTask uploads it, then refetches the profile. Logging
 * out runs LogoutTask, which clears the stored session and contacts and opens the login screen.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Shortcut;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventGetUserInfoFinish;
import com.belbevik.camera.events.EventGetUserInfoLocal;
import com.belbevik.camera.events.EventLogoutFinish;
import com.belbevik.camera.server.GetUserInfoThread;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.ImageUtils;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;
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

@EActivity
public class PersonalInfoActivity extends BaseActivity{

	private static String TAG = "MyInfoActivity";
	@ViewById CircleImageView imgHead;
	@ViewById TextView txtName, txtJobPosition,txtDepartment, txtTelephone, txtMobile;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ContactBean mContact;
	
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true).build();
	/**
	 * Local file path of the last image loaded into imgHead; SaveUserInfoTask reads it, may
	 * replace it with a compressed copy, and uploads it.
	 */
	private String avatarPath;
	
	public PersonalInfoActivity(){
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Utils.getOSName().contains("meizu")) {
            getWindow().getDecorView().setSystemUiVisibility(2);
        }
		setContentView(R.layout.activity_person_info);

		// Online, the views stay as inflated until an EventGetUserInfoFinish or
		// EventGetUserInfoLocal arrives; offline, the cached row for the current user id is shown
		// at once and mContact is left unset.
		if (Global.isNetworkAvailable(context)) {
			new GetUserInfoThread().execute();
		}else {
			ContactBean user = DbHelper.getContact(application.getCurrentUser().getUserid());
			show(user);
			
		}
	}
	
	private void show(ContactBean mContact){
		// A null contact, such as nothing cached offline, leaves the views as inflated.
		if (mContact != null) {
			// The name line joins the real name and the position with a hyphen, so the position
			// appears here and again in txtJobPosition.
			txtName.setText(mContact.getRealname()+"-"+mContact.getPosition());
			txtJobPosition.setText(mContact.getPosition());
			txtDepartment.setText(mContact.getDepartmentName());
			txtTelephone.setText(mContact.getTelephone());
			txtMobile.setText(mContact.getPhone());
			this.imageLoader.displayImage(mContact.getAvatar(), imgHead, imageOptions);
		}
	}
	
	@Click
	void imgBack(){
		finish();
	}
	
	@Click
	void imgSetting(){
		Intent intent = new Intent(context, SettingActivity_.class);
		startActivity(intent);
	}
	
	@Click 
	void imgHead(){
		Utils.hideSoftInput(PersonalInfoActivity.this);
		// The album and camera entries call selectSysImage and captureFromCamera; Cancel gets no
		// listener of its own.
		BottomMenu bottomMenu = new BottomMenu(context, findViewById(R.id.main))
			.addButton(R.string.myinfo_avatar_album, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectSysImage();
                        }
                    })
                    .addButton(R.string.myinfo_avatar_camera, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            captureFromCamera("");
                        }
                    })
                    .addButton(R.string.cancel, null, BottomMenu.ButtonStyle.GRAY);
            bottomMenu.show();
	}
	
	@Click
	void txtPhoto(){
		Intent intent = new Intent(context, MyAlbumActivity_.class);
		startActivity(intent);
	}
	
	@Click
	void txtMyFile(){
		Intent intent = new Intent(context, MyUploadActivity_.class);
		startActivity(intent);
	}
	
	private void call(String number){
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(context, R.string.userinfo_phone_empty, Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
			startActivity(intent);
		}
	}
	
	@Click
	void btnLogout(){
		// Logout starts only after the user confirms; the negative button has no listener.
		CustomDialog dialog = new CustomDialog.Builder(context)
        .setMessage(R.string.myinfo_logout_confirm)
        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new LogoutTask().execute();
            }
        })
        .setNegativeButton(R.string.cancel, null)
        .create();
		dialog.show();
	}
	
	@Override
    protected void onSelectedImage(PictureBean image) {
		// Shows the picked image in imgHead but starts no upload, unlike onSelectedSysImage and
		// onCapturedImage.
		imageLoader.displayImage("file://"+image.getPath(), imgHead, imageOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// avatarPath is set only on a completed load, so a failed or cancelled load keeps
				// the previous path.
				avatarPath = image.getPath();
				Log.i(TAG, "onLoadingComplete, imgFilePath: " + avatarPath);
			}
				
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
    }

    @Override
    protected void onSelectedSysImage(PictureBean image) {
    	imageLoader.displayImage("file://"+image.getPath(), imgHead, imageOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				avatarPath = image.getPath();
				Log.i(TAG, "onLoadingComplete, imgFilePath: " + avatarPath);
				// The upload starts only after the image has loaded, so avatarPath is already set
				// when the task reads it.
				new SaveUserInfoTask().execute();
			}
				
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
    }

    @Override
    protected void onCapturedImage(final String imagePath) {
    	log("onCapturedImage, imagePath: %s", imagePath);
    	imageLoader.displayImage("file://"+imagePath, imgHead, imageOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// imagePath is declared final so this inner listener can read it.
				avatarPath = imagePath;
				Log.i(TAG, "onLoadingComplete, imgFilePath: " + avatarPath);
				new SaveUserInfoTask().execute();
			}
				
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
    }
    
    /**
     * Cached and server results are handled the same way: stored in mContact and shown.
     */
    public void onEventMainThread(EventGetUserInfoLocal event){
    	mContact = event.getContactBean();
    	show(event.getContactBean());
    }
    
    public void onEventMainThread(EventGetUserInfoFinish event) {
    	mContact = event.getContactBean();
		show(event.getContactBean());
	}
    public void onEventMainThread(EventLogoutFinish event){
		finish();
	}
    
	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		
		private LoadingDialog loadingDialog;
        @Override
        protected void onPreExecute() {
        	loadingDialog = new LoadingDialog(context);
        	loadingDialog.show();
        }
        
        @Override
        protected Void doInBackground(Void... params){
        	// Runs off the UI thread; no result is read from this call, and the local sign-out in
        	// onPostExecute runs once it returns.
        	Server.logout();
        	return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	loadingDialog.dismiss();
        	// The login flag is cleared and saved while the current user is still set, because
        	// setCurrentUser(null) comes next and would leave nothing to update.
        	application.getCurrentUser().setLoginValid(0);
        	DbHelper.setLoginValid(application.getCurrentUser());
        	application.setCurrentUser(null);
        	// Posted before this screen finishes, so screens listening for it can close while the
        	// login screen starts.
        	EventBus.getDefault().post(new EventLogoutFinish());
        	startActivity(new Intent(context, LoginActivity_.class));
        	// Removes the notification posted under Shortcut.SHORTCUT_ID.
        	mNotificationManager.cancel(Shortcut.SHORTCUT_ID);
        	//清空联系人数据库
        	DbHelper.deleteContacts();
        	finish();
        }
    }
	
	private class SaveUserInfoTask extends AsyncTask<Void,Integer, Void> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Task fields written in doInBackground and read in onPostExecute.
         */
        boolean resultAvatar = false;
        String avatarUrl;

        @Override
        protected Void doInBackground(Void... params) {
        	if (!TextUtils.isEmpty(avatarPath)) {
        		File f = new File(avatarPath);
            	// Files over 512*1024 = 524288 bytes are replaced by a compressed copy before
            	// upload, so a 600 KB image is compressed and a 400 KB one is sent as is.
            	if(f.exists() && f.length() > 512*1024){
            		avatarPath = ImageUtils.compressImage(context, avatarPath, "");
            	}
            	
            	avatarUrl = Server.saveAvatar(avatarPath);
    			// A null or empty URL from the server counts as a failed upload.
    			resultAvatar = TextUtils.isEmpty(avatarUrl) ? false : true;
			}else {
				// With no avatar path there is nothing to upload, so the task reports success.
				resultAvatar = true;
			}
        	
        	return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(resultAvatar){
            	Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
            	// The returned URL is written to the local store only on success.
            	DbHelper.updateUserInfo(avatarUrl);
            } else {
                Toast.makeText(context, R.string.opt_fail, Toast.LENGTH_SHORT).show();
            }
            // The profile is refetched whether or not the upload worked, so the views end up
            // showing the server's data.
            new GetUserInfoThread().execute();
        }
    }
}
