// Stand-in for the Baidu search SDK's PoiResult: one page of places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = pois;
        if (pois == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    /** null when no place matches. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }
}
