/*
 * Lets the user write a message of the type given in the launching intent and send it for the
 * given owner id, with @-mentions of contacts. The title bar's send action stays disabled and grey
 * while the text is empty. For non-notice types, typing @ opens contact selection. Picked contacts
 * arrive through onActivityResult or an EventPushPartner event; they are recorded in cidNameMap
 * and inserted at the cursor. addComment joins the map's keys into the recipient list and starts
 * SubmitMessageThread. An EventSubmitMessage with a positive count then either opens the comment
 * list or closes this screen.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.constant.CommentType;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventAddMessageNum;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.events.EventSubmitMessage;
import com.belbevik.camera.server.SubmitMessageThread;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AddCommentActivity extends BaseActivity {

	@ViewById
	TitleBar titleBar;
	@ViewById
	EditText txtMessage;

	private int commentType;
	private int position;
	private int ownerId;
	private String title;
	private String from;
	private String toUser = "";
	private String nameStr;
	private String lastNameStr;
	/**
	 * Ids are appended with no separator; the recipients actually sent come from cidNameMap keys,
	 * not from this string.
	 */
	private String selectedCids;//记录一共选定的cid
	/**
	 * Keys are contact ids and values are display names, so picking the same id twice keeps one
	 * entry and sends it once.
	 */
	private Map<String, String> cidNameMap = new HashMap<String, String>();

	public AddCommentActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		titleBar.setLeftIcon(R.drawable.bt_shape_back);
		titleBar.setMiddleText("写留言");
		titleBar.setRightText(R.string.send_str);
		// Send starts disabled because the message is empty; txtMessage re-enables it once text is
		// typed.
		titleBar.setRightEnable(false);
		titleBar.setRightTextColor(R.color.black_3);
		titleBar.setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		ownerId = intent.getIntExtra("ownerid", 0);
		commentType = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");
		from = intent.getStringExtra("from");
		// Only non-notice types install MyInputFilter, so @-mention selection is unavailable for
		// notices.
		if (commentType == CommentType.NOTICE) {
			txtMessage.setHint(R.string.say_what);
		} else {
			txtMessage.setHint(R.string.assign_person);
			txtMessage.setFilters(new InputFilter[] { new MyInputFilter() });
		}
	}
	
	@TextChange
	void txtMessage(TextView tv, CharSequence s) {
		if (TextUtils.isEmpty(s.toString())) {
			titleBar.setRightEnable(false);
			titleBar.setRightTextColor(R.color.black_3);
		} else {
			titleBar.setRightEnable(true);
			titleBar.setRightTextColor(R.color.txt_orange);
			// The listener is set each time the text becomes non-empty; the button is only
			// clickable while enabled.
			titleBar.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					addComment();
				}
			});
		}
	}

	/*
	 * 提交新的留言
	 */
	private void addComment() {
		if (Global.isNetworkAvailable(context)) {
			// Keys are joined in HashMap iteration order with a trailing comma that is then cut
			// off: ids 12 and 34 give "12,34," and then "12,34".
			StringBuffer tmp = new StringBuffer();
			for (Map.Entry<String, String> entry : cidNameMap
					.entrySet()) {
				tmp.append(entry.getKey() + ",");
			}

			// With an empty map nothing is appended, so toUser keeps its value from the last
			// reset.
			if (tmp.length() > 1) {
				toUser = tmp.substring(0, tmp.length() - 1);
			}

			new SubmitMessageThread(ownerId, commentType, txtMessage.getText().toString(), toUser).execute();
			// Clearing the text fires the text-change handler, which disables send again; the map
			// and toUser are reset so the next message starts with no recipients.
			txtMessage.setText("");
			cidNameMap.clear();
			toUser = "";
		} else {
			toast(R.string.network_unavailable);
		}
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
		super.onActivityResult(requestCode, resultCode, data);
		// The request code must match the one MyInputFilter passes to startActivityForResult.
		if(resultCode == RESULT_OK && requestCode == REQUEST_SELECT_CONTACTS){
			String tmpCidStr = data.getStringExtra("uid");
			String tmpNameStr = data.getStringExtra("name");

			//cidNameMap 要传给服务器的
			String[] tmpCids = tmpCidStr.split(" ");
			// Ids and names are paired by index. An id without a matching name is skipped: ids "1
			// 2 3" with names "a b" store only 1 and 2.
			String[] tmpNames = tmpNameStr.split(" ");//空格隔开的名字

			if(tmpCids != null && tmpCids.length >0){
				for(int i=0;i < tmpCids.length;i++){
					if(tmpNames.length > i){
						cidNameMap.put(tmpCids[i], tmpNames[i]);
					}
				}
			}

			//以下是更新 txtMessage的内容
			if (selectedCids == null) {
				selectedCids = tmpCidStr;
			}else{
				selectedCids = selectedCids + tmpCidStr;
			}

			if (nameStr == null) {
				nameStr = tmpNameStr;
			}else {
				nameStr = nameStr + tmpNameStr;
			}

			lastNameStr = tmpNameStr;
			// Inserts the names at the cursor, then deletes the character just before it. For "hi
			// @" with the cursor at 4, inserting "Tom " gives "hi @Tom ", and deleting index 3
			// leaves "hi Tom ".
			int curIndex = txtMessage.getSelectionStart();
			txtMessage.getText().insert(curIndex,lastNameStr);//在原始位置上插入
			if(curIndex >=1){
				txtMessage.getText().replace(curIndex-1,curIndex, "");//光标的上一个位置替换@（中英文）
			}
			// nameStr holds every name chosen so far, not just the latest, and is passed along
			// with the field.
			Utils.setAtImageSpan(context, nameStr, txtMessage);
		}
	}

	/*
	 * eventbus 会将对象和相关属性传递给处理方法，必须是onEventMainThread
	 */
	public void onEventMainThread(EventSubmitMessage event) {
		// A count of zero or less leaves the screen open with its text already cleared.
		if (event.getCount() > 0) {
			EventBus.getDefault().post(new EventAddMessageNum(position, event.getCount()));// 通知主页面更新留言数量
			if (!TextUtils.isEmpty(from)) {
				// From "List", CommentActivity_ opens with the same type, owner, title, position
				// and from extras; every path with a positive count then finishes this activity.
				if (from.equals("List")) {// 在二级界面直接留言
					Intent it = new Intent();
					it.setClass(context, CommentActivity_.class);
					it.putExtra("type", commentType);
					it.putExtra("ownerid", ownerId);
					it.putExtra("title", title);
					it.putExtra("position", position);
					it.putExtra("from", from);
					startActivity(it);
				} else if (from.equals("CommentActivity")) {// 在评论页面留言
					finish();
				}
			}
			finish();
		}
	}

	public void onEventMainThread(EventPushPartner event) {
		ContactBean user = event.getUser();// 联动用户
		String tmpId = user.getUserid()+"";
		// A real name "Li" becomes "@Li ", so the leading @ stands in for the typed one that the
		// replace below removes.
		String tmpName = "@"+user.getRealname()+" ";
		cidNameMap.put(tmpId, tmpName);
		//以下是更新 txtMessage的内容
		if (selectedCids == null) {
			selectedCids = tmpId;
		}else{
			selectedCids = selectedCids + tmpId;
		}

		if (nameStr == null) {
			nameStr = tmpName;
		}else {
			nameStr = nameStr + tmpName;
		}

		lastNameStr = tmpName;
		int curIndex = txtMessage.getSelectionStart();

		txtMessage.getText().insert(curIndex,lastNameStr);//在原始位置上插入
		if(curIndex >=1){
			txtMessage.getText().replace(curIndex-1,curIndex, "");//光标的上一个位置替换@（中英文）
		}
		Utils.setAtImageSpan(context, nameStr, txtMessage);
	}

	/**
	 * Returns source unchanged, so the typed @ stays in the text. Only a source that is exactly
	 * one @, ASCII or full-width, opens the contact picker; pasted text that merely contains @
	 * does not.
	 */
	private class MyInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// 在回复留言时，进入联动人选择
			if (source.toString().equalsIgnoreCase("@") || source.toString().equalsIgnoreCase("＠")) {
				Intent it = new Intent(context, ContactsActivity_.class);
				it.putExtra("editMode", false);
				it.putExtra("from", "fromGroupAddUser");
				startActivityForResult(it, REQUEST_SELECT_CONTACTS);
			}
			return source;
		}
	}
}
