/*
 * Lets the user choose who may use an article: only themselves, selected contacts, their
 * department or everyone. The starting choice, contact ids, count text and article id come from
 * intent extras. Contacts are picked in SelectPeopleActivity_ and come back through
 * onActivityResult, which falls back to the first option when none are returned. On finish,
 * putData either sends the choice to the server for an existing article or returns it to the
 * caller as the activity result, and then closes.
 */
package com.belbevik.camera.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.MyRadioGroup;
import com.belbevik.camera.view.TitleBar;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SetPermissionActivity extends BaseActivity {
	@ViewById
	TitleBar titleBar;
	@ViewById
	MyRadioGroup myRadioGroup;
	@ViewById
	RadioButton rbMe;
	@ViewById
	RadioButton rbOther;
	@ViewById
	RadioButton rbDepartment;
	@ViewById
	RadioButton rbAllPeople;
	@ViewById
	TextView txtNumber;

	/**
	 * selectedId holds the R.id of the checked button; lastSelectedId keeps the value on entry so
	 * the back button can tell whether the choice changed.
	 */
	private int selectedId;
	private int lastSelectedId;
	private String selectedTxt;
	/**
	 * Only used by the rb_other choice; the other three choices clear it.
	 */
	private ArrayList<ContactBean> selectedContacts = new ArrayList<ContactBean>();
	private final static int SELECTED_PEOPLE = 1;
	private String selectContactIds;
	private String[] contactIds;
	private int articleId;
	/**
	 * Code sent to the server for the choice: 0 me, 1 other, 2 department, 3 all.
	 */
	private int authorize;
	private String selectedIds;

	public SetPermissionActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_permission);
		init();
		myRadioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				// Choosing anything but rb_other empties the contact list and the count text;
				// rb_other keeps them, and its click handler opens the contact picker.
				switch (checkedId) {
				case R.id.rb_me:
					selectedTxt = rbMe.getText().toString();
					selectedContacts = new ArrayList<ContactBean>();
					txtNumber.setText("");
					break;
				case R.id.rb_other:
					selectedTxt = rbOther.getText().toString();
					break;
				case R.id.rb_department:
					selectedTxt = rbDepartment.getText().toString();
					selectedContacts = new ArrayList<ContactBean>();
					txtNumber.setText("");
					break;
				case R.id.rb_all_people:
					selectedTxt = rbAllPeople.getText().toString();
					selectedContacts = new ArrayList<ContactBean>();
					txtNumber.setText("");
					break;
				}

				selectedId = checkedId;
			}
		});
	}

	private void init() {
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText(R.string.who_use);
		titleBar.setRightText(R.string.finish);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the radio choice is compared, so a contact change under an unchanged choice
				// gets no prompt, though putData still passes it on.
				if (lastSelectedId != selectedId) {
					showDialog();
				} else {
					putData();
				}
			}
		});
		titleBar.setOnRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				putData();
			}
		});

		// Default. A checkedId of 0 or one that is not listed falls to the default case and leaves
		// this checked.
		rbMe.setChecked(true);
		selectedId = getIntent().getIntExtra("checkedId", 0);
		selectedTxt = getIntent().getStringExtra("checkedText");
		selectContactIds = getIntent().getStringExtra("selectIds");
		articleId = getIntent().getIntExtra("articleId", 0);
		// Snapshot of the incoming choice; the default case below resets both, so an unknown id
		// counts as unchanged.
		lastSelectedId = selectedId;
		switch (selectedId) {
		case R.id.rb_me:
			rbMe.setChecked(true);
			selectedTxt = rbMe.getText().toString();
			break;
		case R.id.rb_other:
			rbOther.setChecked(true);
			selectedTxt = rbOther.getText().toString();
			break;
		case R.id.rb_department:
			rbDepartment.setChecked(true);
			selectedTxt = rbDepartment.getText().toString();
			break;
		case R.id.rb_all_people:
			rbAllPeople.setChecked(true);
			selectedTxt = rbAllPeople.getText().toString();
			break;
		default:
			selectedId = R.id.rb_me;
			lastSelectedId = selectedId;
			selectedTxt = rbMe.getText().toString();
			break;
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("num"))) {
			txtNumber.setText(getIntent().getStringExtra("num"));
		}
		// Comma-separated ids, e.g. "3,7" gives two contacts. Each part must parse as an int.
		if (!TextUtils.isEmpty(selectContactIds)) {
			contactIds = selectContactIds.split(",");
			for (int i = 0; i < contactIds.length; i++) {
				selectedContacts.add(DbHelper.getContact(Integer
						.parseInt(contactIds[i])));
			}
			txtNumber.setText(contactIds.length
					+ getString(R.string.how_many_people));
		}
	}

	private void putData() {
		// A positive articleId means an existing article whose permission is changed on the
		// server; otherwise the choice is handed back to the caller.
		if (articleId > 0) {
			switch (selectedId) {
			case R.id.rb_me:
				authorize = 0;
				selectedIds = "";
				break;
			case R.id.rb_other:
				authorize = 1;
				if (selectedContacts != null) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < selectedContacts.size(); i++) {
						sb.append(selectedContacts.get(i).getUserid()).append(
								",");
					}
					// Example: contacts with user ids 12 and 40 give "12,40"; an empty list gives
					// "".
					selectedIds = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
				}
				log("ids = " + selectedIds);
				break;
			case R.id.rb_department:
				authorize = 2;
				selectedIds = "";
				break;
			case R.id.rb_all_people:
				authorize = 3;
				selectedIds = "";
				break;
			}

			// finish() below runs without waiting for this task, and its outcome is not checked.
			new ChangePermissionTask().execute();
		} else {
			Intent intent = new Intent();
			intent.putExtra("checkedId", selectedId);
			intent.putExtra("checkedText", selectedTxt);
			intent.putExtra("num", txtNumber.getText().toString());
			intent.putExtra("contacts", selectedContacts);
			// -1 is Activity.RESULT_OK; the server branch sets no result.
			setResult(-1, intent);
		}
		finish();
	}

	@Click
	void layoutPeople() {
		Intent intent = new Intent(context, SelectPeopleActivity_.class);
		intent.putExtra("contacts", selectedContacts);
		startActivityForResult(intent, SELECTED_PEOPLE);
	}

	/**
	 * Tapping the rb_other button opens the same picker as layoutPeople, passing the current
	 * contacts.
	 */
	@Click
	void rbOther() {
		Intent intent = new Intent(context, SelectPeopleActivity_.class);
		intent.putExtra("contacts", selectedContacts);
		startActivityForResult(intent, SELECTED_PEOPLE);
	}

	private void showDialog() {
		CustomDialog dialog = new CustomDialog.Builder(context)
				.setMessage(getString(R.string.save_or_not))
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						putData();
					}
				})
				.setNegativeButton(R.string.not_save, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing, while an OK with no data or no contacts switches
		// back to rb_me.
		if (resultCode == -1 && requestCode == SELECTED_PEOPLE) {
			if (data != null) {
				selectedContacts = (ArrayList<ContactBean>) data
						.getSerializableExtra("contacts");
				if (selectedContacts != null && selectedContacts.size() > 0) {
					txtNumber.setText(selectedContacts.size()
							+ getString(R.string.how_many_people));
				} else {
					selectedId = R.id.rb_me;
					rbMe.setChecked(true);
					selectedTxt = rbMe.getText().toString();
				}
			} else {
				selectedId = R.id.rb_me;
				rbMe.setChecked(true);
				selectedTxt = rbMe.getText().toString();
			}
		}
	}

	class ChangePermissionTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The return value is ignored.
			Server.modifyManuPermission(articleId, authorize, selectedIds);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
		}
	}
}
