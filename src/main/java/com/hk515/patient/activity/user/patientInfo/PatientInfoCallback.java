package com.hk515.patient.activity.user.patientInfo;

import org.json.JSONObject;

/**
 * 添加、完善就诊人的结果回调，由宿主Activity实现（见PatientInfoFragment.onAttach）
 */
interface PatientInfoCallback {
    /**
     * 主账号实名资料保存成功
     *
     * @param userDetail 用户当前的详细信息
     */
    void onInfoSaved(JSONObject userDetail);

    /**
     * 添加就诊人成功
     */
    void onAddSuccess();
}
