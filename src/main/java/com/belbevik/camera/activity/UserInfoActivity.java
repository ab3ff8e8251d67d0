/*
 * Shows a contact passed as the serializable "contact" extra: name, department, both phone numbers
 * and an avatar loaded with Universal Image Loader. Tapping either number goes through call, which
 * shows a toast for an empty number and otherwise places the call. Other actions pass the contact
 * to SendNoticeActivity_ or to CreateTaskActivity_ with the DISTRIBUTE or REPORT topic type.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.constant.TopicType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class UserInfoActivity extends BaseActivity {
    private static String TAG = "UserInfoActivity";

    @ViewById
    TextView txtName, txtDepartment, txtMobile, txtTelephone;
    @ViewById
    ImageView imgHead;
    
    private ContactBean mContact;

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The head drawable is shown while loading, for an empty URI and on failure; images are cached
     * in memory and on disk and downsampled by powers of two.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.head).showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
            .cacheInMemory(true).cacheOnDisk(true).build();

    public UserInfoActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Without the extra, mContact is null: the views keep their layout text, the number taps
        // do nothing, and the notice and topic actions forward a null "user".
        mContact = (ContactBean) getIntent().getSerializableExtra("contact");
        if (mContact != null) {
            txtName.setText(mContact.getRealname());
            txtDepartment.setText(mContact.getDepartmentName());
            // An empty number leaves the layout's default text in place instead of overwriting it.
            if (!TextUtils.isEmpty(mContact.getTelephone())){
            	 txtTelephone.setText(mContact.getTelephone());
            }
            if (!TextUtils.isEmpty(mContact.getPhone())){
           	 	txtMobile.setText(mContact.getPhone());
            }
            imageLoader.displayImage(mContact.getAvatar(), imgHead, imageOptions);
        }
    }

    @Click
    void imgBack() {
        this.finish();
    }
    
    @Click
    void txtTelephone(){
    	if (mContact != null){
    		call(mContact.getTelephone());
    	}
    }
    
    @Click
    void txtMobile(){
    	if (mContact != null){
    		call(mContact.getPhone());
    	}
    }
    
    @Click
    void layoutSendNotice() {
    	Intent intent = new Intent(context, SendNoticeActivity_.class);
    	intent.putExtra("from", "user");
    	intent.putExtra("user", mContact);
		startActivity(intent);
    }
    
    @Click
    void layoutSendTopic() {
    	Intent intent = new Intent(context, CreateTaskActivity_.class);
		intent.putExtra("type", TopicType.DISTRIBUTE);
		intent.putExtra("user", mContact);
		startActivity(intent);
    }
    
    @Click
    void layoutReportTopic() {
    	Intent intent = new Intent(context, CreateTaskActivity_.class);
		intent.putExtra("type", TopicType.REPORT);
		intent.putExtra("user", mContact);
		startActivity(intent);
    }
    
    void btnMessage(){
    	// mContact must be non-null here; this opens a message composer addressed to the mobile
    	// number through an smsto: URI.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + mContact.getPhone()));
    	startActivity(intent);
    }
    
    private void call(String number){
    	// An empty number shows a toast instead of starting a call.
    	if (TextUtils.isEmpty(number)){
    		Toast.makeText(context, R.string.userinfo_phone_empty, Toast.LENGTH_SHORT).show();
    	}else {
    		// ACTION_CALL dials at once without the dialer's confirmation step, which on Android
    		// requires the CALL_PHONE permission.
    		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));  
       	 	startActivity(intent);
    	}
    }
}
