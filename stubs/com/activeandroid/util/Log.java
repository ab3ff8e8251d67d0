// Stand-in for ActiveAndroid's util.Log (the library is not served by any registry): forwards to android.util.Log.
package com.activeandroid.util;

public final class Log {
	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}
}
