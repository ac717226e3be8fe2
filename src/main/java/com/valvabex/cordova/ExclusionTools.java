/*
 * Debounces repeated keys: checkExclusion records a new key in a shared static list and schedules
 * its removal through mH, so calling again with that key before the removal runs returns true.
 */
package com.valvabex.cordova;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class ExclusionTools {
    private static List<String> exclusions = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * removals run on that thread.
     */
    private static Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exclusions.remove(msg.obj);
        }
    };

    // Returns true if the same key was already registered within the last 800 ms.
    public static boolean checkExclusion(String msg) {
        boolean ret = false;
        if(exclusions.contains(msg))
        {
            ret = true;
        }
        else
        {
            exclusions.add(msg);
            Message m = mH.obtainMessage();
            m.obj = msg;
            mH.sendMessageDelayed(m,800);
        }
        return ret;
    }
}
