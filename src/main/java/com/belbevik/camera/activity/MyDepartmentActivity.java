/*
 * Shows one department's members and sub-departments, loaded in the background from
 * Server.getUser, under a breadcrumb strip of the department path. In edit mode the member rows
 * carry check boxes. Ticks are merged with contacts picked on earlier screens (selectedContacts)
 * into finalContact, whose size drives the finish button. Tapping a sub-department opens another
 * instance of this activity with the path and current picks. A breadcrumb tap posts
 * EventFinishActivity so deeper instances close. Typing keywords swaps in a search list backed by
 * Server.searchUser, with its own row-state map. Outside edit mode, the "from" extra decides
 * whether a tap opens user info, posts EventPushPartner or returns the contact as the activity
 * result.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ContactItem;
import com.belbevik.camera.events.EventFinishActivity;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.HorizontalListView;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyDepartmentActivity extends BaseActivity {
    @ViewById
    TitleBar titleBar;
    @ViewById
    ListView lvUser, lvDepartment;
    @ViewById
    EditText txtKeywords;
    @ViewById
    HorizontalListView horizontalListView;
    @ViewById
    Button btFinish;
    /**
     * layoutFinish is visible only while finalContact is non-empty.
     */
    @ViewById
    RelativeLayout layoutFinish, layoutUser;
    @ViewById
    ListView lvSearch;
    /**
     * Divider shown only when the loaded department has at least one member.
     */
    @ViewById
    View view;
    /**
     * Hidden together with layoutUser while a search keyword is present.
     */
    @ViewById
    LinearLayout layoutContainer;

    private HorizontalAdapter horizontalAdapter;
    private ContactsAdapter mContactAdapter;
    private DepartmentAdapter departmentAdapter;
    private SearchContactsAdapter searchAdapter;

    /**
     * Department handed over by the previous screen; null on the first screen, in which case the
     * current user's department is loaded.
     */
    private CommonBean selectedDepartment;
    private ArrayList<CommonBean> departments;
    /**
     * Breadcrumb path: the inherited path, plus this department appended once LoadDataTask
     * succeeds.
     */
    private ArrayList<CommonBean> selectedList = new ArrayList<>();

    /**
     * Caller tag; "fromGroupAddUser" and "fromContact" change what a tap on a contact does.
     */
    private String from;
    /**
     * Id of the department shown here, also compared against incoming EventFinishActivity ids to
     * decide whether to close.
     */
    private int selectItemId;
    private boolean isEditMode = false;
    private ArrayList<ContactBean> finalContact = new ArrayList<>();//最终要返回的联系人
    private ArrayList<ContactBean> selectedContacts;//已经被选中但不在本部门列表中的联系人
    /**
     * Members of the loaded department; null until LoadDataTask finishes, and it stays null if the
     * load returned nothing.
     */
    private ArrayList<ContactBean> user = null;
    /**
     * Written by LoadDataTask on its background thread and read in onPostExecute.
     */
    private ContactItem list;

    /**
     * Keys are lvUser row positions ticked in edit mode; only the presence of a key counts, every
     * stored value is true.
     */
    private Map<Integer, Boolean> selectedMap = new Hashtable<>();
    /**
     * Keys are lvSearch row positions; unlike selectedMap the Boolean value matters, and in edit
     * mode every result row gets an entry when results arrive.
     */
    private Map<Integer, Boolean> searchSelectedMap = new Hashtable<>();
    /**
     * True when the next tap on the right title button should tick every row, false when it should
     * clear them.
     */
    private boolean selectAll = true;


    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatars show the head drawable while loading, for an empty URI and on failure, and are
     * cached in memory and on disk.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head)
            .cacheInMemory(true).cacheOnDisk(true).build();

    public MyDepartmentActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_department);
        // init starts the load; countSelected then runs before any rows exist, so selectedMap is
        // empty and finalContact becomes just the carried-over selectedContacts, showing the
        // finish button for picks made on earlier screens.
        init();
        setListener();
        countSelected();
    }

    private void init() {
        selectedDepartment = (CommonBean) getIntent().getSerializableExtra("bean");
        departments = (ArrayList<CommonBean>) getIntent().getSerializableExtra("department");
        isEditMode = getIntent().getBooleanExtra("editMode", false);
        from = getIntent().getStringExtra("from");
        selectedContacts = (ArrayList<ContactBean>) getIntent().getSerializableExtra("selected");
        initTitle();
        horizontalAdapter = new HorizontalAdapter();
        mContactAdapter = new ContactsAdapter();
        departmentAdapter = new DepartmentAdapter();
        searchAdapter = new SearchContactsAdapter();
        // Falls back to the current user's department when no bean was passed.
        selectItemId = application.getCurrentUser().getDepartment();
        if (selectedDepartment != null) {
            selectItemId = selectedDepartment.getId();
            // initTitle has already set the generic title, so this department name replaces it.
            titleBar.setMiddleText(selectedDepartment.getName());
        }
        // The task runs asynchronously; adapters are attached only in its onPostExecute, which
        // runs after init returns.
        new LoadDataTask(selectItemId).execute();
        if (departments != null) {
            // Copied now, before onPostExecute appends this department, so the path stays in
            // parent-to-child order.
            selectedList.addAll(departments);
        }
        // Runs 100 ms after init on the strip's message queue.
        horizontalListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalListView.scrollTo(66);
            }
        }, 100);
    }

    private void initTitle() {
        if (isEditMode) {
            titleBar.setLeftText(R.string.cancel);
        } else {
            titleBar.setLeftIcon(R.drawable.bt_shape_back);
        }
        titleBar.setMiddleText(R.string.contacts_my_department);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With search text present the back button only clears it, which through
                // txtKeywords restores the department view, instead of closing the screen.
                if (TextUtils.isEmpty(txtKeywords.getText().toString())) {
                    finish();
                } else {
                    txtKeywords.setText("");
                }
            }
        });
        if (isEditMode) {
            titleBar.setRightText(R.string.select_all);
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between ticking all rows and none, updating the button label to the
                    // opposite action.
                    if (selectAll) {
                        titleBar.setRightText(R.string.select_none);
                        selectAll();
                        selectAll = false;
                    } else {
                        titleBar.setRightText(R.string.select_all);
                        selectNone();
                        selectAll = true;
                    }
                }
            });
        }
    }

    private void setListener() {

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Breadcrumb taps are ignored in edit mode.
                if (!isEditMode) {
                    CommonBean item = (CommonBean) parent.getItemAtPosition(position);
                    titleBar.setMiddleText(item.getName());
                    //id比点击项大的部门从路径中移除，并通知对应界面finish
                    if (selectedList.size() > 1) {
                        for (int i = 0; i < selectedList.size(); i++) {
                            if (selectedList.get(i).getId() > item.getId()) {
                                EventBus.getDefault().post(new EventFinishActivity(selectedList.get(i).getId()));
                                selectedList.remove(i);
                                horizontalAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });

        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEditMode) {
                    ContactBean user = (ContactBean) parent.getItemAtPosition(position);
                    // Presence of the key is the tick state, so a second tap removes it.
                    if (selectedMap.get(position) == null) {
                        selectedMap.put(position, true);
                        addOneUser(user);
                    } else {
                        selectedMap.remove(position);
                        deleteOneUser(user);
                    }
                    mContactAdapter.notifyDataSetChanged();
                    // countSelected rebuilds finalContact from selectedMap and selectedContacts,
                    // so the list ends up matching the ticks.
                    countSelected();
                } else {
                    ContactBean contact = (ContactBean) parent.getItemAtPosition(position);
                    // When picking a partner for a group, the contact is posted on EventBus and
                    // this screen closes.
                    if ("fromGroupAddUser".equals(from)) {
                        EventBus.getDefault().post(new EventPushPartner(contact));
                        finish();
                    } else {
                        Intent it = new Intent(context, UserInfoActivity_.class);
                        it.putExtra("contact", contact);
                        startActivity(it);
                    }
                }
            }
        });

        lvDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonBean commonBean = (CommonBean) parent.getItemAtPosition(position);
                // The next screen receives the path and finalContact, which becomes its
                // selectedContacts; in edit mode this screen closes so only one editing screen
                // stays open, while browsing keeps the back stack.
                Intent intent = new Intent(context, MyDepartmentActivity_.class);
                intent.putExtra("bean", commonBean);
                intent.putExtra("editMode", isEditMode);
                intent.putExtra("from", from);
                intent.putExtra("department", selectedList);
                intent.putExtra("selected", finalContact);
                startActivity(intent);
                if (isEditMode) {
                    finish();
                }
            }
        });
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEditMode) {
                    ContactBean user = (ContactBean) parent.getItemAtPosition(position);
                    // Unboxes the stored Boolean, so it needs the entry SearchUserTask puts for
                    // every result row in edit mode.
                    if (searchSelectedMap.get(position)) {
                        searchSelectedMap.put(position, false);
                        deleteOneUser(user);
                    } else {
                        searchSelectedMap.put(position, true);
                        addOneUser(user);
                    }
                    searchAdapter.notifyDataSetChanged();
                    // Only refreshes the button from finalContact; search ticks are not in
                    // selectedMap, so countSelected is not used here.
                    countFinalUser();
                } else {
                    if ("fromContact".equals(from)) {
                        ContactBean contact = (ContactBean) parent.getItemAtPosition(position);
                        Intent it = new Intent(context, UserInfoActivity_.class);
                        it.putExtra("contact", contact);
                        startActivity(it);
                    } else {
                        // Any caller other than "fromContact" gets the tapped contact back as a
                        // one-element "contacts" list in the activity result.
                        ArrayList<ContactBean> list = new ArrayList<>();
                        ContactBean contact = (ContactBean) parent.getItemAtPosition(position);
                        list.add(contact);
                        Intent it = new Intent();
                        it.putExtra("contacts", list);
                        setResult(RESULT_OK, it);
                        finish();
                    }
                }

            }
        });
    }

    /**
     * Ticks every current row position; countSelected then makes finalContact the carried-over
     * contacts plus all members.
     */
    private void selectAll() {
        if (mContactAdapter.getCount() > 0) {
            for (int i = 0; i < mContactAdapter.getCount(); i++) {
                selectedMap.put(i, true);
            }
        }
        countSelected();
        mContactAdapter.notifyDataSetChanged();
    }


    /**
     * Clears all row ticks; countSelected leaves finalContact as just the carried-over
     * selectedContacts.
     */
    private void selectNone() {
        if (selectedMap.size() > 0) {
            selectedMap.clear();
        }
        countSelected();
        mContactAdapter.notifyDataSetChanged();
    }

    @TextChange
    void txtKeywords(TextView tv, CharSequence text) {
        // When the keyword is cleared, the member ticks are rebuilt from finalContact and
        // selectedContacts becomes finalContact minus this department's members. Example:
        // finalContact holds member A and non-member B found by search; A's row is ticked and
        // selectedContacts becomes [B].
        if (TextUtils.isEmpty(text.toString())) {
            lvSearch.setVisibility(View.GONE);
            layoutUser.setVisibility(View.VISIBLE);
            layoutContainer.setVisibility(View.VISIBLE);
            selectedMap.clear();
            compareUser(finalContact, user);
            selectedContacts = new ArrayList<>(finalContact);
            removeUsers(selectedContacts, user);
            mContactAdapter.notifyDataSetChanged();
            countFinalUser();
        } else {
            lvSearch.setVisibility(View.VISIBLE);
            layoutUser.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.GONE);
            // Each non-empty change starts a new search with the whole current text.
            new SearchUserTask(text.toString()).execute();
        }
    }

    @Click
    void btFinish() {
        Intent intent = new Intent(context, HandleContactActivity_.class);
        intent.putExtra("selected", finalContact);
        intent.putExtra("from", from);
        startActivity(intent);
        finish();
    }

    /**
     * 往finalContact里边添加一个用户
     */
    private void addOneUser(ContactBean user) {
        // No duplicate check; a contact already present is appended again.
        finalContact.add(user);
    }

    /**
     * 往finalContact里边删除一个用户
     */
    private void deleteOneUser(ContactBean user) {
        // Returns early on an empty list; otherwise removes only the first entry with a matching
        // userid.
        if (finalContact == null || finalContact.size() <= 0) {
            return;
        }
        for (int i = 0; i < finalContact.size(); i++) {
            if (user.getUserid() == finalContact.get(i).getUserid()) {
                finalContact.remove(i);
                return;
            }
        }
    }

    /**
     * Removes from contacts every entry whose userid appears in users; walking backwards keeps the
     * indexes still to visit valid after a removal. Example: contacts [A, B, C], users [B] leaves
     * [A, C].
     */
    private void removeUsers(ArrayList<ContactBean> contacts, ArrayList<ContactBean> users) {
        if (contacts == null || users == null) {
            return;
        }
        for (int i = contacts.size() - 1; i >= 0; i--) {
            for (ContactBean u : users) {
                if (contacts.get(i).getUserid() == u.getUserid()) {
                    contacts.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 统计已经选中的人数
     */
    private void countSelected() {
        // Rebuilds finalContact from scratch: picked contacts not ticked in this list, followed
        // by the rows ticked here. Every key in selectedMap must be a valid row position of
        // mContactAdapter, or getItem fails.
        ArrayList<ContactBean> selected = new ArrayList<>();
        // Hashtable key order is unspecified, so ticked contacts are not added in row order.
        Set<Integer> key = selectedMap.keySet();
        for (int id : key) {
            selected.add((ContactBean) mContactAdapter.getItem(id));
        }

        //去掉selectedContacts中与当前选中重复的联系人
        if (selectedContacts != null && selectedContacts.size() > 0) {
            if (selected != null && selected.size() > 0) {
                for (int i = 0; i < selected.size(); i++) {
                    for (int j = 0; j < selectedContacts.size(); j++) {
                        if (selected.get(i).getUserid() == selectedContacts.get(j).getUserid()) {
                            selectedContacts.remove(j);
                            break;
                        }
                    }
                }
            }
        }

        if (finalContact.size() > 0) {
            finalContact.clear();
        }
        //从上个界面过来已经选中了的id与当前选中的id都要放入finalContact中
        if (selectedContacts != null && selectedContacts.size() > 0) {
            finalContact.addAll(selectedContacts);
            if (selected != null && selected.size() > 0) {
                finalContact.addAll(selected);
            }
        } else {
            if (selected != null && selected.size() > 0) {
                finalContact.addAll(selected);
            }
        }
        // The finish button label is the ensure text with the count appended, for example "(3)"
        // for three contacts.
        if (finalContact.size() <= 0) {
            layoutFinish.setVisibility(View.GONE);
        } else {
            layoutFinish.setVisibility(View.VISIBLE);
            btFinish.setText(getString(R.string.ensure) + "(" + finalContact.size() + ")");
        }
    }

    /**
     * 将recentUser中已在selected里的用户在selectedMap中标记为选中
     */
    private void compareUser(ArrayList<ContactBean> selected, ArrayList<ContactBean> recentUser) {
        // Marks row index i of recentUser when its userid is in selected; keys are only added, so
        // callers clear selectedMap first when stale ticks must go.
        if (recentUser == null || recentUser.size() <= 0 || selected == null || selected.size() <= 0) {
            return;
        }
        for (int i = 0; i < recentUser.size(); i++) {
            for (int j = 0; j < selected.size(); j++) {
                if (recentUser.get(i).getUserid() == selected.get(j).getUserid()) {
                    selectedMap.put(i, true);
                    break;
                }
            }
        }
    }

    /**
     * Same matching as compareUser, but sets searchSelectedMap entries to true by search row
     * index.
     */
    private void compareSearchUser(ArrayList<ContactBean> selected, ArrayList<ContactBean> searchedUser) {
        if (searchedUser == null || searchedUser.size() <= 0 || selected == null || selected.size() <= 0) {
            return;
        }
        for (int i = 0; i < searchedUser.size(); i++) {
            for (int j = 0; j < selected.size(); j++) {
                if (searchedUser.get(i).getUserid() == selected.get(j).getUserid()) {
                    searchSelectedMap.put(i, true);
                    break;
                }
            }
        }
    }


    /**
     * Reads finalContact as it stands; unlike countSelected it does not rebuild the list.
     */
    private void countFinalUser() {
        if (finalContact.size() <= 0) {
            layoutFinish.setVisibility(View.GONE);
        } else {
            layoutFinish.setVisibility(View.VISIBLE);
            btFinish.setText(getString(R.string.ensure) + "(" + finalContact.size() + ")");
        }
    }

    /**
     * EventBus delivers this on the main thread by method name; the screen closes when its
     * department id is at or above the posted id.
     */
    public void onEventMainThread(EventFinishActivity event) {
        if (selectItemId >= event.getSelectId()) {
            finish();
        }
    }

    /**
     * Loads one department's members and sub-departments into the outer list field and binds all
     * three adapters.
     */
    class LoadDataTask extends AsyncTask<Void, Integer, Void> {

        private int departId;

        public LoadDataTask(int departId) {
            this.departId = departId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The response is kept in the outer list field for onPostExecute.
            list = Server.getUser(departId, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoadingView();
            // On a null result the path is not extended and the adapters are still attached,
            // empty.
            if (list != null) {
                CommonBean commonBean = new CommonBean();
                commonBean.setId(list.getId());
                commonBean.setName(list.getName());
                // Appends this department as the last breadcrumb.
                selectedList.add(commonBean);
                horizontalAdapter.setData(selectedList);
                user = list.getUsers();
                mContactAdapter.setData(user);
                ArrayList<CommonBean> departs = list.getDepartment();
                departmentAdapter.setData(departs);
            }
            horizontalListView.setAdapter(horizontalAdapter);
            lvUser.setAdapter(mContactAdapter);
            lvDepartment.setAdapter(departmentAdapter);
            if (user != null && user.size() > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            // Ticks rows of carried-over contacts who belong here, then drops them from
            // selectedContacts so they are not counted twice. Example: carried [A, X] with A a
            // member: A's row is ticked, selectedContacts becomes [X], and a later countSelected
            // still yields A and X.
            if (isEditMode) {
                compareUser(selectedContacts, user);
                removeUsers(selectedContacts, user);
            }

        }
    }

    class HorizontalHolder {
        ImageView imgArrow;
        TextView txtName;
    }

    /**
     * Adapter for the breadcrumb strip; item ids are positions.
     */
    class HorizontalAdapter extends BaseAdapter {
        private ArrayList<CommonBean> list;

        public void setData(ArrayList<CommonBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HorizontalHolder holder;
            if (convertView == null) {
                holder = new HorizontalHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_selected_text, null);
                holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (HorizontalHolder) convertView.getTag();
            }
            CommonBean item = list.get(position);
            holder.txtName.setText(item.getName());
            // The first breadcrumb has no leading arrow.
            if (position == 0) {
                holder.imgArrow.setVisibility(View.GONE);
            } else {
                holder.imgArrow.setVisibility(View.VISIBLE);
            }
            if (isEditMode) {
                holder.txtName.setTextColor(getResources().getColor(R.color.black_2));
            } else {
                // While browsing, earlier breadcrumbs are orange and the last one, this
                // department, is black; in edit mode all are black.
                if (getCount() == 1) {
                    holder.txtName.setTextColor(getResources().getColor(R.color.black_2));
                } else if (getCount() > 1) {
                    if (position != getCount() - 1) {
                        holder.txtName.setTextColor(getResources().getColor(R.color.txt_orange));
                    } else {
                        holder.txtName.setTextColor(getResources().getColor(R.color.black_2));
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Lists sub-department names, using only the txtName field of the shared ViewHolder.
     */
    class DepartmentAdapter extends BaseAdapter {
        private ArrayList<CommonBean> list;

        public void setData(ArrayList<CommonBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_department, null);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtName.setText(list.get(position).getName());
            return convertView;
        }
    }

    /**
     * Member rows for lvUser; row positions double as the keys of selectedMap.
     */
    class ContactsAdapter extends BaseAdapter {
        private ArrayList<ContactBean> list;

        public void setData(ArrayList<ContactBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_contact, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txtJobPosition = (TextView) convertView.findViewById(R.id.txt_job_position);
                holder.view = convertView.findViewById(R.id.view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ContactBean user = list.get(position);
            imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
            holder.txtName.setText(user.getRealname());
            holder.txtJobPosition.setText(user.getPosition());
            if (isEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // A row shows as ticked exactly when its position is a key in selectedMap.
                holder.checkBox.setChecked((selectedMap.get(position) == null) ? false : true);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The divider under the last row is hidden.
            if (list != null && list.size() > 0) {
                if (position == list.size() - 1) {
                    holder.view.setVisibility(View.GONE);
                } else {
                    holder.view.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Shared by DepartmentAdapter and ContactsAdapter; department rows fill only txtName.
     */
    class ViewHolder {
        private CheckBox checkBox;
        private CircleImageView imgHead;
        private TextView txtName;
        private TextView txtJobPosition;
        private View view;
    }

    /**
     * Search result rows; unlike ContactsAdapter there is no divider and ticks come from
     * searchSelectedMap values.
     */
    class SearchContactsAdapter extends BaseAdapter {
        private ArrayList<ContactBean> list;

        public void setData(ArrayList<ContactBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchViewHolder holder;
            if (convertView == null) {
                holder = new SearchViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_contact, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txtJobPosition = (TextView) convertView.findViewById(R.id.txt_job_position);
                convertView.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
            }
            ContactBean user = list.get(position);
            imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
            holder.txtName.setText(user.getRealname());
            holder.txtJobPosition.setText(user.getPosition());
            if (isEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Unboxes the map value, so in edit mode every shown position needs an entry.
                holder.checkBox.setChecked(searchSelectedMap.get(position));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class SearchViewHolder {
        private CheckBox checkBox;
        private CircleImageView imgHead;
        private TextView txtName;
        private TextView txtJobPosition;
    }

    /**
     * Runs one keyword search; results replace the search list and, in edit mode, reset its tick
     * map.
     */
    private class SearchUserTask extends AsyncTask<Void, Integer, Void> {
        String keywords;
        ArrayList<ContactBean> data;

        private SearchUserTask(String keywords) {
            this.keywords = keywords;
        }

        @Override
        protected Void doInBackground(Void... params) {
            data = Server.searchUser(keywords);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When the search returns null, the old results are cleared and a no-data background is
            // shown instead.
            if (data != null) {
                lvSearch.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                searchAdapter.setData(data);
                // The adapter is reattached after each successful search.
                lvSearch.setAdapter(searchAdapter);
            } else {
                searchAdapter.setData(null);
                lvSearch.setBackgroundResource(R.drawable.bm_pic_no_data);
            }
            // Every result row is first set to false, then rows already in finalContact are set
            // true. Example: results [A, B, C] with B picked gives {0: false, 1: true, 2: false}.
            if (isEditMode) {
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        searchSelectedMap.put(i, false);
                    }
                }
                compareSearchUser(finalContact, data);
                countFinalUser();
            }
        }
    }


}
