/*
 * Loads one patient record, turns the JSON reply into a Patient, and shows an edit fragment for
 * it. If the intent marks the main account, it fetches the current user's info; otherwise it
 * fetches the patient whose id is in the intent. Both callbacks fill the shared patient field
 * before showInfoFragment reads it together with mainPatient. A minor gets the child form and an
 * adult gets the adult form. The fragment reports back through onInfoSaved or onUpdateSucceeded,
 * which both set RESULT_OK and finish.
 */
package com.hk515.patient.mine.patient_manager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.Patient;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息修改
 */
public class UpdatePatientInfoActivity extends BaseActivity implements PatientUpdateListener {


    /**
     * 标题栏
     */
    private TitleBar titleBar;
    /**
     * 是否主账户
     */
    private boolean mainPatient;
    /**
     * 编辑的就诊人
     */
    private Patient patient;

    @Override
    protected void initView() {
        setContentView(R.layout.bi);

        titleBar = (TitleBar) findViewById(R.id.ck);
        // The title-bar back arrow and the hardware back key both go through exitPage, so they
        // leave the page the same way.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        // The extra defaults to false, so an intent without it is handled as an ordinary patient
        // identified by EXTRA_PATIENT_ID.
        mainPatient = getIntent().getBooleanExtra("EXTRA_MAIN_PATIENT", false);
        if (mainPatient) {
            titleBar.setTextTitle(getString(R.string.kr));
            DialogUtils.showLoading(this);
            loadMainPatient();
            // The page code is set only on the main-account path; the other path sets none here.
            setPageCode("SMZL1000");
        } else {
            String patientId = getIntent().getStringExtra("EXTRA_PATIENT_ID");
            // An empty or absent patient id shows an error toast and finishes the activity.
            if (StringUtils.isEmpty(patientId)) {
                ToastUtils.show("就诊人信息异常");
                finish();
            }
            DialogUtils.showLoading(this);
            loadPatient(patientId);
        }
    }

    /**
     * 获取主账户
     */
    private void loadMainPatient() {
        RequestManager requestManager = RequestManager.getInstance(this);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject extra, String errorMsg) {

                // A null data object leaves patient unset and adds no fragment.
                if (data != null) {
                    // The reply is saved to UserManager first, so getUserInfo then returns the
                    // fresh copy that supplies the user id, card count and bind flag.
                    UserManager.getInstance().saveUserInfo(data);
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    patient = new Patient();
                    if (data != null) {
                        patient.setPatientId(data.optString("ofPatientRelationId"));
                        patient.setUserId(userInfo.getUserID());
                        patient.setIdentityCardNumber(data.optString("identityCardNumber"));
                        patient.setIdentityCardType(data.optInt("identityCardType"));
                        // The main-account reply carries the guardian card name under
                        // guardianCardName, while the patient-detail reply uses
                        // guardianCardTypeName.
                        patient.setIdentityCardTypeName(data.optString("identityCardName"));
                        patient.setGuardianName(data.optString("guardianName"));
                        patient.setGuardianCardType(data.optInt("guardianCardType"));
                        patient.setGuardianCardTypeName(data.optString("guardianCardName"));
                        patient.setGuardianCardNumber(data.optString("guardianCardNumber"));
                        patient.setPatientName(data.optString("realName"));
                        patient.setSex(data.optInt("sex"));
                        // optBoolean gives false when isAdult is absent, so a reply without it
                        // marks the patient as a minor and picks the child form.
                        patient.setIsJuveniles(!data.optBoolean("isAdult"));
                        // The phone number comes from the cached user info, not from this reply.
                        patient.setPhoneNum(UserManager.getInstance().getUserInfo().getMobileNumber());
                        patient.setIsPrimaryAccount(true);
                        patient.setBirthDate(data.optString("birthday"));
                        patient.setProvinceId(data.optString("provinceId"));
                        patient.setCityId(data.optString("cityId"));
                        patient.setDistrictId(data.optString("districtId"));
                        patient.setProvinceName(data.optString("provinceName"));
                        patient.setCityName(data.optString("cityName"));
                        patient.setPatientCardCount(userInfo.getTreatmentCardCount());
                        patient.setIsBindAccount(userInfo.isBindAccount());
                        // This must run after every field is set, because showInfoFragment
                        // serializes patient into the fragment's arguments.
                        showInfoFragment();
                    }

                }
            }

