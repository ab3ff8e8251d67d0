/*
 * Shows the contacts passed in the "contacts" intent extra as a grid grouped into sections by
 * confirm state. PartnersAdapter.setData hands the list to countHeaders, which sorts it by
 * getIsConfirm and builds one Header per run of equal values with its item count. The grid reads
 * those headers through getNumHeaders and getCountForHeader to lay out the sections. Headers with
 * title 1 are labelled as received and all others as waiting. Tapping a contact opens
 * UserInfoActivity_ for it.
 */
package com.belbevik.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class TaskPartnerActivity extends BaseActivity {
    @ViewById
    TitleBar titleBar;
    @ViewById
    StickyGridHeadersGridView gridPartners;

    private ArrayList<ContactBean> list = new ArrayList<ContactBean>();
    private PartnersAdapter adapter;

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The head drawable stands in while loading, for an empty URI and on failure; loaded images
     * are cached in memory and on disk.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head)
            .showImageOnFail(R.drawable.head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public TaskPartnerActivity() {
        super(R.string.main_title);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_partners);
        init();
    }

    private void init() {
        // If the extra is absent the list is null; the adapter then reports zero items and
        // countHeaders clears the headers.
        list = (ArrayList<ContactBean>) getIntent().getSerializableExtra("contacts");

        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText("通知人详情");
        titleBar.setRightText(R.string.add_partner);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                finish();
            }
        });
        titleBar.setOnRightClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

            }
        });
        adapter = new PartnersAdapter();
        adapter.setData(list);
        gridPartners.setAdapter(adapter);
        // With sticky headers off, section headers scroll away with the grid.
        gridPartners.setAreHeadersSticky(false);
    }

    class PartnersAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        private ArrayList<ContactBean> data;
        ArrayList<Header> headers = new ArrayList<Header>();

        /**
         * countHeaders sorts the given list in place, so the caller's list is reordered too.
         */
        public void setData(ArrayList<ContactBean> data) {
            this.data = data;
            notifyDataSetChanged();
            countHeaders();
        }

        @Override public int getCount() {
            return data != null && data.size() > 0 ? data.size() : 0;
        }

        @Override public Object getItem(int position) {
            // Returns null when there is no data, instead of indexing an empty list.
            return data != null && !data.isEmpty() ? data.get(position) : null;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_partner, null);
                holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ContactBean user = data.get(position);

            imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
            holder.txtName.setText(user.getRealname());

            // The listener is reset on each bind so that a recycled view opens the contact it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    Intent intent = new Intent(context, UserInfoActivity_.class);
                    intent.putExtra("contact", user);
                    startActivity(intent);

                }
            });
            return convertView;
        }

        @Override public boolean hasStableIds() {
            return true;
        }



        /**
         * Sorting comes first because only adjacent equal values are merged into one section. For
         * example, confirm values [1,0,1,0,0] sort to [0,0,0,1,1], giving header 0 with 3 items
         * and header 1 with 2.
         */
        private void countHeaders() {
            if (data != null && !data.isEmpty()) {
                Collections.sort(data, new ComparatorMediaBean());
                headers.clear();
                Header header;
                Header lastHeader;
                for (int i = 0; i < data.size(); i++) {
                    header = new Header(data.get(i).getIsConfirm());
                    lastHeader = headers.isEmpty() ? null : headers.get(headers.size() - 1);
                    if (lastHeader != null && lastHeader.title == header.title) {
                        lastHeader.itemCount++;
                    } else {
                        // A new header starts at count 0, so it is set to 1 for the contact that
                        // opened it.
                        header.itemCount = 1;
                        headers.add(header);
                    }
                }
            } else {
                headers.clear();
            }
        }

        @Override public int getCountForHeader(int header) {
            return headers.get(header).itemCount;
        }

        @Override public int getNumHeaders() {
            return headers.size();
        }

        @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView txtHeader;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_head_text, null);
                txtHeader = (TextView) convertView.findViewById(R.id.txt_head);
                convertView.setTag(txtHeader);
            } else {
                txtHeader = (TextView) convertView.getTag();
            }

            // Title 1 gets the received label; any other value gets the waiting label.
            if (headers.get(position).title == 1) {
                txtHeader.setText(R.string.notice_received);
            } else {
                txtHeader.setText(R.string.notice_wait_receive);
            }
            return convertView;
        }

        private class Header {
            int itemCount;
            int title;

            public Header(int title) {
                this.title = title;
            }
        }

        /**
         * Orders contacts by getIsConfirm ascending. Being a raw Comparator, it casts both
         * arguments, so anything other than a ContactBean throws ClassCastException.
         */
        class ComparatorMediaBean implements Comparator {
            public int compare(Object arg0, Object arg1) {
                ContactBean bean0 = (ContactBean) arg0;
                ContactBean bean1 = (ContactBean) arg1;

                if (bean0.getIsConfirm() > bean1.getIsConfirm()) {
                    return 1;
                } else if (bean0.getIsConfirm() < bean1.getIsConfirm()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }

        /**
         * Caches the row's child views so a recycled row skips findViewById.
         */
        class ViewHolder {
            private CircleImageView imgHead;
            private TextView txtName;
        }
    }
}
