// Stand-in for the Baidu Map SDK's MapView (not served by any registry): the map service is not
// rebuilt, so it draws no tiles; it draws the markers it was given and passes taps on to the
// BaiduMap's marker and map click listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Marker m : map.markers) {
            Point p = map.getProjection().toScreenLocation(m.getPosition());
            canvas.drawBitmap(m.icon.bitmap, p.x - m.icon.bitmap.getWidth() / 2, p.y - m.icon.bitmap.getHeight(), null);
        }
    }

    /** A tap on a marker's icon (the top one first) goes to onMarkerClick, elsewhere to onMapClick. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            Point p = map.getProjection().toScreenLocation(m.getPosition());
            int w = m.icon.bitmap.getWidth();
            if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - m.icon.bitmap.getHeight() && y <= p.y) {
                if (map.onMarkerClickListener != null) {
                    map.onMarkerClickListener.onMarkerClick(m);
                }
                return true;
            }
        }
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point(x, y)));
        }
        return true;
    }
}
