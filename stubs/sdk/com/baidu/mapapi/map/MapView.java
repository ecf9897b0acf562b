// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout with three children (map, zoom buttons, scale) and its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private boolean loaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 3; i++) {
            addView(new View(context));
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The map counts as loaded once the view is first attached; the callback is posted. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            post(map::loaded);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
