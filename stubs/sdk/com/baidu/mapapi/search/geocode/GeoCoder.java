// Stand-in for the Baidu search SDK's GeoCoder: names a point after the nearest place in the stand-in's table; posted to the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiTable;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    /** Farther than this from every known place, a point has no name. */
    private static final double REACH_METRES = 50000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        PoiInfo nearest = null;
        double best = REACH_METRES;
        for (PoiInfo poi : PoiTable.all()) {
            double d = PoiTable.metres(option.location, poi.location);
            if (d <= best) {
                best = d;
                nearest = poi;
            }
        }
        final ReverseGeoCodeResult result;
        if (nearest == null) {
            result = new ReverseGeoCodeResult(null, null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result = new ReverseGeoCodeResult(nearest.address, nearest.city);
        }
        main.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
    }
}
