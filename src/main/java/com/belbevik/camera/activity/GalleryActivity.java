/*
 * Shows a list of pictures full screen in a swipeable pager, with a row of dot indicators that
 * follows the current page. init reads the picture list, the start page and a caller tag from the
 * intent, builds the dots when they apply, and attaches ImageAdapter. ImageAdapter inflates one
 * PhotoView page per picture and loads it either from a local path or from a URL through the
 * shared ImageLoader. Every load shows and hides the one activity-level loading bar. Tapping a
 * photo closes the gallery, and onPageSelected keeps the highlighted dot in step with swipes.
 */
package com.belbevik.camera.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.MyImageViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片全屏展示
 */
@EActivity
public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static String TAG = "GalleryActivity";

    @ViewById
    MyImageViewPager viewPager;
    @ViewById
    LinearLayout layoutPoints;

    private ProgressDialog progressDialog;

    /**
     * Index of the dot that is currently highlighted. It starts at 0 to match the dot that
     * initPoint lights first, and only setCurrentPoint moves it afterwards.
     */
    private int currentIndex = 0;
    /**
     * One slot per picture, but initPoint fills the slots only when dots are shown, so in other
     * cases every entry stays null.
     */
    private ImageView[] points;
    /**
     * Caller tag taken from the intent. The value "ChooseMediasActivity" turns the dots off, both
     * here at setup and later in onPageSelected.
     */
    private String from;
    private int position;

    @ViewById
    ProgressBar loading;

    private LoadingDialog loadingDialog;

    public GalleryActivity() {
        super(R.string.gallery_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        init();
    }

    void init() {
        // The intent must carry "data" (the picture list); "from" may be absent and
        // "startPosition" defaults to the first page.
        ArrayList<PictureBean> data = (ArrayList<PictureBean>) getIntent().getSerializableExtra("data");
        position = getIntent().getIntExtra("startPosition", 0);
        log("position----" + position);
        from = getIntent().getStringExtra("from");
        points = new ImageView[data.size()];
        // Dots are built only when there are two or more pictures and the caller is not
        // ChooseMediasActivity.
        if (points.length > 1 && !"ChooseMediasActivity".equals(from)) {
            this.initPoint();// 初始化小圆点
            // initPoint has already lit dot 0, so this moves the highlight to the start page. For
            // example, startPosition 2 lights dot 2, clears dot 0 and sets currentIndex to 2,
            // while startPosition 0 returns early because that dot is already lit.
            setCurrentPoint(position);
        }
        viewPager.setAdapter(new ImageAdapter(context, data));
        // The listener is attached only after this jump, so the initial setCurrentItem fires no
        // onPageSelected. That is why the dot was set by hand above.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化下标Points
     */
    private void initPoint() {
        // Each dot starts empty with 20px of left padding and is appended in order, so child n of
        // layoutPoints is the dot for page n.
        for (int i = 0; i < points.length; i++) {
            ImageView img = new ImageView(context);
            img.setImageResource(R.drawable.point_empty);
            img.setPadding(20, 0, 0, 0);
            layoutPoints.addView(img);
            points[i] = img;
        }
        points[currentIndex].setImageResource(R.drawable.point_selected);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        if (!"ChooseMediasActivity".equals(from)) {
            setCurrentPoint(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * 设置当前页面下标点
     * @param position 当前页面下标
     */
    private void setCurrentPoint(int position) {
        // Returns when the stored index is out of range or already equals the target. The target
        // itself is not range-checked, so it must be a valid index into points.
        if (currentIndex < 0 || currentIndex > points.length - 1 || currentIndex == position) {
            return;
        }
        // Lights the new dot before clearing the old one. The equal case was already handled by
        // the guard above, so both writes always touch different dots.
        points[position].setImageResource(R.drawable.point_selected);
        points[currentIndex].setImageResource(R.drawable.point_empty);
        currentIndex = position;
    }

    /**
     * Pager adapter that builds one PhotoView page per PictureBean, in the list's order.
     */
    class ImageAdapter extends PagerAdapter {

        ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Scales exactly to the view, shows pic_default on failure, and caches in memory and on
         * disk, so swiping back to a page can reuse the decoded image.
         */
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.pic_default).cacheInMemory(true)
                .cacheOnDisk(true).build();
        private Context context;// 上下文对象
        private ArrayList<PictureBean> data;// 资源数组

        ImageAdapter(Context context, ArrayList<PictureBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own root view, which is the object instantiateItem
            // returns.
            return view == (View) o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, null);
                PhotoView imageView = (PhotoView) view.findViewById(R.id.photoView);
                PictureBean data = this.data.get(position);
                if(!TextUtils.isEmpty(data.getPath())) {
                    imageLoader.displayImage("file://" + data.getPath(), imageView, imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // loading is a single bar shared by every page, so whichever page's
                            // load reports last decides whether it is visible.
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } else if (!TextUtils.isEmpty(data.getUrl())) {
                    imageLoader.displayImage(data.getUrl(), imageView, imageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            loading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
                // A tap anywhere on the photo closes the gallery.
                imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float v, float v2) {
                        finish();
                    }
                });
                ViewPager pager = (ViewPager) container;
                // The view added here is the same object returned as the page key, which
                // destroyItem later removes.
                pager.addView(view, 0);
                return view;
        }

        /**
         * Removes the view that instantiateItem returned for this page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Progress callback that ignores every update.
     */
    class ImageProgressListener implements ImageLoadingProgressListener {

        @Override
        public void onProgressUpdate(String s, View view, int i, int i2) {

        }
    }

    /**
     * Named listener with the same show/hide behaviour for the shared loading bar as the inline
     * listeners in ImageAdapter.
     */
    class ImageListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String s, View view) {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            loading.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            loading.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    }

}
