/*
 * Drives the home screen. On creation it sets up two icon grids with their click handlers, reads
 * the camera hardware on a background thread, and either starts a hash login or, when
 * Global.CONNECTED is already set, runs the post-login startup tasks at once. Each onResume
 * refreshes the home summary from the server through LoadDataTask, or shows the cached avatar when
 * offline, and checks the local database for failed manuscripts to show or hide the upload button.
 * The onEventMainThread overloads react to login results, network changes and push timestamps.
 * Push timestamps are stored per user id so the next home request sends them.
 */
package com.belbevik.camera.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbevik.camera.BaseActivity;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.DeamonService;
import com.belbevik.camera.OfflineTasks;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CommonBean;
import com.belbevik.camera.bean.ContactBean;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.bean.WeatherBean;
import com.belbevik.camera.constant.LoginResult;
import com.belbevik.camera.data.CameraConfig;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventExitAnFang;
import com.belbevik.camera.events.EventGetNoticeFinish;
import com.belbevik.camera.events.EventGetUserInfoFinish;
import com.belbevik.camera.events.EventGetUserInfoLocal;
import com.belbevik.camera.events.EventLoginByHashFinish;
import com.belbevik.camera.events.EventLoginByHashPre;
import com.belbevik.camera.events.EventLogoutFinish;
import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.events.EventPostManu;
import com.belbevik.camera.events.EventPushTime;
import com.belbevik.camera.jobqueue.JobManager;
import com.belbevik.camera.server.LoginByHashThread;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.utils.JSONUtils;
import com.belbevik.camera.utils.JacksonMapper;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.LineGridView;
import com.belbevik.camera.widget.BottomMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity
public class MainActivity extends BaseActivity {

    /**
     * Static so the static nested MyAsyncTask can log with it without holding an activity
     * reference.
     */
    private static String TAG = MainActivity.class.getSimpleName();

    public MainActivity() {
        super(R.string.main_title);
    }

    @ViewById
    Button btUpload;
    @ViewById
    RelativeLayout layoutTop;
    @ViewById
    LinearLayout layoutMain;
    @ViewById
    LinearLayout layoutCenter;
    @ViewById
    CircleImageView imgHead;
    @ViewById
    ImageView imgHeadPoint;
    @ViewById
    TextView txtNoticeNumber;
    @ViewById
    TextView txtNewsNumber;
    @ViewById
    LineGridView gridHome;
    @ViewById
            (R.id.grid_bottom)
    LineGridView gridBottom;
    @ViewById
    TextView txtFirst;
    @ViewById
    TextView txtSecond;
    @ViewById
    TextView txtHeadNumber;
    @ViewById
    ImageView imgWeather;
    @ViewById
    TextView txtTemperature;
    @ViewById
            TextView txtWeather;
    @ViewById
    RelativeLayout layoutMessageNumber;
    @ViewById
    TextView txtMessageNumber;
    /**
     * Position in notices of the title changeText last put on screen; it wraps back to 0 past the
     * end of the list.
     */
    private int index = 0;
    /**
     * Loaded once in init; changeText plays animationOut on the view being hidden and animationIn
     * on the view being shown.
     */
    private Animation animationIn, animationOut;
    /**
     * onPause, onStop and onDestroy cancel this timer and reset it to null, so null means no timer
     * is pending.
     */
    private Timer autoUpdate = null;
    /**
     * Order matters: an index in this array is the grid position that centerClickListener switches
     * on and that HomeAdapter uses for its red dots (0 tasks, 1 clues), so reordering icons means
     * changing both.
     */
    private int[] images = new int[]{R.drawable.home_the_topic, R.drawable.home_clue, R.drawable.home_clue_base, R.drawable
            .home_photo_back, R.drawable.home_vod_back, R.drawable.home_sound_back, R.drawable.home_writing, R.drawable.home_workbench};
    /**
     * Positions 0, 1 and 2 open the camera, video and audio screens in bootomClickListener; any
     * position above 1 falls to audio.
     */
    private int[] bottomImages = new int[]{R.drawable.home_secretly_camera, R.drawable.home_secretly_video, R.drawable
            .home_secretly_sound};
    private HomeAdapter adapter;
    private Context context;
    /**
     * Static, so the double-back-to-exit window is shared by every instance; exitAPP sets it and a
     * timer clears it after 2000 ms.
     */
    private static Boolean isExit = false;

