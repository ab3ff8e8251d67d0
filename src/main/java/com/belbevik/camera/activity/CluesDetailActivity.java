/*
 * Shows one clue's detail page. init reads the clue id, content and status from the launching
 * Intent, and only when an id is present does LoadDataThread fetch the clue on a worker thread.
 * After the fetch, show() loads the clue's content URL into the WebView, enables the nearby-users
 * popup and toggles the bottom bar. mClue is shared state: the fetch writes it, and show(), the
 * button handlers and the call handler read it, so they see real data only once the fetch has
 * finished. imageGetter and LoadImage hand out placeholder drawables and later swap in downloaded
 * bitmaps.
 */
package com.belbevik.camera.activity;

import android.content.Context;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.JavascriptImageInterface;
import com.belbevik.camera.MyWebViewClient;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CluesBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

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
public class CluesDetailActivity extends BaseActivity {

    /**
     * Tag for the LoadImage debug logs.
     */
    private static String TAG = CluesDetailActivity.class.getSimpleName();
    @ViewById
    TitleBar titleBar;

    @ViewById
    TextView txtTitle;
    @ViewById
    TextView txtAddress;
    @ViewById
    TextView txtAddtime;
    @ViewById
    TextView txtSource;
    @ViewById
    TextView txtContact;
    @ViewById
    TextView txtMobile;
    @ViewById
    WebView viewWebview;
    @ViewById
    View viewUse;
    @ViewById
    ScrollView layoutMain;
    @ViewById
    LinearLayout layoutUse;
    @ViewById
    LinearLayout layoutBottom;
    @ViewById
    Button btWriteWord;

    /**
     * Stays -1 when the Intent has no "clueid" extra, and init then skips the fetch.
     */
    private int clueid;
    private int status;
    private String content;
    private Boolean isDetail;
    /**
     * Written by LoadDataThread.doInBackground on a worker thread and read on the UI thread only
     * after onPostExecute; null until then, or if the server call yields null.
     */
    private CluesBean mClue;

    private AroundAdapter aroundAdapter;
    private boolean isClicked = true;

    public CluesDetailActivity() {
        super(R.string.clues_detail);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ViewById fields used by init are bound only once a layout is set, so setContentView
        // must run before init.
        setContentView(R.layout.activity_cluesdetail);
        init();
    }

    public void init() {
        titleBar.setLeftIcon(R.drawable.bt_shape_back);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        clueid = getIntent().getIntExtra("clueid", -1);
        content = getIntent().getStringExtra("content");
        status = getIntent().getIntExtra("status", -1);
        // Created empty here and filled later by show(); until then getCount returns 0, so an
        // early popup has no rows.
        aroundAdapter = new AroundAdapter(context);
        if (clueid != -1) {
            // Without a valid id no fetch runs, show() is never called and the views stay blank.
            new LoadDataThread().execute();
        }
    }

