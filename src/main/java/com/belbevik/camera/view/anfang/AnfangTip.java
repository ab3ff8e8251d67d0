/*
 * Popup tip that inflates the anfang tip layout at wrap-content size. It closes from its OK button
 * or from a touch outside, and show toggles it open or closed.
 */
package com.belbevik.camera.view.anfang;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.belbevik.camera.R;
import com.belbevik.camera.utils.Utils;

public class AnfangTip extends PopupWindow {
    Context context;
	public AnfangTip(Context context) {
        this.context = context;
        init();
	}
	public void init(){
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_camera_anfang_tip, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		update();
		setOutsideTouchable(true);
		// ColorDrawable(0) is fully transparent, so only the inflated layout itself is visible.
		setBackgroundDrawable(new ColorDrawable(0));
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
	}
	
	/**
	 * Each call flips the state: if hidden, it shows the popup with no gravity at x 20 and at a y
	 * from Utils.dp2px with 50, in the window of the given view; if already showing, it dismisses
	 * it.
	 */
	public void show(View view){
		if(!this.isShowing()){
            int y = Utils.dp2px(context, 50.0F);
			this.showAtLocation(view, Gravity.NO_GRAVITY, 20, y);
		}else{
			this.dismiss();
		}
	}

}
