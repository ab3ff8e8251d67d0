// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult (not served by any registry): the code
// reads nothing from it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
