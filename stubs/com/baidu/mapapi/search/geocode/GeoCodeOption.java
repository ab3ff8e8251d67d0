// Stand-in for the Baidu Map SDK's GeoCodeOption (not served by any registry): the city and
// address to look up; GeoCoder answers every request alike, so nothing is kept.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        return this;
    }
}
