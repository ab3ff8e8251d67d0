package com.belbevik.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.belbevik.camera.events.EventNetworkState;
import com.belbevik.camera.events.EventScreenOff;
import com.belbevik.camera.events.EventScreenOn;

import de.greenrobot.event.EventBus;

public class AppReceiver extends BroadcastReceiver {
    private static final String TAG = "AppReceiver";
    private static final String TASKBAR_SHORTCUT = "";
    private static final String SMS_RECEIVER_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String NET_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG,String.format("onReceive, action: %s, intent: %s", action, intent));
        if(SMS_RECEIVER_ACTION.equals(action)){
            Bundle bundle = intent.getExtras();
            if(null == bundle) return;
            Object[] m = (Object[]) bundle.get("pdus");
            SmsMessage[] msg = new SmsMessage[m.length];
            for (int i = 0; i < m.length; i++){
                msg[i] = SmsMessage.createFromPdu((byte[])m[i]);
            }
            for (SmsMessage curMsg : msg){
                EventBus.getDefault().post(curMsg);
                Log.i(TAG,String.format("from: %s, content: %s", curMsg.getDisplayOriginatingAddress(), curMsg.getDisplayMessageBody()));
            }
        } else if(Intent.ACTION_SCREEN_ON.equals(action)) {
            EventBus.getDefault().post(new EventScreenOn());
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            EventBus.getDefault().post(new EventScreenOff());
        } else if (action.equals(NET_CONNECTIVITY_CHANGE) || action.equals(WIFI_STATE_CHANGED)) {
            EventBus.getDefault().post(new EventNetworkState());
        } else if ("com.short.action.recording".equals(action)) {
            Toast.makeText(context, R.string.camera_recording, Toast.LENGTH_SHORT).show();
        }
    }
}
