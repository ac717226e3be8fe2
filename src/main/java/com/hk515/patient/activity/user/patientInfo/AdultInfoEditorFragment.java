/*
 * Adult form for a patient's name, certificate type and number, gender, birthday, nation and
 * mobile, checked in validateForm and submitted through the inherited savePatient or addPatient.
 * Certificate types are fetched from the server when the view is first built. The index the server
 * response yields becomes the default type and locks gender and birthday. While the type bar reads
 * "身份证", idCardWatcher derives gender and birth date from an 18-character number. The form values
 * live in inherited fields, which readFormValues fills and validateForm checks. The inherited
 * requesting flag blocks a second submit while one is pending.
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
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.IdCardUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.OptionItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改/填写就诊人成人资料
 *
 */
public class AdultInfoEditorFragment extends PatientEditorFragment implements View.OnClickListener {

    private EditText nameInput; // 姓名
    private MineOptionBar nationBar;
    private MineOptionBar genderBar; // 性别
    private MineOptionBar birthdayBar; //生日
    private MineOptionBar identityTypeBar; //证件类型
    private RelativeLayout idCardLayout; // 主账号时隐藏
    private EditText idCardInput; //身份证输入框
    private EditText mobileInput; //手机号码
    /**
     * Stops a second certificate-type request while one is pending; each of the three callbacks
     * resets it.
     */
    private boolean isLoadingIdentity; //是否正在加载身份证类型
    /**
     * Index produced by the server load, or -1 if none. Selecting this index locks gender and
     * birthday; any other index unlocks them.
     */
    private int selectedTypeIndex = -1; // 证件类型index
    private List<OptionItem> typeOptions = new ArrayList<>(); //证件类型集合
    /**
     * Starts at -1 so the first selection is always applied by onTypeSelected.
     */
    private int lastSelectedType = -1; // 上次证件类型index

    private ListPopupWindowUtils popupWindow; //证件类型popupWindow
    private View rootView;

