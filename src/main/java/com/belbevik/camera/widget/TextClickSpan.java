/*
 * A clickable span that, when tapped, opens the profile screen of the contact whose real name
 * matches the stored username, and draws its text in orange without an underline.
 */
package com.belbevik.camera.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.UserInfoActivity_;
import com.belbevik.camera.bean.ContactBean;

import java.util.ArrayList;

public class TextClickSpan extends ClickableSpan {

	private Context context;
	private String username;
	private ArrayList<ContactBean> user;

	public TextClickSpan(Context context, ArrayList<ContactBean> user, String username) {
		this.context = context;
		this.user = user;
		this.username = username;
	}

	@Override
	public void onClick(View widget) {
		// username carries a leading marker character that is skipped before matching
		for (int i = 0; i < user.size(); i++) {
			// The first match opens its screen and ends the loop, and no match does nothing. An
			// empty username throws from substring(1).
			if (username.substring(1).equals(user.get(i).getRealname())) {
				Intent intent = new Intent(context, UserInfoActivity_.class);
				intent.putExtra("contact", user.get(i));
				context.startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// super applies the link colour and underline; these two lines override both.
		ds.setColor(context.getResources().getColor(R.color.txt_orange));
		ds.setUnderlineText(false);
	}
}
