// Stand-in for trinea's android-common StringUtils (not served by any registry): only isEmpty,
// which MapSearchView calls.
package cn.trinea.android.common.util;

public class StringUtils {

    /** True for null or a zero-length string. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
