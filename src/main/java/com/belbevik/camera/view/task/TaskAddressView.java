/*
 * Shows a task's place text. When tapped while a network is available, it opens the map search
 * screen with that place passed under the "address" extra. The layout is inflated and txtAddress
 * injected by the AndroidAnnotations-generated subclass, which then calls bind.
 */
package com.belbevik.camera.view.task;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.MapSearchActivity_;
import com.belbevik.camera.bean.ExtraInfo;
import com.belbevik.camera.data.Global;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.task_extra_address)
public class TaskAddressView extends RelativeLayout {

	Context context;
	ExtraInfo extraInfo;

	@ViewById TextView txtAddress;
	
	public TaskAddressView(Context context, ExtraInfo extraInfo) {
		super(context);
		this.context = context;
		this.extraInfo = extraInfo;
	}
	@AfterViews
	public void bind() {
		txtAddress.setText(extraInfo.getPlace());
		txtAddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no network the tap does nothing.
				if(Global.isNetworkAvailable(context)){
		    		Intent intent = new Intent(context, MapSearchActivity_.class);
		    		intent.putExtra("address", extraInfo.getPlace());
		    		context.startActivity(intent);
				}
			}
		});
	}
	

}
