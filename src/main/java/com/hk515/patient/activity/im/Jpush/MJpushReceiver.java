/*
 * Receives JPush broadcasts, logs each one, and acts on two kinds. A received notification is
 * replaced by a local one carrying the same extras. An opened notification is parsed into a
 * SwitchInfo and routed through SwitchNavigator, or through MainActivity when the app is not
 * initialized. Every broadcast first triggers ChatImManager.sendSyncRequest, whatever its action.
 */
package com.hk515.patient.activity.im.Jpush;

import android.app.Notification;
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
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.common.SwitchNavigator;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.utils.LogUtils.AppLogger;
import com.hk515.patient.entity.SwitchInfo;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class MJpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ChatImManager.sendSyncRequest(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();
        AppLogger.log("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + dumpExtras(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            AppLogger.log("[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            AppLogger.log("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

            AppLogger.log("[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            AppLogger.log("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // JPush's own notification is cancelled by its id. A replacement is then posted under
            // the fixed id 998, so each new push replaces the previous replacement.
            notificationManager.cancel(notifactionId);

            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Tapping the replacement broadcasts ACTION_NOTIFICATION_OPENED with the original
            // extras and the package name as category. The opened branch below handles it when the
            // broadcast reaches this receiver.
            Intent openedIntent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
            openedIntent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
            try {
                openedIntent.addCategory(context.getPackageName());
            } catch (Exception ignore) {
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means each new push overwrites the extras of
            // the previous pending intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, openedIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String content = bundle.getString(JPushInterface.EXTRA_ALERT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Notification notification = builder.setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.j7)
                    .setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.mipmap.b))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            notificationManager.notify(998, notification);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            AppLogger.log("[MyReceiver] 用户点击打开了通知");
            AppLogger.log("EXTRA:");
            String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // 打开自定义的Activity
            SwitchInfo info = new SwitchInfo();
            try {
                // If parsing fails, the exception is logged and navigation still proceeds with
                // whatever fields were set before the failure. ItemData is kept as a JSON string,
                // or as an empty string when absent.
                JSONObject jsonObject = new JSONObject(json);
                info.setSwitchType(jsonObject.optInt("ItemType"));
                info.setSwitchExtraId(jsonObject.optString("ItemID"));
                info.setSwitchUrl(jsonObject.optString("ItemLinkURL"));
                info.setShowShareIcon(false);
                JSONObject data = jsonObject.optJSONObject("ItemData");
                info.setExtraData(data != null ? data.toString() : "");
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            // With the app initialized, it navigates in place. Otherwise it starts MainActivity
            // with NEW_TASK, which a receiver context requires, and CLEAR_TOP, passing the
            // SwitchInfo under EXTRA_DATA.
            if (BaseApplication.isInitialized) {
                AppLogger.log("当前有Activity存在");
                SwitchNavigator.getInstance().navigate(context, info);
            } else {
                AppLogger.log("当前没有Activity存在");
                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("EXTRA_FROM_PUSH", true);
                i.putExtra("EXTRA_DATA", info);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            AppLogger.log("[MyReceiver] 用户收到到RICH PUSH CALogUtilsLogUtilsBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            AppLogger.log("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            AppLogger.log("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String dumpExtras(Bundle bundle) {
        // Reads the notification-id and connection-change keys with their typed getters and every
        // other key with getString, putting one key per line.
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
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
