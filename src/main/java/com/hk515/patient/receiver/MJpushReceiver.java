/*
 * Receives JPush broadcasts and acts according to the intent action. Registration IDs, custom
 * messages, rich-push callbacks and connection changes are only logged. An incoming notification
 * is cancelled and reposted as a local notification whose tap broadcasts
 * ACTION_NOTIFICATION_OPENED with the same extra payload. The opened action parses that payload
 * into a SwitchInfo and passes it to PushNotificationHandler when BaseApplication.isAppReady is
 * true, or starts MainActivity with it otherwise.
 */
package com.hk515.patient.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.entity.SwitchInfo;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.PushNotificationHandler;

import org.json.JSONObject;

public class MJpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs for every broadcast, before the action is examined.
        ImManager.init(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();
        // bundleToString walks every extra key, reading each with a getter that matches its stored
        // type.
        LogUtils.e("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.e("[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.e("[MyReceiver] 接收到推送下来的通知");

            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.e("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // JPush's own notification is removed by its ID and replaced by the one built below.
            notificationManager.cancel(notifactionId);

            //推送数据
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

            // Tapping the replacement sends this broadcast, carrying the same extra JSON, which
            // the opened branch below handles.
            Intent mIntent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
            mIntent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
            mIntent.addCategory(context.getPackageName());

            // Request code 0 and FLAG_UPDATE_CURRENT: every such intent has the same action and
            // category, so all notifications share one PendingIntent whose extra is overwritten
            // with the newest payload.
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String strTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(strTitle)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.j7)
                    .setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.mipmap.b))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            // Fixed ID 998, so each new push replaces the previous notification instead of adding
            // another.
            notificationManager.notify(998, builder.build());

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.e("[MyReceiver] 用户点击打开了通知");
            LogUtils.e("EXTRA:");
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

            SwitchInfo switchInfo = new SwitchInfo();
            try {
                // For extra {"ItemType":2,"ItemID":"17"}, the type is 2, the ID is "17" and the
                // link is "" because optString returns an empty string for missing keys. If extra
                // is null or not JSON, the exception is logged and the default SwitchInfo, without
                // the hide-share flag, is still dispatched.
                JSONObject jsonObject = new JSONObject(extra);
                switchInfo.setSwitchType(jsonObject.optInt("ItemType"));
                switchInfo.setSwitchExtraId(jsonObject.optString("ItemID"));
                switchInfo.setSwitchUrl(jsonObject.optString("ItemLinkURL"));

                // 推送点击跳转隐藏分享按钮
                switchInfo.setIsHideShareIcon(true);

                JSONObject dataJson = jsonObject.optJSONObject("ItemData");
                String extraData = null;
                // ItemData is turned back into a JSON string; if it is missing or not an object,
                // "" is stored instead of null.
                if (dataJson != null) {
                    extraData = dataJson.toString();
                } else {
                    extraData = "";
                }
                switchInfo.setExtraData(extraData);
            } catch (Exception e) {
                LogUtils.printException(e);
            }

            //打开自定义的Activity
            if (BaseApplication.isAppReady) {
                // isAppReady picks the route: direct dispatch through PushNotificationHandler, or
                // launching MainActivity with the push flag and the SwitchInfo as extras.
                LogUtils.e("当前有Activity存在");
                //有Activity存在
                PushNotificationHandler.getInstance().handleSwitch(context, switchInfo);
            } else {
                LogUtils.e("当前没有Activity存在");
                //没有Activity存在
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra("EXTRA_FROM_PUSH", true);
                mainIntent.putExtra("EXTRA_DATA", switchInfo);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // receiver context rather than from an Activity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mainIntent);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.e("[MyReceiver] 用户收到到RICH PUSH CALogUtilsLogUtilsBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the broadcast carries no connection state.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.e("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            LogUtils.e("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification ID is stored as an int and the connection flag as a boolean, so
            // those keys are read with matching getters; every other key is read with getString.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
