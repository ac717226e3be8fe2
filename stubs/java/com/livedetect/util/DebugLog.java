/* Stand-in for the outside liveness SDK's logger (com.livedetect.util, not in the tree): android.util.Log. */
package com.livedetect.util;

import android.util.Log;

public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
