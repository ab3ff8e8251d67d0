/*
 * Edits a contact name and phone number for an ExtraInfo. After AndroidAnnotations injects the two
 * fields, bind fills them from the info and switches the phone field to phone input. Every text
 * change is then written straight back to the info, and isEmpty reports whether both fields are
 * blank.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ExtraInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.task_editextra_contact)
public class TaskEditContactView extends RelativeLayout {

    private static String TAG = "TaskEditContactView";

    Context context;
    ExtraInfo extraInfo;

    @ViewById
    EditText txtName;
    @ViewById
    EditText txtPhone;

    public TaskEditContactView(Context context, ExtraInfo extraInfo) {
        super(context);
        this.context = context;
        this.extraInfo = extraInfo;
    }

    @AfterViews
    public void bind() {
        txtName.setText(extraInfo.getName());
        txtPhone.setText(extraInfo.getPhone());
        txtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @TextChange
    void txtName(TextView tv, CharSequence text) {
        Log.i(TAG, String.format("txtName, text: %s", text));
        extraInfo.setName(text.toString());

        // Only changes made while the field has focus mark the info modified, so text filled in by
        // bind while the field is unfocused does not.
        if (tv.isFocused()) {
            extraInfo.setModified(true);
        }
    }

    @TextChange
    void txtPhone(TextView tv, CharSequence text) {
        Log.i(TAG, String.format("txtPhone, text: %s", text));
        extraInfo.setPhone(text.toString());

        // Same focus rule as for the name field.
        if (tv.isFocused()) {
            extraInfo.setModified(true);
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public TaskEditContactView focus() {
        txtName.requestFocus();
        return this;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(txtName.getText()) && TextUtils.isEmpty(txtPhone.getText());
    }
}
