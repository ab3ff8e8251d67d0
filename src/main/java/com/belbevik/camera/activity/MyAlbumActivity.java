/*
 * Shows the album as tabbed pages, one AlbumFragment per title in the my_album string array, with
 * an edit mode for choosing and deleting items. Select-all, clear and delete all act on the
 * fragment of the current page, which is looked up in the albums array that the pager adapter
 * fills. countSelected reads that fragment's select map to show or hide the Delete (n) button. The
 * albums array must be sized before the adapter is set, since the adapter writes fragments into
 * it.
 */
package com.belbevik.camera.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.belbevik.camera.R;
import com.belbevik.camera.fragment.AlbumFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyAlbumActivity extends FragmentActivity {

    @ViewById
    Button btnBack;
    @ViewById
    Button btnDelete;
    @ViewById
    Button btSelect;
    @ViewById
    Button btSelectAll;
    @ViewById
    ListView listView;

    @ViewById
    TabPageIndicator tabIndicator;

    @ViewById
    ViewPager viewPager;

    /**
     * isEditMode tells whether the Select button enters or leaves edit mode; isSelected true means
     * the next select-all press selects everything.
     */
    private boolean isEditMode = false;
    private boolean isSelected = true;

    private String[] albumTitle;
    /** The page fragments, by tab position, as the pager adapter creates or restores them. */
    private AlbumFragment[] albums;

    /**
     * Taken from the current fragment on each count; keys are item positions, values whether that
     * item is chosen.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<Integer, Boolean>();

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnLoading(R.drawable.pic_empty)
            .showImageForEmptyUri(R.drawable.pic_empty)
            .showImageOnFail(R.drawable.pic_empty)
            .cacheInMemory(true)
            .cacheOnDisk(true).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_album);

        init();
    }

    private void init() {

        albumTitle = getResources().getStringArray(R.array.my_album);
        // Sized to the titles before the adapter is attached, since the adapter fills it by
        // position.
        albums = new AlbumFragment[albumTitle.length];

        FramentAdapter adapter = new FramentAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);

        tabIndicator.setViewPager(viewPager);

        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the tab strip in step when the page is swiped.
                tabIndicator.setCurrentItem(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Click
    void btnBack() {
        finish();
    }

    @Click
    void btSelectAll() {
        // Toggles between selecting all and none; the label names the action the next press will
        // take.
        if (isSelected) {
            btSelectAll.setText(R.string.select_none);
            selectAll();
            isSelected = false;
        } else {
            btSelectAll.setText(R.string.select_all);
            selectNone();
            isSelected = true;
        }
        countSelected();
    }


    @Click
    void btSelect() {
        if (!isEditMode) {
            toEditMode();
            btSelectAll.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        } else {
            toViewMode();
            btSelectAll.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            // Leaving edit mode resets the toggle, so the next select-all press selects everything
            // again.
            isSelected = true;
        }
    }

    @Click
    void btnDelete() {
        // Deletes on the current page only, then refreshes the Delete button's count.
        albums[viewPager.getCurrentItem()].deleteSelected();
        countSelected();
    }

    private void toEditMode() {
        isEditMode = true;
        btSelect.setText(R.string.cancel);
        // Each mode change clears the current page's selection, which also refreshes the count.
        selectNone();
    }

    private void toViewMode() {
        isEditMode = false;
        btSelect.setText(R.string.edit);
        btSelectAll.setText(R.string.select_all);

        selectNone();
    }

    private void selectAll() {
        albums[viewPager.getCurrentItem()].selectAll();
    }

    private void selectNone() {
        albums[viewPager.getCurrentItem()].selectNone();
        countSelected();
    }

    public void countSelected() {
        int count = 0;
        // Counts true values under keys 0 to size - 1; e.g. {0: true, 1: false, 2: true} gives 2
        // and the button reads Delete(2).
        selectMap = albums[viewPager.getCurrentItem()].getSelectMap();
        if (selectMap != null && selectMap.size() > 0) {
            for (int i = 0; i < selectMap.size(); i++) {
                if (selectMap.get(i)) {
                    count++;
                }
            }
        }
        if (count > 0) {
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setText(getString(R.string.delete) + "(" + count + ")");
        } else {
            btnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * the adapter of a viewpager
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    class FramentAdapter extends FragmentPagerAdapter {

        public FramentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AlbumFragment albumFragment = new AlbumFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("position", position);

            albumFragment.setArguments(bundle);
            // Records each new fragment by its page, with its position in the arguments.
            albums[position] = albumFragment;

            return albumFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may hand back a fragment the fragment manager already holds instead
            // of calling getItem, as after the activity is recreated, so the array is updated here
            // too.
            AlbumFragment albumFragment = (AlbumFragment) super.instantiateItem(container, position);
            albums[position] = albumFragment;
            return albumFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position is always below the title count, so the modulo leaves it unchanged.
            return albumTitle[position % albumTitle.length];
        }

        @Override
        public int getCount() {
            return albumTitle.length;
        }
    }
}
