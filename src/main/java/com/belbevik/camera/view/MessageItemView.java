package com.belbevik.camera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.MsgNoticeBean;
import com.belbevik.camera.utils.DateTime;

/**
 * A row of the system message list: title, time and, in edit mode, a check box.
 */
public class MessageItemView extends RelativeLayout {

	TextView txtTitle;
	TextView txtTime;
	CheckBox checkBox;

	public MessageItemView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_message_item, null);
		txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtTime = (TextView) view.findViewById(R.id.txt_time);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** addtime is in seconds. */
	public void setData(MsgNoticeBean data) {
		txtTitle.setText(data.getTitle());
		txtTime.setText(DateTime.getHumanizedTime(data.getAddtime() * 1000L));
	}

	public void setCheckVisible(boolean visible) {
		checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}
}
