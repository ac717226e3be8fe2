package com.valvabex.pluginboard.portals;

import android.content.Context;

// 校验接口
interface Guard {

    // 校验
    boolean verify(Context ctx, String... params);
}
