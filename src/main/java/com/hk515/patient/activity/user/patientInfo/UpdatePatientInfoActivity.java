/*
 * Loads one patient's profile from the server and opens an edit form for it. The patient is either
 * the logged-in account's main patient or a related patient given by id. The JSON response is
 * copied into a Patient, and then either a child or an adult form fragment is added, chosen by the
 * patient's age flag. The form reports back through the save and update callbacks, which show a
 * toast, return RESULT_OK and close the screen. The destroyed flag stops the form from being added
 * when a response arrives after onDestroy.
 */
package com.hk515.patient.activity.user.patientInfo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.Patient;
import com.hk515.patient.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePatientInfoActivity extends BaseActivity implements SaveListener, PatientUpdateCallback {
    /**
     * Read from the intent in initView. It decides which request runs and is passed on to the form
     * fragment in its bundle.
     */
    private boolean isMainPatient;
    /**
     * Set only inside a response handler, with a new object built for each response.
     * showInfoFragment reads it and needs it non-null, so both callers fill it first.
     */
    private Patient patient;
    private TitleBar titleBar;

    @Override
    protected void initView() {
        // 初始化布局
        setContentView(R.layout.bi);
        // 初始化内部控件
        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWithAnimation();
            }
        });
        // 是否是主就诊人
        isMainPatient = getIntent().getBooleanExtra("EXTRA_MAIN_PATIENT", false);
        // The main patient gets a fixed title and a page code here. For another patient, the title
        // is set later from the loaded name.
        if (isMainPatient) {
            titleBar.setTextTitle(getString(R.string.kr));
            // The loading view is shown before any request. The form itself is added only once a
            // response with data arrives.
            StatusViewUtils.showLoadingView(this);
            loadMainPatient();
            setPageCode("SMZL1000");
        } else {
            // A related patient is looked up by this id. An empty or missing id shows a toast and
            // finishes the activity.
            String patientId = getIntent().getStringExtra("EXTRA_PATIENT_ID");
            if (StringUtils.isEmpty(patientId)) {
                ToastUtils.show("就诊人信息异常");
                finish();
            }
            StatusViewUtils.showLoadingView(this);
            loadPatientInfo(patientId);
        }

    }

    private void loadMainPatient() {
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject rawData, String message) {
                // With null data no Patient is built and no form is added.
                if (data != null) {
                    // 更新login
                    LoginManager.getInstance().updateUserInfo(data);
                    // 数据拼接
                    UserInfo user = LoginManager.getInstance().getUserInfo();
                    patient = new Patient();
                    patient.setPatientId(data.optString("ofPatientRelationId"));
                    patient.setIdentityCardNumber(data.optString("identityCardNumber"));
                    patient.setIdentityCardType(data.optInt("identityCardType"));
                    patient.setIdentityCardTypeName(data.optString("identityCardName"));
                    patient.setGuardianName(data.optString("guardianName"));
                    patient.setGuardianCardType(data.optInt("guardianCardType"));
                    patient.setGuardianCardTypeName(data.optString("guardianCardName"));
                    patient.setGuardianCardNumber(data.optString("guardianCardNumber"));
                    patient.setPatientName(data.optString("realName"));
                    patient.setSex(data.optInt("sex"));
                    // A missing isAdult reads as false, so the patient counts as a juvenile. For
                    // example, isAdult true gives isJuveniles false, and the adult form is shown.
                    patient.setIsJuveniles(!data.optBoolean("isAdult"));
                    // For the main patient the phone number comes from the logged-in account, not
                    // from the response.
                    patient.setPhoneNum(LoginManager.getInstance().getUserInfo().getMobileNumber());
                    patient.setIsPrimaryAccount(true);
                    patient.setBirthDate(data.optString("birthday"));
                    patient.setProvinceId(data.optString("provinceId"));
                    patient.setCityId(data.optString("cityId"));
                    patient.setDistrictId(data.optString("districtId"));
                    patient.setProvinceName(data.optString("provinceName"));
                    patient.setCityName(data.optString("cityName"));
                    // Without a cached user, the user id, card count and bind flag keep the
                    // Patient's default values.
                    if (user != null) {
                        patient.setUserId(user.getUserID());
                        patient.setPatientCardCount(user.getTreatmentCardCount());
                        patient.setIsBindAccount(user.isBindAccount());
                    }
                    showInfoFragment();
                }
            }

            @Override
            public void onSuccess(JSONObject data, String message) {
            }

            @Override
            public void onError(String message) {
            }
        };
        RequestConfig config = new RequestConfig()
                .setActivity(this)
                .setCallback(callback)
                .setView(getWindow().getDecorView());
        HttpManager.getInstance(this).getPatientUserDetail(config, false, true);
    }

    /**
     * Set in onDestroy and checked before a fragment transaction, since a response can still be
     * delivered after the activity is gone.
     */
    private boolean destroyed;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void loadPatientInfo(String patientId) {
        Map<String, Object> params = new HashMap<>();
        // The server finds the related patient by this relation id.
        params.put("ofPatientRelationId", patientId);
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject rawData, String message) {
                if (data != null) {
                    // 数据拼接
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
                    // For a related patient the phone number comes from the response, and the
                    // patient is marked as not the primary account.
                    patient.setPhoneNum(data.optString("mobilePhone"));
                    patient.setIsPrimaryAccount(false);
                    patient.setBirthDate(data.optString("birthday"));
                    patient.setProvinceId(data.optString("provinceId"));
                    patient.setCityId(data.optString("cityId"));
                    patient.setDistrictId(data.optString("districtId"));
                    patient.setProvinceName(data.optString("provinceName"));
                    patient.setCityName(data.optString("cityName"));
                    patient.setDistrictName(data.optString("districtName"));
                    patient.setPatientCardCount(data.optInt("treatmentCardCount"));
                    // A null name becomes an empty title rather than the text "null".
                    titleBar.setTextTitle(StringUtils.nullToEmpty(patient.getPatientName()));
                    showInfoFragment();
                }
            }

            @Override
            public void onSuccess(JSONObject data, String message) {
            }

            @Override
            public void onError(String message) {
            }
        };
        RequestConfig config = new RequestConfig()
                .setView(getWindow().getDecorView())
                .setActivity(this)
                .setCallback(callback)
                .setParams(params);
        HttpManager.getInstance(this).getOfPatientDetail(config);
    }

    /**
     * Builds the bundle the form fragments read: the main-patient flag and the serialized patient.
     */
    private void showInfoFragment() {
        if (!destroyed) {
            PatientUpdateFragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_MAIN_PATIENT", isMainPatient);
            bundle.putSerializable("EXTRA_PATIENT", patient);
            // Age picks the form. Juveniles get the child form, which has guardian fields in the
            // Patient, and everyone else gets the adult form.
            if (patient.isJuveniles()) {
                fragment = ChildInfoUpdateFragment.newInstance(bundle);
            } else {
                fragment = AdultInfoUpdateFragment.newInstance(bundle);
            }
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved, where commit would throw IllegalStateException.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.s_, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the key and the title-bar back button close the screen the same
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeWithAnimation() {
        // Finishes first, then runs the right-out transition.
        finish();
        activityRightOut();
    }

    @Override
    public void onSaveSuccessWithResult(JSONObject data) {
        // With null data nothing happens and the screen stays open.
        if (data != null) {
            LoginManager.getInstance().updateUserInfo(data);
            // Static flag that the mine tab reads so it reloads the changed user info.
            MineFragment.needRefresh = true;
            ToastUtils.show("修改成功");
            // The result is set before finish so the calling activity receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onSaveSuccess() {
        // Unlike the variant with a result, this one does not touch the login cache or the refresh
        // flag.
        ToastUtils.show("修改成功");
        setResult(RESULT_OK);
        finish();
    }

    // 修改就诊人的表单回调，结果处理同保存
    @Override
    public void onUpdateSuccess() {
        onSaveSuccess();
    }

    @Override
    public void onUpdateResult(JSONObject data) {
        // Update results go through the same path as save results, including the login-cache
        // update.
        onSaveSuccessWithResult(data);
    }
}
