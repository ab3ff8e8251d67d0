/*
 * Shows a form for creating or editing a task and queues it for posting. Intent extras seed the
 * form: a clue fills the address and contact fields, a contact becomes the sole partner, and a
 * taskId loads a stored task whose values overwrite those defaults. Text watchers, the date picker
 * popup, picked contacts, a picked location and partner events all write into the shared mTask.
 * The partner label also serves as the test for whether any partner is set. save() validates the
 * form, converts the shown times to epoch seconds, fills the remaining fields and hands mTask to
 * the job manager before closing the screen.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CluesBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.constant.TopicType;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostTaskJob;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.wheelview.WheelMain;
import com.belbevik.camera.view.wheelview.WheelMain.OnTimeChangedListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class CreateTaskActivity extends BaseActivity {
    private static String TAG = "CreateTaskActivity";

    /**
     * Each view field is bound to the layout view whose id matches its name, and stays null until
     * setContentView in onCreate has run.
     */
    @ViewById
    TitleBar titleBar;
    @ViewById
    CheckBox checkDay;

    @ViewById
    EditText txtContent;
    @ViewById
    EditText txtInterviewName;
    @ViewById
    EditText txtInterviewerTel;
    @ViewById
    EditText txtTitle;
    @ViewById
    EditText txtMessage;

    @ViewById
    TextView txtTimeStart;
    @ViewById
    TextView txtTimeEnd;
    @ViewById
    TextView txtLocation;
    @ViewById
    TextView txtPartner;

    @ViewById
    LinearLayout layoutPhone;
    @ViewById
    LinearLayout layoutAddress;
    @ViewById
    LinearLayout layoutContacts;

    @ViewById
    RelativeLayout main;

    @ViewById
    Button btDetail;

    @ViewById
    RelativeLayout layoutPartner;

    @ViewById
    View view1;
    @ViewById
    View view2;


    /**
     * Fetched from the application in onCreate. save() only queues the post job here and then
     * finishes without waiting for it to run.
     */
    JobManager jobManager;

    /**
     * Taken from the "user" extra and may be null; when present it becomes the task's only
     * partner.
     */
    private ContactBean contactBean;

    /**
     * Taken from the "clue" extra and may be null; it drives the prefilled fields and the detail
     * button.
     */
    private CluesBean cluesBean;

    /**
     * The task being built. It starts empty for a new task and is replaced by the stored one when
     * a taskId extra is given. goBack sets it to null only on the way out.
     */
    TaskBean mTask = new TaskBean();

    private Dialog timeDialog;

    private String from;
    private String content;
    /**
     * Read from the "type" extra, default 0, and replaced by the stored task's type when editing.
     * It picks the contact picker's editMode and is written onto the task in save().
     */
    private int type;
    private int allday = 1;// 0代表是选中分钟，allday为1代表选天

    public CreateTaskActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //针对魅族
        if (Utils.getOSName().contains("meizu")) {
            // Hides the navigation bar when the reported OS name contains the checked text.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        jobManager = CameraApplication.getInstance().getJobManager();
        setContentView(R.layout.activity_create_task);
        // init() must follow setContentView because the annotated view fields are only injected
        // once the content view is set.
        init();
    }

    /**
     * Holds only the contact passed in the "user" extra, if any. This is what the partner list
     * screen receives, not partners picked later.
     */
    private ArrayList<ContactBean> list;

    /**
     * Reads the extras and sets up the title bar, then fills defaults through bindData. When
     * editing, it overwrites those defaults with the stored task's values.
     */
    private void init() {
        list = new ArrayList<ContactBean>();
        cluesBean = (CluesBean) getIntent().getSerializableExtra("clue");
        contactBean = (ContactBean) getIntent().getSerializableExtra("user");
        type = getIntent().getIntExtra("type", 0);
        from = getIntent().getStringExtra("from");
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setOnLeftClickListener(new OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        titleBar.setMiddleText(R.string.task_title);
        titleBar.setRightText(R.string.send_str);

        bindData();
        if (getIntent().hasExtra("taskId")) {
            // Editing a stored task (TaskItemView): the form shows it, and save() posts it to
            // task/edit since it has a server id.
            mTask = DbHelper.getTaskById(getIntent().getLongExtra("taskId", 0));
            type = mTask.getType();
            // The all-day box is set before the time texts because its change listener resets both
            // times to now; reversing the order would wipe the stored times.
            checkDay.setChecked(mTask.getAllday() == 1);
            // Stored start and end are epoch seconds, so they are multiplied by 1000 for the
            // formatter. The format is the one save() parses for the same all-day mode.
            String format = mTask.getAllday() == 1 ? "yyyy年MM月dd日" : "yyyy年MM月dd日 HH:mm";
            txtTimeStart.setText(DateTime.getDateFormated(format, mTask.getStart() * 1000L));
            txtTimeEnd.setText(DateTime.getDateFormated(format, mTask.getEnd() * 1000L));
            txtTitle.setText(mTask.getTitle());
            txtContent.setText(mTask.getBrief());
            txtInterviewName.setText(mTask.getContactname());
            txtInterviewerTel.setText(mTask.getContactphone());
            txtLocation.setText(mTask.getContactaddress());
            showPartner();
        }
    }

    /**
     * Prefills address, contact name and phone from the clue, and the partner from the contact.
     * Both time fields default to today.
     */
    private void bindData() {
        if (cluesBean != null) {
            content = getIntent().getStringExtra("content");
            btDetail.setVisibility(View.VISIBLE);
            btDetail.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            txtLocation.setText(cluesBean.getAddress());
            mTask.setContactaddress(cluesBean.getAddress());
            txtInterviewName.setText(cluesBean.getContact());
            txtInterviewerTel.setText(cluesBean.getMobile());
            // A task built from a clue gets source id 1 and the clue's id.
            mTask.setSourceid(1L);
            mTask.setClueid(cluesBean.getId());
        } else {
            btDetail.setVisibility(View.GONE);
        }
        if (contactBean != null) {
            list.add(contactBean);
            txtPartner.setText(contactBean.getRealname());
            // The contact is the task's partner, so it is posted among the receivers.
            ArrayList<PartnerBean> partners = new ArrayList<PartnerBean>();
            partners.add(new PartnerBean(contactBean));
            mTask.setPartners(partners);
        } else {
            // "无" is the no-partner text; save() and layoutPartner() compare the label against it.
            txtPartner.setText("无");
        }
        // Both times start in the day-only format, matching allday's initial value of 1 and the
        // format the picker parses in that mode.
        String sDate = DateTime.getDateFormated("yyyy年MM月dd日");
        txtTimeStart.setText(sDate);
        txtTimeEnd.setText(sDate);
        // Send is wired here regardless of the title; txtTitle's watcher removes it whenever the
        // title becomes empty.
        titleBar.setOnRightClickListener(new OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * With a title typed, asks whether to send. Yes runs save(), which closes the screen only if
     * validation passes and otherwise leaves it open with a toast. No, or an empty title, drops
     * mTask and finishes without posting.
     */
    @Override
    protected void goBack() {
        if (!TextUtils.isEmpty(txtTitle.getText().toString())) {
            final CustomDialog cdialog = new CustomDialog.Builder(context)
                    .setMessage(R.string.task_exit_confirm)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    save();
                                }
                            })
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mTask = null;
                                    finish();
                                }
                            }).create();
            cdialog.show();
        } else {
            mTask = null;
            finish();
        }

    }

    /**
     * Switching mode resets both times rather than converting them, so the text always matches the
     * current mode's format, which the picker reads by fixed character positions. In minute mode
     * the end is now plus 1800 * 1000 ms, that is 30 minutes later, so a fresh form passes
     * save()'s equal-time check.
     */
    @CheckedChange
    void checkDay(CompoundButton button, boolean state) {
        if (state) {
            allday = 1;
            txtTimeStart.setText(DateTime.getDateFormated("yyyy年MM月dd日"));
            txtTimeEnd.setText(DateTime.getDateFormated("yyyy年MM月dd日"));
        } else {
            allday = 0;
            txtTimeStart.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm"));
            txtTimeEnd.setText(DateTime.getDateFormated("yyyy年MM月dd日 HH:mm", System
                            .currentTimeMillis() + 1800 * 1000));
        }

    }

    /**
     * Reachable only with a clue, since bindData hides the button otherwise; the clue id extra is
     * still added only when the clue is non-null.
     */
    @Click
    void btDetail() {
        Intent intent = new Intent(context, CluesDetailActivity_.class);
        if (cluesBean != null) {
            intent.putExtra("clueid", cluesBean.getId());
        }
        intent.putExtra("isDetail", true);
        startActivity(intent);
    }

    @Click
    void txtTimeStart() {
        selectDateTime(TimeType.START);
    }

    /**
     * Tells the shared picker code which time field it reads from and writes back to.
     */
    private enum TimeType {
        START, END
    }

    /**
     * Opens a bottom popup wheel picker seeded from the chosen field's current text, and the
     * wheels update a preview line live. Only the Finish button copies the picked value back into
     * the field, so dismissing by touching outside leaves the field unchanged.
     */
    private void selectDateTime(final TimeType type) {
        Utils.hideSoftInput(this);
        View view = LayoutInflater.from(context).inflate(R.layout.time_picker,
                null);
        final TextView txtTimeTitle = (TextView) view.findViewById(R.id.txt_title);
        final TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
        Button btFinish = (Button) view.findViewById(R.id.bt_finish);
        if (type == TimeType.START) {
            txtTimeTitle.setText(R.string.task_edit_time_start);
        } else {
            txtTimeTitle.setText(R.string.task_edit_time_end);
        }
        final PopupWindow popupWindow = new PopupWindow(view,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popupwindow_style);
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        popupWindow.setFocusable(true);
        // A mostly transparent black backdrop behind the picker.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        // These clock values are only defaults. In day-only mode the hour and minute keep the
        // current time because the text has none.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        WheelMain wheelMain;
        // The text is parsed by position: characters 0-3 are the year, 5-6 the month, 8-9 the day,
        // and in minute mode 12-13 the hour and 15-16 the minute. The other positions hold the
        // 年/月/日 markers, the space and the colon. The month is reduced by one because Calendar
        // months start at 0, so "03" becomes 2.
        if (checkDay.isChecked()) {
            wheelMain = new WheelMain(view);
            if (type == TimeType.START) {
                year = Integer.parseInt(txtTimeStart.getText().toString()
                        .substring(0, 4));
                month = Integer.parseInt(txtTimeStart.getText().toString()
                        .substring(5, 7)) - 1;
                day = Integer.parseInt(txtTimeStart.getText().toString()
                        .substring(8, 10));
            } else {
                year = Integer.parseInt(txtTimeEnd.getText().toString()
                        .substring(0, 4));
                month = Integer
                        .parseInt(txtTimeEnd.getText().toString().substring(5, 7)) - 1;
                day = Integer
                        .parseInt(txtTimeEnd.getText().toString().substring(8, 10));
            }
        } else {
            // The second argument selects the picker variant with hour and minute wheels.
            wheelMain = new WheelMain(view, true);
            if (type == TimeType.START) {
                year = Integer.parseInt(txtTimeStart.getText().toString()
                        .substring(0, 4));
                month = Integer.parseInt(txtTimeStart.getText().toString()
                        .substring(5, 7)) - 1;
                day = Integer.parseInt(txtTimeStart.getText().toString()
                        .substring(8, 10));
                hour = Integer.parseInt(txtTimeStart.getText().toString()
                        .substring(12, 14));
                minute = Integer.parseInt(txtTimeStart.getText().toString()
                        .substring(15, 17));
            } else {
                year = Integer.parseInt(txtTimeEnd.getText().toString()
                        .substring(0, 4));
                month = Integer
                        .parseInt(txtTimeEnd.getText().toString().substring(5, 7)) - 1;
                day = Integer
                        .parseInt(txtTimeEnd.getText().toString().substring(8, 10));
                hour = Integer.parseInt(txtTimeEnd.getText().toString()
                        .substring(12, 14));
                minute = Integer.parseInt(txtTimeEnd.getText().toString()
                        .substring(15, 17));
            }
        }
        if (type == TimeType.START) {
            txtTime.setText(txtTimeStart.getText().toString());
        } else {
            txtTime.setText(txtTimeEnd.getText().toString());
        }
        // Screen height comes from the "height" preference, or 0 if it was never stored.
        wheelMain.screenheight = Global.getPref(context, "height", 0);
        wheelMain.initDateTimePicker(year, month, day, hour, minute);
        // Here main is still the root layout field, and the popup is anchored to its bottom edge.
        popupWindow.showAtLocation(main, Gravity.BOTTOM, 0, 0);
        wheelMain.setOnTimeChangedListener(new OnTimeChangedListener() {
            @Override
            public void setChangedTime(String time) {
                txtTime.setText(time);
            }
        });
        // wheelMain is not final, so this final copy is what the Finish listener captures. It
        // shadows the root layout field for the rest of the method.
        final WheelMain main = wheelMain;
        btFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TimeType.START) {
                    txtTimeStart.setText(main.getTime());
                } else {
                    txtTimeEnd.setText(main.getTime());
                }
                popupWindow.dismiss();
            }
        });
    }

    @Click
    void txtTimeEnd() {
        selectDateTime(TimeType.END);
    }

    /**
     * With no partner shown, opens the contact picker for a result: editMode is false for REPORT,
     * true for DISTRIBUTE, and absent for any other type. With a partner shown, it opens the
     * partner list with list.
     */
    @Click
    void layoutPartner() {
        if (txtPartner.getText().toString().equals("无")) {
            Intent intent = new Intent(context, ContactsActivity_.class);
            if (type == TopicType.REPORT) {
                intent.putExtra("editMode", false);
            } else if (type == TopicType.DISTRIBUTE) {
                intent.putExtra("editMode", true);
            }
            intent.putExtra("from", "fromTaskNotice");
            startActivityForResult(intent, REQUEST_SELECT_CONTACTS);
        } else {
            Intent intent = new Intent(context, TaskPartnerActivity_.class);
            intent.putExtra("contacts", list);
            startActivity(intent);
        }
    }

    @Click
    void txtLocation() {
        Intent i = new Intent(context, LocationSelectActivity_.class);
        i.putExtra("address", txtLocation.getText().toString());
        startActivityForResult(i, REQUEST_SELECT_LOCATION);
    }

    /**
     * Title edits mark the task modified only when the field has focus, so setText calls made
     * while prefilling don't count. Send is wired only while the title is non-empty. save() also
     * rejects an empty title, which covers the path through goBack.
     */
    @TextChange
    void txtTitle(TextView tv, CharSequence text) {
        mTask.setBrief(text.toString());
        if (tv.isFocused())
            mTask.setModified(true);
        if (TextUtils.isEmpty(text.toString())) {
            titleBar.setOnRightClickListener(null);
        } else {
            titleBar.setOnRightClickListener(new OnClickListener() {
                public void onClick(View v) {
                    save();
                }
            });

        }
    }

    /**
     * Like the name and phone watchers below, this copies each change into mTask and marks it
     * modified, even when the change comes from prefilling in bindData or init.
     */
    @TextChange
    void txtContent(TextView tv, CharSequence text) {
        mTask.setBrief(text.toString());
        mTask.setModified(true);
    }

    @TextChange
    void txtInterviewName(TextView tv, CharSequence text) {
        mTask.setContactname(text.toString());
        mTask.setModified(true);
    }

    @TextChange
    void txtInterviewerTel(TextView tv, CharSequence text) {
        mTask.setContactphone(text.toString());
        mTask.setModified(true);
    }

    /**
     * Handles only successful results that carry data. A contacts result replaces the partners
     * with the one returned contact, or with none if it is missing. A location result updates the
     * shown and stored address. The partner label is refreshed after any handled result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_SELECT_CONTACTS) {
                ContactBean contact = (ContactBean) data
                        .getSerializableExtra("contacts");
                log("contacts selected: %s", contact);
                ArrayList<PartnerBean> partners = new ArrayList<PartnerBean>();
                if (contact != null) {
                    partners.add(new PartnerBean(contact));
                }
                mTask.setPartners(partners);
            }
            if (requestCode == REQUEST_SELECT_LOCATION) {
                // The address extra is read as a Serializable and cast; if it is missing, both the
                // text and the task address become null.
                String location = (String) data.getSerializableExtra("address");
                txtLocation.setText(location);
                mTask.setContactaddress(location);
            }
            showPartner();
        }

    }

    /**
     * Copies mTask's partners, removes the current user and renders the rest: one name, a count
     * with "人" for two or more, or "无" for none. For example, three partners including the current
     * user show "2人". Because save() tests for "无", this label decides whether a partner counts as
     * set.
     */
    private void showPartner() {
        ArrayList<PartnerBean> partnerList = new ArrayList<PartnerBean>();
        if (mTask != null && mTask.getPartners() != null && mTask.getPartners() != null) {
            partnerList.addAll(mTask.getPartners());
        }
        for (int i = 0; i < partnerList.size(); i++) {
            if (partnerList.get(i).getUid() == application.getCurrentUser()
                    .getUserid()) {
                partnerList.remove(i);
            }
        }
        if (partnerList.size() > 0) {
            if (partnerList.size() == 1) {
                txtPartner.setText(partnerList.get(0).getRealname());
            } else {
                txtPartner.setText(partnerList.size() + "人");
            }
        } else {
            txtPartner.setText("无");
        }

    }

    /**
     * Checks network, partner label, title and both time texts in that order. It returns after the
     * first failure with a toast and leaves the screen open.
     */
    private void save() {
        if (!Global.isNetworkAvailable(context)) {
            toast(getString(R.string.network_unavailable));
            return;
        }
        if (txtPartner.getText().toString().equals("无")) {
            toast(R.string.notice_who_empty);
            return;
        }
        if (TextUtils.isEmpty(txtTitle.getText().toString())) {
            toast(R.string.task_title_empty);
            return;
        }
        if (TextUtils.isEmpty(txtTimeStart.getText().toString())) {
            toast(R.string.task_time_start);
            return;
        }
        if (TextUtils.isEmpty(txtTimeEnd.getText().toString())) {
            toast(R.string.task_time_end);
            return;
        }
        // In minute mode start must be strictly before end. In day mode only a start after the end
        // is rejected, so a start and end on the same day pass.
        if (allday == 0) {
            if (DateTime.timeToDate2(txtTimeStart.getText().toString())
                    .getTime() == DateTime.timeToDate2(
                    txtTimeEnd.getText().toString()).getTime()) {
                toast(R.string.task_time_not_equal);
                return;
            }
            if (DateTime.timeToDate2(txtTimeStart.getText().toString())
                    .getTime() > DateTime.timeToDate2(
                    txtTimeEnd.getText().toString()).getTime()) {
                toast(R.string.task_time_error);
                return;
            } else {
                // Times are stored as epoch seconds by dividing the millisecond value by 1000;
                // init multiplies them back for display.
                mTask.setStart(DateTime.getLongTime("yyyy年MM月dd日 HH:mm", txtTimeStart
                        .getText().toString()) / 1000);
                mTask.setEnd(DateTime.getLongTime("yyyy年MM月dd日 HH:mm", txtTimeEnd
                        .getText().toString()) / 1000);
            }
        } else {
            if (DateTime.strToDate2(txtTimeStart.getText().toString()).getTime() > DateTime
                    .strToDate2(txtTimeEnd.getText().toString()).getTime()) {
                toast(R.string.task_time_error);
                return;
            } else {
                mTask.setStart(DateTime.getLongTime("yyyy年MM月dd日", txtTimeStart
                        .getText().toString()) / 1000);
                mTask.setEnd(DateTime.getLongTime("yyyy年MM月dd日", txtTimeEnd
                        .getText().toString()) / 1000);
            }
        }
        // Brief is taken from the content field here, replacing whatever the text watchers stored.
        mTask.setTitle(txtTitle.getText().toString());
        mTask.setBrief(txtContent.getText().toString());
        mTask.setAdd_user(application.getCurrentUser().getUserid());
        mTask.setAllday(allday);
        mTask.setNotice(0);
        mTask.setType(type);
        // The screen finishes right after queueing, without waiting for the post to complete.
        jobManager.addJob(new PostTaskJob(context, mTask));
        finish();
    }

    /**
     * Replaces the partners with every contact in the event, converted one by one. A null list
     * leaves the partners unchanged, but the label is refreshed either way.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventPushPartner event) {
        if (event.getSelectedContacts() != null) {
            ArrayList<PartnerBean> partners = new ArrayList<PartnerBean>();
            for (ContactBean contact : event.getSelectedContacts()) {
                partners.add(new PartnerBean(contact));
            }
            mTask.setPartners(partners);
        }
        showPartner();
    }
}
