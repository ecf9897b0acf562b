// Stand-in for the Baidu map SDK's BaiduMap: keeps the map's status; status changes are posted to the main looper.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    private final Handler main = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private float minZoom = 3f;
    private float maxZoom = 21f;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;

    BaiduMap() {
    }

    /** The two levels may come in either order. */
    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = Math.max(max, min);
        minZoom = Math.min(max, min);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Posts start, change and finish to the status listener; the map holds the new status (zoom within the limits) by then. */
    public void setMapStatus(final MapStatusUpdate update) {
        main.post(() -> {
            MapStatus to = new MapStatus(update.status.target, Math.max(minZoom, Math.min(maxZoom, update.status.zoom)));
            OnMapStatusChangeListener listener = statusListener;
            if (listener != null) listener.onMapStatusChangeStart(status);
            status = to;
            if (listener != null) {
                listener.onMapStatusChange(to);
                listener.onMapStatusChangeFinish(to);
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        return options.newOverlay();
    }

    /** MapView posts this once it is attached to a window. */
    void loaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
