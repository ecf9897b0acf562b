// Stand-in for the Baidu location SDK's BDLocation: one fix; without one, the coordinates are Double.MIN_VALUE and the city null.
package com.baidu.location;

import java.util.Properties;

/**
 * Getters read keys of the given Properties; a non-numeric coordinate throws NumberFormatException
 * here, unlike the SDK's getters.
 */
public class BDLocation {
    private final Properties p;

    BDLocation(Properties p) {
        this.p = p;
    }

    private double coordinate(String key) {
        String v = p.getProperty(key);
        return v == null ? Double.MIN_VALUE : Double.parseDouble(v.trim());
    }

    public double getLatitude() {
        return coordinate("lat");
    }

    public double getLongitude() {
        return coordinate("lon");
    }

    public String getCity() {
        return p.getProperty("city");
    }

    public String getCityCode() {
        return p.getProperty("cityCode");
    }

    public String getDistrict() {
        return p.getProperty("district");
    }

    public String getStreet() {
        return p.getProperty("street");
    }

    public String getStreetNumber() {
        return p.getProperty("streetNumber");
    }

    public String getAddrStr() {
        return p.getProperty("addr");
    }
}
