// Stand-in for the Baidu Map SDK's MapStatusUpdate (not served by any registry): a new centre
// for the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
