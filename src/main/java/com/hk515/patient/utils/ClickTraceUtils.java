package com.hk515.patient.utils;

import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.entity.ClickTrace;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/** Click records of the middle-version screens, reported through the main version's DataReportManager. */
public class ClickTraceUtils {

    /** Reports the click under its event number, with the record's fields as parameters. */
    public static void record(ClickTrace trace) {
        JSONObject json = trace.getEventJson();
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.opt(key));
        }
        // The event name is the ButtonName field; every field, ButtonName included, also goes as a
        // parameter.
        DataReportManager.getInstance().reportActionWithParams(json.optString("ButtonName"), params);
    }
}
