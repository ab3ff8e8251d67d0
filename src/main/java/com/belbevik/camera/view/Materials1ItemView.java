/*
 * A grid cell that shows one media item (picture, video or audio clip), plays it on request and
 * carries a check mark for selection. setData stores a MediaBean and bind picks the layout and
 * display routine by its runtime type. playOrPause opens videos through Global and plays or stops
 * audio in a MediaPlayer owned by this cell, with TimeCountUtil updating the duration text.
 * EventBus events from elsewhere stop this cell's audio, set its check state or release its
 * player, so the player may be null at any time and is created again before use.
 */
package com.belbevik.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.camera.R;
import com.belbevik.camera.bean.AudioBean;
import com.belbevik.camera.bean.MediaBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.VideoBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventCheckbox;
import com.belbevik.camera.events.EventReleasePlayer;
import com.belbevik.camera.events.EventStopAudio;
import com.belbevik.camera.events.EventStopVoice;
import com.belbevik.camera.utils.DateTime;
import com.belbevik.camera.utils.TimeCountUtil;
import com.belbevik.camera.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

public class Materials1ItemView extends RelativeLayout implements Checkable {

    private static String TAG = "Materials1ItemView";

    View view;

    CheckBox checkBox;
    ImageView imgThumb;
    ImageView imgPlay;
    ImageView imgMic;
    TextView txtDuration;
    RelativeLayout layoutAudio;

