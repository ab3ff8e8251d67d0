// Stand-in for Baidu Mobile Statistics' StatService (not served by any registry): analytics is
// not rebuilt, so the page calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
