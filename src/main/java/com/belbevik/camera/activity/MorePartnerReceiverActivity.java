/*
 * Lets the user check colleagues from the stored contacts, either as receivers of a task or as
 * partners, and hands the choice back. LoadDataTask reads the contacts, filtered by the keyword
 * box or all of them, gives each a sort letter and sorts them. It then swaps them into
 * ContactsSelectAdapter and calls selectExists to restore the checks. Checks are kept by userid in
 * checkedIds, which outlives each reload because the adapter's item ids are userids; the click
 * listener, selectExists and countSelected keep that list and the count badge in step. The title
 * bar's right button either confirms receivers and queues the task for posting, or posts the
 * partners on the event bus and closes.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.PartnerAdapter;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.events.EventReceiveTask;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.jobs.PostTaskJob;
import com.belbevik.camera.utils.CharacterParser;
import com.belbevik.camera.utils.PinyinComparator;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.ContactSelectItemView;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.SideBar;
import com.belbevik.camera.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MorePartnerReceiverActivity extends BaseActivity {

    private static String TAG = "ContactsSelectActivity";

    @ViewById
    TextView txtKeywords;

    @ViewById
    SideBar sidebar;

    @ViewById
    TextView dialog;

    @ViewById
    ListView listView;

    @ViewById
    TitleBar titleBar;

    @ViewById
    RelativeLayout layoutNumber;

    @ViewById
    TextView txtNumber;
    @ViewById
    ImageView imgClose;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    ContactsSelectAdapter adapter;

    ArrayList<ContactBean> contacts;

    private JobManager jobManager;

    /**
     * Both come from the launching intent: type "receiver" picks the receiver flow and any other
     * non-empty type the partner flow, and from "SeeTaskActivity" makes the adapter disable rows
     * of partners already on the task.
     */
    private String from, type;

    /**
     * Partners passed in by the caller, possibly null; they are checked on the first load and read
     * by isEnabled.
     */
    ArrayList<PartnerBean> partners;
    /**
     * The task whose receiver string is set and posted when receivers are confirmed.
     */
    TaskBean taskBean;

    /**
     * The userids of the checked colleagues. The list forgets a check whose row a keyword hides,
     * so the choices are kept here until the user unchecks them.
     */
    private ArrayList<Long> checkedIds = new ArrayList<Long>();

    /**
     * True once the partners passed in have been checked, so a reload keeps the user's unchecks.
     */
    private boolean partnersChecked;

    /**
     * The id is first removed, then added back only if the row is now checked, so each userid is
     * listed at most once; Long.valueOf makes remove take the object, not treat the id as an
     * index.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // id is the row's userid; the list has already toggled the row's check.
            checkedIds.remove(Long.valueOf(id));
            if (listView.isItemChecked(position)) {
                checkedIds.add(id);
            }
            countSelected();
        }
    };

    public MorePartnerReceiverActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_partners_receivers);

        // init runs after setContentView so the views it touches are already in place.
        init();
    }

    @SuppressWarnings("unchecked")
    void init() {

        jobManager = CameraApplication.getInstance().getJobManager();

        from = getIntent().getStringExtra("from");
        type = getIntent().getStringExtra("type");
        // May be null; every later use of partners checks for that first.
        partners = (ArrayList<PartnerBean>) getIntent().getSerializableExtra("partners");
        taskBean = (TaskBean) getIntent().getSerializableExtra("task");

        titleBar.setLeftIcon(R.drawable.bt_shape_back);

        // With no type the middle title stays unset, and the right button later does nothing.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("receiver")) {
                titleBar.setMiddleText(R.string.select_receiver);
            } else {
                titleBar.setMiddleText(R.string.select_partner);
            }
        }

        titleBar.setRightText(R.string.ensure);

        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ContactBean> selected = checkedContacts();
                // With nothing checked or no type the press is ignored; checkedContacts also
                // counts rows the keyword hides.
                if (selected.size() > 0 && !TextUtils.isEmpty(type)) {
                    if (type.equals("receiver")) {
                        showDialog(selected);
                    } else {
                        EventBus.getDefault().post(new EventPushPartner(selected));
                        finish();
                    }
                }
            }
        });

        // 设置右侧触摸监听
        sidebar.setTextView(dialog);
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if(adapter!=null){
                    // The letter's char code is the section index; -1 means no contact starts with
                    // that letter, so the list does not move.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });

        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        // Multiple choice lets the list hold a check per row; with stable ids it also tracks them
        // by item id, which the click listener reads back.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(onItemClickListener);

        // First load of all contacts; later loads come from keyword changes.
        new LoadDataTask().execute();
    }

    @Override
    protected void goBack() {
        // Clearing a keyword fires txtKeywords, which reloads the full list; only a second back
        // with an empty box asks to leave.
        if (!TextUtils.isEmpty(txtKeywords.getText())) {
            txtKeywords.setText("");
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setMessage(getString(R.string.manu_exit_edit))
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * 选择对象
     *
     * @param contacts
     */
    private void showDialog(ArrayList<ContactBean> contacts) {

        // Final so the confirm listener below can read them after the loop has filled them.
        final StringBuffer username = new StringBuffer();

        final StringBuffer userid = new StringBuffer();

        for (int i = 0; i < contacts.size(); i++) {
            // Each value gets a trailing comma, so userids 3 and 7 build "3,7,"; the substring
            // calls drop the last comma, which needs at least one contact, as the caller ensures.
            userid.append(contacts.get(i).getUserid()).append(",");
            username.append(contacts.get(i).getRealname()).append(",");
        }

        // Here the positive button carries the cancel label and no action; the confirm action sits
        // on the negative button.
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setMessage(getString(R.string.send_or_not) + username.toString().substring(0, username.length() - 1))
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The comma-joined userids become the task's receiver, e.g. "3,7".
                        taskBean.setReceiver(userid.toString().substring(0, userid.length() - 1));

                        // The task is stored locally before the job is queued, then the main
                        // screen opens, EventReceiveTask is posted and this screen closes.
                        DbHelper.modifyTask2(taskBean);
                        jobManager.addJob(new PostTaskJob(context, taskBean));
                        Intent it = new Intent(context, MainActivity_.class);
                        startActivity(it);
                        EventBus.getDefault().post(new EventReceiveTask());
                        finish();
                    }
                }).create();
        dialog.show();
    }

    /**
     * 对应与关键字查询
     *
     * @param tv
     * @param text
     */
    @TextChange
    void txtKeywords(TextView tv, CharSequence text) {
        // Each text change starts a fresh load with the box's current text.
        new LoadDataTask().execute();
    }

    @Click
    void layoutNumber() {
        // Cell width for the selected-contacts grid: if the screen is 1080 px and 90 dp comes to
        // 270 px, each cell is (1080 - 270) / 5 = 162 px.
        int imgWidth = (Global.gScreenWidth - Utils.dp2px(context, 90)) / 5;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_parnter, null);
        GridView gvPartner = (GridView) view.findViewById(R.id.gv_partner);
        Dialog dialog = new Dialog(context, R.style.transparent_dialog);
        dialog.setContentView(view);
        dialog.show();

        ArrayList<ContactBean> selected = checkedContacts();
        if (selected.size() <= 0) {
            // An empty selection is handed to the adapter as null.
            selected = null;
        }

        PartnerAdapter adapter = new PartnerAdapter(context);
        adapter.setData(selected);
        gvPartner.setAdapter(adapter);

        // 按不同的情况进行处理
        if (selected.size() == 1) {
            gvPartner.setNumColumns(1);
            gvPartner.setLayoutParams(new LinearLayout.LayoutParams(Global.gScreenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else if (selected.size() == 2 || selected.size() == 4) {
            gvPartner.setNumColumns(2);
            gvPartner.setLayoutParams(new LinearLayout.LayoutParams(imgWidth * 2 + Utils.dp2px(context, 10), LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            // Any other count uses three columns and two gaps, e.g. 162 * 3 + 60 = 546 px; a
            // single contact instead gets a third of the screen.
            gvPartner.setNumColumns(3);
            gvPartner.setLayoutParams(new LinearLayout.LayoutParams((imgWidth * 3) + Utils.dp2px(context, 10) * 2, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置宽度
        }
    }

    /**
     * The stored contact of each checked userid, hidden rows included.
     */
    private ArrayList<ContactBean> checkedContacts() {
        ArrayList<ContactBean> selected = new ArrayList<ContactBean>();
        for (Long id : checkedIds) {
            // getContact takes an int, so the userid is narrowed; the result follows the order in
            // which rows were checked.
            selected.add(DbHelper.getContact(id.intValue()));
        }
        return selected;
    }

    /**
     * 改变cheeckBox的状态
     */
    private void selectExists() {

        // Runs once, on the first load with partners, so a later reload does not re-check a
        // partner the user unchecked.
        if (partners != null && !partnersChecked) {
            partnersChecked = true;
            for (PartnerBean partner : partners) {
                if (contacts != null && !contacts.isEmpty()) {
                    for (int i = 0; i < contacts.size(); i++) {
                        ContactBean contactBean = contacts.get(i);
                        // A uid of 0 or less never matches a contact.
                        if (partner.getUid() > 0) {
                            if (partner.getUid() == contactBean.getUserid()) {
                                listView.setItemChecked(i, true);
                                // A partner matching several rows still gets one entry.
                                if (!checkedIds.contains(Long.valueOf(partner.getUid()))) {
                                    checkedIds.add((long) partner.getUid());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Rows of colleagues checked under an earlier keyword are checked again.
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            // This pass only sets checks and never clears one; rows not in checkedIds keep the
            // state the list gave them.
            if (checkedIds.contains(Long.valueOf(contacts.get(i).getUserid()))) {
                listView.setItemChecked(i, true);
            }
        }
        // Refreshes the badge even when nothing changed, so the first load shows the passed-in
        // count.
        countSelected();
    }

    private void countSelected() {
        // The count is of all checked userids, including rows the keyword hides.
        if (checkedIds.size() > 0) {
            layoutNumber.setVisibility(View.VISIBLE);
            txtNumber.setVisibility(View.VISIBLE);
            imgClose.setVisibility(View.GONE);
            txtNumber.setText("" + checkedIds.size());
        } else {
            layoutNumber.setVisibility(View.GONE);
        }
    }

    /**
     * 一个联系人适配器
     */
    class ContactsSelectAdapter extends BaseAdapter implements SectionIndexer {

        Context context;
        ArrayList<ContactBean> data;
        /**
         * Holds the header of the row bound last; each getView call looks it up again in its own
         * row.
         */
        TextView catalog;

        public ContactsSelectAdapter(Context context, ArrayList<ContactBean> data) {
            this.context = context;
            this.data = data;
        }

        public void setData(ArrayList<ContactBean> data) {
            this.data = data;
        }

        public ArrayList<ContactBean> getData() {
            return this.data;
        }

        /**
         * Must stay true: the checked ids read from the list are these userids.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the contact; items are read from data directly.
            return position;
        }

        /**
         * The id is the contact's userid, so a check follows its contact when a keyword reloads
         * data. The list first asks for the id at the old checked position, which may lie past
         * shorter data: -1 there.
         */
        @Override
        public long getItemId(int position) {
            return position < getCount() ? data.get(position).getUserid() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ContactSelectItemView(context);
            }

            // Rows are reused, so the header's visibility is set on every bind.
            catalog = (TextView) convertView.findViewById(R.id.catalog);

            //当前位置的首字母
            int section = getSectionForPosition(position);

            //相同首字母第一次出现的位置
            if (position == getPositionForSection(section)) {
                // Only the first row of each letter shows the header; e.g. with sort letters A, A,
                // B, rows 0 and 2 show "A" and "B".
                catalog.setVisibility(View.VISIBLE);
                catalog.setText(data.get(position).getSortLetters());
            } else {
                catalog.setVisibility(View.GONE);
            }

            ((ContactSelectItemView) convertView).setData(data.get(position));

            // 判断是否已被选
            if (!isEnabled(position)) {
                ((ContactSelectItemView) convertView).setCheckBoxNotSelect();
            } else {
                ((ContactSelectItemView) convertView).setDefaultCheckBox();
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Opened from the task view, rows of partners already on the task are disabled, so the
            // list ignores clicks on them and the view shows a blocked box.
            if (!TextUtils.isEmpty(from) && from.equals("SeeTaskActivity") && partners != null) {
                for (PartnerBean partner : partners) {
                    if (partner.getUid() > 0) {
                        if (partner.getUid() == data.get(position).getUserid()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Linear scan for the first contact whose uppercased sort letter has this char code; e.g.
         * 66 finds the first "B" row, or -1 if none.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = data.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Sort letters are already uppercase or "#" from sortContacts, so this matches the
            // uppercased compare in getPositionForSection.
            return data.get(position).getSortLetters().charAt(0);
        }

        /**
         * Returns the uppercased first character of the trimmed string when it is A to Z,
         * otherwise "#"; e.g. " bob" gives "B".
         */
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }

        }
    }

    /**
     * 加载通信录
     */
    private class LoadDataTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Read on the UI thread before the work starts, so the background step never touches the
         * view.
         */
        String keywords;

        /**
         * The contacts loaded by this task, handed to the activity on the UI thread.
         */
        ArrayList<ContactBean> result;

        @Override
        protected void onPreExecute() {
            titleBar.showSync();
            keywords = txtKeywords.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!TextUtils.isEmpty(keywords)) {
                // A non-empty keyword filters the stored contacts; otherwise all of them are read.
                result = DbHelper.getContacts(keywords);
            } else {
                result = DbHelper.getAllContacts();
            }

            // sortContacts changes and sorts the same list it is given, dropping nameless
            // contacts.
            result = sortContacts(result);

            Log.i(TAG, String.format("contacts: %s", result));

            return null;
        }


        @Override
        protected void onPostExecute(Void v) {
            // The activity's list is only replaced here, on the UI thread; when several loads
            // overlap, the last one to finish wins.
            contacts = result;
            log("contacts(onPostExecute): %s", contacts);
            // The first finished load creates and attaches the adapter; later ones swap its data
            // so the list keeps its checks by id.
            if (adapter == null) {
                adapter = new ContactsSelectAdapter(context, contacts);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(contacts);
                adapter.notifyDataSetChanged();
            }

            // Must follow the data swap, since it checks rows by their position in the new list.
            selectExists();

            titleBar.hideSync();
        }
    }

    private ArrayList<ContactBean> sortContacts(ArrayList<ContactBean> contacts) {
        Log.i(TAG, String.format("contacts==" + contacts));
        // Null or empty input is returned as it is, with no sorting.
        if (contacts == null || contacts.size() == 0) {
            return contacts;
        }

        for (int i = 0; i < contacts.size(); i++) {
            String realname = contacts.get(i).getRealname();

            // The sort letter is the uppercased first letter of the name's spelled form, or "#"
            // when that is not A to Z; e.g. a form starting with "z" gives "Z".
            if (!TextUtils.isEmpty(realname)) {
                // 汉字转换成拼音
                String sortString = characterParser.getSelling(realname).substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    contacts.get(i).setSortLetters(sortString);
                } else {
                    contacts.get(i).setSortLetters("#");
                }

            } else {
                // A contact with no name is removed; stepping i back visits the item that moved
                // into this slot, so none is skipped.
                contacts.remove(i);
                // 删除后下一项移到当前位置，需重新处理
                i--;
            }
        }

        Log.i(TAG, String.format("contacts==" + contacts));

        // Sorted by the comparator only after every remaining contact has a sort letter.
        Collections.sort(contacts, pinyinComparator);

        return contacts;
    }
}
