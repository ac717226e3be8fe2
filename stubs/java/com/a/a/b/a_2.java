/*
 * Stand-in for an obfuscated third-party statistics SDK (class com.a.a.b.a_2),
 * called by com.valvabex.hybridframe.log.StatsReporter. Not served by Maven Central.
 * Plain stand-in: events are kept in memory (newest 500) so tests can read them; nothing is sent.
 */
package com.a.a.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class a_2 {

    private static final List<String> events = new ArrayList<String>();
    private static String appId;

    /** init(context, appId, appVersion, channel, debug) */
    public static synchronized void a(Context context, String id, String appVersion, String channel, boolean debug) {
        appId = id;
    }

    /** onEvent(eventId, costTime, timestamp, data, type, label, extra) */
    public static synchronized void a(String eventId, long costTime, long timestamp, java.util.Map data,
                                      String type, String label, String extra) {
        if (events.size() >= 500) {
            events.remove(0);
        }
        events.add(type + ":" + eventId + (data == null ? "" : data.toString()));
    }

    public static synchronized List<String> recordedEvents() {
        return new ArrayList<String>(events);
    }
}
