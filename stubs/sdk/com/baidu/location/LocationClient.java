// Stand-in for the Baidu location SDK's LocationClient: the fix is read from a properties file and posted to the main looper.
/*
 * Stand-in only: the file is stubs/sdk/location.properties (relative to the working directory). Keys: lat, lon, city, cityCode, district, street,
 * streetNumber, addr (UTF-8). A missing file or key gives no fix for it, so the app's own fallback runs.
 * It is read again at each delivery: start(), then requestLocation() while started.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        main.post(() -> {
            if (!started) {
                return;
            }
            BDLocation location = new BDLocation(read());
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }

    private static Properties read() {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/sdk/location.properties"),
                StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            // no file: no fix
        }
        return p;
    }
}
