/*
 * Saves the real-name details once validate passes. Name, sex, birth date, certificate type and
 * number, province, city and mobile number are read from the activity's realInfo and sent to
 * PatientUser/UpdateRealNameInfo (SMZL1000) behind a loading dialog. The reply goes to
 * RegisterRealActivity.saveUserInfo, and then the completion dialog opens.
 */
package com.hk515.patient.user;

import android.view.View;

import com.android.volley.Response;
import com.hk515.entity.UserInfo;
import com.hk515.net.ApiClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Save: valid real-name details go to the server; the user it returns (ReturnData) is stored and
 * the page offers to add family members.
 */
class RegisterRealSaveListener implements View.OnClickListener {

    private final RegisterRealActivity activity;

    RegisterRealSaveListener(RegisterRealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When validation fails, no request is sent and realInfo is not read.
        if (!activity.validate()) {
            return;
        }
        // The getters' values go into the request as they are, with no conversion here.
        UserInfo info = activity.realInfo;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("RealName", info.getRealUserName());
        params.put("Sex", info.getSex());
        params.put("BirthDate", info.getBirthDate());
        params.put("CertificateTypeId", info.getCertificateID());
        params.put("CertificateNumber", info.getCertificateNum());
        params.put("ProvinceId", info.getProvincesId());
        params.put("CityId", info.getCityID());
        params.put("MobileNumber", info.getPhone());
        activity.showLoadingDialog("正在保存...");
        // pendingRequest keeps a handle on the call in flight.
        activity.pendingRequest = ApiClient.getInstance(activity).request("PatientUser/UpdateRealNameInfo", "SMZL1000", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The loading dialog is hidden and the completion dialog shown after every
                        // reply, whatever saveUserInfo finds in it.
                        activity.hideLoadingDialog();
                        RegisterRealActivity.saveUserInfo(activity, response);
                        activity.showCompleteDialog();
                    }
                });
    }
}
