// Stand-in for JPush's JPushInterface (not served by any registry): push is not rebuilt, so the
// lifecycle calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
