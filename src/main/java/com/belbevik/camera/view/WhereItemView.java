/*
 * Row view for a person in a city-grouped list. It shows name, busy or free state, department, a
 * location line, a city header and an avatar, and tapping it opens UserInfoActivity_ with that
 * person as the "contact" extra. bind fills it from a WhereNode and bindContact from a
 * ContactBean. Both read view fields that are assigned only after the WhereItemView_ subclass has
 * inflated the layout, so instances should come from WhereItemView_.build before binding. showTop
 * and showBottomLine then set the city header and divider for each list position.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.activity.UserInfoActivity_;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.WhereNode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.where_child)
public class WhereItemView extends RelativeLayout {
    private static String TAG = "WhereItemView";

    @ViewById
    ImageView imgAvatar;
    @ViewById
    TextView txtName;
    @ViewById
    TextView txtState;
    @ViewById
    TextView txtLbs;
    @ViewById
    TextView txtCity;
    @ViewById
    TextView txtDepartment;
    @ViewById
    View imgBottomLine;

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The head drawable is shown while loading, for an empty URI and on failure, so a missing
     * avatar still shows a picture. Bitmaps are downsampled by powers of two and kept in both
     * memory and disk caches.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head)
            .showImageOnFail(R.drawable.head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Kept from the constructor and used to start UserInfoActivity_ when the row is tapped.
     */
    Context context;

    public WhereItemView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(final WhereNode bean) {
        // A null bean leaves the row untouched, including any click listener from an earlier bind.
        if (bean != null) {
            txtCity.setText(bean.getCity());
            txtName.setText(bean.getRealname());
            // Only 1 counts as busy; 0 or any other value shows the free string.
            if (bean.getIsbusy() == 1) {
                txtState.setText(R.string.busy);
            } else {
                txtState.setText(R.string.free);
            }
            txtDepartment.setText(bean.getDepartmentName());
            // The address wins over lbs_address; when both are empty, txtLbs keeps whatever text
            // it had before.
            if(!TextUtils.isEmpty(bean.getAddress())){
                txtLbs.setText(bean.getAddress());
            }else if (!TextUtils.isEmpty(bean.getLbs_address())) {
                txtLbs.setText(bean.getLbs_address());
            }




            imageLoader.displayImage(bean.getAvatar(), imgAvatar, imageOptions);

            // setOnClickListener replaces any earlier listener, so a re-bound row opens the latest
            // bean. The WhereNode is converted with toContactBean, so the detail screen gets the
            // same kind of extra as from bindContact.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, UserInfoActivity_.class);
                    intent.putExtra("contact", bean.toContactBean());
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Works like bind but for a ContactBean, which is passed on unchanged. txtCity is not set
     * here, and only the address, with no fallback, feeds txtLbs.
     */
    public void bindContact(final ContactBean bean) {
        if (bean != null) {
            txtName.setText(bean.getRealname());
            if (bean.getIsbusy() == 1) {
                txtState.setText(R.string.busy);
            } else {
                txtState.setText(R.string.free);
            }
            txtDepartment.setText(bean.getDepartmentName());

            if(!TextUtils.isEmpty(bean.getAddress())) {
                txtLbs.setText(bean.getAddress());
            }


            imageLoader.displayImage(bean.getAvatar(), imgAvatar, imageOptions);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, UserInfoActivity_.class);
                    intent.putExtra("contact", bean);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * With isFirst true the city text acts as the group header; GONE also removes the space it
     * takes up on other rows.
     */
    public void showTop(boolean isFirst) {
        txtCity.setVisibility(isFirst ? View.VISIBLE : View.GONE);
    }

    /**
     * The divider shows for any positive size: 3 gives VISIBLE, while 0 or a negative value gives
     * GONE.
     */
    public void showBottomLine(int groupItemsSize) {
        imgBottomLine.setVisibility(groupItemsSize > 0 ? View.VISIBLE : View.GONE);
    }
}
