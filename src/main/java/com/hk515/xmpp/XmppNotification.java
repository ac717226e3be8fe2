/*
 * Posts a notification for an incoming doctor message that opens ChatActivity for that
 * conversation, and remembers the message in lastMessage.
 */
package com.hk515.xmpp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.hk515.entity.ChatMessageInfo;
import com.hk515.patient.R;
import com.hk515.patient.mine.ChatActivity;

/** The notification (id 900117) of a doctor's message that arrived while its chat was not shown. */
public class XmppNotification {

    /**
     * A fixed id, so each new message replaces the notification shown before it instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 900117;

    /** The message the notification shows; the chat with its doctor cancels it. */
    public static ChatMessageInfo lastMessage;

    public static void show(Context context, ChatMessageInfo message) {
        lastMessage = message;
        // The extras carry the message's receive id, name and icon url; NEW_TASK is added because
        // the caller's context need not be an activity.
        Intent intent = new Intent(context, ChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("doctorID", message.getReceiveID()).putExtra("doctorName", message.getReceiveName())
                .putExtra("doctorIconUrl", message.getReceiveIconUrl());
        // Voice and image messages show a placeholder instead of their content, which for images
        // is Base64 text.
        String text = message.getContentType() == ChatMessageInfo.ContentType.VOICE ? "[语音]"
                : message.getContentType() == ChatMessageInfo.ContentType.IMAGE ? "[图片]" : message.getContent();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent whose extras are
        // replaced by those of the latest message, in line with the single notification id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_chat).setContentTitle(message.getReceiveName()).setContentText(text)
                .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
