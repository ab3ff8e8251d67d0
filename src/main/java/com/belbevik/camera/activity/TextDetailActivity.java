/*
 * Shows one manuscript item identified by the "rid" extra. LoadDataTask fetches its WordBean in
 * the background, then fills the header views and loads the item's content into the WebView as a
 * URL. Comment controls open the add-comment and comment-list screens with type 8 and the item id.
 * showPopup opens a comment box with @-mentions: typing "@" opens the contact picker, and contacts
 * that come back through onActivityResult or EventPushPartner are stored in cidNameMap and
 * inserted into the text as spans. On send, their ids are joined into toUser for
 * SubmitMessageThread, and EventSubmitMessage updates the shown comment count.
 */
package com.belbevik.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.JavascriptImageInterface;
import com.belbevik.camera.MyWebViewClient;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.events.EventSubmitMessage;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.server.SubmitMessageThread;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 每条稿件详情
 * 
 */
@EActivity
public class TextDetailActivity extends BaseActivity {
    @ViewById
    TextView txtTitle, txtSource, txtTime, txtNumber;
    @ViewById
    WebView webView;
    @ViewById
    RelativeLayout layoutTop;
    @ViewById
    RelativeLayout main;
    @ViewById
    TitleBar titleBar;
    private WordBean wordBean;
    private int wordRid;
    private LoadViewHelper loadViewHelper;
    private int position;
    private EditText txtMessage;
   

    private String toUser = "";
	/**
	 * All mention names chosen so far, concatenated; Utils.setAtImageSpan uses it to redraw each
	 * name as a span.
	 */
	private String nameStr;
	private String lastNameStr;
    private Map<String, String> cidNameMap = new HashMap<String, String>();
    private String selectedCids;
    /**
     * True while loadViewHelper's full-screen loading or error view is in charge; the error view's
     * retry sets it back to true.
     */
    private boolean isFirst = true;

