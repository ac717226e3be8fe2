/*
 * Builds the request parameters for a patient record from the form fields held in the parent
 * fragment and sends them to the server, either as an update of the logged-in user's certification
 * (savePatient) or as a new patient member (addPatient). Both methods follow the same path: read
 * the current user from LoginManager, fill a HashMap, switch to the child card number and add
 * guardian fields when the patient is not an adult, then pass a JsonCallback to HttpManager. A
 * success that carries data is forwarded to the host's PatientInfoCallback when one is attached.
 * The plain success and error callbacks set requesting back to false.
 */
package com.hk515.patient.activity.user.patientInfo;

import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能点：添加就诊人，资料补全，注册信息
 */
public abstract class PatientEditorFragment extends PatientInfoFragment
{
    /**
     * Child's card number, sent instead of identityCardNumber when isAdult is false;
     * StringUtils.formatIdCard is applied to it first.
     */
    protected String childIdentityCardNumber;
    
    /**
     * Guardian fields are sent only for non-adults, and guardianCardType is always sent as 1
     * alongside them.
     */
    protected String guardianName;
    
    protected String guardianCardNumber;
    
    /**
     * Sent as identityCardType only for adults; for non-adults it is ignored and 1 is sent.
     */
    protected int identityCardType;
    
    /**
     * Set back to false in the onSuccess and onError callbacks of both requests below.
     */
    protected boolean requesting;
    
    /**
     * 更新就诊人信息
     * <p>
     * 参数列表
     *
     * @param isAdult
     *            是否是成年人
     */
    protected void savePatient(boolean isAdult)
    {
        // Requires a logged-in user, because getUserID is called on the result without a null
        // check.
        UserInfo mUserInfo = LoginManager.getInstance().getUserInfo();
        HashMap<String, Object> params = new HashMap<>();
        params.put("realName", realName);
        params.put("userId", mUserInfo.getUserID());
        params.put("patientStatus", 1);
        params.put("sex", sex);
        params.put("birthday", birthday);
        // Non-adults get card type 1 and the child's number from childIdentityCardNumber, whatever
        // identityCardType holds.
        params.put("identityCardType", isAdult ? identityCardType : 1);
        params.put("identityCardNumber", isAdult ? StringUtils.formatIdCard(this.identityCardNumber)
                : StringUtils.formatIdCard(childIdentityCardNumber));
        if (!isAdult)
        {
            params.put("guardianCardType", 1);
            params.put("guardianName", guardianName);
            params.put("guardianCardNumber", StringUtils.formatIdCard(guardianCardNumber));
        }
        // Unlike addPatient, the phone number comes from the logged-in account, not from the
        // form's mobilePhone field.
        params.put("mobilePhone", mUserInfo.getMobileNumber());
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        // District is always sent as 0; only the province and city ids come from the city picker
        // event.
        params.put("districtId", 0);
        params.put("createUserId", mUserInfo.getUserID());
        
        JsonCallback callback = new JsonCallback()
        {
            @Override
            public void onSuccessWithData(JSONObject dataJson, JSONObject codeJson, String message)
            {
                // Null check needed because onDetach clears callback, and onAttach sets it only
                // when the host implements PatientInfoCallback.
                if (PatientEditorFragment.this.callback != null)
                {
                    // The server's data object goes to the host unchanged, so the host decides
                    // what the saved record means for its screen.
                    PatientEditorFragment.this.callback.onInfoSaved(dataJson);
                }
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
                .setErrorMessage("加载中")
                .setParams(params)
                .setCallback(callback);
        // The request goes out on the fragment's current activity, so getActivity() must be
        // non-null when this is called.
        HttpManager.getInstance(getActivity()).updateUserCertification(config);
    }
    
    /**
     * 添加就诊人
     * <p>
     * 参数列表
     *
     * @param isAdult
     *            是否是成人
     */
    protected void addPatient(boolean isAdult)
    {
        UserInfo mUserInfo = LoginManager.getInstance().getUserInfo();
        HashMap<String, Object> params = new HashMap<>();
        params.put("realName", realName);
        params.put("userId", mUserInfo.getUserID());
        params.put("sex", sex);
        params.put("birthday", birthday);
        // For example, a child with identityCardType 3 still goes out as type 1 with
        // childIdentityCardNumber, plus guardian fields.
        params.put("identityCardType", isAdult ? identityCardType : 1);
        params.put("identityCardNumber",
                isAdult ? StringUtils.formatIdCard(identityCardNumber) : StringUtils.formatIdCard(childIdentityCardNumber));
        if (!isAdult)
        {
            params.put("guardianCardType", 1);
            params.put("guardianName", guardianName);
            params.put("guardianCardNumber", StringUtils.formatIdCard(guardianCardNumber));
        }
        // Uses the phone typed into the form, not the account's mobile number used by savePatient.
        params.put("mobilePhone", mobilePhone);
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        params.put("districtId", 0);
        params.put("createUserId", mUserInfo.getUserID());
        // addPatient also sends updateUserId, which savePatient does not.
        params.put("updateUserId", mUserInfo.getUserID());
        // The loading indicator is shown before the request is built and sent.
        StatusViewUtils.showLoading(getActivity(), "正在添加,请稍候");
        
        JsonCallback callback = new JsonCallback()
        {
            @Override
            public void onSuccessWithData(JSONObject dataJson, JSONObject codeJson, String message)
            {
                if (PatientEditorFragment.this.callback != null)
                {
                    // The host is only told that the add succeeded; dataJson is not passed on,
                    // unlike onInfoSaved in savePatient.
                    PatientEditorFragment.this.callback.onAddSuccess();
                }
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
        HttpManager.getInstance(getActivity()).addPatientMember(config);
    }
}
