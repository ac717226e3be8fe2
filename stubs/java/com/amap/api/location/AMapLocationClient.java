// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient, which Maven
// Central does not serve. There is no positioning device: startLocation() delivers a fix (on the
// main thread) only when a test's own call to setLocation gave one, or when the system property
// "amap.location" holds "latitude,longitude,city"; otherwise nothing is delivered.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static AMapLocation presetLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
    }

    /** For tests only: the fix every client delivers from now on (null: none). */
    public static synchronized void setLocation(AMapLocation location) {
        presetLocation = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (destroyed) {
            return;
        }
        started = true;
        final AMapLocation location = currentLocation();
        if (location == null) {
            return;
        }
        // Posts one fix per startLocation even when not in once mode; AMap would keep sending
        // fixes at the option's interval.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    if (option != null && option.isOnceLocation()) {
                        started = false;
                    }
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        destroyed = true;
        listener = null;
    }

    private static AMapLocation currentLocation() {
        synchronized (AMapLocationClient.class) {
            if (presetLocation != null) {
                return presetLocation;
            }
        }
        String value = System.getProperty("amap.location");
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String[] parts = value.split(",", 3);
        try {
            AMapLocation location = new AMapLocation("lbs");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setCity(parts.length > 2 ? parts[2].trim() : "");
            return location;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
