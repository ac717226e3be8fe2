/*
 * Stand-in for an obfuscated third-party statistics SDK (class com.velvolix.sdk.b.a_2),
 * called by com.valvabex.hybridframe.base.DataCollector. Not served by Maven Central.
 * Plain stand-in: events are kept in memory (newest 500) so tests can read them; nothing is sent.
 */
package com.velvolix.sdk.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class a_2 {

    private static final List<String> events = new ArrayList<String>();

    /** init(context, appId, channel, reportUrl, debug) */
    public static synchronized void a(Context context, String appId, String channel, String reportUrl, boolean debug) {
    }

    /** event(eventId, start, end, params, score) */
    public static synchronized void a(String event, long start, long end, Map params, String score) {
        if (events.size() >= 500) {
            events.remove(0);
        }
        events.add(event + (params == null ? "" : params.toString()));
    }

    public static synchronized List<String> recordedEvents() {
        return new ArrayList<String>(events);
    }
}
