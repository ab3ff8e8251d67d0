package com.belbevik.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belbevik.camera.R;

/**
 * A small wait dialog: a spinner and a message.
 */
public class LoadingDialog extends Dialog {

	private TextView txtMessage;

	public LoadingDialog(Context context) {
		super(context, R.style.transparent_dialog);
		setContentView(R.layout.view_loading_dialog);
		txtMessage = (TextView) findViewById(R.id.txt_message);
	}

	public static LoadingDialog createDialog(Context context) {
		return new LoadingDialog(context);
	}

	public void setMessage(String message) {
		txtMessage.setText(message);
	}
}
