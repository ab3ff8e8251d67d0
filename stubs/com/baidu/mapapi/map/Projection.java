// Stand-in for the Baidu Map SDK's Projection (not served by any registry): a flat projection
// with the map status target at the view's centre, 256 * 2^zoom pixels per 360 degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    private double scale() {
        return 256 * Math.pow(2, map.mapStatus.zoom) / 360;
    }

    public Point toScreenLocation(LatLng ll) {
        LatLng t = map.mapStatus.target;
        return new Point((int) (map.mapView.getWidth() / 2 + (ll.longitude - t.longitude) * scale()),
                (int) (map.mapView.getHeight() / 2 - (ll.latitude - t.latitude) * scale()));
    }

    LatLng fromScreenLocation(Point p) {
        LatLng t = map.mapStatus.target;
        return new LatLng(t.latitude - (p.y - map.mapView.getHeight() / 2) / scale(),
                t.longitude + (p.x - map.mapView.getWidth() / 2) / scale());
    }
}
