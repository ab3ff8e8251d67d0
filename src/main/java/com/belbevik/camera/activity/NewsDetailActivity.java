/*
 * Shows one news item in detail. It looks the item up in the local database by whichever intent
 * extra is present, then refreshes it from the server in a background task and binds it either as
 * a text report with pictures or as a web page in a WebView. For web pages, JavaScript injected
 * after each load makes every image tap call back into the activity, which opens a gallery of all
 * the page's images. The item's author gets a delete action that removes the item on the server
 * and locally, then posts the removal on the event bus. The field mNews is set in init and
 * replaced by the load task; the click handlers, the web client and the delete task all read it.
 */
package com.belbevik.camera.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.NewsBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventDelOneNews;
import com.belbevik.camera.events.EventSubmitMessage;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.LoadViewHelper;
import com.belbevik.camera.view.CustomDialog;
import com.belbevik.camera.view.LoadingDialog;
import com.belbevik.camera.view.TitleBar;
import com.belbevik.camera.view.task.edit.TaskPicturesView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class NewsDetailActivity extends BaseActivity {

    /**
     * Log tag shared by every log call in this activity and its inner tasks.
     */
    private static String TAG = "SeeNewsActivity";

    @ViewById
    TitleBar titleBar;
    @ViewById
    TextView txtTitle;
    @ViewById
    TextView txtTime;
    @ViewById
    WebView webview;
    @ViewById
    ScrollView scrollView;
    @ViewById
    RelativeLayout layoutMain;
    @ViewById
    LinearLayout layoutContainer;
    @ViewById
    TextView txtName;
    @ViewById
    TextView txtLocation;
    @ViewById
    TextView txtNumber;
    @ViewById
    TextView txtContent;

    /**
     * Current item; null until a lookup or the load task finds one, and replaced wholesale by each
     * load task result.
     */
    private NewsBean mNews;
    private LoadViewHelper loadViewHelper;
    /**
     * Lets only the first load task show the loading overlay; a retry started from the error view
     * runs without it.
     */
    private boolean isFirst = true;
    /**
     * Caller's list position, passed through unchanged to the comment screens; 0 when the caller
     * gave none.
     */
    private int position;
    /**
     * Created once and reused by every popup; bindData fills it with the item's nearby users.
     */
    private AroundAdapter aroundAdapter;

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().
            imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
            showImageOnLoading(R.drawable.pic_default).
            showImageForEmptyUri(R.drawable.pic_empty).
            showImageOnFail(R.drawable.pic_empty).
            cacheInMemory(true).
            cacheOnDisk(true).
            build();

    public NewsDetailActivity() {
        super(R.string.main_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, because the injected views that init uses are bound during this
        // call.
        setContentView(R.layout.activity_see_news);
        init();
    }

    @SuppressLint("JavascriptInterface")
    private void init() {
        // The helper swaps layoutMain between loading, empty, error and content states, driven by
        // NewsDetailThread.
        loadViewHelper = new LoadViewHelper(layoutMain);
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setMiddleText(R.string.main_news);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aroundAdapter = new AroundAdapter();

        Intent intent = getIntent();
        // The extras are tried in this order and the first one present wins. With notice_id the
        // task gets the id straight from the intent, so it can run with no local row. With id (a
        // long local row id) or rid (a news id), the task takes the news id from the record found,
        // e.g. rid=42 looks up news 42 and refreshes that. With none of the three, no task starts.
        if (intent.hasExtra("notice_id")) {
            mNews = DbHelper.getOneNewByNewsId(intent.getIntExtra("notice_id", 0));
            new NewsDetailThread(intent.getIntExtra("notice_id", 0)).execute();
        } else if (intent.hasExtra("id")) {
            mNews = DbHelper.getOneNewById(intent.getLongExtra("id", 0));
            new NewsDetailThread(mNews.getNewsId()).execute();
        } else if (intent.hasExtra("rid")) {
            mNews = DbHelper.getOneNewByNewsId(intent.getIntExtra("rid", 0));
            new NewsDetailThread(mNews.getNewsId()).execute();
        }

        Log.i(TAG, String.format("onCreate,news: %s", mNews));
        // Read for every entry path; forwarded by txtHint and layoutComment.
        position = intent.getIntExtra("position", 0);

        WebSettings settings = webview.getSettings();
        // JavaScript must be on for the injected image script and the imagelistner bridge; the
        // client also turns it on again at each page start and finish.
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // Serves a cached copy whenever one exists, even a stale one, and goes to the network only
        // otherwise.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * Runs only from the load task's onPostExecute, after the placeholder is removed, and lays the
     * screen out from mNews alone.
     */
    private void bindData() {
        Log.i(TAG, String.format("bindData,news: %s", mNews));
        if (mNews != null) {

            // 判断权限
            if (mNews.getAdduser() != null && mNews.getAdduser().getUserid() == application.getCurrentUser().getUserid()) {
                // Only when the author's user id matches the current user does the title bar get a
                // delete icon; tapping it asks for confirmation first.
                titleBar.setRightIcon(R.drawable.ic_delete_gray);
                titleBar.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDelDialog();
                    }
                });
            }

            //0-文字report，其他-网页
            if (mNews.getType() == 0) {
                // Type 0 is a plain text report: the text views are shown and the WebView is
                // hidden.
                txtTitle.setVisibility(View.VISIBLE);
                txtTime.setVisibility(View.VISIBLE);
                webview.setVisibility(View.GONE);

                txtTitle.setText(mNews.getTitle());
                // Null or empty content hides the body view rather than showing a blank block.
                if (TextUtils.isEmpty(mNews.getContent())) {
                    txtContent.setVisibility(View.GONE);
                } else {
                    txtContent.setVisibility(View.VISIBLE);
                    txtContent.setText(mNews.getContent());
                }

                // Inside this type-0 branch the inner type test holds, so the author's name is
                // shown in orange; without an author the name view is hidden.
                ContactBean user = mNews.getAdduser();
                if (user != null) {
                    txtName.setVisibility(View.VISIBLE);
                    if (mNews.getType() == 0) {
                        txtName.setText(user.getRealname());
                        txtName.setTextColor(getResources().getColor(R.color.txt_orange));
                    } else {
                        txtName.setText(user.getRealname());
                        txtName.setTextColor(getResources().getColor(R.color.black_3));
                    }
                } else {
                    txtName.setVisibility(View.GONE);
                }

                // A null or empty address hides the location label.
                if (TextUtils.isEmpty(mNews.getAddress())) {
                    txtLocation.setVisibility(View.GONE);
                } else {
                    txtLocation.setVisibility(View.VISIBLE);
                    txtLocation.setText(mNews.getAddress());
                }

                txtTime.setText(DateTime.clueslistTime(mNews.getAddtime()));
            } else {
                // Any other type treats the content as a URL: the text views are hidden and the
                // page is loaded in the WebView.
                txtTitle.setVisibility(View.GONE);
                txtContent.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                txtTime.setVisibility(View.GONE);
                txtLocation.setVisibility(View.GONE);

                webview.setVisibility(View.VISIBLE);
                webview.loadUrl(mNews.getContent());
                // The bridge is registered only on API 17 and up, where the script can reach only
                // methods marked @JavascriptInterface; on older versions no bridge is added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    webview.addJavascriptInterface(new JavascriptImageInterface(this), "imagelistner");
                // The client keeps same-host links inside the view and injects the image script
                // after each page finishes.
                webview.setWebViewClient(new MyWebViewClient());
            }
            // Shown for both types; onEventMainThread updates it later.
            txtNumber.setText("" + mNews.getCommentCount());

            if (mNews.getType() == 0) {
                // Cleared first so that a second bindData does not stack a second picture strip;
                // the strip exists only for text reports.
                layoutContainer.removeAllViews();
                if (mNews.getPicture() != null && mNews.getPicture().size() > 0) {
                    layoutContainer.setVisibility(View.VISIBLE);
                    View picturesView = new TaskPicturesView(context, mNews.getPicture(), false, 20);
                    layoutContainer.addView(picturesView);
                } else {
                    layoutContainer.setVisibility(View.GONE);
                }
            }

            // The location label is clickable and orange only when there are nearby users; a
            // disabled label gets no click, so the popup is never opened empty from here.
            if (mNews.getUserAround() != null && mNews.getUserAround().size() > 0) {
                txtLocation.setEnabled(true);
                txtLocation.setTextColor(getResources().getColor(R.color.txt_orange));
                aroundAdapter.setData(mNews.getUserAround());
            } else {
                txtLocation.setEnabled(false);
                txtLocation.setTextColor(getResources().getColor(R.color.black_3));
            }
        }
    }

    @Click
    void txtLocation() {
        showAroundWindow();
    }

    @Click
    void txtHint() {
        // Ignores taps until an item has loaded.
        if (mNews == null) {
            return;
        }
        // Opens the add-comment screen for this item; type 2 and the news id as ownerid name what
        // is being commented on.
        Intent it = new Intent(context, AddCommentActivity_.class);
        it.putExtra("type", 2);
        it.putExtra("ownerid", mNews.getNewsId());
        it.putExtra("title", mNews.getTitle());
        it.putExtra("position", position);
        it.putExtra("from", "List");
        startActivity(it);
    }

    @Click
    void layoutComment() {
        if (mNews == null) {
            return;
        }
        // Same extras as txtHint except "from", here opening the full comment list.
        Intent it = new Intent();
        it.setClass(context, CommentActivity_.class);
        it.putExtra("type", 2);
        it.putExtra("ownerid", mNews.getNewsId());
        it.putExtra("title", mNews.getTitle());
        it.putExtra("position", position);
        startActivity(it);
    }

    private void showAroundWindow() {
        // A new popup and view are built on every tap; only the adapter is shared.
        View view = LayoutInflater.from(context).inflate(R.layout.pw_around, null);
        ListView lvAround = (ListView) view.findViewById(R.id.lv_around);

        PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setTouchable(true);
        // A non-null background is what lets the popup close on outside touches and the back key
        // on older platform versions.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAsDropDown(txtLocation);

        lvAround.setAdapter(aroundAdapter);
        lvAround.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row holds a ContactBean from the adapter's list, which is passed whole to
                // the profile screen.
                ContactBean user = (ContactBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, UserInfoActivity_.class);
                intent.putExtra("contact", user);
                startActivity(intent);
            }
        });
    }

    // 注入 js 函数监听
    private void addImageClickListner() {
        // 通过遍历页面中的img标签，并添加 onClick js函数。
        webview.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "var imgurl=''; " +
                "for(var i=0;i<objs.length;i++) " +
                " {" +
                "imgurl += objs[i].src + ',';" +
                "objs[i].setAttribute('position', i);" +
                "    objs[i].onclick=function() " +
                "     { " +
                "         window.imagelistner.openImage(imgurl,this.src); " +
                "    }  " +
                "}" +
                "})()");
    }

    // js通信接口
    class JavascriptImageInterface {

        /**
         * Used only to build the gallery intent; the launch goes through the enclosing activity.
         */
        private Context context;

        public JavascriptImageInterface(Context context) {
            this.context = context;
        }

        /**
         * The injected script passes every image src joined with a trailing comma, plus the tapped
         * image's src. split drops the trailing empty piece, so "a,b,c," gives three URLs, and
         * tapping "b" sets position 1. When no URL matches, position stays 0; when one repeats,
         * the last match wins. The call arrives on the WebView's JavaScript thread, not the main
         * thread.
         */
        @JavascriptInterface
        public void openImage(String images, String path) {
            String[] imgUrl = images.split(",");

            ArrayList<PictureBean> data = new ArrayList<PictureBean>();
            int position = 0;
            for (int i = 0; i < imgUrl.length; i++) {
                PictureBean pic = new PictureBean();
                pic.setUrl(imgUrl[i]);
                data.add(pic);
                if (path.equals(imgUrl[i])) {
                    position = i;
                }
            }
            // The gallery receives every page image as a PictureBean list and opens at the tapped
            // one.
            Intent intent = new Intent(context, GalleryActivity_.class);
            intent.putExtra("data", data);
            intent.putExtra("startPosition", position);
            intent.putExtra("from", "ManuscriptActivity");
            startActivity(intent);
        }

    }

    @Click
    void txtName() {
        // Only text reports react. The author is sent to the editable own-profile screen when the
        // ids match, otherwise to the read-only user screen.
        if (mNews.getType() == 0) {
            final Intent intent;
            if (mNews.getAdduser().getUserid() == application.getCurrentUser().getUserid()) {
                intent = new Intent(context, PersonalInfoActivity_.class);
            } else {
                intent = new Intent(context, UserInfoActivity_.class);
            }
            intent.putExtra("contact", mNews.getAdduser());
            startActivity(intent);
        }
    }

    class MyWebViewClient extends WebViewClient {

        /**
         * Links on the same host as the item's own URL go to the default handling, which loads
         * them in this view. Any other link is handed to an external app and true is returned, so
         * the WebView itself does not load it. If no app can open it, the exception is logged and
         * the tap is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isNewsHost(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Hosts are compared ignoring case, so "A.B" and "a.b" match. Any null, including a URL
         * with no host such as a mailto: link, yields false and sends the link outside.
         */
        private boolean isNewsHost(String url) {
            if (mNews == null || mNews.getContent() == null || url == null) {
                return false;
            }
            String host = Uri.parse(mNews.getContent()).getHost();
            return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // JavaScript is turned on again at the start of each page, repeating the init setting.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Injection waits until the page has finished so that the img elements exist; it runs
            // after every load, including same-host links followed inside the view.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);

            // html加载完成之后，添加监听图片的点击js函数
            addImageClickListner();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * rid is the server-side news id that is fetched and then looked up by.
     */
    class NewsDetailThread extends AsyncTask<Void, Integer, NewsBean> {

        private int rid;

        public NewsDetailThread(int rid) {
            this.rid = rid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay is shown only for the first load; retries keep the error view until
            // their result replaces it.
            if (isFirst) {
                loadViewHelper.showLoading(context, getString(R.string.loading));
            }
        }

        @Override
        protected NewsBean doInBackground(Void... params) {
            NewsBean newsbean = null;
            if (mNews != null) {
                newsbean = DbHelper.getOneNewById(mNews.getId());
            }
            if (Global.isNetworkAvailable(context)) {
                DbHelper.saveOneNews(Server.getNewsDetail(rid));
                newsbean = DbHelper.getOneNewByNewsId(rid);
            }
            return newsbean;
        }

        @Override
        protected void onPostExecute(NewsBean newsBean) {
            super.onPostExecute(newsBean);
            isFirst = false;
            mNews = newsBean;
            if (Global.isNetworkAvailable(context)) {
                if (mNews == null) {
                    loadViewHelper.showEmpty(null);
                } else {
                    loadViewHelper.restore();
                    bindData();
                }
            } else {
                if (mNews == null) {
                    loadViewHelper.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new NewsDetailThread(rid).execute();
                        }
                    });
                } else {
                    loadViewHelper.restore();
                    bindData();
                }
            }
        }
    }

    private void showDelDialog() {
        // The labels sit in the opposite slots: the positive slot carries the cancel text and has
        // no listener, while the negative slot carries the confirm text and starts the delete.
        final CustomDialog dialog = new CustomDialog.Builder(context)
                .setMessage(getString(R.string.manu_delete_confirm))
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteThread().execute();
                    }
                }).create();
        dialog.show();
    }

    class DeleteThread extends AsyncTask<Void, Integer, Void> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so no
         * extra synchronization is used.
         */
        private boolean result;
        private LoadingDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = LoadingDialog.createDialog(context);
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An item whose news id is 0 or less exists only locally, so it counts as deleted
            // without a server call.
            if (mNews.getNewsId() > 0) {
                result = Server.delOneNewsByRid(mNews.getNewsId());
            } else {
                result = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingDialog.dismiss();
            // On success the local row is removed and the event carries the item, so other screens
            // can drop it before this one finishes. On failure the screen stays open.
            if (result) {
                toast(R.string.delete_success, 1000);
                DbHelper.delOneNews(mNews);
                EventBus.getDefault().post(new EventDelOneNews(mNews));
                finish();
            } else {
                toast(R.string.delete_fail, 1000);
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus because of the method name. Counts of 0 or less are
     * ignored, so the label never drops to zero this way.
     */
    public void onEventMainThread(EventSubmitMessage event) {
        if (event.getCount() > 0) {
            txtNumber.setText("" + event.getCount());
        }
    }

    /**
     * 处理图片
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            // Returns at once a two-level placeholder showing pic_empty at its own size; LoadImage
            // later adds the real bitmap as level 1 in the same object.
            LevelListDrawable d = new LevelListDrawable();
            Drawable empty = getResources().getDrawable(R.drawable.pic_empty);
            d.addLevel(0, 0, empty);
            d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

            new LoadImage().execute(source, d);

            return d;
        }
    };

    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        /**
         * The placeholder handed in by the image getter, filled in once the bitmap arrives.
         */
        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // The parameters must come in this order: the image URL first, then the placeholder
            // drawable.
            String source = (String) params[0];
            mDrawable = (LevelListDrawable) params[1];
            Log.d(TAG, "doInBackground " + source);
            try {
                InputStream is = new URL(source).openStream();
                // Any error leaves the result null, so the placeholder keeps showing pic_empty.
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d(TAG, "onPostExecute drawable " + mDrawable);
            Log.d(TAG, "onPostExecute bitmap " + bitmap);
            // A 300x200 bitmap becomes level 1 with bounds 0,0,300,200. Setting the text again
            // makes txtContent measure the spans anew and draw the larger image.
            if (bitmap != null) {
                Log.d(TAG, "onPostExecute www " + bitmap.getWidth());
                Log.d(TAG, "onPostExecute hhh " + bitmap.getHeight());
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                mDrawable.addLevel(1, 1, bitmapDrawable);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
                CharSequence t = txtContent.getText();
                txtContent.setText(t);
            }
        }
    }

    /**
     * 异步获取图片
     */
    class DownLoad extends AsyncTask<Void, Integer, Drawable> {
        /**
         * Image URL given to the constructor.
         */
        String source;
        Drawable drawable = null;

        public DownLoad(String source) {
            this.source = source;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            // Any exception, from a bad URL to a failed read or decode, yields null.
            try {
                URL url = new URL(source);
                drawable = Drawable.createFromStream(url.openStream(), "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // The bounds are set to the drawable's intrinsic size, then the text is set again so
            // txtContent lays out anew.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            CharSequence t = txtContent.getText();
            txtContent.setText(t);
        }
    }

    class AroundAdapter extends BaseAdapter {

        /**
         * Null until setData, so getCount reports 0 and no rows are built before then.
         */
        private ArrayList<ContactBean> list;

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().
                imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
                showImageOnLoading(R.drawable.head).
                showImageForEmptyUri(R.drawable.head).
                showImageOnFail(R.drawable.head).
                cacheInMemory(true).
                cacheOnDisk(true).
                build();

        /**
         * Keeps the given list itself rather than a copy, and tells any attached ListView to
         * redraw.
         */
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
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AroundViewHolder holder;

            // Inflated rows keep their holder as the view tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new AroundViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_nearby, null);
                holder.imgAvatar = (CircleImageView) convertView.findViewById(R.id.img_avatar);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txtState = (TextView) convertView.findViewById(R.id.txt_state);
                holder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
                convertView.setTag(holder);
            } else {
                holder = (AroundViewHolder) convertView.getTag();
            }

            ContactBean user = list.get(position);
            // The head placeholder shows while loading and for an empty or failed avatar.
            imageLoader.displayImage(user.getAvatar(), holder.imgAvatar, imageOptions);
            holder.txtName.setText(user.getRealname());
            holder.txtDistance.setText(user.getDistance());
            // An isbusy value of 1 shows busy; any other value shows free.
            if(user.getIsbusy()==1) {
                holder.txtState.setText(R.string.busy);
            } else {
                holder.txtState.setText(R.string.free);
            }

            return convertView;
        }

    }

    /**
     * Row views cached per recycled row by AroundAdapter.getView.
     */
    class AroundViewHolder {
        CircleImageView imgAvatar;
        TextView txtName;
        TextView txtState;
        TextView txtDistance;
    }

}
