// Stand-in for the Baidu Map SDK's MapPoi (not served by any registry): a named place on the map.
package com.baidu.mapapi.map;

public class MapPoi {

    private String name;

    public String getName() {
        return name;
    }
}
