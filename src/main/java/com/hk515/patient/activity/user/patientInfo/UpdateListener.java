package com.hk515.patient.activity.user.patientInfo;

import org.json.JSONObject;

/**
 * Declares the same two callbacks as SaveListener. This activity implements SaveListener, not
 * this.
 */
interface UpdateListener {
    /**
     * save success with result
     */
    void onSaveSuccessWithResult(JSONObject data);

    /**
     * save success
     */
    void onSaveSuccess();

}