            // Failure and error callbacks do nothing, so the page keeps no form and no message is
            // shown from here.
            @Override
            public void onFailure(JSONObject successObj, String errorMsg) {

            }

            @Override
            public void onError(String hintMsg) {

            }
        };
        RequestBuilder builder = new RequestBuilder().setContext(this).setCallback(callback).setParentView(getWindow().getDecorView());
        requestManager.requestUserInfo(builder, false, true);
    }

    /**
     * 加载就诊人信息
     *
     * @param patientId 就诊人id
     */
    private void loadPatient(String patientId) {
        // The id is sent under ofPatientRelationId, the same key the reply is read back from into
        // patientId.
        Map<String, Object> params = new HashMap<>();
        params.put("ofPatientRelationId", patientId);

        RequestManager requestManager = RequestManager.getInstance(this);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data, JSONObject extra, String errorMsg) {
                if (data != null) {
                    patient = new Patient();
                    patient.setPatientId(data.optString("ofPatientRelationId"));
                    patient.setUserId(data.optString("userId"));
                    patient.setIdentityCardNumber(data.optString("identityCardNumber"));
                    patient.setIdentityCardType(data.optInt("identityCardType"));
                    patient.setIdentityCardTypeName(data.optString("identityCardName"));
                    patient.setGuardianName(data.optString("guardianName"));
                    patient.setGuardianCardType(data.optInt("guardianCardType"));
                    patient.setGuardianCardTypeName(data.optString("guardianCardTypeName"));
                    patient.setGuardianCardNumber(data.optString("guardianCardNumber"));
                    patient.setPatientName(data.optString("realName"));
                    patient.setSex(data.optInt("sex"));
                    patient.setIsJuveniles(!data.optBoolean("isAdult"));
                    patient.setPhoneNum(data.optString("mobilePhone"));
                    // Records fetched by id are always flagged as not the primary account, unlike
                    // the main-account path.
                    patient.setIsPrimaryAccount(false);
                    patient.setBirthDate(data.optString("birthday"));
                    patient.setProvinceId(data.optString("provinceId"));
                    patient.setCityId(data.optString("cityId"));
                    patient.setDistrictId(data.optString("districtId"));
                    patient.setProvinceName(data.optString("provinceName"));
                    patient.setCityName(data.optString("cityName"));
                    patient.setDistrictName(data.optString("districtName"));
                    patient.setPatientCardCount(data.optInt("treatmentCardCount"));
                    // The title shows the patient's name. The main-account title comes from a
                    // string resource set in initView.
                    titleBar.setTextTitle(StringUtils.toDisplayText(patient.getPatientName()));
                    showInfoFragment();
                }
            }

            @Override
            public void onFailure(JSONObject successObj, String errorMsg) {

            }

            @Override
            public void onError(String hintMsg) {

            }
        };
        RequestBuilder builder = new RequestBuilder().setParentView(getWindow().getDecorView()).setContext(this).setCallback(callback).setParams(params);
        requestManager.requestPatientDetail(builder);
    }

    /**
     * 显示就诊人信息Fragment
     */
    private void showInfoFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_MAIN_PATIENT", mainPatient);
        bundle.putSerializable("EXTRA_PATIENT", patient);
        // isJuveniles alone picks the form. For example, isAdult=true gives isJuveniles=false and
        // so AdultInfoUpdateFragment.
        PatientUpdateFragment fragment = patient.isJuveniles() ? ChildInfoUpdateFragment.newInstance(bundle) : AdultInfoUpdateFragment.newInstance(bundle);
        // The fragment is added into container s_ rather than replacing what is there.
        getSupportFragmentManager().beginTransaction().add(R.id.s_, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default handling does not also run; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出当前页面
     */
    private void exitPage() {
        // Closes without setting a result, unlike the two save callbacks below.
        finish();
        activityRightOut();
    }

    @Override
    public void onInfoSaved(JSONObject data) {
        // A null reply is ignored, leaving the page open.
        if (data != null) {
            // The returned user data replaces the cached copy, and the static
            // MineFragment.sRefreshNeeded flag is raised.
            UserManager.getInstance().saveUserInfo(data);
            MineFragment.sRefreshNeeded = true;
            ToastUtils.show("修改成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onUpdateSucceeded() {
        // Reports success without touching the cached user info or the refresh flag.
        ToastUtils.show("修改成功");
        setResult(RESULT_OK);
        finish();
    }

}
