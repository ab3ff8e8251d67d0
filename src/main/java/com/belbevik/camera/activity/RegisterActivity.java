/*
 * Registers a phone number by SMS verification. Tapping send validates the number, starts a
 * 60-second countdown on the send button and asks the server for a code; the reply also sets
 * isNewUser. Tapping submit has the server check the code. A known number, or a screen opened with
 * the getBackPass extra, goes on to CompleteAccountActivity_; a new number is registered with the
 * typed password and then logged in. SmsMessage events delivered on the main thread fill the code
 * field with the first six-digit run found in the message.
 */
package com.belbevik.camera.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belbevik.camera.BaseSimpleActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.constant.LoginResult;
import com.belbevik.camera.constant.OptResult;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class RegisterActivity extends BaseSimpleActivity {
	private static String TAG = "CheckMobileActivity";
	@ViewById
	EditText txtMobile, txtVerifycode, txtPass;
	@ViewById
	Button btnSendSms, btnSubmit;
	@ViewById
	ImageView imgBack;
	@ViewById
	LinearLayout layoutMain; 
	@ViewById
	ScrollView slCenter;
	
	int mHeaderViewHeight; 
	/**
	 * Starts true. SendSmsCodeThread sets it from reply code 1 (true) or 2 (false), and any other
	 * code leaves it unchanged. CheckMobileThread reads it to choose between completing an
	 * existing account and registering a new one, so submitting without sending a code first is
	 * treated as a new user.
	 */
	private boolean isNewUser = true;
	/**
	 * Used only to post the delayed scrolls below; its message handler does nothing.
	 */
	Handler h = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		loadingDialog.setMessage(getString(R.string.waiting));
		// All three fields do the same thing: after 300 ms, scroll the centre ScrollView past its
		// own height. ScrollView clamps scrollTo, so this lands at the bottom. Returning false
		// leaves the touch to the EditText, so it still takes focus.
		txtMobile.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				h.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						slCenter.scrollTo(0, slCenter.getHeight() + 100);
					}
				}, 300);  
				return false;
			}
		});
		txtVerifycode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				h.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						slCenter.scrollTo(0, slCenter.getHeight() + 100);
					}
				}, 300); 
				return false;
			}
		});
		txtPass.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				h.postDelayed(new Runnable(){
					
					@Override
					public void run() {
						slCenter.scrollTo(0, slCenter.getHeight() + 100);
					}
				}, 300); 
				return false;
			}
		});
	}

	/**
	 * Touching the background hides the soft keyboard.
	 */
	@Touch
    void layoutMain(MotionEvent event) { 
        Utils.hideSoftInput(this);
    }
	@Click
	void btnSendSms() {
		final String mobile = txtMobile.getText().toString();
		if (Utils.checkMobile(context, mobile)) {
			// The countdown starts before the request, so the button stays locked even if sending
			// fails. Its first run happens at once and shows 59.
			handler.post(countDown);
			new SendSmsCodeThread(mobile).execute();
		}
	}
	@Click
	void btnSubmit() {
		final String mobile = txtMobile.getText().toString();
		final String verifycode = txtVerifycode.getText().toString();
		// Only the number and the code are checked here. The password is validated later, and only
		// on the new-user path in CheckMobileThread.
		if (Utils.checkMobile(context, mobile)) {
			if (TextUtils.isEmpty(verifycode)) {
				Toast.makeText(context, R.string.mobile_verifycode_empty, Toast.LENGTH_SHORT).show();
			} else {
				new CheckMobileThread(mobile, verifycode).execute();
			}
		}
	}
	@Click
	void imgBack(){
		finish();
	}
	@Override
	protected void onDestroy() {
		// Removes a pending countdown step so it cannot update the button after the activity is
		// destroyed.
		handler.removeCallbacks(countDown);
		super.onDestroy();
	}
	
	private boolean checkPass(String pass) {
		String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,8}$";
		return pass.matches(reg);
	}
	Handler handler = new Handler();
	final int TIME_AMOUNT = 60;
	int timeRemain = TIME_AMOUNT;
	/**
	 * Each run decrements timeRemain. While the value is above 0 it shows the remaining seconds
	 * and reposts itself after 1000 ms. At 0 it re-enables the button and resets to 60. From 60,
	 * runs at 0 s through 58 s show 59 down to 1, and the run at 59 s unlocks the button.
	 */
	Runnable countDown = new Runnable() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void run() {
			timeRemain--;
			if (timeRemain > 0) {
				btnSendSms.setEnabled(false);// 点击过一次按钮之后，禁用该按钮
				btnSendSms.setText(timeRemain + "秒");
				handler.postDelayed(this, 1000);
			} else {
				btnSendSms.setEnabled(true);
				btnSendSms.setText(R.string.mobile_send_again);
				timeRemain = TIME_AMOUNT;
			}
		}
	};

	
	/**
	 * Requests an SMS code in the background while the shared loading dialog is shown. Its reply
	 * decides isNewUser for the later submit.
	 */
	public class SendSmsCodeThread extends AsyncTask<Void, Void, OptResult> {
		String mobile;
		public SendSmsCodeThread(String mobile) {
			this.mobile = mobile;
		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected OptResult doInBackground(Void... params) {
			return Server.sendSmsCode(mobile);
		}

		@Override
		protected void onPostExecute(OptResult result) {
			log("SendSmsCodeThread, result: %s", result);
			loadingDialog.dismiss();
			if (result.isSuccess()) {
				// Code 1 marks a new user and code 2 an existing one. Any other success code keeps
				// the previous value.
				if (result.getCode() == 1) {
					isNewUser = true;
				} else if (result.getCode() == 2) {
					isNewUser = false;
				}
				Toast.makeText(context, R.string.mobile_sendcode_success, Toast.LENGTH_LONG).show();
			} else {
				// A non-empty server message is preferred over the generic failure text.
				if (!TextUtils.isEmpty(result.getMessage())) {
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.mobile_sendcode_fail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public class CheckMobileThread extends AsyncTask<Void, Void, OptResult> {
		String mobile, verifycode;;
		public CheckMobileThread(String mobile, String verifycode) {
			this.mobile = mobile;
			this.verifycode = verifycode;
		}
		
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}

		@Override
		protected OptResult doInBackground(Void... params) {
			return Server.checkPhoneCode(mobile, verifycode);
		}

		@Override
		protected void onPostExecute(OptResult result) { 
			log("CheckMobileThread, result: %s", result);
			loadingDialog.dismiss();
			// A verified code on an existing number, or in get-back-password mode, forwards all of
			// this screen's extras plus the number and code, then closes this screen.
			if (result.isSuccess() && (!isNewUser || getIntent().hasExtra("getBackPass"))) {
				// A known number (or a forgotten password) is completed there: activation or reset.
				Intent intent = new Intent(context, CompleteAccountActivity_.class);
				intent.putExtras(getIntent());
				intent.putExtra("mobile", mobile);
				intent.putExtra("verifycode", verifycode);
				startActivity(intent);
				finish();
			} else if (result.isSuccess()) {
				// The password is read only now. Registration starts only if Utils.checkPass
				// accepts it.
				String pass = txtPass.getText().toString();
				if (Utils.checkPass(context, pass)) { 
					new RegisterThread(mobile, pass, verifycode).execute();
				}
			} else {
				if (!TextUtils.isEmpty(result.getMessage())) {
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.mobile_check_fail, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * Logs in with the credentials that were just registered. On SUCCESS it opens MainActivity_,
	 * posts EventFinishActivity to close other subscribed screens, and finishes. Any other result
	 * only shows a toast.
	 */
	private class LoginThread extends AsyncTask<Void, Void, LoginResult> { 
		 String username, password;
		public LoginThread(String username, String password) { 
			 this.username = username;
			 this.password = password;
		 }
		 
		@Override
		protected void onPreExecute() {
			// This changes the shared dialog's message permanently, so later tasks that use
			// loadingDialog show the login text.
			loadingDialog.setMessage(getString(R.string.login_doing));
			loadingDialog.show();
		}

		@Override
		protected LoginResult doInBackground(Void... params) {
			return Server.login(context, username, password);
		} 

		@Override
		protected void onPostExecute(LoginResult result) {
			if (result == LoginResult.SUCCESS) { 
				startActivity(new Intent(context, MainActivity_.class));
				EventBus.getDefault().post(new EventFinishActivity());
				finish();
			} else if (result == LoginResult.NETWORK_UNAVAILABLE) {
				Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			} else if (result == LoginResult.PASSWORD_USER_INCORRECT){
				Toast.makeText(context, R.string.login_fail_password_incorrect, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.login_fail, Toast.LENGTH_SHORT).show();
			}
			loadingDialog.dismiss();
		}
	}
	/**
	 * The task result is Void, so the server's JSON reply is kept in joroot for onPostExecute.
	 */
	private class RegisterThread extends AsyncTask<Void, Void, Void>{
		private JSONObject joroot;
		private String username;
		private String password;
		private String code;
		public RegisterThread(String username,String password,String code){
			this.username=username;
			this.password=password;
			this.code=code;
		}
		
		
		
		@Override
		protected void onPreExecute() {
			loadingDialog.show();
		}



		@Override
		protected Void doInBackground(Void... params) {
			joroot=Server.register(username,password,code);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();
		// A null reply does nothing after the dialog closes. A "code" of 1 starts the login. Any
		// other value, including a missing code (which defaults to 0), shows the reply's "value"
		// text.
		if(joroot!=null){
				if(JSONUtils.filterInt(joroot,"code",0)==1){
					new LoginThread(username,password).execute();
				}else{
					toast(JSONUtils.filterString(joroot,"value"));
				}
			}
		}
	}

	/**
	 * Returns the first six consecutive digits, or null when the content is empty or has none. For
	 * example, "code 123456, valid 5 min" gives "123456". The pattern has no boundaries, so
	 * "1234567" gives "123456".
	 */
	String fetchCode(String smsContent) {
		String code = null;
		if (TextUtils.isEmpty(smsContent)) {
			// no content, no code
		} else { 
			String regex = "(\\d{6})";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(smsContent);
			if (matcher.find()) {
				code = matcher.group();
			}
		}
		return code;
	}
	public void onEventMainThread(SmsMessage event) {
		if (event != null) {
			Log.i(TAG,
					String.format("from: %s, content: %s",
							event.getDisplayOriginatingAddress(), event.getDisplayMessageBody()));
			String receivedCode = fetchCode(event.getDisplayMessageBody());
			if (!TextUtils.isEmpty(receivedCode)) {
				txtVerifycode.setText(receivedCode);
				// Focuses the field and puts the cursor after the filled code.
				txtVerifycode.requestFocus();
				CharSequence text = txtVerifycode.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		} 
	}
}
