/*
 * Stand-in for com.common.device.util.DeviceIdUtil from a vendor device library (not on Maven
 * Central). Called by VehicleManager.getPmInfo when the session has no device id.
 * Returns the platform's ANDROID_ID, or a per-install random id when there is none.
 */
package com.common.device.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdUtil {

    public static String getDeviceId(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences sp = activity.getSharedPreferences("device_id_util", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}