    /**
     * Created lazily in bind or playOrPause, and set back to null after completion or an
     * EventReleasePlayer event.
     */
    MediaPlayer player;
    TimeCountUtil timeCountUtil;

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 and in-sample integer scaling keep thumbnail bitmaps small, and both caches are on
     * so cells reused in a scrolling grid reload quickly.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.pic_default)
            .showImageForEmptyUri(R.drawable.pic_empty)
            .showImageOnFail(R.drawable.pic_empty)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    MediaBean data;

    Context context;

    public Materials1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public Materials1ItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Registers with EventBus at once, so events reach the cell even before it is attached to a
     * window.
     */
    private void init() {
        EventBus.getDefault().register(this);
        view = LayoutInflater.from(context).inflate(R.layout.item_materials, null);
        imgThumb = (ImageView) view.findViewById(R.id.img_thumb);
        imgPlay = (ImageView) view.findViewById(R.id.img_play);
        layoutAudio = (RelativeLayout) view.findViewById(R.id.layout_audio);
        imgMic = (ImageView) view.findViewById(R.id.img_mic);
        txtDuration = (TextView) view.findViewById(R.id.txt_duration);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        checkBox.setVisibility(View.INVISIBLE);

        // Splits the stored "width" preference into four square cells after five 5dp gaps and
        // 10px; e.g. width 1080 with 5dp = 15px gives (1080 - 75 - 10) / 4 = 248 by integer
        // division. A missing preference gives 0 and a negative size.
        int width = (Global.getPref(context, "width", 0) - Utils.dp2px(context, 5.0f)*5 - 10);
        width = width/4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        addView(view, params);
    }

    public void setData(MediaBean data){
        this.data = data;
        bind();
    }

    /**
     * The player is made here even for pictures and videos, so later audio calls find a non-null
     * player unless an event or completion has released it.
     */
    private void bind() {
        if (player == null) {
            player = new MediaPlayer();
        }
        if(data != null) {
            if(data instanceof PictureBean) {
                display((PictureBean) data);
            }else if(data instanceof VideoBean){
                display((VideoBean) data);
            }else if(data instanceof AudioBean){
                // Audio cells use three per row instead of four: with the same numbers, (1080 - 60
                // - 10) / 3 = 336.
                int width = (Global.getPref(context, "width", 0) - Utils.dp2px(context, 5.0f)*4 - 10);
                width = width/3;
                view.setLayoutParams(new RelativeLayout.LayoutParams(width,width));
                display((AudioBean) data);
            }
        }
    }

    private void display(PictureBean data) {
        String url = null;
        // A local path wins over the remote thumbnail; if both are empty the url stays null and
        // the loader shows the empty-URI image.
        if(!TextUtils.isEmpty(data.getPath())){
            url = "file://" + data.getPath();
        }else if(!TextUtils.isEmpty(data.getThumbUrl())) {
            url = data.getThumbUrl();
        }
        imageLoader.displayImage(url, imgThumb, imageOptions);
        imgPlay.setVisibility(View.GONE);
        imgThumb.setVisibility(View.VISIBLE);
        layoutAudio.setVisibility(View.GONE);
    }

    private void display(VideoBean data) {
        String url = "file://" + data.getPath();
        imageLoader.displayImage(url, imgThumb, imageOptions);
        imgPlay.setVisibility(View.VISIBLE);
        imgThumb.setVisibility(View.VISIBLE);
        layoutAudio.setVisibility(View.GONE);
    }

    private void display(AudioBean data) {
        imgPlay.setVisibility(View.GONE);
        imgThumb.setVisibility(View.GONE);
        layoutAudio.setVisibility(View.VISIBLE);
        txtDuration.setText(DateTime.getTimeSecond(data.getDuration()));
        txtDuration.setTextColor(getResources().getColor(R.color.black));
    }

    public void playOrPause(){
       if(data instanceof VideoBean){
           playVideo();
       }else if(data instanceof AudioBean){
           // 播放结束后播放器已释放，需重新创建
           if(player == null){
               player = new MediaPlayer();
           }
           if(!player.isPlaying()){
               playAudio();
           }else{
               stopAudio();
           }
       }
    }

    private void playVideo(){
        Global.playVideo(context, (VideoBean) data);
    }


    /**
     * Full clip length in milliseconds as passed to the DateTime formatter, kept so stopAudio can
     * restore the duration text after the counter has changed it.
     */
    long time;

    /**
     * A local path is preferred over the URL; with neither, nothing happens. reset returns a
     * player in any state to idle so a new data source can be set, and prepare runs synchronously
     * before start.
     */
    private void playAudio() {
        AudioBean audioBean = (AudioBean) data;
        time = audioBean.getDuration();
        String path = null;
        if(!TextUtils.isEmpty(audioBean.getPath())) {
            path = audioBean.getPath();
        }else if(!TextUtils.isEmpty(audioBean.getUrl())){
            path = audioBean.getUrl();
        }
        if(!TextUtils.isEmpty(path)) {
            try {
                player.reset();
                player.setOnCompletionListener(onCompletionListener);
                player.setDataSource(path);
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            imgMic.setImageResource(R.drawable.bt_camera_add_rec_b);
            timeCountUtil = new TimeCountUtil(time, 1000, txtDuration);
            timeCountUtil.start();
            txtDuration.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Safe to call when nothing is playing: it only resets the text, colour and icon, and skips
     * the player when it is null or idle.
     */
    public void stopAudio() {
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
            txtDuration.setText(DateTime.getTimeSecond(time));
        }

        txtDuration.setTextColor(getResources().getColor(R.color.black));
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }
        imgMic.setImageResource(R.drawable.bt_camera_add_rec_a);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registered, and registering twice throws in EventBus, so this
        // only re-registers after a detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void showCheckBox(boolean flag){
        checkBox.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    boolean mChecked;

    @Override
    public void setChecked(boolean b) {
        mChecked = b;
        checkBox.setChecked(b);
        if(b){
            checkBox.setBackgroundResource(R.drawable.bt_choose_b);
        }else {
            checkBox.setBackgroundResource(R.drawable.bt_choose_a);
        }
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }

    //其他条目播放时停止本条音频
    public void onEventMainThread(EventStopAudio event) {
        if(event.getMaterials1ItemView() != this){
            stopAudio();
        }
    }

    public void onEventMainThread(EventStopVoice event) {
        if(event.isFlag()) {
            stopAudio();
        }
    }
    //设置选中状态
    public void onEventMainThread(EventCheckbox event) {
        if(event.isFlag()){
            setChecked(true);
        }else {
            setChecked(false);
        }
    }

    /**
     * playOrPause or the next setData builds a new player.
     */
    public void onEventMainThread(EventReleasePlayer event) {
        if(player != null){
            player.release();
            player = null;
        }
    }

    /**
     * Releases the player after each finished clip, which is why playOrPause must create a new one
     * before the next play.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopAudio();
            player.release();
            player = null;
        }
    };
}
