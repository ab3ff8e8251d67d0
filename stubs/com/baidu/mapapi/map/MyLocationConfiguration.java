// Stand-in for the Baidu Map SDK's MyLocationConfiguration (not served by any registry): how the
// user's own location is shown; BaiduMap does not draw it, so nothing is kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