    /**
     * Runs from LoadDataThread.onPostExecute on the UI thread; if the fetch produced null, nothing
     * is filled in.
     */
    public void show() {
        if (mClue != null) {
            viewWebview.getSettings().setDefaultTextEncodingName("UTF-8");
            viewWebview.getSettings().setJavaScriptEnabled(true);
            // The bridge is exposed to page scripts as "imagelistner" only on API 17 and above;
            // older devices get the page without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                viewWebview.addJavascriptInterface(new JavascriptImageInterface(CluesDetailActivity.this), "imagelistner");
            // The client is given the clue's mobile number along with the WebView.
            viewWebview.setWebViewClient(new MyWebViewClient(viewWebview, context, mClue.getMobile()));
            viewWebview.clearCache(true);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Maps the screen density to a zoom level: 120 dpi gives CLOSE, 160 gives MEDIUM and
            // 240 gives FAR; any other value, e.g. 320 or 480, keeps the WebView's default zoom.
            int density = dm.densityDpi;
            if (density == 120) {
                viewWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            } else if (density == 160) {
                viewWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            } else if (density == 240) {
                viewWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            }
            viewWebview.setBackgroundColor(getResources().getColor(R.color.white));
            // The clue content is treated as a URL and loaded only when it is non-empty.
            if (!TextUtils.isEmpty(mClue.getContent())) {
                viewWebview.loadUrl(mClue.getContent());
            }
            // A disabled TextView ignores taps, so the nearby-users popup can be opened only when
            // the clue has at least one user; those users become the adapter's rows.
            if (mClue.getUsers() != null && mClue.getUsers().size() > 0) {
                txtAddress.setEnabled(true);
                txtAddress.setTextColor(getResources().getColor(R.color.txt_orange));
                aroundAdapter.setData(mClue.getUsers());
            } else {
                txtAddress.setEnabled(false);
                txtAddress.setTextColor(getResources().getColor(R.color.black_1));
            }
            // Uses the fetched clue's status, not the "status" extra: 1 hides the bottom bar, and
            // any other value shows it.
            if (mClue.getStatus() == 1) {
                layoutBottom.setVisibility(View.GONE);
            } else {
                layoutBottom.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens CreateTaskActivity_ with type 1; btSendTopic does the same with type 2. Before the
     * fetch ends, the "clue" extra is null.
     */
    @Click
    void btReportTopic() {
        Intent it = new Intent(context, CreateTaskActivity_.class);
        it.putExtra("content", content);
        it.putExtra("clue", mClue);
        it.putExtra("type", 1);
        startActivity(it);
    }

    @Click
    void btSendTopic() {
        Intent it = new Intent(context, CreateTaskActivity_.class);
        it.putExtra("content", content);
        it.putExtra("clue", mClue);
        it.putExtra("type", 2);
        startActivity(it);
    }

    /**
     * For Html.fromHtml: each source gets a LevelListDrawable that shows pic_empty at level 0,
     * sized to the placeholder's intrinsic size. The same drawable is returned at once and handed
     * to LoadImage, which later adds the real bitmap as level 1.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            LevelListDrawable d = new LevelListDrawable();
            Drawable empty = getResources().getDrawable(R.drawable.pic_empty);
            d.addLevel(0, 0, empty);
            d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

            // The URL and the drawable go in as Object varargs, and LoadImage casts them back in
            // this order.
            new LoadImage().execute(source, d);

            return d;
        }
    };

    @Click
    void btWriteWord() {
        // Unlike the two task buttons, this passes the type as the string "topic" rather than an
        // int.
        Intent it = new Intent(context, AddTextManuActivity_.class);
        it.putExtra("content", content);
        it.putExtra("clue", mClue);
        it.putExtra("type", "topic");
        startActivity(it);
    }

    @Click
    void txtAddress() {
        showAroundWindow();
    }

    @Click
    void txtMobile() {
        if (mClue == null) {
            return;
        }
        // ACTION_CALL dials at once, without the dialer screen, and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mClue.getMobile()));
        startActivity(intent);
    }

    /**
     * Builds a new popup on every tap, full width and anchored under txtAddress; the empty
     * BitmapDrawable background is what lets outside touches dismiss it.
     */
    private void showAroundWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.pw_around, null);
        ListView lvAround = (ListView) view.findViewById(R.id.lv_around);
        PopupWindow pw = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAsDropDown(txtAddress);

        // The shared adapter is reused, so the popup lists whatever users show() last set.
        lvAround.setAdapter(aroundAdapter);
        lvAround.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped ContactBean on to UserInfoActivity_.
                ContactBean user = (ContactBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, UserInfoActivity_.class);
                intent.putExtra("contact", user);
                startActivity(intent);
            }
        });
    }

    /**
     * Caches a row's four child views in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        CircleImageView imgAvatar;
        TextView txtName;
        TextView txtState;
        TextView txtDistance;
    }

    /** Colleagues around: avatar, name, busy/free and distance (lv_item_nearby); also NearbyActivity's list. */
    static class AroundAdapter extends BaseAdapter {
        private final Context context;
        private ArrayList<ContactBean> list;

        ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Avatars are downsampled by powers of two, cached in memory and on disk, and show the
         * head drawable while loading, for empty URLs and on failure.
         */
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnLoading(R.drawable.head)
                .showImageForEmptyUri(R.drawable.head)
                .showImageOnFail(R.drawable.head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        AroundAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the caller's list reference, not a copy, and tells the ListView to redraw.
         */
        public void setData(ArrayList<ContactBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before setData.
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
            // A row is inflated only when the ListView has no recycled view to offer; otherwise
            // the holder comes from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_nearby, null);
                holder.imgAvatar = (CircleImageView) convertView.findViewById(R.id.img_avatar);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txtState = (TextView) convertView.findViewById(R.id.txt_state);
                holder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ContactBean user = list.get(position);
            imageLoader.displayImage(user.getAvatar(), holder.imgAvatar, imageOptions);
            holder.txtName.setText(user.getRealname());
            holder.txtDistance.setText(user.getDistance());
            // Only isbusy == 1 shows "busy"; every other value shows "free".
            if (user.getIsbusy() == 1) {
                holder.txtState.setText(R.string.busy);
            } else {
                holder.txtState.setText(R.string.free);
            }
            return convertView;
        }
    }

    /**
     * Downloads and decodes one image off the UI thread, with params[0] as the URL string and
     * params[1] as the target LevelListDrawable.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... params) {
            String source = (String) params[0];
            mDrawable = (LevelListDrawable) params[1];
            Log.d(TAG, "doInBackground " + source);
            try {
                // The finally block closes the stream whether or not decoding succeeds.
                InputStream is = new URL(source).openStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after any caught I/O error; decodeStream also returns null for data it
            // cannot decode.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d(TAG, "onPostExecute drawable " + mDrawable);
            Log.d(TAG, "onPostExecute bitmap " + bitmap);
            // On a null bitmap the drawable keeps showing the level-0 placeholder.
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
                mDrawable.addLevel(1, 1, d);
                // The bounds switch to the bitmap's pixel size, e.g. from the placeholder's size
                // to 640x480, before level 1 is selected.
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);
                // Setting txtContact's current text again makes the TextView lay out and draw once
                // more, so the new level and bounds appear.
                CharSequence t = txtContact.getText();
                txtContact.setText(t);
            }
        }
    }

    /**
     * Shows the loading view, fetches the clue in the background, then hides the loading view and
     * fills the screen.
     */
    private class LoadDataThread extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Assigned on the worker thread and read by show() only after onPostExecute.
            mClue = Server.getCluesDetail(clueid);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoadingView();
            show();
        }
    }

}
