// Stand-in only, for the places the Baidu search service knows: read from a tab-separated file.
/*
 * The file is stubs/sdk/pois.tsv (relative to the working directory): one place a line,
 * name, address, city, latitude, longitude; lines starting with '#' are skipped.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PoiTable {

    public static List<PoiInfo> all() {
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/sdk/pois.tsv"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 5) {
                    continue;
                }
                PoiInfo poi = new PoiInfo();
                poi.name = f[0];
                poi.address = f[1];
                poi.city = f[2];
                poi.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                pois.add(poi);
            }
        } catch (IOException e) {
            // no file: no places
        }
        return pois;
    }

    /** Great-circle distance in metres. */
    public static double metres(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
