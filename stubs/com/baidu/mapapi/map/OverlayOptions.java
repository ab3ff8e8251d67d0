// Stand-in for the Baidu Map SDK's OverlayOptions (not served by any registry): what
// BaiduMap.addOverlay takes; MarkerOptions is the only kind the code builds.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
