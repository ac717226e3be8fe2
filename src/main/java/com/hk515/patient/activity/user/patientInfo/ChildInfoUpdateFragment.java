/*
 * Edits an existing child patient, where only the name, phone and city can change. onCreate copies
 * the Patient from the arguments into the inherited fields and keeps the child ID and guardian
 * data as original values that are only displayed. The form reuses the child editor layout with
 * the identity, gender and birthday views disabled. Submit checks the name and phone inline, then
 * calls submitUpdateWithResult for the main patient or submitUpdate otherwise.
 */
package com.hk515.patient.activity.user.patientInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.entity.Patient;

/**
 * 修改就诊人儿童资料：儿童证件、监护人信息及由证件得出的性别、出生日期不可改
 */
public class ChildInfoUpdateFragment extends PatientUpdateFragment implements View.OnClickListener {

    private View rootView;
    private EditText nameInput;
    private EditText mobileInput;
    private MineOptionBar cityBar;

    public static ChildInfoUpdateFragment newInstance(Bundle args) {
        ChildInfoUpdateFragment fragment = new ChildInfoUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainAccount = getArguments().getBoolean("EXTRA_MAIN_PATIENT");
        patient = (Patient) getArguments().getSerializable("EXTRA_PATIENT");
        realName = patient.getPatientName();
        sex = String.valueOf(patient.getSex());
        birthday = patient.getBirthDate();
        mobilePhone = patient.getPhoneNum();
        provinceId = patient.getProvinceId();
        cityId = patient.getCityId();
        cityName = patient.getCityName();
        // The child ID and guardian details are taken only from the patient and are never read
        // back from the disabled inputs.
        originalIdentityCardNumber = patient.getIdentityCardNumber();
        originalGuardianName = patient.getGuardianName();
        originalGuardianCardNumber = patient.getGuardianCardNumber();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.child_info_form, null);
            nameInput = (EditText) rootView.findViewById(R.id.child_name);
            // These views are disabled after they are filled and never read again, so they stay
            // local.
            MineOptionBar genderBar = (MineOptionBar) rootView.findViewById(R.id.child_gender);
            MineOptionBar birthdayBar = (MineOptionBar) rootView.findViewById(R.id.child_birthday);
            EditText childIdInput = (EditText) rootView.findViewById(R.id.child_id_number);
            EditText guardianNameInput = (EditText) rootView.findViewById(R.id.guardian_name);
            EditText guardianIdInput = (EditText) rootView.findViewById(R.id.guardian_id_number);
            mobileInput = (EditText) rootView.findViewById(R.id.child_mobile);
            cityBar = (MineOptionBar) rootView.findViewById(R.id.child_city);

            nameInput.setText(realName);
            genderBar.setRightText(patient.getSex() == 1 ? "女" : "男");
            birthdayBar.setRightText(birthday);
            childIdInput.setText(originalIdentityCardNumber);
            guardianNameInput.setText(originalGuardianName);
            guardianIdInput.setText(originalGuardianCardNumber);
            mobileInput.setText(mobilePhone);
            cityBar.setRightText(cityName);

            // Gender and birthday stay locked whatever the card type; for a primary-account
            // patient the phone is locked as well.
            disableBars(genderBar, birthdayBar);
            disableEditTexts(childIdInput, guardianNameInput, guardianIdInput);
            if (patient.isPrimaryAccount()) {
                disableEditTexts(mobileInput);
            }
            cityBar.setOnClickListener(this);
            // Only the city bar and the submit button get listeners, so taps on gender and
            // birthday are not handled.
            rootView.findViewById(R.id.child_submit).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    protected MineOptionBar getCityBar() {
        return cityBar;
    }

    @Override
    public void onClick(View v) {
        KeyboardUtils.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.child_city:
                openCitySelect();
                break;
            case R.id.child_submit:
                realName = nameInput.getText().toString().trim();
                mobilePhone = mobileInput.getText().toString().trim();
                // The name must not be empty, and the phone is checked only for a non-primary
                // patient and only when it is filled in.
                if (StringUtils.isEmpty(realName)) {
                    ToastUtils.show("儿童姓名不能为空");
                } else if (!patient.isPrimaryAccount() && !StringUtils.isEmpty(mobilePhone) && !StringUtils.isMobileNumber(mobilePhone)) {
                    ToastUtils.show("手机号码不正确");
                } else if (!requesting) {
                    requesting = true;
                    // The adult update form passes true to these same submit methods; this form
                    // passes false.
                    if (mainAccount) {
                        submitUpdateWithResult(false);
                    } else {
                        submitUpdate(false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
