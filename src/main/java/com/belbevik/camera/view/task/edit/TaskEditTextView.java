/*
 * Edits the message text of an EditableInfo through an EditText injected by AndroidAnnotations.
 * The message is copied into the field once the views are bound, and every change is written back.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.EditableInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.task_editextra_text)
public class TaskEditTextView extends RelativeLayout {
    private static String TAG = "TaskEditTextView";

    Context context;

    EditableInfo editableInfo;

    @ViewById
    EditText txtMsg;

    public TaskEditTextView(Context context, EditableInfo editableInfo) {
        super(context);
        this.context = context;
        this.editableInfo = editableInfo;
    }

    @AfterViews
    public void bind() {
        txtMsg.setText(editableInfo.getMessage());
    }

    /**
     * Runs on each change to txtMsg and always saves the message. The modified flag is set only
     * while the field has focus, so text filled in while it lacks focus is saved without marking
     * the info modified.
     */
    @TextChange
    void txtMsg(TextView tv, CharSequence text) {
        Log.i(TAG, String.format("txtMsg, text: %s", text));
        editableInfo.setMessage(text.toString());
        if (tv.isFocused()) {
            editableInfo.setModified(true);
        }
    }

    /**
     * Returns this so a caller can create the view and focus its field in one expression.
     */
    public TaskEditTextView focus() {
        txtMsg.requestFocus();
        return this;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(txtMsg.getText());
    }
}
