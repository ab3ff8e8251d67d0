// Stand-in for the Baidu Map SDK's InfoWindow (not served by any registry): MapActivity only
// declares a field of this type.
package com.baidu.mapapi.map;

public class InfoWindow {
}
