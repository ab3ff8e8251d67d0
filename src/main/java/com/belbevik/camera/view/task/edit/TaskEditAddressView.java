/*
 * Displays the place stored in an ExtraInfo inside the address row of the task-edit extras layout.
 * AndroidAnnotations inflates the layout and injects txtAddress, then calls bind. isEmpty reads
 * the field afterwards, so it reflects either the copied place or the layout's own text.
 */
package com.belbevik.camera.view.task.edit;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.ExtraInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.task_editextra_address)
public class TaskEditAddressView extends RelativeLayout {

    private static String TAG = "TaskEditAddressView";

    Context context;
    ExtraInfo extraInfo;

    @ViewById
    TextView txtAddress;

    public TaskEditAddressView(Context context, ExtraInfo extraInfo) {
        super(context);

        this.context = context;
        this.extraInfo = extraInfo;
    }

    @AfterViews
    public void bind() {
        // An empty or null place leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(extraInfo.getPlace())) {
            txtAddress.setText(extraInfo.getPlace());
        }
    }

    @Click
    void txtAddress() {
        Toast.makeText(getContext(), "test", Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs the injected view, so call it only after inflation has finished.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(txtAddress.getText());
    }
}
