/*
 * Reads values out of a JSONObject by a dotted path such as "data.items[2].name", where a segment
 * ending in [n] selects element n of a named array. The typed getters trim one leading and one
 * trailing dot, walk every segment but the last with filterObject to reach the parent object, and
 * then read the last segment from that parent with the matching opt call. A step that cannot be
 * resolved yields null or the caller's fallback instead of an exception.
 */
package com.belbevik.camera.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {
    private static final String    TAG        = "JSONUtils";

    // 取属性
    public static String filterString(JSONObject jsonObject, String filter) {
        // filter must be non-null, because trim calls startsWith on it directly.
        filter = trim(filter);
        JSONObject upperJsonObject = getUpperObject(jsonObject, filter);
        String lastNodeName = getLastNodeName(filter);
        if (upperJsonObject != null && !TextUtils.isEmpty(lastNodeName)) {
            // optString gives an empty string for an absent key, so null here only means the
            // parent object could not be reached.
            return upperJsonObject.optString(lastNodeName);
        } else {
            return null;
        }
    }

    // 取属性
    public static boolean filterBoolean(JSONObject jsonObject, String filter,
            boolean fallback) {
        filter = trim(filter);
        JSONObject upperJsonObject = getUpperObject(jsonObject, filter);
        String lastNodeName = getLastNodeName(filter);
        if (upperJsonObject != null && !TextUtils.isEmpty(lastNodeName)) {
            // The fallback covers an unreachable parent as well as a last key that is absent or
            // that optBoolean cannot read as a boolean.
            return upperJsonObject.optBoolean(lastNodeName, fallback);
        } else {
            return fallback;
        }
    }

    // 取属性
    public static int filterInt(JSONObject jsonObject, String filter,
            int fallback) {
        filter = trim(filter);
        JSONObject upperJsonObject = getUpperObject(jsonObject, filter);
        String lastNodeName = getLastNodeName(filter);
        if (upperJsonObject != null && !TextUtils.isEmpty(lastNodeName)) {
            return upperJsonObject.optInt(lastNodeName, fallback);
        } else {
            return fallback;
        }
    }

    // 取数组
    public static JSONArray filterArray(JSONObject jsonObject, String filter) {
        filter = trim(filter);
        JSONObject upperJsonObject = getUpperObject(jsonObject, filter);
        String lastNodeName = getLastNodeName(filter);
        if (upperJsonObject != null && !TextUtils.isEmpty(lastNodeName)) {
            return upperJsonObject.optJSONArray(lastNodeName);
        } else {
            return null;
        }
    }

    // 取对象
    public static JSONObject filterObject(JSONObject jsonObject, String filter) {
        JSONObject filtedObject = null;
        if (jsonObject != null && !TextUtils.isEmpty(filter)) {
            int validNum = 0;
            // Example for "data.items[2]": "data" is NORMAL and moves to
            // obj.optJSONObject("data"); "items[2]" is ARRAYITEM and moves to element 2 of that
            // object's "items" array. validNum ends at 2, which equals the segment count, so that
            // element is returned.
            String[] filters = filter.split("\\.");
            filtedObject = jsonObject;
            for (String f : filters) {
                // Once a step has yielded null, or a segment is empty as in "a..b", later segments
                // are skipped without being counted, and the validNum check below turns this into
                // a null result.
                if (filtedObject == null || TextUtils.isEmpty(f)) {
                    continue;
                }
                NodeType nodeType = nodeType(f);
                switch (nodeType) {
                case NORMAL:
                    filtedObject = filtedObject.optJSONObject(f);
                    validNum++;
                    break;
                case ARRAY:
                    // whole-array nodes are not supported
                    return null;
                case ARRAYITEM:
                    if (f.matches(".*?\\[\\d+\\]$")) {
                        // The index is the text between the last '[' and the closing ']'. The
                        // replaceAll below strips every [n] group, so "a[1][2]" reads element 2 of
                        // array "a".
                        String index = f.substring(f.lastIndexOf('[') + 1, f.length() - 1);
                        f = f.replaceAll("\\[\\d+\\]", "");
                        JSONArray jsonArray = filtedObject.optJSONArray(f);
                        if (jsonArray != null) {
                            try {
                                // parseInt throws for digit runs beyond int range, which the catch
                                // maps to null; optJSONObject also gives null for an out-of-range
                                // index or a non-object element.
                                filtedObject = jsonArray.optJSONObject(Integer.parseInt(index));
                            } catch (NumberFormatException e) {
                                filtedObject = null;
                            }
                        } else {
                            filtedObject = null;
                        }
                    }
                    validNum++;
                    break;
                }
            }
            // Every segment must have been applied for the walk to count.
            if (validNum != filters.length) {
                filtedObject = null;
            }
        }
        return filtedObject;
    }

    private static JSONObject getUpperObject(JSONObject jsonObject, String filter) {
        if (jsonObject == null || TextUtils.isEmpty(filter)) {
            return null;
        }
        // The parent is the object reached by everything before the last dot; a path without a dot
        // reads straight from the root.
        if (filter.contains(".")) {
            String upperFilter = filter.substring(0, filter.lastIndexOf("."));
            return filterObject(jsonObject, upperFilter);
        } else {
            return jsonObject;
        }
    }

    private static String trim(String filter) {
        // Only one dot is removed at each end, so "..a" becomes ".a", whose empty parent path
        // makes filterObject return null.
        if (filter.startsWith(".")) {
            filter = filter.substring(1);
        }
        if (filter.endsWith(".")) {
            filter = filter.substring(0, filter.length() - 1);
        }
        return filter;
    }

    private static String getLastNodeName(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            if (filter.contains(".")) {
                filter = filter.substring(filter.lastIndexOf(".") + 1);
            }
        }
        return filter;
    }

    private static NodeType nodeType(String nodename) {
        // A name ending in [digits] is an array element and one ending in [] is a whole array,
        // which filterObject rejects; anything else is a plain object key.
        if (nodename.matches(".*?\\[\\d+\\]$")) {
            return NodeType.ARRAYITEM;
        } else if (nodename.matches(".*?\\[\\]$")) {
            return NodeType.ARRAY;
        } else {
            return NodeType.NORMAL;
        }
    }

    enum NodeType {
        NORMAL, ARRAY, ARRAYITEM
    }
}
