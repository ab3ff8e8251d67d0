/*
 * Launch screen that picks where the app goes first. It restores the logged-in user from the
 * database. With a user, it forwards to a capture screen (from a shortcut), a detail screen (from
 * a push message) or the main screen, then finishes. Without a user, a remembered mobile number
 * sends it to login; otherwise it stays and shows the two login buttons. onCreate hands its body
 * to Hugo's logAndExecute through StartActivity$AjcClosure1, which calls onCreate_aroundBody0, and
 * that in turn calls super.onCreate, setContentView and jump.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.belbevik.camera.BaseSimpleActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.UserBean;
import com.belbevik.camera.data.CameraConfig;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.data.JpushMsgType;
import com.belbevik.camera.events.EventFinishActivity;

import hugo.weaving.DebugLog;
import hugo.weaving.internal.Hugo;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@EActivity
public class StartActivity extends BaseSimpleActivity {

	@ViewById
	LinearLayout layoutBottom;

	public static final String TAG = "StartActivity";

	// join point of onCreate, handed to the Hugo logging aspect
	private static JoinPoint.StaticPart ajc$tjp_0;

	static {
		// The join point's static part is built once, at class load, before any onCreate can use
		// it.
		ajc$preClinit();
	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("StartActivity.java", StartActivity.class);
		ajc$tjp_0 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCreate", "com.belbevik.camera.activity.StartActivity", "android.os.Bundle",
				"savedInstanceState", "", "void"), 37);
	}

	// the original body of onCreate, run through the aspect
	static final void onCreate_aroundBody0(StartActivity activity, Bundle savedInstanceState, JoinPoint point) {
		// A static method cannot call super.onCreate, so the private helper super$onCreate does it
		// for the activity.
		activity.super$onCreate(savedInstanceState);
		activity.setContentView(R.layout.activity_start);
		// jump runs after setContentView, because it uses layoutBottom.
		activity.jump();
	}

	@Override
	@DebugLog
	public void onCreate(Bundle savedInstanceState) {
		try {
			JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState);
			Hugo hugo = Hugo.aspectOf();
			// The order of this array must match the indices that AjcClosure1.run reads: 0 is the
			// activity, 1 the bundle, 2 the join point.
			Object[] state = {this, savedInstanceState, point};
			hugo.logAndExecute(new StartActivity$AjcClosure1(state).linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// rethrow$ casts to a type parameter, which is erased, so any Throwable from
			// logAndExecute is thrown unchanged without being declared. The RuntimeException
			// return type exists only so the statement can be written with throw.
			throw StartActivity.<RuntimeException>rethrow$(thrown);
		}
	}

	@Click
	void btLogin() {
		Intent intent = new Intent(this, LoginActivity_.class);
		// This tags the login launch as coming from this screen.
		intent.putExtra("from", "start");
		startActivity(intent);
	}

	@Click
	void btLoginFirst() {
		Intent intent = new Intent(this, CheckBizcodeActivity_.class);
		startActivity(intent);
	}

	private void jump() {
		Intent it = getIntent();
		Log.i(TAG, "intent ==" + it.toUri(0));
		String bizcode = Global.getPref(this, "bizcode", "");
		String apiPre = Global.getPref(this, "apiPre", "");
		String logedMobile = Global.getPref(this, "logedMobile", "");
		
		UserBean user = DbHelper.getLoggedUser(); 
		// The user is stored even when it is null, so later screens see no current user after a
		// logout.
		application.setCurrentUser(user);
		Log.i(TAG, String.format(
				"onCreate, bizcode: %s, apiPre: %s, logedMobile: %s, user: %s",
				bizcode, apiPre, logedMobile, application.getCurrentUser()));
		
		
		if (user != null) {
			layoutBottom.setVisibility(View.GONE);
			Intent intent = new Intent();

			if (it.getBooleanExtra("fromShortcut", false)) { // 来自快捷方式
				// Every shortcut launch carries isAnfangMode=true, whichever button tag it has.
				intent.putExtra("isAnfangMode", true);
				if("shortcut_camera".equals(it.getStringExtra("shortcust_btn_tag"))){ // 拍照
					intent.setClass(this, CameraActivity_.class);
				}else if("shortcut_video".equals(it.getStringExtra("shortcust_btn_tag"))){ // 视频
					// MainActivity, which builds the camera config VideoActivity reads, is skipped here.
					MainActivity.gCameraConfig = new CameraConfig(this);
					MainActivity.gCameraConfig.initConfig(0);
					intent.setClass(this, VideoActivity_.class);
				}else if("shortcut_audio".equals(it.getStringExtra("shortcust_btn_tag"))){ // 录音
					intent.setClass(this, AudioActivity_.class);
				}
			} else if (it.getBooleanExtra("fromJPush", false)) {
				// Types 1 and 5 open notice details, 2 and 6 news details, 7 task progress. Any
				// other type opens the main screen.
				int type = it.getIntExtra("msgType", 0);
				switch (type) {
				case JpushMsgType.NOTICE:{
					intent.setClass(context, NoticeDetailActivity_.class);
					break;
				} 
				case JpushMsgType.BREAK_NEWS:
					intent.setClass(context, NewsDetailActivity_.class);
					break;
				case JpushMsgType.NOTICE_MESSAGE:
					intent.setClass(context, NoticeDetailActivity_.class);
					break;
				case JpushMsgType.BREAK_NEWS_MESSAGE:
					intent.setClass(context, NewsDetailActivity_.class);
					break;
				case JpushMsgType.BREAK_PROGRESS_MESSAGE: // 爆料进度: the progress of a breaking news item, as BreakingNewsActivity opens it
					intent.setClass(context, TaskProgressActivity_.class);
					// The push extra articleId becomes rid, with 0 when it is absent.
					intent.putExtra("rid", it.getIntExtra("articleId", 0));
					intent.putExtra("type", 2);
					break;
				default:
					intent.setClass(context, MainActivity_.class);
					break;
				}

				// notice_id and fromJPush are added for every push type, including the default
				// that opens the main screen.
				intent.putExtra("notice_id",
						it.getIntExtra("articleId", 0));
				intent.putExtra("fromJPush", true);
			} else {
				intent.setClass(this, MainActivity_.class);
			}

			// All incoming extras are copied last. An incoming extra with the same key, such as
			// notice_id, therefore replaces the value set above.
			intent.putExtras(it);
			startActivity(intent);
			// Finishing means Back does not return to this screen.
			finish();
		} else {
			// Stores the current time in whole seconds under "time", only when no user is logged
			// in. For example, 12,345,678 ms is stored as 12,345.
			Global.setPrefForLong(context, "time",
					System.currentTimeMillis() / 1000);
			if (!TextUtils.isEmpty(logedMobile)) {
				layoutBottom.setVisibility(View.GONE);
				Intent intent = new Intent(this, LoginActivity_.class);
				intent.putExtra("mobile", logedMobile);
				startActivity(intent);
				finish();
			} else {
				// This is the only case where the screen stays open, with btLogin and btLoginFirst
				// shown.
				layoutBottom.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onEventMainThread(EventFinishActivity event) {
		// Another screen can close this one by posting EventFinishActivity; the handler runs on
		// the main thread.
		finish();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private void super$onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
