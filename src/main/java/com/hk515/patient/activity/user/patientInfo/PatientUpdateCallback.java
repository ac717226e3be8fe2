package com.hk515.patient.activity.user.patientInfo;

import org.json.JSONObject;

/**
 * 修改就诊人的结果回调，由宿主Activity实现（见PatientInfoFragment.onAttach）
 */
interface PatientUpdateCallback {
    /**
     * 就诊人修改成功
     */
    void onUpdateSuccess();

    /**
     * 主就诊人修改成功，带返回的用户信息
     */
    void onUpdateResult(JSONObject data);
}
