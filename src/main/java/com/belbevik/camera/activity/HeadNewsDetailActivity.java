/*
 * Shows the details of one head-news item. On creation it reads an id from the intent and fetches
 * the item in the background, then loads the item's content into a WebView as a URL. After each
 * page finishes loading, injected script makes every image tappable and calls back through a Java
 * bridge that opens a gallery at the tapped image. The click handlers for the user label, the
 * comment hint and the comment area use the fetched item, so each does nothing until it arrives. A
 * handler for EventSubmitMessage updates the count shown.
 */
package com.belbevik.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.HeadNewsBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventSubmitMessage;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.TitleBar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class HeadNewsDetailActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	TextView txtTitle, txtTimeStart, txtTime, txtContent, txtSource, txtLocation, txtUser, txtNumber;
	@ViewById
	WebView webview;

	/**
	 * Set on the main thread in NewsDetailThread.onPostExecute. It stays null when the network
	 * check fails, which is why every click handler checks it first.
	 */
	private HeadNewsBean headNewsBean;
	/**
	 * Passed unchanged to the comment screens, and defaults to 0 when the extra is absent.
	 */
	private int position;
	private LoadViewHelper loadHelper;

	public HeadNewsDetailActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_news_detail);
		init();
	}

	private void init() {
		position = getIntent().getIntExtra("position", 0);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.main_head_news);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// notice_id takes precedence over rid. If neither extra is present, nothing is fetched and
		// the screen stays empty.
		if (getIntent().hasExtra("notice_id")) {
			new NewsDetailThread(getIntent().getIntExtra("notice_id", 0)).execute();
		} else if(getIntent().hasExtra("rid")){
			new NewsDetailThread(getIntent().getIntExtra("rid", 0)).execute();
		}
	}

	/**
	 * Does nothing while headNewsBean is null, so an offline fetch leaves the page blank.
	 */
	private void show() {
		if (headNewsBean != null) {
			txtNumber.setText("" + headNewsBean.getCount());

			webview.getSettings().setDefaultTextEncodingName("UTF-8");
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int density = metrics.densityDpi;
			// Only exact matches for 120, 160 or 240 dpi change the zoom, so a density such as 320
			// keeps the WebView default.
			if (density == 120) {
				webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			} else if (density == 160) {
				webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			} else if (density == 240) {
				webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			}
			webview.setBackgroundColor(getResources().getColor(R.color.white));
			// The content field is treated as an address and loaded directly. Empty content loads
			// nothing.
			if (!(TextUtils.isEmpty(headNewsBean.getContent()))) {
				webview.loadUrl(headNewsBean.getContent());
			}
			// The bridge name imagelistner must match the window.imagelistner call in the script
			// injected by addImageClickListner.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webview.addJavascriptInterface(new JavascriptImageInterface(HeadNewsDetailActivity.this), "imagelistner");
			webview.setWebViewClient(new MyWebViewClient());
		}
	}

	@Click
	void txtUser() {
		if (headNewsBean == null) {
			return;
		}
		Intent intent;
		// Opens your own profile screen with no extras when the executor is the current user.
		// Otherwise it opens the other user's screen with the executor passed as contact.
		if (headNewsBean.getExecutor().getUserid() == application.getCurrentUser().getUserid()) {
			intent = new Intent(context, PersonalInfoActivity_.class);
		} else {
			intent = new Intent(context, UserInfoActivity_.class);
			intent.putExtra("contact", headNewsBean.getExecutor());
		}
		startActivity(intent);
	}

	/**
	 * Shows the loading view before the request and hides it afterwards. The result is copied to
	 * headNewsBean only in onPostExecute, so views and handlers read it on the UI thread.
	 */
	class NewsDetailThread extends AsyncTask<Void, Integer, Void> {

		private int rid;
		private HeadNewsBean newsBean;

		public NewsDetailThread(int rid) {
			this.rid = rid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no network, newsBean stays null and show() renders nothing.
			if (Global.isNetworkAvailable(context)) {
				newsBean = Server.getHeadNewsDetail(rid);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideLoadingView();
			headNewsBean = newsBean;
			show();
		}
	}

	/**
	 * Example: with images a.jpg and b.jpg, imgurl becomes "a.jpg,b.jpg,". Tapping the second
	 * image calls openImage("a.jpg,b.jpg,", "b.jpg").
	 */
	private void addImageClickListner() {
		String jsFunction = "(function(){var objs = document.getElementsByTagName(\"img\"); var imgurl=''; for(var i=0;i<objs.length;i++)  {imgurl += objs[i].src + ',';objs[i].setAttribute('position', i);    objs[i].onclick=function()      {          window.imagelistner.openImage(imgurl,this.src);      }  }})()";
		webview.loadUrl("javascript:" + jsFunction);
	}

	@Click
	void txtHint() {
		if (headNewsBean == null) {
			return;
		}
		Intent it = new Intent(context, AddCommentActivity_.class);
		it.putExtra("type", 7);
		it.putExtra("ownerid", headNewsBean.getNewsRid());
		it.putExtra("title", headNewsBean.getTitle());
		it.putExtra("position", position);
		it.putExtra("from", "List");
		startActivity(it);
	}

	@Click
	void layoutComment() {
		if (headNewsBean == null) {
			return;
		}
		Intent it = new Intent();
		it.setClass(context, CommentActivity_.class);
		it.putExtra("type", 7);
		it.putExtra("ownerid", headNewsBean.getNewsRid());
		it.putExtra("title", headNewsBean.getTitle());
		it.putExtra("position", position);
		startActivity(it);
	}

	/**
	 * Only a positive count replaces the label, so an event with count 0 leaves the previous
	 * number visible.
	 */
	public void onEventMainThread(EventSubmitMessage event) {
		if (event.getCount() > 0) {
			txtNumber.setText("" + event.getCount());
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean b = true;
			// Links with the action scheme are handled in the app. For example, "action:executor"
			// splits into ["action", "executor"]. Both adduser and executor open the executor's
			// profile, and any other action link is consumed with no navigation because b stays
			// true.
			if (url.startsWith("action")) {
				Log.i("url", "===" + url);
				String[] array = url.split(":");
				if (array[1].equals("adduser")) {
					Intent intent;
					if (headNewsBean.getExecutor().getUserid() == application.getCurrentUser().getUserid()) {
						intent = new Intent(context, PersonalInfoActivity_.class);
					} else {
						intent = new Intent(context, UserInfoActivity_.class);
						intent.putExtra("contact", headNewsBean.getExecutor());
					}
					startActivity(intent);
				} else if (array[1].equals("executor")) {
					Intent intent;
					if (headNewsBean.getExecutor().getUserid() == application.getCurrentUser().getUserid()) {
						intent = new Intent(context, PersonalInfoActivity_.class);
					} else {
						intent = new Intent(context, UserInfoActivity_.class);
						intent.putExtra("contact", headNewsBean.getExecutor());
					}
					startActivity(intent);
				}
			} else {
				// All other links fall back to the default WebViewClient behaviour.
				b = super.shouldOverrideUrlLoading(view, url);
			}
			return b;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Injection runs after every finished load, so pages reached by links inside the WebView
		 * also get image listeners.
		 */
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	class JavascriptImageInterface {
		private Context context;

		public JavascriptImageInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void openImage(String images, String path) {
			// String.split drops the trailing empty piece, so "a.jpg,b.jpg," gives exactly two
			// URLs.
			String[] imgUrl = images.split(",");
			ArrayList<PictureBean> data = new ArrayList<PictureBean>();
			// If path matches no URL, the gallery opens at 0. If the same URL appears twice, the
			// last index wins.
			int positon = 0;
			for (int i = 0; i < imgUrl.length; i++) {
				PictureBean pic = new PictureBean();
				pic.setUrl(imgUrl[i]);
				data.add(pic);
				if (path.equals(imgUrl[i])) {
					positon = i;
				}
			}
			Intent intent = new Intent(context, GalleryActivity_.class);
			intent.putExtra("data", data);
			intent.putExtra("startPosition", positon);
			intent.putExtra("from", "ManuscriptActivity");
			startActivity(intent);
		}
	}

	/**
	 * Returns a placeholder at level 0 right away and starts LoadImage, which later adds the
	 * downloaded bitmap as level 1 and switches to it.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			LevelListDrawable d = new LevelListDrawable();
			Drawable empty = getResources().getDrawable(R.drawable.pic_empty);
			d.addLevel(0, 0, empty);
			d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

			new LoadImage().execute(source, d);
			return d;
		}
	};

	/**
	 * Expects params[0] to be the image URL string and params[1] to be the LevelListDrawable
	 * returned by imageGetter.
	 */
	class LoadImage extends AsyncTask<Object, Void, Bitmap> {
		private LevelListDrawable mDrawable;

		@Override
		protected Bitmap doInBackground(Object... params) {
			String source = (String) params[0];
			mDrawable = (LevelListDrawable) params[1];
			try {
				// Any failure to open or decode the image returns null, so the placeholder stays
				// in place.
				InputStream is = new URL(source).openStream();
				return BitmapFactory.decodeStream(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
				mDrawable.addLevel(1, 1, d);
				// The bounds grow to the bitmap's size so the image is not drawn at the
				// placeholder's dimensions.
				mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				mDrawable.setLevel(1);
				// Setting the same text again makes the TextView lay out and redraw with the
				// drawable's new bounds.
				CharSequence t = txtContent.getText();
				txtContent.setText(t);
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's history. Only when no history is left does it
		// finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			} else {
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
