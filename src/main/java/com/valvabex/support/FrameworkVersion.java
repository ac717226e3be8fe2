/*
 * Holds the framework version number as a plain string and as a JSON string under key
 * frameworkVersion; VERSION is also a folder name in PafFileManager's support dir.
 */
package com.valvabex.support;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameworkVersion {
    public static final String VERSION = String.valueOf(20160413L);
    public static final String VERSION_JSON;
    static {
        JSONObject json = new JSONObject();
        try {
            json.put("frameworkVersion", 20160413L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VERSION_JSON = json.toString();
    }
}