    private CameraApplication application;
    private JobManager jobManager;
    /**
     * Replaced as a whole by LoadColumnThread on its background thread and handed to ClueActivity_
     * when grid position 1 is tapped.
     */
    private ArrayList<CommonBean> clueItems = new ArrayList<CommonBean>();
    private LoadDataTask loadDataTask;
    private ObjectMapper mapper;
    /**
     * A new CameraConfig is made on every init, so a later instance replaces whatever an earlier
     * one configured.
     */
    public static CameraConfig gCameraConfig;//保存Camera相关信息,如摄像头数,是否支持闪光灯
    /**
     * Stays 0 until the initCamera thread has queried the hardware; readers that run earlier see
     * 0.
     */
    public static int gCameraCount = 0;//保存当前手机摄像头数量
    private BottomAdapter bottomAdapter;

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The head drawable stands in while the avatar loads, when its URI is empty and when loading
     * fails; results are cached both in memory and on disk.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(R.drawable.head)
            .showImageForEmptyUri(R.drawable.head).showImageOnFail(R.drawable.head).cacheInMemory(true)
            .cacheOnDisk(true).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init hands adapters to gridHome and
        // gridBottom, which are only bound after the content view exists.
        setContentView(R.layout.activity_main);
        init();
        // Runs after init because its thread uses the gCameraConfig that init creates.
        initCamera();
    }

    /**
     * Last-seen times for head news and clues. init loads them from preferences, LoadDataTask
     * sends them to Server.getHomeDetail, and EventPushTime updates them.
     */
    private long clueLasttime,topLasttime;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launch intent;
        // the extras read below are only logged.
        setIntent(intent);

        String title = intent.getStringExtra("title");
        String taskname = intent.getStringExtra("taskname");
        Log.i(TAG, "onNewIntent-title====" + intent.getStringExtra("title"));
    }

    /**
     * Set from value.status by LoadDataTask. Clicking txtFirst opens messages for 1, the task list
     * for 2 or 3, and notices for 4; for 0 or any other value the click does nothing.
     */
    private int status = 0;

    private void init() {
        // On devices whose OS name contains the checked string, the navigation bar is hidden
        // before anything else is set up.
        if(Utils.getOSName().contains("meizu"))
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        context = this;
        application = CameraApplication.getInstance();
        jobManager = application.getJobManager();
        // Created here on the main thread, before initCamera starts the thread that configures it.
        gCameraConfig = new CameraConfig(this);

        animationOut = AnimationUtils.loadAnimation(context, R.anim.translate_out);
        animationIn = AnimationUtils.loadAnimation(context, R.anim.translate_in);

        // Each key joins a fixed prefix with the current user id, so every user keeps separate
        // timestamps; a key never stored reads as 0. This needs getCurrentUser to be non-null
        // already.
        topLasttime = Global.getPrefLong(context, "head_news_timestamp"+application.getCurrentUser().getUserid(), 0L);
        clueLasttime = Global.getPrefLong(context, "clues_timestamp"+application.getCurrentUser().getUserid(), 0L);

        Intent it = getIntent();
        String title = it.getStringExtra("title");
        String taskname = it.getStringExtra("taskname");
        Log.i(TAG, "onCreate-title====" + title);

        Log.i(TAG, String.format("init, jobManager.count(): %s", jobManager.count()));
        mapper = JacksonMapper.getInstance();

        // When not connected, the login result arrives in
        // onEventMainThread(EventLoginByHashFinish), which calls initAfterLogin on success and on
        // any failure other than an expired hash.
        if (!Global.CONNECTED) {//没有登录就去登录
            new LoginByHashThread(context).execute();
        } else {
            initAfterLogin();
        }

        // Both grids are filled at once from the fixed drawable arrays, independent of the login
        // and network state.
        adapter = new HomeAdapter();
        adapter.setData(images);
        gridHome.setAdapter(adapter);
        gridHome.setOnItemClickListener(centerClickListener);

        bottomAdapter = new BottomAdapter();
        bottomAdapter.setData(bottomImages);
        gridBottom.setAdapter(bottomAdapter);
        gridBottom.setOnItemClickListener(bootomClickListener);
    }

    /**
     * Plays the swap animation (txt1 out and hidden, txt2 shown and in), then moves index on
     * cyclically and puts that notice's title on txt2. For example, with 3 notices and index 2,
     * index becomes 3 and wraps to 0. Requires notices to be non-empty. The click listener reads
     * index when clicked, not when set, so a later rotation changes which clue id it opens.
     */
    private void changeText(TextView txt1, TextView txt2) {
        txt1.startAnimation(animationOut);
        txt1.setVisibility(View.GONE);
        txt2.setVisibility(View.VISIBLE);
        txt2.startAnimation(animationIn);

        index++;
        if (index >= notices.size()) {
            index = 0;
        }
        txt2.setText(notices.get(index).getTitle());
        txt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, CluesDetailActivity_.class);
                it.putExtra("clueid", notices.get(index).getNotice_id());
                startActivity(it);
            }
        });
    }

    /**
     * Titles and notice ids that changeText cycles through; index points into this list.
     */
    private ArrayList<NoticeBean> notices = new ArrayList<NoticeBean>();

    /**
     * Runs off the main thread because it queries camera hardware. Screen size is read first. With
     * two or more cameras, config id 1 is set up before id 0; with one camera only initConfig(0)
     * runs.
     */
    private void initCamera() {
        new Thread() {
            public void run() {
                Global.getScreenWH(MainActivity.this);//获取屏幕宽高
                gCameraCount = Camera.getNumberOfCameras();//获取摄像头数量
                if (gCameraCount >= 2)//至少有2个摄像头
                {
                    gCameraConfig.initConfig(1);//初始化Camera,如拍照尺寸,是否支持闪光灯
                }
                gCameraConfig.initConfig(0);
            }
        }.start();
    }

    /**
     * Fetches contacts from the server and writes them to the local database on the background
     * thread; the completion callback only logs.
     */
    private class GetContactsThread extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            // step1:获取联系人
            ArrayList<ContactBean> remoteContacts = Server.getContacts();

            // step2:更新数据库
            DbHelper.saveContacts(remoteContacts);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(GetContactsThread.class.getSimpleName(), "onPostExecute");
        }

    }

    /**
     * Each task is started with execute() and none waits for another's result. It is reached
     * either straight from init when already connected or from the login-result event, and it also
     * starts DeamonService.
     */
    private void initAfterLogin() {
        new CheckVersion().execute();//检查版本
        new PushData().execute();//设置推送地址
        new LoadColumnThread().execute();//获取爆料栏目
        new OfflineTasks(context).execute();//检查离线任务
        new GetContactsThread().execute();//更新本地联系人
        startService(new Intent(context, DeamonService.class));//守护Service
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Offline: show a toast and the no-data text, and take the avatar from the local contact
        // record. Online: start a fresh LoadDataTask, which replaces the reference kept for
        // cancellation.
        if (!Global.isNetworkAvailable(context)) {
            Utils.showToast(context, R.string.error_network_connect);
            txtFirst.setText(R.string.server_no_data);

            // step1:获取本地的
            ContactBean user = DbHelper.getContact(application.getCurrentUser().getUserid());
            if (user != null) {
                imageLoader.displayImage(user.getAvatar(), imgHead, imageOptions);
            }
        } else {
            loadDataTask = new LoadDataTask();
            loadDataTask.execute();
        }
        // Runs on every resume whatever the network state, since it only reads the local database.
        new LoadFailBackManus().execute();
    }

    @Click
    void imgHead() {
        startActivity(new Intent(context, PersonalInfoActivity_.class));
    }

    @Click
    void imgContact() {
        startActivity(new Intent(context, SeeContactsActivity_.class));
    }

    @Click
    void layoutNotice() {
        startActivity(new Intent(context, NoticeActivity_.class));
    }

    @Click
    void layoutNews() {
        startActivity(new Intent(context, BreakingNewsActivity_.class));
    }

    @Click
    void layoutHeadNews() {
        startActivity(new Intent(context, HeadNewsActivity_.class));
    }

    /**
     * The destination depends on status from the most recent home response.
     */
    @Click
    void txtFirst() {
        if (status == 1) {
            startActivity(new Intent(context, MessageActivity_.class));
        } else if (status == 2) {
            startActivity(new Intent(context, TaskListActivity_.class));
        } else if (status == 3) {
            startActivity(new Intent(context, TaskListActivity_.class));
        } else if (status == 4) {
            startActivity(new Intent(context, NoticeActivity_.class));
        }
    }

    @Click
    void btUpload() {
        startActivity(new Intent(context, MyUploadActivity_.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) interrupts the fetch and keeps onPostExecute from running, so the response
        // is not written into views of a paused screen.
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
        }

        // Nulling the field after cancelling makes the same block in onStop and onDestroy do
        // nothing on later calls.
        if (autoUpdate != null) {
            autoUpdate.cancel();
            autoUpdate = null;
            Log.i(TAG, "pause cancel");
        }
    }

    @Override
    protected void onStop() {
        // Repeats the onPause cleanup; cancelling an already cancelled task has no further effect.
        super.onStop();
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
        }

        if (autoUpdate != null) {
            autoUpdate.cancel();
            autoUpdate = null;
            Log.i(TAG, "stop cancel");
        }

    }

    @Override
    protected void onDestroy() {
        // Final cleanup, same steps as onPause and onStop.
        super.onDestroy();
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
        }

        if (autoUpdate != null) {
            autoUpdate.cancel();
            autoUpdate = null;
            Log.i(TAG, "destory cancel");
        }
    }

    /**
     * Created during field initialisation on the main thread, so posted runnables run on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Each run rotates the notice text, schedules itself 3000 ms later, then swaps the two fields
     * so the next run animates the other way. With views A and B: first run hides A and shows B;
     * after the swap txtFirst is B, so the next run hides B and shows A.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            changeText(txtFirst, txtSecond);
            handler.postDelayed(this, 3000);
            TextView tmp = txtFirst;
            txtFirst = txtSecond;
            txtSecond = tmp;
        }
    };

    /**
     * Draws the home icons. Recycled views keep their ViewHolder in the view tag, and the red
     * dot's visibility is set on every path so a recycled cell never keeps another position's dot.
     */
    class HomeAdapter extends BaseAdapter {

        private int[] images;

        public void setData(int[] images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so the layout's root layout parameters are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_home, null);
                holder.imgItem = (ImageView) convertView.findViewById(R.id.img_home);
                holder.imgRedPoint = (ImageView) convertView.findViewById(R.id.img_red_point);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imgItem.setImageResource(images[position]);
            // Position 0 shows a dot when taskNumber is positive, position 1 when clueNumber is;
            // both come from the last LoadDataTask response.
            if (position == 0) {
                if (taskNumber > 0) {
                    holder.imgRedPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.imgRedPoint.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                if (clueNumber > 0) {
                    holder.imgRedPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.imgRedPoint.setVisibility(View.GONE);
                }
            } else {
                holder.imgRedPoint.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            private ImageView imgItem;
            private ImageView imgRedPoint;

        }
    }

    /**
     * Maps each position in images to a destination: tasks, clues, the WhereActivity_ screen,
     * capture choices for positions 3 to 5, the program list and the workbench.
     */
    AdapterView.OnItemClickListener centerClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 3, 4 and 5 pass type codes 4, 6 and 5 respectively to showBottomDialog,
            // the codes it uses for camera, video and audio.
            if (position == 0) {
                Intent it = new Intent(context, TaskListActivity_.class);
                startActivity(it);
            } else if (position == 1) {
                Intent it = new Intent(context, ClueActivity_.class);
                // ArrayList is Serializable, so the list goes along as a Serializable extra;
                // before LoadColumnThread finishes it is the empty initial list.
                it.putExtra("clueItem", clueItems);
                startActivity(it);
            } else if (position == 2) {
                Intent it = new Intent(context, WhereActivity_.class);
                startActivity(it);
            } else if (position == 3) {
                showBottomDialog(4);
            } else if (position == 4) {
                showBottomDialog(6);
            } else if (position == 5) {
                showBottomDialog(5);
            } else if (position == 6) {
                Intent it = new Intent(context, ProgramListActivity_.class);
                startActivity(it);

            } else if (position == 7) {
                Intent it = new Intent(context, WorkbenchActivity_.class);
                startActivity(it);
            }
        }
    };

    /**
     * Opens the same chooser as the bottom dialog's second button with type 4, plus action and
     * target extras that the dialog does not send.
     */
    @Click
    void menuBtnMaterials() {
        Intent intent = new Intent(context, ChooseMediasActivity_.class);

        intent.putExtra("from", "MainActivity");
        intent.putExtra("type", 4);
        intent.putExtra("action", "select");
        intent.putExtra("target", "AddMediasActivity");
        startActivity(intent);
    }

    /**
     * All three bottom icons open a capture screen with isAnfangMode true, unlike
     * showBottomDialog's capture button, which passes false.
     */
    AdapterView.OnItemClickListener bootomClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            if (position == 0) {
                intent = new Intent(context, CameraActivity2_.class);
                intent.putExtra("isAnfangMode", true);
            } else if (position == 1) {
                intent = new Intent(context, VideoActivity_.class);
                intent.putExtra("isAnfangMode", true);
            } else {
                intent = new Intent(context, AudioActivity_.class);
                intent.putExtra("isAnfangMode", true);
            }

            startActivity(intent);
        }
    };

    /**
     * Reuses the home item layout but only looks up the icon view; it never changes the red-dot
     * view.
     */
    class BottomAdapter extends BaseAdapter {

        private int[] images;

        public void setData(int[] images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gv_item_home, null);
                holder.imgItem = (ImageView) convertView.findViewById(R.id.img_home);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imgItem.setImageResource(images[position]);
            return convertView;
        }

        class ViewHolder {
            private ImageView imgItem;
        }
    }

    /**
     * Back goes through exitAPP's two-press rule instead of closing straight away.
     */
    @Override
    protected void goBack() {
        exitAPP();
    }

    /**
     * Builds a three-button bottom menu. The title and the capture screen both follow type (4
     * camera, 6 video, 5 audio); the second button passes type on to the media chooser, and the
     * gray third button closes the menu.
     */
    private void showBottomDialog(final int type) {
        final BottomMenu bottomMenu = new BottomMenu(context, layoutMain);

        String title = null;
        if (type == 4)
            title = getString(R.string.myinfo_avatar_camera);
        else if (type == 6)
            title = "拍摄";
        else if (type == 5)
            title = "新录音";

        bottomMenu.addButton(title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = null;
                if (type == 4) {
                    it = new Intent(context, CameraActivity2_.class);
                } else if (type == 6) {
                    it = new Intent(context, VideoActivity_.class);
                } else if (type == 5) {
                    it = new Intent(context, AudioActivity_.class);
                }
                it.putExtra("isAnfangMode", false);
                startActivity(it);
            }
        }).addButton("从我的素材选择", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent it = new Intent(context, ChooseMediasActivity_.class);
                it.putExtra("from", "MainActivity");
                it.putExtra("type", type);
                startActivity(it);

            }
        }).addButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomMenu.dismiss();
            }
        }, BottomMenu.ButtonStyle.GRAY);
        bottomMenu.show();
    }

    /**
     * Written by LoadDataTask. taskNumber and clueNumber reach the grid's red dots through
     * adapter.notifyDataSetChanged; headNumber controls imgHeadPoint.
     */
    private int taskNumber;
    private int clueNumber;
    private int headNumber;

    /**
     * Fetches the home summary in the background and applies it in onPostExecute on the UI thread.
     * A null response shows a toast and the no-data text; in every case the avatar is then loaded
     * from the local contact record.
     */
    class LoadDataTask extends AsyncTask<Void, Integer, Void> {

        JSONObject jsonObject;

        @Override
        protected Void doInBackground(Void... arg0) {
            // The timestamps are read when the background step runs, so an EventPushTime that
            // arrives earlier in the same request still counts.
            jsonObject = Server.getHomeDetail(topLasttime,clueLasttime);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (jsonObject != null) {
                try {
                    // Paths are dotted lookups into the response's value object; a missing int
                    // reads as 0, which leaves txtFirst clicks inert.
                    status = JSONUtils.filterInt(jsonObject, "value.status", 0);
                    String notice = JSONUtils.filterString(jsonObject, "value.notices");
                    log("notice==" + notice);
                    // An empty or missing notice leaves txtFirst's earlier text in place.
                    if (!TextUtils.isEmpty(notice)) {
                        txtFirst.setText(notice);
                    }

                    // 用户信息
                    JSONObject userObject = JSONUtils.filterObject(jsonObject, "value.userInfo");
                    if (userObject != null) {
                        // A malformed userInfo throws IOException here, which skips the rest of
                        // this try block: weather, message badge, counters and red dots.
                        ContactBean bean = mapper.readValue(userObject.toString(), ContactBean.class);
                    }

                    // 天气
                    JSONObject weatherJson = JSONUtils.filterObject(jsonObject, "value.weather");
                    WeatherBean weatherBean = null;
                    if (weatherJson != null) {
                        // Weather parse errors are caught locally so the counters below are still
                        // applied.
                        try {
                            weatherBean = mapper.readValue(weatherJson.toString(), new TypeReference<WeatherBean>() {
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A temperature of 0 counts as no data and leaves all weather views
                        // unchanged.
                        if (weatherBean != null && weatherBean.temperature != 0) {
                            txtTemperature.setText(weatherBean.temperature + "℃")
                            ;
                            // Conditions are checked in this order: the first needs an exact
                            // match, the others match substrings, and anything unmatched shows
                            // weather_cloudy.
                            if (weatherBean.weather.equals("晴"))
                                imgWeather.setImageResource(R.drawable.weather_sun);
                            else if (weatherBean.weather.contains("多云"))
                                imgWeather.setImageResource(R.drawable.weather_cloudy);
                            else if (weatherBean.weather.contains("雨"))
                                imgWeather.setImageResource(R.drawable.weather_rain);
                            else if (weatherBean.weather.contains("雪"))
                                imgWeather.setImageResource(R.drawable.weather_snow);
                            else if (weatherBean.weather.contains("风"))
                                imgWeather.setImageResource(R.drawable.weather_wind);
                            else imgWeather.setImageResource(R.drawable.weather_cloudy);

                            // Six bands: at most 50, 51 to 100, 101 to 150, 151 to 200, 201 to
                            // 300, and above 300. For example, pm 120 falls in the third band and
                            // gets shape_qingdu; a negative value falls in the first band.
                            int quality = weatherBean.pm;
                            if (quality <= 50) {
                                txtWeather.setTextColor(getResources().getColor(R.color.weather_you));
                                txtWeather.setBackgroundResource(R.drawable.shape_you);
                                txtWeather.setText("优");
                            }

                            else if (quality > 50 && quality <= 100) {
                                txtWeather.setTextColor(getResources().getColor(R.color.weather_liang));
                                txtWeather.setBackgroundResource(R.drawable.shape_liang);
                                txtWeather.setText("良");
                            }

                            else if (quality > 100 && quality <= 150) {
                                txtWeather.setTextColor(getResources().getColor(R.color.weather_qingdu));
                                txtWeather.setBackgroundResource(R.drawable.shape_qingdu);
                                txtWeather.setText("轻度");
                            }

                            else if (quality > 150 && quality <= 200) {
                                txtWeather.setTextColor(getResources().getColor(R.color.weather_zhong_du));
                                txtWeather.setBackgroundResource(R.drawable.shape_zhong_du);
                                txtWeather.setText("中度");
                            }

                            else if (quality > 200 && quality <= 300) {
                                txtWeather.setTextColor(getResources().getColor(R.color.weather_zhongdu));
                                txtWeather.setBackgroundResource(R.drawable.shape_zhong);
                                txtWeather.setText("重度");
                            }

                            else {
                                txtWeather.setTextColor(getResources().getColor(R.color.weather_yanzhong));
                                txtWeather.setBackgroundResource(R.drawable.shape_yan_zhong);
                                txtWeather.setText("严重");
                            }
                        }
                    }

                    // 消息通知
                    int msgNum = JSONUtils.filterInt(jsonObject, "value.msgNum", 0);
                    // The badge shows only for a positive count; 0 or a missing value hides it.
                    if (msgNum > 0) {
                        layoutMessageNumber.setVisibility(View.VISIBLE);
                        txtMessageNumber.setText(msgNum + "");
                    } else {
                        layoutMessageNumber.setVisibility(View.GONE);
                    }

                    // 任务和线索
                    taskNumber = JSONUtils.filterInt(jsonObject, "value.topicNum", 0);
                    clueNumber = JSONUtils.filterInt(jsonObject, "value.clueNum", 0);
                    headNumber = JSONUtils.filterInt(jsonObject, "value.topNum", 0);

                    if (headNumber > 0) {
                        imgHeadPoint.setVisibility(View.VISIBLE);
                    } else {
                        imgHeadPoint.setVisibility(View.GONE);
                    }

                    // Redraws the grid so the new taskNumber and clueNumber show or hide the red
                    // dots.
                    adapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Utils.showToast(context, R.string.server_unavailable);
                txtFirst.setText(R.string.server_no_data);
            }

            // step1:获取本地的
            ContactBean user = DbHelper.getContact(application.getCurrentUser().getUserid());
            if (user != null) {
                imageLoader.displayImage(user.getAvatar(), imgHead, imageOptions);
            }
        }

    }

    private void showUserinfo(ContactBean contact) {
    }

    private void showNotification(boolean hasNotices) {
    }

    /**
     * Double-press exit: the first press sets isExit, shows a tip, and starts a new Timer that
     * clears the flag after 2000 ms; a second press inside that window finishes. Presses at 0 s
     * and 1.5 s close the screen; presses at 0 s and 2.5 s show the tip twice.
     */
    private void exitAPP() {
        if (!isExit) {
            isExit = true;
            Utils.showToast(context, R.string.app_exit_tip);
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            };
            timer.schedule(timerTask, 2000);

        } else {
            finish();
        }

    }

    /**
     * When the network returns and no session exists, login starts again; the home data is not
     * reloaded here.
     */
    @Override
    public void onEventMainThread(EventNetworkState event) {
        if (!Global.isNetworkAvailable(context)) {
            Utils.showToast(context, R.string.network_unavailable);

        } else {
            if (!Global.CONNECTED) {
                new LoginByHashThread(context).execute();
            }
        }
    }

    public void onEventMainThread(EventLoginByHashPre event) {

    }

    /**
     * Success and every failure except HASH_EXPIRE run the startup tasks; an expired hash sends
     * the user to LoginActivity_ and closes this screen.
     */
    public void onEventMainThread(EventLoginByHashFinish event) {
        if (event.getResult() == LoginResult.SUCCESS) {
            initAfterLogin();
        } else if (event.getResult() == LoginResult.HASH_EXPIRE) {
            Utils.showToast(context, R.string.login_hash_fail);
            startActivity(new Intent(context, LoginActivity_.class));
            finish();
        } else {
            initAfterLogin();
            Log.i(TAG, getString(R.string.login_hash_error));
        }
    }

    public void onEventMainThread(EventGetUserInfoLocal event) {
        showUserinfo(event.getContactBean());
    }

    public void onEventMainThread(EventGetUserInfoFinish event) {
        showUserinfo(event.getContactBean());
    }

    public void onEventMainThread(EventLogoutFinish event) {
        finish();
    }

    public void onEventMainThread(EventGetNoticeFinish event) {
        // A null list and an empty list both count as no notices.
        if (event.getNoticeList() != null && event.getNoticeList().size() > 0) {
            showNotification(true);
        } else {
            showNotification(false);
        }
    }

    /**
     * Type 7 updates the head-news timestamp and type 100 the clue timestamp; other types are
     * ignored. Both are saved under the per-user keys that init reads, so they last across
     * restarts.
     */
    public void onEventMainThread(EventPushTime event) {
        if(event.getType()== 7) {
            topLasttime = event.getTime();
            Global.setPrefForLong(context, "head_news_timestamp"+ application.getCurrentUser().getUserid(), topLasttime);
        }
        else if(event.getType()== 100)
        {
            clueLasttime = event.getTime();
            Global.setPrefForLong(context, "clues_timestamp"+ application.getCurrentUser().getUserid(), clueLasttime);
        }
    }

    public void onEventMainThread(EventPostManu event) {

    }

    /**
     * Sends the stored registration id, or an empty string when none is saved, on each
     * initAfterLogin; the reply is not used.
     */
    class PushData extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            //每次都需要上传Jpush的ID
            return Server.setPushData(Global.getPref(context, "jpush_registration_id", ""));
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Reads failed manuscripts from the database off the main thread; the upload button shows only
     * when at least one exists.
     */
    class LoadFailBackManus extends AsyncTask<Void, Integer, Void> {
        private ArrayList<ManuBean> list;
        @Override
        protected Void doInBackground(Void... params) {
            list = DbHelper.getFailedBackManus();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(list!=null && list.size()>0)
            {
                btUpload.setVisibility(View.VISIBLE);
            }
            else
            {
                btUpload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cached preference is read first as a fallback. If the fetch returns null or serialising
     * fails, that same cached value is written back, so a failed fetch never clears the saved
     * columns.
     */
    class LoadColumnThread extends AsyncTask<Void, Integer, Void> {
        private String clues = "";

        @Override
        protected Void doInBackground(Void... params) {
            clues = Global.getPref(context, "clue_type", "");
            clueItems = Server.getClueColumn();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (clueItems != null) {
                try {
                    clues = JacksonMapper.getInstance().writeValueAsString(clueItems);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
            Global.setPref(context, "clue_type", clues);

        }
    }

    /**
     * 检查是否有更新
     *
     */
    class CheckVersion extends AsyncTask<Void, Void, JSONObject> {

        protected void onPreExecute() {
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            String mVersionName = getVersionName();
            String bizcode = Global.getPref(context, "bizcode", "");
            // Yields, for example, ?platform=android&code=<bizcode>&version=<versionName>; a
            // missing bizcode preference leaves the code value empty.
            String sendStr =
                    "?platform=android&code=" + bizcode + "&version=" + mVersionName;

            return Server.checkVersion(sendStr);
        }

        protected void onPostExecute(JSONObject joRoot) {
            String url = JSONUtils.filterString(joRoot, "value.url");
            // The dialog appears only when code is 1 and value.url is non-empty; a missing code
            // reads as 0.
            if (JSONUtils.filterInt(joRoot, "code", 0) == 1 &&
                    !TextUtils.isEmpty(url)) {
                showDialog(url);
            }
        }

        /**
         * Reads versionName of this app's own installed package from the PackageManager.
         */
        private String getVersionName() {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = null;
            try {
                packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            return packInfo.versionName;
        }

        /**
         * The dialog cannot be dismissed with back: confirming opens the URL with ACTION_VIEW,
         * declining finishes this activity.
         */
        public void showDialog(final String url) {
            final String urlGetApp = url;
            new AlertDialog.Builder(context)
                    .setTitle(R.string.update_title)
                    .setMessage(R.string.update_description)
                    .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(urlGetApp);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Sleeps 3 s in the background, then logs its name with the finish time. Being static, it
     * holds no reference to the activity.
     */
    private static class MyAsyncTask extends AsyncTask<String, Integer, String> {

        private String mName = "AsyncTask";

        public MyAsyncTask(String name) {
            mName = name;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return mName;// 返回线程名字，将在onPostExecute中接受
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

            Log.e(TAG, result + "execute finish at " + df.format(new Date()));
        }
    }

    /**
     * Builds a transparent dialog three quarters of the screen width. Its checkbox writes the
     * save_media preference that EventExitAnFang checks, and its button only dismisses it.
     */
    private void showAnFangTip()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_anfang, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        Button btKnow = (Button) view.findViewById(R.id.bt_know);
        final Dialog dialog = Utils.createTransparentDialog(context, view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = Global.gScreenWidth * 3 / 4;
        // The width is applied before show so the dialog opens at that size.
        dialog.onWindowAttributesChanged(params);
        dialog.show();

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking writes false again, so the preference ends as the box was left when
                // the dialog closed.
                Global.setPref(context, "save_media", isChecked);
            }
        });

        btKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void onEventMainThread(EventExitAnFang event) {

        // The tip is shown unless save_media has been set to true; the default is false.
        boolean noTip = Global.getPref(context, "save_media", false);
        if(!noTip)
            showAnFangTip();
    }
}
