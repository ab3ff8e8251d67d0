/*
 * Shows one word entry taken from the local database by id or by rid, as given in the intent. The
 * "type" extra chooses the display: plain text in txtContent when it is 1, or HTML in the WebView
 * with a small stylesheet otherwise. A related title and a row of icons, one for each
 * comma-separated publish code, are shown when present.
 */
package com.belbevik.camera.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.view.TitleBar;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint("SetJavaScriptEnabled")
@EActivity
public class SeeWordManuActivity extends BaseActivity{
	
	@ViewById TextView txtTitle,txtContent,txtRelated;
	@ViewById LinearLayout layoutContainer;
	@ViewById TitleBar titleBar;
	@ViewById WebView webView;
	@ViewById View view;
	
	private WordBean wordBean;
	private int wordId;
	private int type;
	
	public SeeWordManuActivity(){
		super(R.string.main_title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_text_manu);
		// Content is loaded as UTF-8 HTML below, so the default encoding is set to match.
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mDensity = dm.densityDpi;
		// 120, 160 and 240 are Android's low, medium and high screen densities. Any other density
		// keeps the WebView's default zoom.
		if (mDensity == 120) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}else if (mDensity == 160) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}else if (mDensity == 240) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		webView.setBackgroundColor(getResources().getColor(R.color.white));
		init();
	}
	
	void init(){
		// wordId takes priority over wordRid. With neither extra, wordBean stays null and only the
		// related views get hidden.
		if (getIntent().hasExtra("wordId")) {
			wordId = getIntent().getIntExtra("wordId", 0);
			wordBean = DbHelper.getWordById(wordId);
		}else if (getIntent().hasExtra("wordRid")) {
			wordId = getIntent().getIntExtra("wordRid", 0);
			wordBean = DbHelper.getWordByRid(wordId);
		}
		
		// Defaults to 0, so the HTML display is used unless the caller passes 1.
		type = getIntent().getIntExtra("type", 0);
		
		titleBar.setLeftIcon(R.drawable.ic_back_orange);
		titleBar.setMiddleText(R.string.manu_text_title);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (wordBean != null) {
			// The related row and its view divider are hidden together when there is no relation
			// or its title is empty.
			if (wordBean.getRelation()!=null) {
				if (TextUtils.isEmpty(wordBean.getRelation().getTitle())) {
					txtRelated.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				}else{
					txtRelated.setVisibility(View.VISIBLE);
					txtRelated.setText(wordBean.getRelation().getTitle());
					view.setVisibility(View.VISIBLE);
				}
			}else{
				txtRelated.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			}
			txtTitle.setText(wordBean.getTitle());
			
			if (type == 1) {
				txtTitle.setTextSize(16);
				txtContent.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				txtContent.setText(wordBean.getContent());
			}else{
				txtTitle.setTextSize(22);
				txtContent.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				// The stylesheet is put before the stored content so the body text gets fixed line
				// height, size and colour.
				String mCss = "<style>body{line-height:30px; font-size:18px; color:#454545;}</style>";
				webView.loadData(mCss+wordBean.getContent(), "text/html; charset=UTF-8",null);
			}
			
			
			if (!TextUtils.isEmpty(wordBean.getPublish())) {
				layoutContainer.setVisibility(View.VISIBLE);
				layoutContainer.removeAllViews();
				String[] publishs = null;
				// "1,3" becomes two codes; a value without a comma becomes a single code.
				if (wordBean.getPublish().contains(",")) {
					publishs = wordBean.getPublish().split(",");
				}else{
					publishs = new String[]{wordBean.getPublish()};
				}
				for (int i = 0; i < publishs.length; i++) {
					ImageView imageView = new ImageView(context);
					imageView.setPadding(3, 3, 3, 3);
					// Each of the four known codes maps to one drawable. Any other code still adds
					// a padded ImageView with no image.
					if (publishs[i].equals("1")) {
						imageView.setImageResource(R.drawable.ic_network_a);
					}else if (publishs[i].equals("3")) {
						imageView.setImageResource(R.drawable.ic_network_b);
					}else if (publishs[i].equals("2")) {
						imageView.setImageResource(R.drawable.ic_television_a);
					}else if (publishs[i].equals("4")) {
						imageView.setImageResource(R.drawable.ic_television_b);
					}
					layoutContainer.addView(imageView);
				}
			}else{
				layoutContainer.setVisibility(View.GONE);
			}
		}else{
			// With no entry found, only the related views are hidden and the other fields keep
			// their layout defaults.
			txtRelated.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
	}
}
