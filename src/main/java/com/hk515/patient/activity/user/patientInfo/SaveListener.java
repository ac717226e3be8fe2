package com.hk515.patient.activity.user.patientInfo;

import org.json.JSONObject;

/**
 * Implemented by UpdatePatientInfoActivity. Both callbacks close the page with RESULT_OK, except a
 * null result.
 */
interface SaveListener {
    /**
     * on save success with result
     */
    void onSaveSuccessWithResult(JSONObject data);

    /**
     * on save success
     */
    void onSaveSuccess();


}
