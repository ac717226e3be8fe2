/*
 * Records, per scope and secuid, the time storeLast was last called, and lets verify accept that
 * entry for one hour. verify reads the time back through getLast.
 */
package com.valvabex.pluginboard.portals;

import android.content.Context;
import android.text.TextUtils;

public class PermissionGuard implements Guard{

    private static final String SP_NAME = "sp_permission_guard";

    @Override
    public boolean verify(Context ctx, String... params) {

        // verify needs exactly two params: scope, then secuid.
        if(params == null || params.length != 2)
            return false;

        long ltime = getLast(ctx, params[0], params[1]);

        // An absent entry reads as 0, so verify returns false; a time stored 30 minutes ago
        // returns true.
        return System.currentTimeMillis() - ltime < 60 * 60 * 1000;
    }

    public Long getLast(Context ctx, String scope, String secuid){

        return
                (!TextUtils.isEmpty(scope) && !TextUtils.isEmpty(secuid)) ?
                        ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(scope + secuid, 0L)
                        : 0L;

    }

    public void storeLast(Context ctx, String scope, String secuid){

        if(!TextUtils.isEmpty(scope) && !TextUtils.isEmpty(secuid)) {

            ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                    edit().
                    putLong(scope + secuid, System.currentTimeMillis()).
                    apply();
        }
    }
}
