/*
 * Android screen that loads a contact list in the background and lets the user tick several
 * entries, then returns them to the caller or forwards them to another screen. onCreate reads the
 * task, the earlier chosen partners and a "from" tag from the intent, then starts LoadDataTask,
 * whose onPostExecute fills receiverList, binds the adapter and pre-checks contacts that match
 * earlier partners. Every selection is read back through the list's checked item ids, which equal
 * positions in receiverList because the adapter uses the position as the id. The confirm button
 * returns the selection as a result, the contact row merges it with earlier partners and opens
 * MorePartnerReceiverActivity_, and the number row shows the selection in a grid dialog.
 */
package com.belbevik.camera.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.adapter.PartnerAdapter;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.ReceiverItemView;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class SelectPartnerActivity extends BaseActivity {

    @ViewById
    TitleBar titleBar;

    TaskBean taskBean;

    @ViewById
    ListView listView;

    @ViewById
    TextView txtNumber;

    @ViewById
    RelativeLayout layoutNumber;

    JobManager jobManager;

    /**
     * Replaced by whatever the background load returns; onPostExecute treats a null result as "no
     * data", and checked ids index straight into this list.
     */
    private ArrayList<ContactBean> receiverList = new ArrayList<>();
    private PartnersAdapter madapter;
    /**
     * Partners chosen earlier, taken from the intent and possibly null; used to pre-check rows, to
     * disable rows when opened from "SeeTaskActivity", and to merge into the forwarded selection.
     */
    private ArrayList<PartnerBean> partners;

    @ViewById
    ImageView imgClose;

    private String from;

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true)
            .cacheOnDisk(true).build();

    public SelectPartnerActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_receiver);
        jobManager = CameraApplication.getInstance().getJobManager();

        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        titleBar.setMiddleText(R.string.select_partner);
        titleBar.setRightText(R.string.ensure);
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putData();
            }
        });
        // Any of these extras may be missing, in which case the field stays null; every later use
        // of partners and from checks for that.
        taskBean = (TaskBean)getIntent().getSerializableExtra("task");
        partners = (ArrayList<PartnerBean>) getIntent().getSerializableExtra("partners");
        from = getIntent().getStringExtra("from");

        log("task==" + taskBean);
        log("partners==" + partners);

        listView.setDivider(null);
        // Multiple choice mode, together with hasStableIds returning true, is what lets
        // getCheckedItemIds return the ticked rows; without either it yields an empty array.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        madapter = new PartnersAdapter();

        // The adapter is attached only once loading finishes, so until then no row can be checked.
        new LoadDataTask().execute();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list toggles the row's checked state before this listener runs, so the count
                // read here already includes the click.
                countSelected();
            }
        });
    }

    @Click
    void layoutContact()
    {
        ArrayList<ContactBean> selectData = new ArrayList<>();
        // Ids are row positions, so the cast to int indexes receiverList directly.
        long[] checkedIds = listView.getCheckedItemIds();
        for(int i=0; i<checkedIds.length; i++)
            selectData.add(receiverList.get((int)checkedIds[i]));
        // An empty selection becomes null, so selectPartners below stays empty.
        if(selectData.size() <= 0)
            selectData = null;

        ArrayList<PartnerBean> selectPartners = new ArrayList<>();
        if(selectData != null) {
            for (ContactBean contactBean : selectData) {
                PartnerBean bean = new PartnerBean(contactBean);
                selectPartners.add(bean);
            }
        }

        // add previously chosen partners that are not already in the selection
        if(partners != null){
            // Merge keeps the new selection first and appends earlier partners whose uid is not in
            // it, e.g. selected uids {3,5} and earlier {5,7} give {3,5,7}; with nothing newly
            // selected the earlier list object is forwarded as it is.
            if(selectPartners!=null && selectPartners.size()>0) {
                for(int m=0; m<partners.size(); m++) {
                    boolean exists = false;
                    for (int n = 0; n < selectPartners.size(); n++) {
                        if (partners.get(m).getUid() == selectPartners.get(n).getUid()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        selectPartners.add(partners.get(m));
                    }
                }
            }else{
                selectPartners = partners;
            }

        }

        // The merged list goes to the next screen with type "partner", and finish removes this
        // screen from the back stack.
        Intent it = new Intent(context, MorePartnerReceiverActivity_.class);
        it.putExtra("task", taskBean);
        it.putExtra("from", from);
        it.putExtra("partners", selectPartners);
        it.putExtra("type", "partner");
        startActivity(it);

        finish();
    }

    @Click
     void layoutNumber()
    {
        // Width of one grid cell: the screen width minus 90dp, split four ways; with a 1080px
        // screen and 90dp giving 270px, each cell is (1080-270)/4 = 202px.
        int imageWidth = (Global.gScreenWidth - Utils.dp2px(context, 90)) / 4;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_parnter,null);
        GridView gvPartner = (GridView) rootView.findViewById(R.id.gv_partner);
        Dialog popView = new Dialog(context, R.style.transparent_dialog);
        popView.setContentView(rootView);
        // The dialog is shown before its grid gets an adapter and size; the grid fills in once the
        // lines below run.
        popView.show();
        ArrayList<ContactBean> selectData = new ArrayList<>();
        long[] checkedIds = listView.getCheckedItemIds();
        for(int i=0; i<checkedIds.length; i++)
            selectData.add(receiverList.get((int)checkedIds[i]));
        if (selectData.size() <= 0)
            selectData = null;

        PartnerAdapter contactAdapter = new PartnerAdapter(context);
        contactAdapter.setData(selectData);
        gvPartner.setAdapter(contactAdapter);
        // Column count depends on how many are selected: one gets a single column a quarter of the
        // screen wide, two or four get a 2x grid, and every other count, including zero, gets
        // three columns.
        int selectCount = (selectData == null) ? 0 : selectData.size();
        if(selectCount==1) {
            gvPartner.setNumColumns(1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Global.gScreenWidth/4, LinearLayout.LayoutParams.WRAP_CONTENT);
            gvPartner.setLayoutParams(params);
        }else if(selectCount==2 || selectCount==4) {
            gvPartner.setNumColumns(2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth*2+Utils.dp2px(context, 10), LinearLayout.LayoutParams.WRAP_CONTENT);
            gvPartner.setLayoutParams(params);
        }else{
            gvPartner.setNumColumns(3);
            // Three cells plus two 10dp gaps; with 202px cells and a 30px gap this is 606+60 =
            // 666px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth*3+Utils.dp2px(context, 10)*2, LinearLayout.LayoutParams.WRAP_CONTENT);
            gvPartner.setLayoutParams(params);
        }
    }

    private void countSelected()
    {
        long[] checkedIds = listView.getCheckedItemIds();
        log("length=" + checkedIds.length);
        // A non-zero count shows the badge with the number and hides the close icon; zero hides
        // the whole badge layout.
        if(checkedIds.length > 0) {
            layoutNumber.setVisibility(View.VISIBLE);
            txtNumber.setVisibility(View.VISIBLE);
            imgClose.setVisibility(View.GONE);
            txtNumber.setText("" + checkedIds.length);
        }
        else
            layoutNumber.setVisibility(View.GONE);
    }

    /**
     * An empty selection is sent as null in the "contacts" result extra.
     */
    private void putData()
    {
        ArrayList<ContactBean> selectData = new ArrayList<>();
        long[] checkedIds = listView.getCheckedItemIds();
        for(int i=0; i<checkedIds.length; i++)
            selectData.add(receiverList.get((int)checkedIds[i]));
        if(selectData.size() <= 0)
            selectData = null;

        // RESULT_OK is set even when the extra is null, so the caller must check the extra rather
        // than the result code.
        Intent intent = new Intent();
        intent.putExtra("contacts", selectData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Pre-checks every row whose contact userid equals a positive partner uid, by comparing each
     * partner against each contact; a uid of zero or below never matches.
     */
    private void selectExists()
    {
        if(partners != null)
        {
            for(PartnerBean partnerBean : partners)
            {
                if(receiverList != null && !receiverList.isEmpty())
                {
                    for(int i=0; i<receiverList.size(); i++)
                    {
                        ContactBean contactBean = receiverList.get(i);
                        if(partnerBean.getUid() > 0 && partnerBean.getUid() == contactBean.getUserid())
                            listView.setItemChecked(i, true);
                    }
                }
            }
        }
        // Called even when nothing was loaded, so the badge always reflects the final checked
        // state after loading.
        countSelected();
    }

    class ViewHolder
    {
        private ImageView imgHead;
        private TextView txtName;
        private TextView txtDepartment;
        private TextView txtAddress;
        private TextView txtStatus;
    }

    /**
     * Shows the loaded contacts with a checkbox view per row; rows of earlier partners can be
     * disabled.
     */
    class PartnersAdapter extends BaseAdapter
    {
        private ArrayList<ContactBean> list;

        public void setList(ArrayList<ContactBean> list)
        {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (list==null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, which is why callers can use checked ids as indexes into
            // receiverList, the same list given to setList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReceiverItemView view = null;
            if(convertView == null){
                view = new ReceiverItemView(context, true);
            }else{
                // Reused views are cast without a check because this adapter only ever creates
                // ReceiverItemView rows.
                view = (ReceiverItemView)convertView;
            }
            view.setData(list.get(position));
            // Disabled rows get the non-selectable checkbox look, enabled ones the default look,
            // so recycled views never keep a stale state.
            if(!isEnabled(position))
                view.setCheckBoxNotSelect();
            else
                view.setDefaultCheckBox();
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only when opened from "SeeTaskActivity" are contacts that are already partners
            // disabled; from any other caller every row is enabled.
            if(!TextUtils.isEmpty(from)&&from.equals("SeeTaskActivity")) {
                if (partners!=null) {
                    for (PartnerBean partnerBean : partners)
                        if (partnerBean.getUid() > 0 && partnerBean.getUid() == list.get(position).getUserid())
                            return false;
                }
            }
            return true;
        }
    }

    class LoadDataTask extends AsyncTask<Void, Integer, Void>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            titleBar.showSync();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread: a user whose isleader flag is 1 gets common contacts for
            // their own userid, and anyone else gets the common users list.
            if(application.getCurrentUser().getIsleader()==1)
                receiverList = Server.getCommonContact(application.getCurrentUser().getUserid());
            else
                receiverList = Server.getCommonUsers();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            titleBar.hideSync();

            // On a null result the list shows an empty-state background and no adapter is
            // attached, so no row can be selected.
            if(receiverList == null)
                listView.setBackgroundResource(R.drawable.bm_pic_no_news);
            else {
                listView.setBackgroundColor(getResources().getColor(R.color.white));
                madapter.setList(receiverList);
                listView.setAdapter(madapter);
            }

            // Pre-checking runs only after the adapter is bound, since setItemChecked needs the
            // rows to exist.
            selectExists();
        }
    }

}
