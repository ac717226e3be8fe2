/*
 * Edits an existing adult patient. onCreate copies the Patient from the arguments into the
 * editable fields inherited from PatientUpdateFragment, and onCreateView builds the form once from
 * those values and locks what may not change. onClick routes taps to the gender popup, the date
 * picker or city selection. The submit button validates the form and then calls
 * submitUpdateWithResult for the main patient or submitUpdate otherwise. validateForm writes the
 * trimmed name and phone back into the shared fields, so the submit methods read the values that
 * were just checked.
 */
package com.hk515.patient.activity.user.patientInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.IdCardUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.entity.Patient;

/**
 * 修改就诊人成人资料：证件不可改，身份证得出的性别、出生日期不可改
 */
public class AdultInfoUpdateFragment extends PatientUpdateFragment implements View.OnClickListener {

    private View rootView;
    private EditText nameInput;
    private MineOptionBar genderBar;
    private MineOptionBar birthdayBar;
    private MineOptionBar cityBar;
    private EditText mobileInput;

    public static AdultInfoUpdateFragment newInstance(Bundle args) {
        AdultInfoUpdateFragment fragment = new AdultInfoUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are expected; if EXTRA_PATIENT is absent, the reads below fail on a null
        // patient.
        mainAccount = getArguments().getBoolean("EXTRA_MAIN_PATIENT");
        patient = (Patient) getArguments().getSerializable("EXTRA_PATIENT");
        realName = patient.getPatientName();
        // sex is kept as a string, and validateForm treats "-1" as no gender chosen.
        sex = String.valueOf(patient.getSex());
        birthday = patient.getBirthDate();
        identityCardType = patient.getIdentityCardType();
        identityCardNumber = patient.getIdentityCardNumber();
        mobilePhone = patient.getPhoneNum();
        provinceId = patient.getProvinceId();
        cityId = patient.getCityId();
        cityName = patient.getCityName();
        identityTypeName = patient.getIdentityCardTypeName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and reused when the fragment's view is recreated;
        // onDestroyView detaches it so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.c9, null);
            nameInput = (EditText) rootView.findViewById(R.id.e1);
            genderBar = (MineOptionBar) rootView.findViewById(R.id.e3);
            birthdayBar = (MineOptionBar) rootView.findViewById(R.id.e4);
            MineOptionBar identityTypeBar = (MineOptionBar) rootView.findViewById(R.id.e6);
            EditText idCardInput = (EditText) rootView.findViewById(R.id.e9);
            mobileInput = (EditText) rootView.findViewById(R.id.ef);
            cityBar = (MineOptionBar) rootView.findViewById(R.id.eg);
            addSexOptions();

            nameInput.setText(realName);
            // A sex value of 1 shows 女 (female); any other value shows 男 (male).
            genderBar.setRightText(patient.getSex() == 1 ? "女" : "男");
            birthdayBar.setRightText(birthday);
            identityTypeBar.setRightText(identityTypeName);
            idCardInput.setText(identityCardNumber);
            mobileInput.setText(mobilePhone);
            cityBar.setRightText(cityName);

            // The certificate type and number are always read-only. With identityCardType 1,
            // gender and birthday are locked too, and a primary-account patient cannot change the
            // phone number.
            disableBars(identityTypeBar);
            disableEditTexts(idCardInput);
            if (identityCardType == 1) {
                disableBars(genderBar, birthdayBar);
            }
            if (patient.isPrimaryAccount()) {
                disableEditTexts(mobileInput);
            }
            genderBar.setOnClickListener(this);
            birthdayBar.setOnClickListener(this);
            cityBar.setOnClickListener(this);
            rootView.findViewById(R.id.u5).setOnClickListener(this);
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
            case R.id.e3:
                showOptionPopup(genderBar);
                break;
            case R.id.e4:
                showPickerDialog(true, birthdayBar);
                break;
            case R.id.eg:
                openCitySelect();
                break;
            case R.id.u5:
                // requesting is set only after validation passes, which blocks a second submit
                // while the first is in flight; this class never clears the flag.
                if (!requesting && validateForm()) {
                    requesting = true;
                    if (mainAccount) {
                        submitUpdateWithResult(true);
                    } else {
                        submitUpdate(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown as a toast. The phone is checked
     * only for a non-primary patient and only when it is filled in, so an empty phone passes.
     */
    private boolean validateForm() {
        realName = nameInput.getText().toString().trim();
        mobilePhone = mobileInput.getText().toString().trim();
        String errorMessage = null;
        if (StringUtils.isEmpty(realName)) {
            errorMessage = "真实姓名不能为空";
        } else if (!StringUtils.isValidName(realName)) {
            errorMessage = "真实姓名格式不正确";
        } else if ("-1".equals(sex)) {
            errorMessage = "请选择性别";
        } else if (StringUtils.isEmpty(birthday)) {
            errorMessage = "请选择出生日期";
        } else if (!IdCardUtils.isAdult(birthday)) {
            errorMessage = "请选择成人出生日期";
        } else if (!patient.isPrimaryAccount() && !StringUtils.isEmpty(mobilePhone) && !StringUtils.isMobileNumber(mobilePhone)) {
            errorMessage = "手机号码不正确";
        }
        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
            return false;
        }
        return true;
    }

    /**
     * Removes the cached root view from its old parent, because a view that still has a parent
     * cannot be returned from onCreateView again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
