// Stand-in for the Baidu search SDK's GeoCodeResult: never produced here (only reverse geocoding is asked for).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
