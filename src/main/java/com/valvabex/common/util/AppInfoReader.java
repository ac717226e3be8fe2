/*
 * Builds a JSON object with the host app's package name, version name, version code and label. If
 * the package entry is missing, the version fields keep an empty name and code 0. If a JSON error
 * occurs, the object keeps whatever was added before it.
 */
package com.valvabex.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取宿主应用信息（包名、版本、应用名）
 */
public class AppInfoReader {

    public static JSONObject getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", context.getPackageName());
            String versionName = "";
            int versionCode = 0;
            try {
                // If the package is not found, versionName stays empty and versionCode stays 0,
                // and the label is still read afterwards.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // versionName in the package info can be null, so in that case an empty string is
            // written.
            json.put("versionName", versionName == null ? "" : versionName);
            json.put("versionCode", versionCode);
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            // A null label is stored as an empty string.
            json.put("appName", label == null ? "" : label.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
