/*
 * Sends edits of an existing patient member to the server. Both submit methods build the same
 * parameter map from the fields filled by subclasses and from the stored patient. They differ only
 * in endpoint and in how the host is told. submitUpdate posts to updatePatientMember and calls
 * onUpdateSuccess; submitUpdateWithResult posts to updatePrimaryAccount and passes the response
 * data to onUpdateResult. Both need activityCallback, which onAttach sets only for hosts that
 * implement PatientUpdateCallback but not PatientInfoCallback.
 */
package com.hk515.patient.activity.user.patientInfo;

import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.Patient;
import com.hk515.patient.entity.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PatientUpdateFragment extends PatientInfoFragment
{
    /** 更新的就诊人 */
    protected Patient patient;
    
    /**
     * For minors the original card number and guardian details are sent in place of any edited
     * values, so a minor's identity and guardian cannot change through these requests.
     */
    protected String originalIdentityCardNumber;
    
    protected String originalGuardianName;
    
    protected String originalGuardianCardNumber;
    
    /**
     * Cleared by onSuccess and onError of both requests; nothing here sets it to true.
     */
    protected boolean requesting;
    
    /**
     * Sent only for adults; minors always send card type 1.
     */
    protected int identityCardType;
    
    /**
     * 提交就诊人信息修改申请
     * <p>
     * 参数列表
     *
     * @param isAdult
     *            是否是成人
     */
    protected void submitUpdate(boolean isAdult)
    {
        UserInfo mUserInfo = LoginManager.getInstance().getUserInfo();
        HashMap<String, Object> params = new HashMap<>();
        // patient must be set before calling: its relation id selects the record and its own
        // userId is sent, while updateUserId below is the logged-in user.
        params.put("ofPatientRelationId", patient.getPatientId());
        params.put("realName", realName);
        params.put("userId", patient.getUserId());
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("identityCardType", isAdult ? identityCardType : 1);
        params.put("identityCardNumber",
                isAdult ? StringUtils.formatIdCard(identityCardNumber) : StringUtils.formatIdCard(originalIdentityCardNumber));
        if (!isAdult)
        {
            params.put("guardianCardType", 1);
            params.put("guardianName", originalGuardianName);
            params.put("guardianCardNumber", StringUtils.formatIdCard(originalGuardianCardNumber));
        }
        // The primary account keeps the logged-in account's phone; for other members the edited
        // mobilePhone is sent.
        params.put("mobilePhone", patient.isPrimaryAccount() ? mUserInfo.getMobileNumber() : mobilePhone);
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        params.put("districtId", 0);
        params.put("updateUserId", mUserInfo.getUserID());
        // The loading overlay is shown before the request is sent, so the user sees progress while
        // the change is saved.
        StatusViewUtils.showLoading(getActivity(), "正在修改,请稍候...");
        
        JsonCallback callback = new JsonCallback()
        {
            @Override
            public void onSuccessWithData(JSONObject dataJson, JSONObject codeJson, String message)
            {
                activityCallback.onUpdateSuccess();
            }
            
            @Override
            public void onSuccess(JSONObject codeJson, String message)
            {
                requesting = false;
            }
            
            @Override
            public void onError(String message)
            {
                requesting = false;
            }
        };
        RequestConfig config = new RequestConfig().setActivity(getActivity())
                .setParams(params)
                .setCallback(callback);
        HttpManager.getInstance(getActivity()).updatePatientMember(config);
    }
    
    /**
     * 提交修改就诊人申请
     * <p>
     * 参数列表
     *
     * @param isAdult
     *            是否是成人
     */
    protected void submitUpdateWithResult(boolean isAdult)
    {
        UserInfo mUserInfo = LoginManager.getInstance().getUserInfo();
        HashMap<String, Object> params = new HashMap<>();
        // Same parameters as submitUpdate; only the endpoint and the result handling below differ.
        params.put("ofPatientRelationId", patient.getPatientId());
        params.put("realName", realName);
        params.put("userId", patient.getUserId());
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("identityCardType", isAdult ? identityCardType : 1);
        params.put("identityCardNumber",
                isAdult ? StringUtils.formatIdCard(identityCardNumber) : StringUtils.formatIdCard(originalIdentityCardNumber));
        if (!isAdult)
        {
            params.put("guardianCardType", 1);
            params.put("guardianName", originalGuardianName);
            params.put("guardianCardNumber", StringUtils.formatIdCard(originalGuardianCardNumber));
        }
        params.put("mobilePhone", patient.isPrimaryAccount() ? mUserInfo.getMobileNumber() : mobilePhone);
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        params.put("districtId", 0);
        params.put("updateUserId", mUserInfo.getUserID());
        StatusViewUtils.showLoading(getActivity(), "正在修改,请稍候...");
        
        JsonCallback callback = new JsonCallback()
        {
            @Override
            public void onSuccessWithData(JSONObject dataJson, JSONObject codeJson, String message)
            {
                // The response data goes to the host, unlike submitUpdate, which only signals
                // success.
                activityCallback.onUpdateResult(dataJson);
            }
            
            @Override
            public void onSuccess(JSONObject codeJson, String message)
            {
                requesting = false;
            }
            
            @Override
            public void onError(String message)
            {
                requesting = false;
            }
        };
        RequestConfig config = new RequestConfig().setActivity(getActivity())
                .setParams(params)
                .setCallback(callback);
        // Posts to updatePrimaryAccount rather than updatePatientMember.
        HttpManager.getInstance(getActivity()).updatePrimaryAccount(config);
    }
}
