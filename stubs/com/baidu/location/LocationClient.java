// Stand-in for the Baidu Location SDK's LocationClient (not served by any registry): there is no
// location service, so start() reports once, on the main thread, the location set in the
// SharedPreferences "baidu_location" (floats "lat", "lng" and "radius"); with none set it
// reports nothing; stop() or unregistering drops a report not yet made.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final SharedPreferences prefs = context.getSharedPreferences("baidu_location", Context.MODE_PRIVATE);
        if (!prefs.contains("lat") || !prefs.contains("lng")) {
            return;
        }
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(prefs.getFloat("lat", 0), prefs.getFloat("lng", 0), prefs.getFloat("radius", 0));
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
