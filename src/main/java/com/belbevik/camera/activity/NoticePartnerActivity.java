/*
 * Shows everyone a notice was sent to as a grid of avatars and names, split into sections by
 * whether they have confirmed it. init reads a NoticeBean and an optional contact list from the
 * launching Intent. It flags each confirmed user with isConfirm 1 and each unconfirmed user with
 * 0, and gathers them with any extra contacts into one list. PartnersAdapter sorts that list by
 * the flag and counts consecutive runs into Header entries, which the sticky-headers grid reads
 * through getNumHeaders and getCountForHeader. Tapping a cell opens that user's details screen.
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
import com.belbevik.camera.bean.NoticeBean;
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
public class NoticePartnerActivity extends BaseActivity{

	@ViewById TitleBar titleBar;
	@ViewById StickyGridHeadersGridView gridPartners;
	private NoticeBean noticeBean;
	private ArrayList<ContactBean> contacts;
	private PartnersAdapter adapter;
	/**
	 * Single backing list handed to the adapter; the adapter sorts this same object in place, so
	 * after init its order is the grouped order.
	 */
	private ArrayList<ContactBean> list = new ArrayList<ContactBean>();
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnLoading(R.drawable.head)
			.showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true)
			.cacheOnDisk(true).build();
	
	public NoticePartnerActivity() {
		super(R.string.main_title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_partners);
		init();
	}
	
	private void init(){
		// Either extra may be absent; each is null-checked below, so the grid can end up empty.
		noticeBean = (NoticeBean) getIntent().getSerializableExtra("notice");
		contacts = (ArrayList<ContactBean>) getIntent().getSerializableExtra("contacts");
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText("通知人详情");
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NoticePartnerActivity.this.finish();
            }
        });
        
        adapter = new PartnersAdapter();
        // Confirmed users are added before unconfirmed ones, but the later sort by the flag is
        // what fixes the on-screen order.
        if (noticeBean != null) {
        	if (noticeBean.getConfirmUsers() != null && noticeBean.getConfirmUsers().size()>0) {
        		for (int i=0; i<noticeBean.getConfirmUsers().size(); i++) {
        			// The flag is written onto the beans taken from the notice itself, because
        			// header grouping reads getIsConfirm.
        			noticeBean.getConfirmUsers().get(i).setIsConfirm(1);
        			list.add(noticeBean.getConfirmUsers().get(i));
				}
			}
        	
        	if (noticeBean.getUnConfirmUsers() != null && noticeBean.getUnConfirmUsers().size()>0) {
        		for (int i=0; i<noticeBean.getUnConfirmUsers().size(); i++) {
        			noticeBean.getUnConfirmUsers().get(i).setIsConfirm(0);
        			list.add(noticeBean.getUnConfirmUsers().get(i));
				}
			}
				
		}
        
        if (contacts != null) {
        	// Extra contacts keep whatever isConfirm value they already carry, so each joins
        	// whichever group matches that value.
        	list.addAll(contacts);
		}
        // setData also sorts and builds the headers, so it has to run before the grid gets the
        // adapter.
        adapter.setData(list);
        gridPartners.setAdapter(adapter);
        // Headers scroll with the content instead of pinning to the top.
        gridPartners.setAreHeadersSticky(false);
	}
	
	class PartnersAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter{
		
		private ArrayList<ContactBean> data;
		
		/**
		 * One entry per run of equal isConfirm values in the sorted data; the itemCount values add
		 * up to data.size().
		 */
		ArrayList<Header> headers = new ArrayList<NoticePartnerActivity.PartnersAdapter.Header>();

        public void setData(ArrayList<ContactBean> data) {
            this.data = data;
            notifyDataSetChanged();
            
            countHeaders();
        }

		@Override
		public int getCount() {
			return (data != null && data.size() > 0) ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (data != null && !data.isEmpty()) ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_partner, null);
				holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_head);
				holder.txtName =  (TextView) convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
		    }else{
		    	holder = (ViewHolder) convertView.getTag();
		    }
			
			// user is final so the click listener below captures this row's contact; a recycled
			// view gets a new listener on each bind, replacing the previous one.
			final ContactBean user = data.get(position);
			imageLoader.displayImage(user.getAvatar(), holder.imgHead, imageOptions);
			holder.txtName.setText(user.getRealname());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity_.class);
					intent.putExtra("contact", user);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			private CircleImageView imgHead;
			private TextView txtName;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		private void countHeaders() {
            if (data != null && !data.isEmpty()) {
                // Sorts ascending by flag, so waiting (0) comes before received (1);
                // Collections.sort is stable, so the input order holds inside each group.
                Collections.sort(data, new CompareContactBean());
                headers.clear();
                // Example: flags [1, 1, 0] sort to [0, 1, 1] and give two headers, {title 0,
                // itemCount 1} then {title 1, itemCount 2}.
                for (int i = 0; i < data.size(); i++) {
                    final Header header = new Header(data.get(i).getIsConfirm());
                    Header lastHeader;
                    if (headers.isEmpty()) {
                        lastHeader = null;
                    } else {
                        lastHeader = headers.get(headers.size() - 1);
                    }
                    // A new header starts only when the flag differs from the previous run's, so
                    // equal values must be adjacent, which the sort above ensures.
                    if (lastHeader != null && lastHeader.title == header.title) {
                        lastHeader.itemCount++;
                    } else {
                        header.itemCount = 1;
                        headers.add(header);
                    }
                }
            } else {
                // Null or empty data leaves no headers, matching a getCount of 0.
                headers.clear();
            }
        }
		
		/**
		 * Raw Comparator, so any element that is not a ContactBean would fail the casts with a
		 * ClassCastException.
		 */
		class CompareContactBean implements Comparator {
			@Override
			public int compare(Object arg0, Object arg1) {
				ContactBean bean0 = (ContactBean)arg0;
				ContactBean bean1 = (ContactBean)arg1;
				
				if(bean0.getIsConfirm() > bean1.getIsConfirm())
					return 1;
				else if(bean0.getIsConfirm() < bean1.getIsConfirm())
					return -1;
				else
					return 0;
				
			}
		}

		@Override
		public int getCountForHeader(int header) {
			// header is an index into headers as built by countHeaders.
			return headers.get(header).itemCount;
		}

		@Override
		public int getNumHeaders() {
			return headers.size();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView txtHeader;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_head_text, null);
				txtHeader = (TextView) convertView.findViewById(R.id.txt_head);
				convertView.setTag(txtHeader);
				
			} else {
				txtHeader = (TextView) convertView.getTag();
			}
			
			// Only a flag of exactly 1 reads as received; any other value is labelled as waiting.
			if (headers.get(position).title == 1) {
				txtHeader.setText(R.string.notice_received);
			}else {
				txtHeader.setText(R.string.notice_wait_receive);
			}
			
			return convertView;
		}
		
		private class Header {
            /**
             * Holds the run's isConfirm flag, not display text.
             */
            int title;
            int itemCount;

            public Header(int title) {
                this.title = title;
            }
        }
		
	}
	

}
