package com.belbevik.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.camera.R;

/**
 * The app's confirm dialog: an optional title, a message, an optional content view and two
 * buttons. A button calls its listener (if any) and closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.transparent_dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String content;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** A view shown under the message. */
		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		/** Text for the R.id.txt_content TextView of the content view. */
		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.view_custom_dialog, null);
			TextView txtTitle = (TextView) layout.findViewById(R.id.txt_title);
			TextView txtMessage = (TextView) layout.findViewById(R.id.txt_message);
			if (title != null) {
				txtTitle.setText(title);
			} else {
				txtTitle.setVisibility(View.GONE);
			}
			if (message != null) {
				txtMessage.setText(message);
			} else {
				txtMessage.setVisibility(View.GONE);
			}
			if (contentView != null) {
				if (content != null) {
					((TextView) contentView.findViewById(R.id.txt_content)).setText(content);
				}
				((LinearLayout) layout.findViewById(R.id.layout_content)).addView(contentView);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.bt_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.bt_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
