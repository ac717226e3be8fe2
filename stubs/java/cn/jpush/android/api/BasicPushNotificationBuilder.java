// Stand-in for the JPush SDK's cn.jpush.android.api.BasicPushNotificationBuilder (not on Maven
// Central): holds the notification style the app configures.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
