package org.jivesoftware.smack;

import android.content.Context;

/**
 * Stands in for aSmack's SmackAndroid (Android-only, not on Maven Central). On a device it sets up
 * DNS and a connectivity receiver; Smack 4.0.7 from Maven Central needs neither here (the
 * connection names its host and port), so init only hands back the instance.
 */
public class SmackAndroid {
    private static SmackAndroid instance;

    private SmackAndroid() {
    }

    public static synchronized SmackAndroid init(Context context) {
        if (instance == null) {
            instance = new SmackAndroid();
        }
        return instance;
    }
}
