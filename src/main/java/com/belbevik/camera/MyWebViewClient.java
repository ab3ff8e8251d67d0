package com.belbevik.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the detail screens: once a page has loaded, its pictures are made to open
 * the gallery through the "imagelistner" bridge (JavascriptImageInterface); a "tel:" link calls
 * the given mobile.
 */
public class MyWebViewClient extends WebViewClient {

	private WebView webView;
	private Context context;
	private String mobile;

	public MyWebViewClient(WebView webView, Context context, String mobile) {
		this.webView = webView;
		this.context = context;
		this.mobile = mobile;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tel:")) {
			context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)));
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		view.getSettings().setJavaScriptEnabled(true);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.getSettings().setJavaScriptEnabled(true);
		super.onPageFinished(view, url);
		addImageClickListner();
	}

	// Gives every img of the page an onclick that passes all picture URLs and the tapped one.
	private void addImageClickListner() {
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "var imgurl=''; "
				+ "for(var i=0;i<objs.length;i++) "
				+ " {"
				+ "imgurl += objs[i].src + ',';"
				+ "objs[i].setAttribute('position', i);"
				+ "    objs[i].onclick=function() "
				+ "     { "
				+ "         window.imagelistner.openImage(imgurl,this.src); "
				+ "    }  "
				+ "}"
				+ "})()");
	}
}
