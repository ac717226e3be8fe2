/*
 * Delivers city-list results to SmartSearchCityActivity on the main looper. The activity is held
 * weakly, and messages that arrive after it is gone are dropped.
 */
package com.hk515.patient.smart_hospital;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Replies of the search city page: 4000 the cities (a refresh replaces the shown ones), 4001 a
 * failure, which offers a retry.
 */
final class CityHandler extends Handler {

    private final WeakReference<SmartSearchCityActivity> ref;

    CityHandler(SmartSearchCityActivity activity) {
        super(Looper.getMainLooper());
        ref = new WeakReference<SmartSearchCityActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        SmartSearchCityActivity a = ref.get();
        if (a == null) {
            return;
        }
        switch (msg.what) {
            case 4000:
                // A refresh clears the old cities before showCities, so they are replaced; a plain
                // load keeps them and adds to them.
                if (a.refreshing) {
                    a.refreshing = false;
                    a.cities.clear();
                }
                a.showCities();
                a.resetLoadState();
                break;
            case 4001:
                // A failure also ends any refresh, so the next successful reply adds to the cities
                // instead of clearing them.
                a.refreshing = false;
                a.resetLoadState();
                a.retryConnection();
                break;
            default:
                break;
        }
    }
}
