package com.belbevik.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.bugsnag.android.Bugsnag;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.events.EventScreenOff;
import com.belbevik.camera.events.EventScreenOn;
import com.belbevik.camera.utils.Utils;
import com.belbevik.camera.view.LoadingDialog;

import de.greenrobot.event.EventBus;

public class BaseSimpleActivity extends Activity {
    protected LoadingDialog loadingDialog;
    protected Context context;
    protected CameraApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.application = CameraApplication.getInstance();
        this.loadingDialog = LoadingDialog.createDialog(context);
        EventBus.getDefault().register(this);
        Bugsnag.register(this, Global.BUGSNAG_KEY);
        Bugsnag.onActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        Bugsnag.onActivityResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        Bugsnag.onActivityPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    protected void goBack() {
        finish();
    }

    public void onEventMainThread(EventScreenOn event) {
        log("屏幕开启");
    }

    public void onEventMainThread(EventScreenOff event) {
        log("屏幕关闭");
    }

    public void toast(String text) {
        Utils.showToast(context, text);
    }

    public void toast(int textResourceId) {
        Utils.showToast(context, textResourceId);
    }

    public void toast(String text, int time) {
        Toast.makeText(context, text, time).show();
    }

    public void toast(int textResourceId, int time) {
        Toast.makeText(context, textResourceId, time).show();
    }

    public void log(String format, Object... args) {
        String log = String.format(format, args);
        Log.i(getClass().getSimpleName(), log);
    }

    public void log(String log) {
        Log.i(getClass().getSimpleName(), log);
    }
}
