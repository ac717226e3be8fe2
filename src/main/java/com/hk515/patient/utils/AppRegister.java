/*
 * Broadcast receiver that, on any broadcast it receives, creates a WeChat API handle and registers
 * the app id below with WeChat.
 */
package com.hk515.patient.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        final String appId = "YOUR_WECHAT_APP_ID";
        api.registerApp(appId);
    }
}
