package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belbevik.camera.R;
import com.belbevik.camera.fragment.ManageFragment;
import com.belbevik.camera.view.TitleBar;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 工作台: hosts ManageFragment (reminders and tasks) under a title bar whose right text opens the
 * department feed. A FragmentActivity like MyTaskActivity, since the fragment is a support fragment.
 */
@EActivity
public class WorkbenchActivity extends FragmentActivity {

	@ViewById
	TitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("工作台");
		titleBar.setRightText("动态");
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WorkbenchActivity.this, ManageActivity_.class));
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layoutContent, new ManageFragment()).commit();
		}
	}
}
