/*
 * Shows a group's title and members in a grid and lets the user rename the group, add members,
 * remove members and save. The group and its member list come from the intent. The title bar's
 * right button toggles between view and edit mode, and leaving edit mode triggers a save.
 * GroupAdapter renders the members plus, in edit mode, a trailing add tile. Its delete buttons
 * change the shared member list, and onEventMainThread replaces that list when an EventPushPartner
 * arrives. save joins the member ids other than the current user's into a comma list and sends it
 * with the title through EditGroupTask, which closes the screen when the server reports success.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.MyGroupBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventPushPartner;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class GroupDetailActivity extends BaseActivity {

    @ViewById
    TitleBar titleBar;
    @ViewById
    EditText txtName;
    @ViewById
    GridView gvContacts;
    @ViewById
    Button btSendNotice;
    @ViewById
    ImageView imgDelete;

    /**
     * Width of one avatar cell in a four-column grid.
     */
    private int imgWidth;// 头像宽度
    /**
     * True while in view mode, when the right button reads "edit". False while editing, and both
     * the button handler and GroupAdapter branch on it.
     */
    private boolean isEditable = true;
    private MyGroupBean groupBean;
    /**
     * Member list. After setData, the adapter holds this same list object.
     */
    private ArrayList<ContactBean> usersList;
    private GroupAdapter groupAdapter;
    private ArrayList<ContactBean> selected;

    public GroupDetailActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_group);
        // Takes the stored screen width, subtracts five 4dp gaps and 10 more pixels, then divides
        // by four columns. For example, a width of 1080 with 4dp equal to 12px gives (1080 - 60 -
        // 10) / 4 = 252 after integer division.
        imgWidth = (Global.getPref(context, "width", 0) - Utils.dp2px(context, 4.0F) * 5 - 10) / 4;

        groupBean = (MyGroupBean) getIntent().getSerializableExtra("group");

        selected = (ArrayList<ContactBean>) getIntent().getSerializableExtra("selected");

        // Without a group extra the title stays empty and usersList stays null.
        if (groupBean != null) {
            txtName.setText(groupBean.getTitle());
            usersList = groupBean.getUsers();
        }

        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setRightText(R.string.edit);

        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View mode switches to edit mode. Edit mode first returns to view mode and then
                // saves, so an empty-title toast appears with the screen already back in view
                // mode.
                if (isEditable) {
                    toEditMode();
                } else {
                    toViewMode();
                    save();
                }
            }
        });

        groupAdapter = new GroupAdapter();
        groupAdapter.setData(usersList);
        gvContacts.setAdapter(groupAdapter);
    }

    private void toViewMode() {
        titleBar.setRightText(R.string.edit);
        isEditable = true;
        imgDelete.setVisibility(View.GONE);
        txtName.setEnabled(false);
        groupAdapter.notifyDataSetChanged();

    }

    private void toEditMode() {
        titleBar.setRightText(R.string.save);
        isEditable = false;
        imgDelete.setVisibility(View.VISIBLE);
        txtName.setEnabled(true);
        txtName.setSelection(txtName.getText().length());
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Enables the right button only while the member list is non-empty, which greys out save once
     * every member has been removed.
     */
    private void userListenter() {
        if (usersList != null && usersList.size() > 0) {
            titleBar.setRightTextColor(R.color.txt_orange);
            titleBar.setRightEnable(true);
        } else {
            titleBar.setRightTextColor(R.color.black_3);
            titleBar.setRightEnable(false);
        }
    }

    @Click
    void imgDelete() {
        txtName.setText("");
    }

    @Click
    void btSendNotice() {
        Intent intent = new Intent(context, SendNoticeActivity_.class);
        intent.putExtra("contacts", usersList);
        startActivity(intent);
    }

    /**
     * Rejects an empty title with a toast. Otherwise it builds the receiver list and starts the
     * edit request for this group.
     */
    private void save() {
        if (TextUtils.isEmpty(txtName.getText().toString())) {
            toast(R.string.empty_group_title_hint);
        } else {
            String receiver = "";
            StringBuffer sb = new StringBuffer();
            // Leaves the current user out of the list. For example, ids 5, 7 and 9, where 7 is the
            // current user, build "5,9,".
            for (int i = 0; i < usersList.size(); i++) {
                if (usersList.get(i).getUserid() != application.getCurrentUser().getUserid()) {
                    sb.append(usersList.get(i).getUserid()).append(",");
                }
            }
            // Drops the trailing comma. When no ids are appended, receiver stays the empty string.
            if (sb.length() > 0) {
                receiver = sb.substring(0, sb.length() - 1);
            }
            new EditGroupTask(groupBean.getGroupid(), txtName.getText().toString(), receiver).execute();
        }
    }

    /**
     * Replaces the member list with the contacts carried by the event, rebinds the grid and
     * refreshes the right button's state.
     */
    public void onEventMainThread(EventPushPartner event) {
        usersList = event.getSelectedContacts();
        groupAdapter.setData(usersList);
        userListenter();
    }

    class GroupAdapter extends BaseAdapter {

        private ArrayList<ContactBean> users;
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.head)
                .showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true).cacheOnDisk(true).build();

        public void setData(ArrayList<ContactBean> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // View mode shows one cell per member. Edit mode adds one cell for the add tile, so
            // with no list it shows only that tile.
            return isEditable ? (users == null ? 0 : users.size()) : (users == null ? 1 : users.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_my_group, null);
                holder.layoutContainer = (RelativeLayout) convertView.findViewById(R.id.layout_container);
                holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.imgDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.imgAdd = (ImageView) convertView.findViewById(R.id.img_add);
                holder.layoutAdd = (RelativeLayout) convertView.findViewById(R.id.layout_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // In edit mode the cell at index users.size() is the add tile, and every other cell is
            // a member with a delete mark.
            if (!isEditable) {
                if (position == users.size()) {
                    holder.layoutContainer.setVisibility(View.GONE);
                    holder.layoutAdd.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutContainer.setVisibility(View.VISIBLE);
                    holder.imgDelete.setVisibility(View.VISIBLE);
                    holder.layoutAdd.setVisibility(View.GONE);
                    ContactBean user = users.get(position);
                    // The current user's own cell hides its delete mark, so they cannot remove
                    // themselves.
                    if(user.getUserid() == application.getCurrentUser().getUserid()){
                        holder.imgDelete.setVisibility(View.INVISIBLE);
                    }
                    imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
                    holder.txtName.setText(user.getRealname());
                }
            } else {
                // View mode hides every delete mark and the add tile.
                holder.layoutContainer.setVisibility(View.VISIBLE);
                holder.imgDelete.setVisibility(View.INVISIBLE);
                holder.layoutAdd.setVisibility(View.GONE);
                ContactBean user = users.get(position);
                imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
                holder.txtName.setText(user.getRealname());
            }

            // The listener is set again on every bind, so a recycled view captures the position it
            // is currently showing.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks on the add tile's index. For a member, it removes the entry
                    // from the adapter list by index and from usersList by object, then refreshes
                    // the grid and the right button.
                    if (position != users.size()) {
                        ContactBean user = users.get(position);
                        users.remove(position);
                        usersList.remove(user);
                        notifyDataSetChanged();
                        userListenter();
                    }
                }
            });
            // Opens the contact picker in edit mode, with the current members passed as already
            // selected.
            holder.layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, ContactsActivity_.class);
                    it.putExtra("editMode", true);
                    it.putExtra("from", "fromGroupAddUser");
                    it.putExtra("selected", users);
                    startActivity(it);
                }
            });
            return convertView;
        }
    }

    /**
     * Sends the group's new title and receiver list to the server off the main thread.
     */
    class EditGroupTask extends AsyncTask<Void, Integer, Void> {

        int rid;
        String title;
        String receiver;
        int result;

        public EditGroupTask(int rid, String title, String receiver) {
            this.rid = rid;
            this.title = title;
            this.receiver = receiver;
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = Server.editGroup(rid, title, receiver);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A positive result closes the screen. Zero, including the default when no value is
            // set, or a negative result shows a failure toast.
            if (result > 0) {
                finish();
            } else {
                Utils.showToast(context, R.string.opt_fail);
            }
        }
    }

    /**
     * Caches the child views of a grid cell on its tag, so recycled cells skip the findViewById
     * calls.
     */
    class ViewHolder {
        private RelativeLayout layoutContainer;
        private CircleImageView imgHead;
        private TextView txtName;
        private ImageView imgDelete;
        private ImageView imgAdd;
        private RelativeLayout layoutAdd;
    }
}
