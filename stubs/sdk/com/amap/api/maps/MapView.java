// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map view. A real FrameLayout, so
// layouts inflate it; it draws no map. Its AMap reports the map loaded once the view has been laid
// out with a size, and receives the view's touch events (drag to pan, tap on a marker to click it).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private AMap map;
    private boolean laidOut;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (map == null)
            map = new AMap(this);
        return map;
    }

    /**
     * Empty in this stub. The SDK's MapView needs the activity to forward onCreate, onResume,
     * onPause and onSaveInstanceState to it so that it can run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        if (map != null)
            map.destroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut && getWidth() > 0 && getHeight() > 0) {
            laidOut = true;
            getMap().onLaidOut();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getMap().onTouch(event);
    }
}
