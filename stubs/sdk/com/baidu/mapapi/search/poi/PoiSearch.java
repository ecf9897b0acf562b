// Stand-in for the Baidu search SDK's PoiSearch: places from the stand-in's table, filtered, sorted and paged; posted to the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places whose name or address holds the keyword, within the radius of the location, nearest
     * first; the page asked for. The result's list is null when no place matches.
     */
    public void searchNearby(PoiNearbySearchOption option) {
        final List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo poi : PoiTable.all()) {
            if ((poi.name.contains(option.keyword) || poi.address.contains(option.keyword))
                    && PoiTable.metres(option.location, poi.location) <= option.radius) {
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(poi -> PoiTable.metres(option.location, poi.location)));
        int from = Math.min(found.size(), (option.pageNum - 1) * option.pageCapacity);
        int to = Math.min(found.size(), from + option.pageCapacity);
        final PoiResult result = new PoiResult(found.isEmpty() ? null : new ArrayList<PoiInfo>(found.subList(from, to)));
        main.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
