package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city the user chose in the oldest version's city grid. It is the main version's current
 * city (LocationUtil's "LocationCity", whose name is kept under "name"), so the home page shows it.
 */
final class LocationManager {

    private final Context context;

    private LocationManager(Context context) {
        // The application context is kept, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    static LocationManager getInstance(Context context) {
        // There is a new instance per call, with no state beyond the context.
        return new LocationManager(context);
    }

    void setCityName(String name) {
        SharedPreferences prefs = context.getSharedPreferences("Location_Shared_Preferences", Context.MODE_PRIVATE);
        try {
            // The stored object's other fields are kept and only name is replaced. With nothing
            // stored, it starts from an empty object.
            JSONObject city = new JSONObject(prefs.getString("LocationCity", "{}"));
            city.put("name", name);
            prefs.edit().putString("LocationCity", city.toString()).commit();
        } catch (JSONException e) {
            // Stored text that does not parse is removed, and the new name is not saved either.
            prefs.edit().remove("LocationCity").commit();
        }
    }
}
