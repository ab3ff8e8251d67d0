/*
 * Lets the user browse a department tree of contacts, one department per screen, either to open a
 * contact or, in edit mode, to tick several contacts and pass them on. Each screen loads its
 * department's users and subdepartments in LoadDataTask and shows them in lvUser and lvDepartment,
 * with the department path in a horizontal strip; typing in txtKeywords swaps these lists for
 * server search results. Opening a subdepartment starts a new instance of the same activity,
 * passing the path, mode, caller tag and the running selection in finalContact as extras. Tapping
 * an earlier path entry posts EventFinishActivity so that deeper screens close, and btFinish hands
 * finalContact to HandleContactActivity_. Checked rows are tracked by list position in selectedMap
 * and searchSelectedMap, and helper methods keep these maps and finalContact in step by comparing
 * user ids.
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
public class TVContactActivity extends BaseActivity {
    @ViewById
    TitleBar titleBar;
    /**
     * Shown only when the loaded department has at least one user; LoadDataTask sets this.
     */
    @ViewById
    View view;
    @ViewById
    HorizontalListView horizontalListView;
    @ViewById
    ListView lvDepartment;
    @ViewById
    ListView lvUser;
    @ViewById
    EditText txtKeywords;
    /**
     * Visible only while txtKeywords holds text; it replaces layoutUser and layoutContainer during
     * a search.
     */
    @ViewById
    ListView lvSearch;
    @ViewById
    LinearLayout layoutContainer;
    @ViewById
    RelativeLayout layoutUser;
    /**
     * Hidden while finalContact is empty; otherwise it shows btFinish with the selection count.
     */
    @ViewById
    RelativeLayout layoutFinish;
    @ViewById
    Button btFinish;

    /**
     * Path of departments from the root to this page, in strip order, with this page's department
     * last when one was passed in. The breadcrumb handler removes entries by comparing ids, not
     * positions.
     */
    private ArrayList<CommonBean> selectedList = new ArrayList<CommonBean>();
    /**
     * Last result of Server.getUser. It is written on the background thread and read in
     * onPostExecute on the main thread.
     */
    private ContactItem list;
    private HorizontalAdapter horizontalAdapter;
    private DepartmentAdapter departmentAdapter;
    /**
     * Users of the current department as loaded. It is null until LoadDataTask finishes and stays
     * null when loading returned nothing. Positions in selectedMap index into this list.
     */
    private ArrayList<ContactBean> user = null;
    private ContactsAdapter mContactAdapter;
    private SearchContactsAdapter searchAdapter;
    /**
     * Department taken from the "bean" extra; it is null on the first page.
     */
    private CommonBean selectedDepartment;
    private ArrayList<CommonBean> departments ;
    /**
     * List received as the "selected" extra. LoadDataTask pre-checks rows from it, and
     * countSelected removes checked users from it.
     */
    private ArrayList<ContactBean> selectedContacts;
    /**
     * Running selection across all pages. It is seeded from the "selected" extra and changed by
     * row taps, select all/none and search taps. It is passed to the next page or to
     * HandleContactActivity_. Membership is tested by getUserid().
     */
    private ArrayList<ContactBean> finalContact = new ArrayList<>();
    /**
     * Checked positions in lvUser. A present key means checked; unchecking removes the key, so
     * get() returning null means unchecked.
     */
    private Map<Integer, Boolean> selectedMap = new Hashtable<Integer, Boolean>();
    /**
     * Search-result positions mapped to true or false. Unlike selectedMap, each shown position is
     * expected to hold a value, because SearchContactsAdapter unboxes it directly.
     */
    private Map<Integer, Boolean> searchSelectedMap = new Hashtable<Integer, Boolean>();
    /**
     * Department id of this page. It stays 1, the root entry's id, when no "bean" extra is given,
     * and it is compared against the ids of EventFinishActivity events.
     */
    private int selectItemId = 1;
    private boolean isEditMode = false;
    /**
     * True means the next tap on the right title button selects every row; the flag flips after
     * each tap.
     */
    private boolean selectAll = true;//全选
    /**
     * Caller tag from the intent. The values "fromContact" and "fromGroupAddUser" change what a
     * tap on a contact does, and the tag is forwarded to every page opened from here.
     */
    private String from;
    public TVContactActivity(){
        super(R.string.main_title);
    }

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Every avatar falls back to R.drawable.head while loading, for an empty URI and on failure.
     * Decoded images are cached in memory and on disk and scaled down by powers of two.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head)
            .showImageOnFail(R.drawable.head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init reads the layout's views, so setContentView must come first.
        setContentView(R.layout.activity_tv_contact);
        init();
        setListener();
        // Here no row is checked yet and user is still null, so countSelected only shows the bar
        // for contacts carried in through "selected". For example, two passed contacts give the
        // button the ensure text plus "(2)".
        countSelected();
    }

    private void init() {
        // Reads the navigation state from the intent. finalContact is a separate list that holds
        // the passed contacts, so later removals from selectedContacts leave it unchanged.
        selectedDepartment = (CommonBean) getIntent().getSerializableExtra("bean");
        departments= (ArrayList<CommonBean>) getIntent().getSerializableExtra("department");
        isEditMode = getIntent().getBooleanExtra("editMode", false);
        from = getIntent().getStringExtra("from");
        selectedContacts = (ArrayList<ContactBean>) getIntent().getSerializableExtra("selected");
        if (selectedContacts != null) {
            finalContact.addAll(selectedContacts);
        }
        // initTitle sets the root title. The department name set just after it overrides that
        // title, so this call must come first.
        initTitle();
        if (selectedDepartment!=null) {
            selectItemId = selectedDepartment.getId();
            titleBar.setMiddleText(selectedDepartment.getName());
        }

        horizontalAdapter = new HorizontalAdapter();
        mContactAdapter = new ContactsAdapter();
        departmentAdapter = new DepartmentAdapter();
        searchAdapter = new SearchContactsAdapter();
        // Loads users and subdepartments for selectItemId off the main thread. The results arrive
        // in onPostExecute after the rest of init has run.
        new LoadDataTask(selectItemId).execute();
        // Builds the path from the passed path, or from a single root entry with id 1 on the first
        // page, then appends this page's department. Example: a passed path [root 1, A 5] with
        // bean B 9 gives [1, 5, 9].
        if(departments!=null){
            selectedList.addAll(departments);
        }else{
            CommonBean commonBean =new CommonBean();
            commonBean.setId(1);
            commonBean.setName(getString(R.string.contacts_sdtv));
            selectedList.add(commonBean);
        }

        if(selectedDepartment!=null){
            selectedList.add(selectedDepartment);
        }

        horizontalAdapter.setData(selectedList);
        horizontalListView.setAdapter(horizontalAdapter);
        // Posts the scroll to run 100 ms later on the main thread, after init has returned.
        horizontalListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalListView.scrollTo(66);
            }
        }, 100);
    }

    private void initTitle() {
        // Edit mode shows a text cancel button and a select-all toggle; browse mode shows only a
        // back icon.
        if (isEditMode) {
            titleBar.setLeftText(R.string.cancel);
        } else {
            titleBar.setLeftIcon(R.drawable.bt_shape_back);
        }
        titleBar.setMiddleText(getString(R.string.contacts_sdtv));
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a search is shown, the left button clears the keywords instead of leaving.
                // The cleared text fires txtKeywords, which restores the department view, so only
                // an empty box finishes the page.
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
                    // The label always names the action of the next tap, so it is switched to the
                    // opposite action before acting.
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

    /**
     * Wires the four lists: the path strip, the users through onItemClickListener, the
     * subdepartments and the search results.
     */
    private void setListener() {
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Path taps act only in browse mode. In edit mode each page finishes when a
                // subdepartment is opened, so no earlier picker pages remain open.
                if (!isEditMode) {
                    CommonBean item = (CommonBean) adapterView.getItemAtPosition(i);
                    titleBar.setMiddleText(item.getName());
                    if (selectedList.size() > 1) {
                        for (int j = 0; j < selectedList.size(); j++) {
                            // Each entry whose id is greater than the tapped one is dropped, and a
                            // finish event with its id is posted. That event closes every page
                            // whose selectItemId is at least that id. Example: in path [1, 5, 9],
                            // a tap on 5 posts 9, leaves [1, 5] and closes the page for 9.
                            if (selectedList.get(j).getId() > item.getId()) {
                                EventBus.getDefault().post(new EventFinishActivity(selectedList.get(j).getId()));
                                selectedList.remove(j);
                                // Steps back so the loop rechecks the entry that moved into the
                                // removed slot.
                                j--;
                                horizontalAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
        lvUser.setOnItemClickListener(onItemClickListener);
        lvDepartment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the tapped subdepartment as a new page of this same activity.
                CommonBean commonBean = (CommonBean) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(context, TVContactActivity_.class);
                intent.putExtra("bean",commonBean);
                intent.putExtra("editMode",isEditMode);
                intent.putExtra("from",from);
                // The path passed on still ends with this page's department, and the new page
                // appends its own entry.
                intent.putExtra("department",selectedList);
                // finalContact becomes the next page's "selected" list, so the selection carries
                // over between pages.
                intent.putExtra("selected",finalContact);
                startActivity(intent);
                if(isEditMode) {//多选模式下关闭当前页
                    // After this page finishes, the selection survives only through the extras
                    // just passed.
                    finish();
                }
            }
        });
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(isEditMode){
                    ContactBean user= (ContactBean) adapterView.getItemAtPosition(i);
                    // A search row toggles on its stored true/false value and adds or removes the
                    // user in finalContact. selectedMap is left alone until the search is cleared.
                    if(searchSelectedMap.get(i)){
                        searchSelectedMap.put(i, false);
                        deleteOneUser(user);
                    }else {
                        searchSelectedMap.put(i, true);
                        addOneUser(user);
                    }
                    searchAdapter.notifyDataSetChanged();
                    countFinalUser();
                }else{
                    // Browse mode: when the caller is the contact list, a tap opens the person's
                    // details. Any other caller gets the one contact back as "contacts" with
                    // RESULT_OK, and the page closes.
                    if ("fromContact".equals(from)){
                        ContactBean contact = (ContactBean) adapterView.getItemAtPosition(i);
                        Intent it = new Intent(context, UserInfoActivity_.class);
                        it.putExtra("contact", contact);
                        startActivity(it);
                    }else{
                        ArrayList<ContactBean> list = new ArrayList<ContactBean>();
                        ContactBean contact = (ContactBean) adapterView.getItemAtPosition(i);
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

    //全选
    private void selectAll(){
        // Marks each row of the current department. countSelected then replaces this page's users
        // in finalContact with all of them, while search rows are not touched. Example: three
        // users here plus one contact from another page gives a count of 4.
        if(mContactAdapter.getCount()>0){
            for (int i = 0; i < mContactAdapter.getCount(); i++) {
                    selectedMap.put(i, true);
            }
        }
        countSelected();
        mContactAdapter.notifyDataSetChanged();
    }

    //全不选
    private void selectNone(){
        // After the clear, countSelected removes this page's users from finalContact and adds none
        // back, so selections from other pages remain.
        if(selectedMap.size()>0){
            selectedMap.clear();
        }
        countSelected();
        mContactAdapter.notifyDataSetChanged();
    }

    //搜索人员监听
    @TextChange
    void txtKeywords(TextView tv, CharSequence text) {
        // Bound by method name to the txtKeywords view, and called on each text change.
        if (TextUtils.isEmpty(text.toString())) {
            lvSearch.setVisibility(View.GONE);
            layoutUser.setVisibility(View.VISIBLE);
            layoutContainer.setVisibility(View.VISIBLE);
            // Search taps may have changed finalContact, so the checked rows are rebuilt from it
            // by user id instead of being kept.
            selectedMap.clear();
            log("user---"+user);
            compareUser(finalContact, user);
            mContactAdapter.notifyDataSetChanged();
            countFinalUser();
        } else {
            lvSearch.setVisibility(View.VISIBLE);
            layoutUser.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.GONE);
            // Each change starts a new search with the full current text.
            new SearchUserTask(text.toString()).execute();
        }
    }

    //完成选择
    @Click
    void btFinish() {
        // Sends the whole selection, including users picked on earlier pages, to
        // HandleContactActivity_, then closes this page.
        Intent intent = new Intent(context,HandleContactActivity_.class);
        intent.putExtra("selected",finalContact);
        intent.putExtra("from",from);
        startActivity(intent);
        finish();
    }

    /**
     * Handles taps on lvUser. Edit mode toggles the row by whether its position is present in
     * selectedMap, mirrors the change in finalContact and redraws the bar.
     */
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isEditMode) {
                ContactBean user = (ContactBean) parent.getItemAtPosition(position);
                if (selectedMap.get(position) == null) {
                    selectedMap.put(position, true);
                    addOneUser(user);
                } else {
                    selectedMap.remove(position);
                    deleteOneUser(user);
                }
                mContactAdapter.notifyDataSetChanged();
                countFinalUser();
            } else {
                final ContactBean contact = (ContactBean) parent.getItemAtPosition(position);
                /**
                 * 如果是来自群聊加人，点击某个人直接推送该联系人
                 */
                if("fromGroupAddUser".equals(from)){
                    // For a group-add caller, the tapped contact is posted as EventPushPartner,
                    // finish events are posted for the path ids, and this page closes.
                    EventBus.getDefault().post(new EventPushPartner(contact));
                    //关闭已打开的界面
                    if(selectedList.size()>0){
                        for (int i =0;i<selectedList.size();i++){
                            // Each id posted closes every page whose selectItemId is at least that
                            // id.
                            EventBus.getDefault().post(new EventFinishActivity(selectedList.get(i).getId()));
                            selectedList.remove(i);
                            horizontalAdapter.notifyDataSetChanged();
                        }
                    }
                    finish();
                }else{
                    // Any other browse-mode caller opens the contact's details and keeps this page
                    // open.
                    Intent it = new Intent(context, UserInfoActivity_.class);
                    it.putExtra("contact", contact);
                    startActivity(it);
                }
            }
        }
    };

    //列表项选中时，添加用户
    private void addOneUser(ContactBean user){
        // Appends the user to the running selection. Callers call this only when a row turns from
        // unchecked to checked.
        finalContact.add(user);
    };
    //列表项无选中时，删除用户
    private void deleteOneUser(ContactBean user){
        // Removes only the first entry whose getUserid() equals the user's id, then stops.
        if(finalContact!=null && finalContact.size()>0){
            for (int i=0;i<finalContact.size();i++){
              if(user.getUserid()==finalContact.get(i).getUserid()){
                  finalContact.remove(i);
                  break;
              }
            }
        }
    }


    /**
     * Updates finalContact for this page: every user shown on this page is taken out, then the
     * checked users are added back. Users selected elsewhere stay. This keeps a user from being
     * counted twice. Example: A and B are held and B and C are checked on a page showing B and C;
     * finalContact becomes A, B, C, and the button reads "(3)". The call also shrinks
     * selectedContacts by the checked users.
     */
    private void countSelected(){
        ArrayList<ContactBean> selectList =new ArrayList<>();//用户选中的好友
        Set<Integer> key = selectedMap.keySet();
        // The keys are row positions in mContactAdapter, so each key is turned back into the user
        // shown at that row.
        for (int id : key) {
            selectList.add((ContactBean) mContactAdapter.getItem(id));
        }

        //当传进来的已选列表不为空时，与用户选中的好友取差集
        log("select-->>"+selectList);
        // Each checked user removes at most one matching entry, found by user id, from
        // selectedContacts.
        if(selectedContacts!=null && selectedContacts.size()>0 && selectList!=null && selectList.size()>0){
            for(int i=0;i<selectList.size();i++){
                for(int j=0;j<selectedContacts.size();j++){
                    if(selectList.get(i).getUserid()==selectedContacts.get(j).getUserid()){
                        selectedContacts.remove(j);
                        break;
                    }
                }
            }
        }

        log("s contact=="+selectedContacts);
        // This page's users are removed and the checked ones added back, so repeated calls give
        // the same result for the same maps.
        if(finalContact.size() >0 && user!=null) {//最终列表不为空，先移除本页人员
            // Walks backwards so that removing an entry does not shift entries not yet visited.
            for (int i = finalContact.size() - 1; i >= 0; i--) {
                for (ContactBean u : user) {
                    if (u.getUserid() == finalContact.get(i).getUserid()) {
                        finalContact.remove(i);
                        break;
                    }
                }
            }
        }
        if(selectList!=null && selectList.size()>0) {
            finalContact.addAll(selectList);
        }
        log("final111=="+finalContact);
        // The bar is hidden only when nothing is selected on any page.
        if (finalContact.size() <= 0) {
            layoutFinish.setVisibility(View.GONE);
        } else {
            layoutFinish.setVisibility(View.VISIBLE);
            btFinish.setText(getString(R.string.ensure) + "(" + finalContact.size() + ")");
        }
    }

    //比较当前的人员是否部门已选列表中，如果在便选中
    private void compareUser(ArrayList<ContactBean> selected,ArrayList<ContactBean> recentUser){
        // Sets selectedMap to true at each position of recentUser whose user id appears in
        // selected. It never clears entries, so callers clear the map first when needed. Example:
        // users [X, Y, Z] with Y selected marks position 1.
        if(recentUser!=null && recentUser.size()>0 && selected!=null && selected.size()>0){
            for(int i=0;i<recentUser.size();i++){
                for(int j=0;j<selected.size();j++){
                   if(recentUser.get(i).getUserid()==selected.get(j).getUserid()){
                       selectedMap.put(i, true);
                       break;
                   }
                }
            }
        }

    }

    //比较搜索到的人员是否在已选列表中，如果在便选中
    private void compareSearchUser(ArrayList<ContactBean> selected,ArrayList<ContactBean> searchedUser){
        // Applies the same check to search rows: positions whose user is already selected become
        // true, and the others keep the false set by SearchUserTask.
        if(searchedUser!=null && searchedUser.size()>0 && selected!=null && selected.size()>0){
            for(int i=0;i<searchedUser.size();i++){
                for(int j=0;j<selected.size();j++){
                    if(searchedUser.get(i).getUserid()==selected.get(j).getUserid()){
                        searchSelectedMap.put(i, true);
                        break;
                    }
                }
            }
        }

    }

    /**
     * 统计最终集合发生的变化
     */
    private void countFinalUser() {
        // Only redraws the finish bar from the current size of finalContact. Unlike countSelected,
        // it does not rebuild finalContact, so it follows single taps that have already updated
        // the list.
        log("final--" + finalContact);
        if (finalContact.size() <= 0) {
            layoutFinish.setVisibility(View.GONE);
        } else {
            layoutFinish.setVisibility(View.VISIBLE);
            btFinish.setText(getString(R.string.ensure) + "(" + finalContact.size() + ")");
        }
    }

    /**
     * Feeds the path strip from selectedList, which setData shares by reference, so the strip
     * shows removals once it is notified.
     */
    class HorizontalAdapter extends BaseAdapter {

        private ArrayList<CommonBean> list;

        public void setData(ArrayList<CommonBean> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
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
            // The first entry has no arrow, and each later entry shows one.
            if(position==0){
                holder.imgArrow.setVisibility(View.GONE);
            }else{
                holder.imgArrow.setVisibility(View.VISIBLE);
            }
            // In browse mode every entry except the last is orange, and the last entry, or a lone
            // entry, is black. Edit mode draws every entry black, matching the path taps that are
            // ignored there.
            if (!isEditMode) {
                if (getCount() == 1) {
                    holder.txtName.setTextColor(getResources().getColor(R.color.black_2));
                } else if (getCount() > 1) {
                    if(position != getCount() -1){
                        holder.txtName.setTextColor(getResources().getColor(R.color.txt_orange));
                    }else{
                        holder.txtName.setTextColor(getResources().getColor(R.color.black_2));
                    }
                }
            }else{
                holder.txtName.setTextColor(getResources().getColor(R.color.black_2));
            }
            return convertView;
        }


    }

    class HorizontalHolder {
        private TextView txtName;
        private ImageView imgArrow;
    }


    /**
     * 部门人员
     */
    class ContactsAdapter extends BaseAdapter {
        private ArrayList<ContactBean> list;

        public void setData(ArrayList<ContactBean> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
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
            ContactBean item = list.get(position);
            imageLoader.displayImage(item.getAvatar(), holder.imgHead, imageOptions);
            holder.txtName.setText(item.getRealname());
            holder.txtJobPosition.setText(item.getPosition());
            if (isEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The checked state comes from selectedMap by position, where a missing key means
                // unchecked.
                holder.checkBox.setChecked(selectedMap.get(position) == null ? false : true);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            if (list != null && list.size() > 0) {
                // holder.view is hidden on the last row and shown on the others.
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
     * Shared by ContactsAdapter and DepartmentAdapter; department rows fill only txtName.
     */
    class ViewHolder {
        private TextView txtName;
        private CircleImageView imgHead;
        private TextView txtJobPosition;
        private CheckBox checkBox;
        private View view;
    }

    /**
     * 搜索到的人员
     */
    class SearchContactsAdapter extends BaseAdapter {
        private ArrayList<ContactBean> list;

        public void setData(ArrayList<ContactBean> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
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
            ContactBean item = list.get(position);
            imageLoader.displayImage(item.getAvatar(), holder.imgHead, imageOptions);
            holder.txtName.setText(item.getRealname());
            holder.txtJobPosition.setText(item.getPosition());
            if (isEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Unboxes the stored Boolean directly, so each shown position needs a value.
                // SearchUserTask puts false for every result before marking the selected ones.
                holder.checkBox.setChecked(searchSelectedMap.get(position));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class SearchViewHolder {
        private TextView txtName;
        private CircleImageView imgHead;
        private TextView txtJobPosition;
        private CheckBox checkBox;
    }

    /**
     * Runs Server.searchUser on a background thread with the keywords captured at creation, then
     * fills lvSearch on the main thread.
     */
    private class SearchUserTask extends AsyncTask<Void, Integer, Void> {
        ArrayList<ContactBean> data;
        String keywords;

        private SearchUserTask(String keywords) {
            this.keywords = keywords;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            data = Server.searchUser(keywords);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When the server returns nothing the old results are cleared, and the background
            // changes to the no-data image. A colour of 0 is transparent and removes that image
            // again.
            if (data != null) {
                lvSearch.setBackgroundColor(0);
                searchAdapter.setData(data);
                lvSearch.setAdapter(searchAdapter);
            } else {
                searchAdapter.setData(null);
                lvSearch.setBackgroundResource(R.drawable.bm_pic_no_data);
            }
            // In edit mode every result row starts as false. Rows whose user is already in
            // finalContact then become true, and the bar is redrawn.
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

    /**
     * Loads one department's users and subdepartments for the id given at creation, showing the
     * loading view while it runs.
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
        protected Void doInBackground(Void... voids) {
            // The result goes to the activity field list, which onPostExecute reads on the main
            // thread.
            list = Server.getUser(departId,0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoadingView();
            ArrayList<CommonBean> departs;
            // When loading returns null, the adapters keep their earlier data and user is
            // unchanged, but both adapters are still attached below.
            if (list != null) {
                user = list.getUsers();
                mContactAdapter.setData(user);
                departs = list.getDepartment();
                departmentAdapter.setData(departs);
            }
            lvUser.setAdapter(mContactAdapter);
            lvDepartment.setAdapter(departmentAdapter);
            if (user != null && user.size() > 0 ) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            if(isEditMode){
                // Pre-checks rows from the received selection by user id. This uses
                // selectedContacts rather than finalContact.
                compareUser(selectedContacts, user);
            }
        }
    }

    /**
     * Rows for the subdepartments of the current department, showing only their names.
     */
    class DepartmentAdapter extends BaseAdapter {
        private ArrayList<CommonBean> list;

        public void setData(ArrayList<CommonBean> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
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
     * 收到finish该页面的消息
     */
    public void onEventMainThread(EventFinishActivity event) {
        // EventBus delivers methods with this name on the main thread. Every page whose department
        // id is at or above the event's id closes. Example: event id 5 closes the pages for 5 and
        // 9, while the root page with id 1 stays open.
        if(selectItemId>= event.getSelectId()){
            finish();
        }
    }
}