    public TextDetailActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_detail);
        loadViewHelper = new LoadViewHelper(layoutTop);
        position = getIntent().getIntExtra("position", 0);
       
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // Default zoom follows screen density: 120, 160 and 240 dpi map to CLOSE, MEDIUM and FAR,
        // and any other density keeps the WebView default.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        if (density == 120) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == 160) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == 240) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        webView.setBackgroundColor(getResources().getColor(R.color.white));
        // The image bridge is registered under the name "imagelistner" only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.addJavascriptInterface(new JavascriptImageInterface(this), "imagelistner");
        webView.setWebViewClient(new MyWebViewClient(webView, context, ""));
        
        // Defaults to 0 when the extra is missing, and that id is sent to Server.getManuDetail as
        // given.
        wordRid = getIntent().getIntExtra("rid", 0);
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        new LoadDataTask().execute();
    }

    private void bindData() {
        if (wordBean != null) {
            txtTitle.setText(wordBean.getTitle());
            txtSource.setText(wordBean.getAddUser());
            txtTime.setText(DateTime.clueslistTime(wordBean.getAddtime()));
            txtNumber.setText("" + wordBean.getCommentCount());
        }
    }
    
    @Click
    void txtHint() {
    	// Does nothing until the item has loaded, because the extras below come from wordBean.
    	if (wordBean == null) {
    		return;
    	}
    	Intent it = new Intent(context, AddCommentActivity_.class);
		it.putExtra("type", 8);
		it.putExtra("ownerid", wordBean.getWordRid());
		it.putExtra("title", wordBean.getTitle());
    	it.putExtra("position", position);
    	it.putExtra("from", "List");
    	startActivity(it);
    }
    
    @Click
    void layoutComment() {
        if (wordBean == null) {
            return;
        }
        Intent intent = new Intent(context, CommentActivity_.class);
        intent.putExtra("type", 8);
        intent.putExtra("ownerid", wordBean.getWordRid());
        intent.putExtra("title", wordBean.getTitle());
        intent.putExtra("position", position);
        startActivity(intent);
    }
    
    private void showPopup() {
    	View view = LayoutInflater.from(context).inflate(R.layout.layout_text_comment, null);
    	final EditText txtContent = (EditText) view.findViewById(R.id.txt_message);
    	final Button btSend = (Button) view.findViewById(R.id.bt_send);
    	
    	// The popup fills the screen with a translucent dark background; the layout's root view
    	// dismisses it on any touch that reaches it.
    	final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(0x30000000));
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pw.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pw.dismiss();
				return false;
			}
		});
        Utils.showSoftInput(context, txtContent);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Hides the keyboard that was opened for the comment field when the popup closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.showSoftInput(txtContent,InputMethodManager.SHOW_FORCED);  
				imm.hideSoftInputFromWindow(txtContent.getWindowToken(),0);
				
			}
		});
        
        txtContent.addTextChangedListener(new TextWatcher(){

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        	}

        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,
        			int count) {
        		// Send is enabled and orange only while the field holds text, so an empty comment
        		// cannot be sent from the button.
        		if (!TextUtils.isEmpty(s.toString())){
        			btSend.setEnabled(true);
        			btSend.setTextColor(getResources().getColor(R.color.txt_orange));
        		}else {
        			btSend.setEnabled(false);
        			btSend.setTextColor(getResources().getColor(R.color.black_3));
        		}
        	}

        	@Override
        	public void afterTextChanged(Editable s) {

        	}
        	
        });
        btSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Global.isNetworkAvailable(context)){
    				// Joins the mention ids with commas, for example keys 12 and 34 give "12,34,"
    				// and then "12,34"; the order follows HashMap iteration. With no mentions,
    				// toUser keeps its current value, which is "" after each send.
    				StringBuffer tmp = new StringBuffer();
    				for (Map.Entry<String, String> entry : cidNameMap.entrySet()) {
    				    tmp.append(entry.getKey() + ",");
    				}
    				if (tmp.length() > 1){
    					toUser = tmp.substring(0, tmp.length() - 1);
    				}	
                    // Type 8 is the same owner type that the comment screens receive.
                    new SubmitMessageThread(wordBean.getWordRid(), 8,
                    		txtContent.getText().toString(), toUser).execute();
                    // Draft and mention state are reset right after the submit task starts, so the
                    // next comment begins empty.
                    txtContent.setText("");
                    cidNameMap.clear();
                    toUser = "";
                    pw.dismiss();
    			}else {
    				toast(R.string.network_unavailable);
    			}
			}
		});
        txtMessage = txtContent;
		// txtMessage is the field that onActivityResult and the EventPushPartner handler insert
		// into, so those paths need showPopup to have run first.
		txtMessage.setFilters(new InputFilter[] { new MyInputFilter() });
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_CONTACTS) {
			// "uid" and "name" are space-separated lists paired by index; for example "5 9" with
			// "@Ann @Bo" gives 5 to "@Ann" and 9 to "@Bo", and ids with no matching name are
			// skipped.
			String tmpCidStr = data.getStringExtra("uid");
			String tmpNameStr = data.getStringExtra("name");
			String[] tmpCids = tmpCidStr.split(" ");
			String[] tmpNames = tmpNameStr.split(" ");
			if (tmpCids != null && tmpCids.length > 0) {
				for (int i = 0; i < tmpCids.length; i++) {
					if (tmpNames.length > i){
						cidNameMap.put(tmpCids[i], tmpNames[i]);
					}
				}
			}
			if (selectedCids == null){
				selectedCids = tmpCidStr;
			}else {
				selectedCids += tmpCidStr;
			}
			if (nameStr == null){
				nameStr = tmpNameStr;
			}else {
				nameStr += tmpNameStr;
			}
			lastNameStr = tmpNameStr;
        	// Inserts the names at the cursor and then deletes the character just before the old
        	// cursor; for example, in "hi @" with the cursor at 4, this gives "hi @@Ann " and then
        	// "hi @Ann ", removing the "@" that opened the picker.
        	int curIndex = txtMessage.getSelectionStart();  
        	Editable span = txtMessage.getText(); 
        	span.insert(curIndex, lastNameStr);
        	if (curIndex >= 1){
        		span.replace(curIndex - 1, curIndex, "");
        	}
        	Utils.setAtImageSpan(context, nameStr, txtMessage);
		}
	}

    public void onEventMainThread(EventSubmitMessage event) {
        // A count of zero or below leaves the shown number unchanged.
        if (event.getCount() > 0) {
            txtNumber.setText("" + event.getCount());
        }
    }
    
    public void onEventMainThread(EventPushPartner event){
		ContactBean user = event.getUser();
		String tmpId = "" + user.getUserid();
		// Same "@name " form with a trailing space as the picker path, so setAtImageSpan can match
		// it in the text.
		String tmpName = "@" + user.getRealname() + " ";
		cidNameMap.put(tmpId, tmpName);
		if (selectedCids == null){
			selectedCids = tmpId;
		}else {
			selectedCids += tmpId;
		}
		if (nameStr == null){
			nameStr = tmpName;
		}else {
			nameStr += tmpName;
		}
		lastNameStr = tmpName;
    	int curIndex = txtMessage.getSelectionStart();  
    	Editable span = txtMessage.getText(); 
    	span.insert(curIndex, lastNameStr);
    	if (curIndex >= 1){
    		span.replace(curIndex - 1, curIndex, "");
    	}
    	Utils.setAtImageSpan(context, nameStr, txtMessage);
	}
    
    private class MyInputFilter implements InputFilter {  
	    @Override  
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
	    	// Fires only when the whole inserted text is a single ASCII "@" or full-width "＠";
	    	// pasted text such as "a@" does not open the picker. The source text is always
	    	// returned unchanged.
	    	if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")){
				Intent it = new Intent(context, ContactsActivity_.class);
				it.putExtra("editMode", false);
				it.putExtra("from", "fromGroupAddUser");
				startActivityForResult(it, REQUEST_SELECT_CONTACTS);
	    	}
	        return source;  
	    }  
  
	}
    
	class LoadDataTask extends AsyncTask<Void, Integer, Void>{


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen loading view appears only on the first load or a retry.
			if (isFirst) {
				loadViewHelper.showLoading(context, getString(R.string.loading));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			wordBean = Server.getManuDetail(wordRid);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (wordBean == null) {
				// The error view with a retry button is shown only while isFirst is true; once
				// content has loaded, a later failure leaves the screen as it was.
				if (isFirst) {
					isFirst = false;
					loadViewHelper.showError(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							isFirst = true;
							new LoadDataTask().execute();
						}
					});
				}
			}else {
				if (isFirst) {
					isFirst = false;
					loadViewHelper.restore();
				}
				bindData();
				if (!TextUtils.isEmpty(wordBean.getContent())) {
					// The content field is treated as a URL and loaded directly; empty content
					// leaves the WebView blank.
					webView.loadUrl(wordBean.getContent());
				}
			}
		}
	}
}
