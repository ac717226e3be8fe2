/*
 * Limits how often a startup request runs and caches its last good response in SharedPreferences.
 * verify passes when at least twelve hours have gone by since the last store and the process is
 * the main one. storeLast records the time and the response, and getLast returns that response.
 */
package com.valvabex.pluginboard.portals;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valvabex.hybridframe.base.ProcessUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化等待规则
 */
class InitGuard implements Guard
{

    private static final String SP_NAME = "sp_init_guard";

    private static final String KEY_LAST_UPDATE = "key_last_update";

    private static final String KEY_LAST_RESP = "key_last_resp";

    @Override
    public boolean verify(Context ctx, String... params) {

        SharedPreferences sharedPreferences = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        long ltime = sharedPreferences.getLong(KEY_LAST_UPDATE, 0);

        // 43200000 ms is 12 hours; with no stored time ltime is 0, so the first check passes on
        // the main process.
        return (ltime + 43200000 <= System.currentTimeMillis()) ? ProcessUtil.isRunOnMainProcess(ctx) : false;
    }

    public String getLast(Context ctx){

        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_LAST_RESP, "{}");

    }

    public void storeLast(Context ctx, String resp){

        if(!TextUtils.isEmpty(resp)){

            try {
                JSONObject jsonObject = new JSONObject(resp);

                // Only a response whose rCode is 1000 updates the time and the cache; any other
                // response leaves the previous values.
                if("1000".equals(jsonObject.optString("rCode"))){
                    ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                            edit().
                            putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).
                            putString(KEY_LAST_RESP, resp).
                            apply();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
