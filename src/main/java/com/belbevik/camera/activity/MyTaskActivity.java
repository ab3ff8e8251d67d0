package com.belbevik.camera.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belbevik.camera.R;
import com.belbevik.camera.fragment.MyTaskFragment;
import com.belbevik.camera.view.TitleBar;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * My tasks: hosts MyTaskFragment (calendar and task list) under a title bar. A FragmentActivity
 * like the other fragment hosts, since the fragment is a support fragment.
 */
@EActivity
public class MyTaskActivity extends FragmentActivity {

	@ViewById
	TitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("我的选题");
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layoutContent, MyTaskFragment.getInstance()).commit();
		}
	}
}
