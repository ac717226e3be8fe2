/*
 * Fills the preview page's log list from the response's ReturnData array, then has the page build
 * its groups, sets the adapter on the grouped list and opens the first group. buildGroups runs
 * only after the logs are filled, so it sees this response's logs.
 */
package com.hk515.patient.set;

import com.android.volley.Response;
import com.hk515.entity.SetPreviewDossierInfo;
import com.hk515.util.ActivityUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** The treatment logs arrived: they join the basic data in the grouped list, the first group open. */
class DossierLogListener implements Response.Listener<JSONObject> {

    private final SetPreviewDossierActivity activity;

    DossierLogListener(SetPreviewDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Cleared first, so a second response replaces the logs instead of adding to them.
        activity.logInfos.clear();
        JSONArray list = response.optJSONArray("ReturnData");
        // A missing ReturnData leaves the log list empty. optString gives an empty string, not
        // null, for an absent key.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject j = list.optJSONObject(i);
            SetPreviewDossierInfo info = new SetPreviewDossierInfo();
            info.setLayerTitle(j.optString("LayerTitle"));
            info.setSeeDactorDate(j.optString("SeeDoctorDate"));
            info.setHospitalName(j.optString("HospitalName"));
            info.setDepartmentName(j.optString("DepartmentName"));
            info.setDoctorName(j.optString("DoctorName"));
            info.setDisease(j.optString("Disease"));
            info.setDoctorAdvice(j.optString("DoctorAdvice"));
            activity.logInfos.add(info);
        }
        ActivityUtils.dismissProgress(activity);
        activity.buildGroups();
        activity.expandableListView.setAdapter(activity.adapter);
        // The first group is expanded only after the adapter is set, since groups exist only once
        // it is attached.
        activity.expandableListView.expandGroup(0);
    }
}