    public static AdultInfoEditorFragment newInstance(Bundle args) {
        AdultInfoEditorFragment fragment = new AdultInfoEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainAccount = getArguments().getBoolean("EXTRA_MAIN_ACCOUNT");
        fromRegistration = getArguments().getBoolean("EXTRA_FROM_REGISTRATION");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused, so the form keeps its contents when the pager
        // recreates the fragment's view. Type loading therefore also starts only once, at first
        // inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.c9, null);
            initViews();
            addSexOptions();
        }
        return rootView;
    }

    /**
     * 初始化View
     */
    public void initViews() {
        nameInput = (EditText) rootView.findViewById(R.id.e1);
        birthdayBar = (MineOptionBar) rootView.findViewById(R.id.e4);
        genderBar = (MineOptionBar) rootView.findViewById(R.id.e3);
        identityTypeBar = (MineOptionBar) rootView.findViewById(R.id.e6);
        nationBar = (MineOptionBar) rootView.findViewById(R.id.eg);
        idCardInput = (EditText) rootView.findViewById(R.id.e9);

        idCardInput.addTextChangedListener(idCardWatcher);

        idCardLayout = (RelativeLayout) rootView.findViewById(R.id.ee);

        // For the main account the ID card row is hidden; readFormValues also replaces the mobile
        // number with the stored one.
        if (mainAccount) {
            idCardLayout.setVisibility(View.GONE);
        }

        mobileInput = (EditText) rootView.findViewById(R.id.ef);
        // All five clickable ids go through this fragment's onClick.
        AppUtil.setOnClickListenersByIds(this, rootView, new int[]{R.id.e3, R.id.e4, R.id.e6, R.id.eg, R.id.u5});
    }


    /**
     * 添加性别选项, 并加载证件类型
     */
    @Override
    public void addSexOptions() {
        super.addSexOptions();
        isLoadingIdentity = true;
        loadIdentityTypes();
    }

    @Override
    protected MineOptionBar getCityBar() {
        return nationBar;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden and the ID card field loses focus before any popup, picker or
        // submit.
        KeyboardUtils.hideKeyboard(getActivity());
        idCardInput.clearFocus();
        switch (v.getId()) {
            case R.id.e3:
                showOptionPopup(genderBar);
                break;
            case R.id.e6:
                // With no types loaded, a tap retries the load instead of opening the popup; a tap
                // during a pending load is ignored.
                if (typeOptions.size() > 0) {
                    showTypePopup();
                } else {
                    if (!isLoadingIdentity) {
                        isLoadingIdentity = true;
                        loadIdentityTypes();
                    }
                }
                break;
            case R.id.e4:
                showPickerDialog(true, birthdayBar);
                break;
            case R.id.eg:
                openCitySelect();
                break;
            case R.id.u5:
                // requesting is set before validation and reset only when validation fails. After
                // submitForm it stays true, so further taps do nothing until it is cleared.
                if (!requesting) {
                    requesting = true;
                    if (validateForm()) {
                        submitForm();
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
     * 表单验证
     *
     * @return 是否合法
     */
    private boolean validateForm() {
        boolean valid = true;
        String errorMessage = null;
        readFormValues();
        // 名称校验
        if (StringUtils.isEmpty(realName)) {
            errorMessage = "真实姓名不能为空";
            KeyboardUtils.showKeyboard(getActivity(), nameInput);
        } else if (!StringUtils.isValidName(realName)) {
            errorMessage = "";
            KeyboardUtils.focusEditText(getActivity(), nameInput);
        } else if ("".equals(identityTypeName)) {
            errorMessage = "";
        } else if (StringUtils.isEmpty(identityCardNumber)) {
            errorMessage = "证件号码不能为空";
            KeyboardUtils.showKeyboard(getActivity(), idCardInput);
        } else if (identityCardType == 1 && !IdCardUtils.isValidIdCard(identityCardNumber))  {
            errorMessage = "";
            KeyboardUtils.showKeyboard(getActivity(), idCardInput);
        } else if (identityCardType == 1 && IdCardUtils.isValidIdCard(identityCardNumber) && !IdCardUtils.isAdult(IdCardUtils.getBirthDate(identityCardNumber))) {
            errorMessage = "请输入成人身份证";
            KeyboardUtils.showKeyboard(getActivity(), idCardInput);
        } else if ("-1".equals(sex)) {
            errorMessage = "";
        } else if (StringUtils.isEmpty(birthday)) {
            errorMessage = "请选择出生日期";
        } else if (!IdCardUtils.isAdult(birthday)) {
                errorMessage = "请选择成人出生日期";
        } else if (!mainAccount && !StringUtils.isEmpty(mobilePhone)){
            if (!StringUtils.isMobileNumber(mobilePhone)) {
                errorMessage = "手机号码不正确";
            }
        }

        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
            valid = false;
        }
        return valid;
    }

    /**
     * 读取用户输入
     */
    private void readFormValues() {
        // The values are taken untrimmed, so surrounding spaces reach the name and number checks.
        realName = nameInput.getText().toString();
        identityTypeName = identityTypeBar.getRightText();
        identityCardNumber = idCardInput.getText().toString();
        mobilePhone = mobileInput.getText().toString();
        if (mainAccount) {
            mobilePhone = LoginManager.getInstance().getUserInfo().getMobileNumber();
        }
        cityName = nationBar.getRightText();
    }

    /**
     * 提交表单
     */
    private void submitForm() {
        // 保存或者添加用户信息
        if (mainAccount) {
            savePatient(true);
        } else {
            addPatient(true);
        }
    }

    /**
     * 获取身份证类型
     */
    private void loadIdentityTypes() {
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject resultData, JSONObject objData, String msg) {
                // Index computed from the response against typeOptions; at -1 no default type is
                // applied, and the loading flag is still cleared.
                selectedTypeIndex = GetEntity.getIdentityCardIndex(objData, typeOptions);
                if (selectedTypeIndex != -1) {
                    onTypeSelected(selectedTypeIndex);
                }
                isLoadingIdentity = false;
            }

            @Override
            public void onSuccess(JSONObject resultData, String msg) {
                isLoadingIdentity = false;
            }

            @Override
            public void onError(String errorMsg) {
                isLoadingIdentity = false;
            }
        };
        RequestConfig config = new RequestConfig().setActivity(getActivity()).setCallback(callback);
        HttpManager.getInstance(getActivity()).getCertificateType(config);
    }


    /**
     * 显示证件类型popup
     */
    private void showTypePopup() {
        // The popup is created once and reused, starting with no item selected.
        if (popupWindow == null) {
            popupWindow = new ListPopupWindowUtils(getActivity());
            popupWindow.setSelectedIndex(-1);
        }

        popupWindow.showListPopup(identityTypeBar, typeOptions, new IndexCallback() {
            @Override
            public void onIndexChanged(int currentIndex) {
                onTypeSelected(currentIndex);
                // After a choice is applied, the popup closes with a 200 ms delay.
                popupWindow.dismissDelayed(200L);
            }
        });
    }

    /**
     * 选中证件类型函数
     * 填入类型名称
     * 记录 identityCardType
     * 类型变化时清空 idCardInput, 并重置性别和出生日期
     *
     * @param index 选中类型index
     */
    private void onTypeSelected(int index) {

        // 一样就不处理
        if (lastSelectedType == index) {
            return;
        }

        identityTypeBar.setRightText(typeOptions.get(index).getItemName());
        // The item id must be numeric, or parseInt throws. validateForm treats type 1 as the ID
        // card.
        identityCardType = Integer.parseInt(typeOptions.get(index).getItemId());

        //清空证件号码并重置出生日期和性别
        idCardInput.setText("");
        sex = "-1";
        birthday = "";

        // The server's default type gets locked gender and birthday bars; any other type leaves
        // them open for manual choice.
        if (index == selectedTypeIndex) {
            lockBirthdayAndSex(genderBar, birthdayBar);
        } else {
            unlockBirthdayAndSex(genderBar, birthdayBar);
        }

        // 记录 lastSelectedType, 用于下一次和 index 的比较
        lastSelectedType = index;
    }


    /**
     * TextWatcher of identity card input
     *
     * 读取身份证, 根据返回的数字来设置性别和出生年月.
     */
    private TextWatcher idCardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The ID card type is matched by the bar's displayed text, not by identityCardType.
            if ("身份证".equals(identityTypeBar.getRightText())) {
                updateFromIdCard(s);
            }
        }
    };

    private void updateFromIdCard(Editable s) {
        // Only a full 18-character value is parsed: first validity, then adulthood, then gender
        // flag 0 maps to "男" and any other value to "女", with sex stored as the flag's string. Any
        // other length, for example deleting one character from a full number, resets sex and
        // birthday and restores the placeholders.
        if (s.toString().length() == 18) {
            String code = idCardInput.getText().toString();
            if (!IdCardUtils.isValidIdCard(code)) {
                ToastUtils.show("身份证格式不正确");
            } else if (!IdCardUtils.isAdult(IdCardUtils.getBirthDate(code))) {
                ToastUtils.show("请输入成人身份证");
            } else {
                int user_gender = IdCardUtils.getGenderFlag(code);
                genderBar.setRightText(user_gender == 0 ? "男" : "女");

                sex = String.valueOf(user_gender);
                birthday = IdCardUtils.getBirthDate(code);
                birthdayBar.setRightText(birthday);
            }

        } else {
            clearIdentityFields();
            genderBar.setRightText("由身份证号得出");
            birthdayBar.setRightText("由身份证号得出");
        }
    }

    /**
     * 重置性别和出生日期
     */
    private void clearIdentityFields() {
        sex = "-1";
        birthday = "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
