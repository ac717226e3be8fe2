/*
 * Form fragment for adding or completing a child patient: it collects the child's name, sex,
 * birthday and ID number, the guardian's name and ID number, an optional mobile number and a city,
 * then calls the inherited savePatient or addPatient. onCreate reads two flags from the arguments.
 * onCreateView inflates the form once and wires the click handlers. childIdWatcher fills and locks
 * sex and birthday from a valid minor's 18-character ID. On submit, validateForm copies the inputs
 * into inherited fields and stops at the first failing check with a toast.
 */
package com.hk515.patient.activity.user.patientInfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.tools.IdCardUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;

/**
 * 添加/完善就诊人儿童资料（儿童身份证 + 监护人信息）
 */
public class ChildInfoEditorFragment extends PatientEditorFragment implements View.OnClickListener {

    /**
     * Inflated once and kept across onCreateView calls. onDestroyView detaches it from its parent
     * so the same view can be returned into a new container.
     */
    private View rootView;
    private EditText nameInput; // 儿童姓名
    private MineOptionBar genderBar;
    private MineOptionBar birthdayBar;
    private EditText childIdInput; // 儿童身份证
    private EditText guardianNameInput; // 监护人姓名
    private EditText guardianIdInput; // 监护人身份证
    private EditText mobileInput;
    private MineOptionBar cityBar;

