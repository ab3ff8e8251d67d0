/*
 * Edits a text manuscript made of a title and a body. While either field has focus it is in edit
 * mode (Cancel and Save); otherwise it is in read mode (Back and Send). The manuscript is loaded
 * from the database by id, passed in whole, or started empty, optionally pre-filled from a clue.
 * Saving fills the WordBean and, when online, uploads it in AddTextTask, keeping the returned
 * remote id on success. Offline or on failure it is stored locally with status 4. An
 * EventFinishActivity closes the screen.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CluesBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.events.EventSaveText;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class AddTextManuActivity extends BaseActivity {
    private static String TAG = AddTextManuActivity.class.getSimpleName();

    /**
     * Taken from the launching intent (default 0) and only passed on to the comment screens.
     */
    private int position;
    /**
     * Null until a manuscript is loaded or the first save creates one. btSend uses that null to
     * choose between saving and opening the send screen.
     */
    private WordBean wordBean;

    @ViewById
    Button btBack, btCancel, btSend, btSave;
    @ViewById
    EditText txtTitle, txtContent;
    @ViewById
    TextView txtNumber;
    @ViewById
    RelativeLayout layoutMessage;
    private Handler handler = new Handler();

    public AddTextManuActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_manu);

        init();
    }

    private void init() {
        position = getIntent().getIntExtra("position", 0);
        // A stored draft comes by "id", a search result by "words"; null means a new manuscript, created on first save.
        wordBean = getIntent().hasExtra("id") ? DbHelper.getWordById(getIntent().getLongExtra("id", 0)) : (WordBean) getIntent().getSerializableExtra("words");
        log("word==" + wordBean);
        if (wordBean != null) {
            txtTitle.setText(wordBean.getTitle());
            // Places the cursor at the end of the loaded text in each field.
            txtTitle.setSelection(wordBean.getTitle().length());
            txtContent.setText(wordBean.getContent());
            txtContent.setSelection(wordBean.getContent().length());

            // The comment area is shown only when the manuscript has a non-empty publish value.
            if (!TextUtils.isEmpty(wordBean.getPublish())) {
                layoutMessage.setVisibility(View.VISIBLE);
            } else {
                layoutMessage.setVisibility(View.GONE);
            }

        } else {
            layoutMessage.setVisibility(View.GONE);
            // 从线索写稿：以线索的标题和内容开头
            CluesBean clue = (CluesBean) getIntent().getSerializableExtra("clue");
            if (clue != null) {
                txtTitle.setText(clue.getTitle());
                // The body comes from the separate content extra, not from the clue itself.
                txtContent.setText(getIntent().getStringExtra("content"));
            }
        }
    }

    @Click
    void btBack() {
        // Hides the keyboard before finishing so it does not linger over the previous screen.
        Utils.hideSoftInput(this);
        finish();
    }

    @Click
    void btCancel() {
        // If both fields are empty there is nothing to lose, so the screen closes without asking.
        if (TextUtils.isEmpty(txtTitle.getText().toString()) && TextUtils.isEmpty(txtContent.getText().toString())) {
            Utils.hideSoftInput(this);
            finish();
        } else {
            showDialog();
        }
    }

    @Click
    void btSave() {
        save();
    }

    @Click
    void btSend() {
        // A new manuscript is saved first, so the first tap on Send with no bean saves instead of
        // sending. Once a bean exists, Send passes it to the send screen.
        if (TextUtils.isEmpty(txtTitle.getText().toString())) {
            toast(R.string.manu_add_title_empty);
        } else if (wordBean == null) {
            save();
        } else {
            Intent intent = new Intent(context, SendTextManuActivity_.class);
            intent.putExtra("words", wordBean);
            startActivity(intent);
        }
    }

    @Click
    void txtTitle() {
        // A save makes both fields unfocusable. Tapping one makes it focusable again and requests
        // focus, which triggers the focus handler and brings back edit mode.
        txtTitle.setFocusable(true);
        txtTitle.setFocusableInTouchMode(true);
        txtTitle.requestFocus();
        txtTitle.requestFocusFromTouch();
    }

    @Click
    void txtContent() {
        txtContent.setFocusable(true);
        txtContent.setFocusableInTouchMode(true);
        txtContent.requestFocus();
        txtContent.requestFocusFromTouch();
    }

    @FocusChange
    void txtTitle(View v, boolean hasFocus) {
        if (hasFocus) {
            btBack.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            btSend.setVisibility(View.GONE);
            btSave.setVisibility(View.VISIBLE);
        } else {
            if (txtContent.hasFocus()) {
                btBack.setVisibility(View.GONE);
                btCancel.setVisibility(View.VISIBLE);
                btSend.setVisibility(View.GONE);
                btSave.setVisibility(View.VISIBLE);
            } else {
                btBack.setVisibility(View.VISIBLE);
                btCancel.setVisibility(View.GONE);
                btSend.setVisibility(View.VISIBLE);
                btSave.setVisibility(View.GONE);
            }
        }
    }

    @FocusChange
    void txtContent(View v, boolean hasFocus) {
        if (hasFocus) {
            btBack.setVisibility(View.GONE);
            btCancel.setVisibility(View.VISIBLE);
            btSend.setVisibility(View.GONE);
            btSave.setVisibility(View.VISIBLE);
        } else {
            if (txtTitle.hasFocus()) {
                btBack.setVisibility(View.GONE);
                btCancel.setVisibility(View.VISIBLE);
                btSend.setVisibility(View.GONE);
                btSave.setVisibility(View.VISIBLE);
            } else {
                btBack.setVisibility(View.VISIBLE);
                btCancel.setVisibility(View.GONE);
                btSend.setVisibility(View.VISIBLE);
                btSave.setVisibility(View.GONE);
            }
        }
    }

    @Click
    void txtHint() {
        Intent it = new Intent(context, AddCommentActivity_.class);
        it.putExtra("type", 8);
        it.putExtra("ownerid", wordBean.getWordRid());
        it.putExtra("title", wordBean.getTitle());
        it.putExtra("position", position);
        it.putExtra("from", "List");
        startActivity(it);
    }

    @Click
    void layoutComment() {
        Intent intent = new Intent(context, CommentActivity_.class);
        intent.putExtra("type", 8);
        intent.putExtra("ownerid", wordBean.getWordRid());
        intent.putExtra("title", wordBean.getTitle());
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Shared by Save and by the first Send. It reuses the current bean, so a loaded manuscript is
     * updated in place rather than duplicated. Addtime becomes the save time in seconds.
     */
    private void save() {
        String title = txtTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            toast(R.string.manu_add_title_empty);
        } else {
            if (wordBean == null) {
                wordBean = new WordBean();
            }
            wordBean.setTitle(title);
            wordBean.setContent(txtContent.getText().toString());
            wordBean.setAddtime(System.currentTimeMillis() / 1000);
            // Status starts at 0 and is then overwritten by the outcome: 4 when stored offline or
            // when the upload fails, 2 after a successful upload.
            wordBean.setUploadstatus(0);
            wordBean.setProgramType(1);
            wordBean.setProgramId(1);
            if (Global.isNetworkAvailable(context)) {
                // Online, the task decides whether to leave edit mode, and it does so only when
                // the upload succeeds.
                new AddTextTask().execute();
            } else {
                // Offline: switch to read mode at once, keep the draft locally with status 4, and
                // announce the save.
                toast(R.string.save_success, 100);
                txtTitle.setFocusable(false);
                txtContent.setFocusable(false);
                btBack.setVisibility(View.VISIBLE);
                btCancel.setVisibility(View.GONE);
                btSend.setVisibility(View.VISIBLE);
                btSave.setVisibility(View.GONE);
                wordBean.setUploadstatus(4);
                wordBean.save();
                EventBus.getDefault().post(new EventSaveText());
            }
        }
    }

    private void showSaveDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_save, null);
        Dialog dialog = Utils.createTransparentDialog(context, view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Global.gScreenWidth * 4 / 5;
        dialog.onWindowAttributesChanged(params);
        dialog.show();
    }

    private void showDialog() {
        // Discard confirmation: confirming finishes without saving, and cancel keeps the editor
        // open.
        CustomDialog dialog = new CustomDialog.Builder(context).setMessage("确定舍弃文稿吗?")
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    /**
     * In read mode (Back visible), back closes at once. In edit mode it asks first unless both
     * fields are empty. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (btBack.getVisibility() == View.VISIBLE) {
                Utils.hideSoftInput(this);
                finish();
            } else {
                if (TextUtils.isEmpty(txtTitle.getText().toString()) && TextUtils.isEmpty(txtContent.getText().toString())) {
                    Utils.hideSoftInput(this);
                    finish();
                } else {
                    showDialog();
                }
            }
            // Back is always consumed, whichever way it was handled above.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes this editor whenever an EventFinishActivity is delivered.
     */
    public void onEventMainThread(EventFinishActivity event) {
        finish();
    }

    /**
     * Uploads wordBean off the main thread. A non-cancellable loading dialog blocks further edits
     * until the server answers.
     */
    class AddTextTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Remote id returned by the server; only a value above 0 counts as success.
         */
        private int rid;
        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = LoadingDialog.createDialog(context);
            loadingDialog.setMessage(getString(R.string.saving));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread; the result is only read in onPostExecute, back on the
            // main thread.
            rid = Server.addTextManu(wordBean);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed for both outcomes before the result is applied.
            loadingDialog.dismiss();
            toast(R.string.save_success, 100);
            // Success: keep the remote id, mark status 2, leave edit mode, store the bean through
            // saveRemoteWords and announce the save.
            if (rid > 0) {
                wordBean.setWordRid(rid);
                wordBean.setUploadstatus(2);
                txtTitle.setFocusable(false);
                txtContent.setFocusable(false);
                btBack.setVisibility(View.VISIBLE);
                btCancel.setVisibility(View.GONE);
                btSend.setVisibility(View.VISIBLE);
                btSave.setVisibility(View.GONE);

                DbHelper.saveRemoteWords(wordBean);
                EventBus.getDefault().post(new EventSaveText());
            } else {
                // Failure: the screen stays in edit mode and keeps a local copy with the same
                // status 4 as the offline path.
                wordBean.setUploadstatus(4);
                wordBean.save();
            }
        }
    }
}