    /**
     * The bundle should hold the EXTRA_MAIN_ACCOUNT and EXTRA_FROM_REGISTRATION booleans read in
     * onCreate. A missing key reads as false.
     */
    public static ChildInfoEditorFragment newInstance(Bundle args) {
        ChildInfoEditorFragment fragment = new ChildInfoEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be built through
        // newInstance or otherwise be given arguments.
        mainAccount = getArguments().getBoolean("EXTRA_MAIN_ACCOUNT");
        fromRegistration = getArguments().getBoolean("EXTRA_FROM_REGISTRATION");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent. Fields are looked up only on this first inflation, so
            // later calls return the same filled-in form.
            rootView = inflater.inflate(R.layout.child_info_form, null);
            nameInput = (EditText) rootView.findViewById(R.id.child_name);
            genderBar = (MineOptionBar) rootView.findViewById(R.id.child_gender);
            birthdayBar = (MineOptionBar) rootView.findViewById(R.id.child_birthday);
            childIdInput = (EditText) rootView.findViewById(R.id.child_id_number);
            guardianNameInput = (EditText) rootView.findViewById(R.id.guardian_name);
            guardianIdInput = (EditText) rootView.findViewById(R.id.guardian_id_number);
            mobileInput = (EditText) rootView.findViewById(R.id.child_mobile);
            cityBar = (MineOptionBar) rootView.findViewById(R.id.child_city);
            // A main account hides the mobile field, and validateForm then takes the number from
            // the logged-in user instead.
            if (mainAccount) {
                mobileInput.setVisibility(View.GONE);
            }
            genderBar.setOnClickListener(this);
            birthdayBar.setOnClickListener(this);
            cityBar.setOnClickListener(this);
            rootView.findViewById(R.id.child_submit).setOnClickListener(this);
            childIdInput.addTextChangedListener(childIdWatcher);
            addSexOptions();
        }
        return rootView;
    }

    @Override
    protected MineOptionBar getCityBar() {
        return cityBar;
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, whichever control was tapped.
        KeyboardUtils.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.child_gender:
                showOptionPopup(genderBar);
                break;
            case R.id.child_birthday:
                showPickerDialog(true, birthdayBar);
                break;
            case R.id.child_city:
                openCitySelect();
                break;
            case R.id.child_submit:
                // requesting guards against double submission. It is set before validation and
                // cleared here only when validation fails, so after a valid form this class leaves
                // it true while the save or add runs.
                if (!requesting) {
                    requesting = true;
                    if (validateForm()) {
                        // A main account goes through savePatient and any other account through
                        // addPatient, both with false.
                        if (mainAccount) {
                            savePatient(false);
                        } else {
                            addPatient(false);
                        }
                    } else {
                        requesting = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 儿童身份证输满18位时，由证件号得出性别和出生日期
     */
    private TextWatcher childIdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = s.toString();
            // Only a full 18-character ID that is valid and whose birth date marks a minor drives
            // the sex and birthday fields.
            if (code.length() == 18 && IdCardUtils.isValidIdCard(code) && IdCardUtils.isMinor(IdCardUtils.getBirthDate(code))) {
                lockBirthdayAndSex(genderBar, birthdayBar);
                // The gender flag is stored as the sex string and also used as the index into
                // options, so options must be ordered to match the flag values.
                sex = String.valueOf(IdCardUtils.getGenderFlag(code));
                birthday = IdCardUtils.getBirthDate(code);
                genderBar.setRightText(options.get(IdCardUtils.getGenderFlag(code)).getItemName());
                birthdayBar.setRightText(birthday);
            } else if (!genderBar.isEnabled()) {
                unlockBirthdayAndSex(genderBar, birthdayBar);
            }
        }
    };

    /**
     * Copies every input into the inherited fields before checking, so they hold the latest text
     * even when a check fails. Checks run in form order and only the first failure is toasted;
     * some failures also focus their field and show the keyboard. For example, an empty name
     * toasts the empty-name message, focuses nameInput and skips the remaining checks. An empty
     * mobile number passes; a non-empty one must be valid, and it is checked only for non-main
     * accounts.
     */
    private boolean validateForm() {
        realName = nameInput.getText().toString().trim();
        childIdentityCardNumber = childIdInput.getText().toString().trim();
        guardianName = guardianNameInput.getText().toString().trim();
        guardianCardNumber = guardianIdInput.getText().toString().trim();
        mobilePhone = mainAccount ? LoginManager.getInstance().getUserInfo().getMobileNumber()
                : mobileInput.getText().toString().trim();
        cityName = cityBar.getRightText();

        String errorMessage = null;
        if (StringUtils.isEmpty(realName)) {
            errorMessage = "儿童姓名不能为空";
            KeyboardUtils.showKeyboard(getActivity(), nameInput);
        } else if (!StringUtils.isValidName(realName)) {
            errorMessage = "儿童姓名格式不正确";
        } else if (StringUtils.isEmpty(childIdentityCardNumber)) {
            errorMessage = "儿童身份证号码不能为空";
            KeyboardUtils.showKeyboard(getActivity(), childIdInput);
        } else if (!IdCardUtils.isValidIdCard(childIdentityCardNumber)) {
            errorMessage = "儿童身份证格式不正确";
        } else if (!IdCardUtils.isMinor(IdCardUtils.getBirthDate(childIdentityCardNumber))) {
            errorMessage = "请输入儿童身份证";
        } else if ("-1".equals(sex)) {
            errorMessage = "请选择性别";
        } else if (StringUtils.isEmpty(birthday)) {
            errorMessage = "请选择出生日期";
        } else if (StringUtils.isEmpty(guardianName)) {
            errorMessage = "监护人姓名不能为空";
            KeyboardUtils.showKeyboard(getActivity(), guardianNameInput);
        } else if (!IdCardUtils.isValidIdCard(guardianCardNumber)) {
            errorMessage = "监护人身份证格式不正确";
            KeyboardUtils.showKeyboard(getActivity(), guardianIdInput);
        } else if (!IdCardUtils.isAdult(IdCardUtils.getBirthDate(guardianCardNumber))) {
            errorMessage = "监护人须为成人";
        } else if (!mainAccount && !StringUtils.isEmpty(mobilePhone) && !StringUtils.isMobileNumber(mobilePhone)) {
            errorMessage = "手机号码不正确";
        }
        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Detaching rootView from its parent lets onCreateView hand the cached view to a new
        // container.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
