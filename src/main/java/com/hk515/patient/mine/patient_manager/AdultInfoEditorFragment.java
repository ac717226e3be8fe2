/*
 * Adult patient form, used either for the main account's real-name data or for adding another
 * patient. On init it requests the list of ID types; choosing a type clears the number and the
 * derived gender and birthday, and locks or unlocks those fields depending on whether the choice
 * is the ID card. While the ID card type is shown, a full 18-character number fills in gender and
 * birthday. The submit button validates all inputs and then calls registerPatient or addPatient;
 * realName, gender, birthday, cardType, submitting and the other shared values are inherited from
 * PatientEditorFragment.
 */
package com.hk515.patient.mine.patient_manager;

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
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.http.RequestBuilder;
import com.hk515.patient.http.RequestManager;
import com.hk515.patient.http.ResponseCallback;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.IdCardUtils;
import com.hk515.patient.utils.ItemSelectListener;
import com.hk515.patient.utils.KeyboardUtil;
import com.hk515.patient.utils.ListPopupWindowUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MineOptionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 添加就诊人-成人
 */

public class AdultInfoEditorFragment extends PatientEditorFragment implements View.OnClickListener {

    private EditText nameInput;
    private MineOptionBar genderBar;
    private MineOptionBar birthBar;
    private ListPopupWindowUtils cardTypePopup;
    /**
     * Position of the ID card within cardTypes, or -1 until the type list has loaded or if it has
     * no ID card entry.
     */
    private int identityCardIndex = -1;
    private List<OptionItem> cardTypes = new ArrayList<>();
    /**
     * -1 means nothing chosen yet, so the first selectCardType call always applies.
     */
    private int selectedCardIndex = -1;
    private MineOptionBar cardTypeBar;
    private EditText idNumberInput;
    private RelativeLayout guardianLayout;
    private EditText phoneInput;
    private MineOptionBar extraBar;
    private View rootView;
    /**
     * Set while the type request is in flight so card-type clicks do not start a second request.
     */
    private boolean loadingIdentity;


    /**
     * The flags stored here are read back in onCreate.
     */
    public static AdultInfoEditorFragment newInstance(Bundle args) {
        AdultInfoEditorFragment fragment = new AdultInfoEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainAccount = getArguments().getBoolean("EXTRA_MAIN_ACCOUNT");
        fromRegistration = getArguments().getBoolean("EXTRA_FROM_REGISTRATION");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls so typed input survives when the
        // pager recreates the page; onDestroyView detaches it so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.c9, null);
            initViews();
            initData();
        }
        return rootView;
    }

    public void initViews() {
        nameInput = (EditText) rootView.findViewById(R.id.e1);
        birthBar = (MineOptionBar) rootView.findViewById(R.id.e4);
        genderBar = (MineOptionBar) rootView.findViewById(R.id.e3);
        cardTypeBar = (MineOptionBar) rootView.findViewById(R.id.e6);
        extraBar = (MineOptionBar) rootView.findViewById(R.id.eg);
        idNumberInput = (EditText) rootView.findViewById(R.id.e9);
        idNumberInput.addTextChangedListener(idNumberWatcher);
        guardianLayout = (RelativeLayout) rootView.findViewById(R.id.ee);
        // The main account needs no guardian section, and its phone number comes from the stored
        // profile in readInputs.
        if (isMainAccount) {
            guardianLayout.setVisibility(View.GONE);
        }
        phoneInput = (EditText) rootView.findViewById(R.id.ef);
        CacheKeyUtils.setClickListenersByIds(this, rootView,
                R.id.u5,
                R.id.e4,
                R.id.e3,
                R.id.e6,
                R.id.eg
        );
    }

    @Override
    public void initData() {
        super.initData();
        // Set before the request so an early tap on the card-type bar does not start another one.
        loadingIdentity = true;
        loadIdentityCardTypes();
    }

    @Override
    protected MineOptionBar getCityBar() {
        return extraBar;
    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard and clears focus from the number field before any picker or popup
        // opens.
        KeyboardUtil.hideKeyboard(getActivity());
        idNumberInput.clearFocus();
        switch (v.getId()) {
            case R.id.e3:
                showGenderPicker(genderBar);
                break;
            case R.id.e4:
                showBirthdayPicker(true, birthBar);
                break;
            case R.id.e6:
                // With no types loaded, a tap only retries the request when none is running; the
                // popup does not open by itself once loading finishes.
                if (cardTypes.size() > 0) {
                    showCardTypePopup();
                } else {
                    if (!loadingIdentity) {
                        loadingIdentity = true;
                        loadIdentityCardTypes();
                    }
                }
                break;
            case R.id.eg:
                selectCity();
                break;
            case R.id.u5:
                // The flag blocks double submission; here it is reset only when validation fails.
                if (!submitting) {
                    submitting = true;
                    if (validateForm()) {
                        submit();
                    } else {
                        submitting = false;
                    }
                }
                break;
        }
    }

    /***
     * 表单校验
     * @return 校验是否通过
     */
    private boolean validateForm() {
        // Checks run in this order: name present, name format, type chosen, number present, ID
        // card validity and adulthood, gender, birthday, adult birthday, and optional phone; only
        // the first error found is shown as a toast.
        boolean valid = false;
        String error = null;
        readInputs();
        if (StringUtils.isEmpty(realName)) {
            error = "真实姓名不能为空";
            KeyboardUtil.focusField(getActivity(), nameInput);
        } else if (!StringUtils.isValidName(realName)) {
            error = "真实姓名格式不正确";
            KeyboardUtil.focusInvalidField(getActivity(), nameInput);
        } else {
            // "请选择" is the placeholder shown on the bar while no type has been picked.
            if ("请选择".equals(cardTypeName)) {
                error = "请选择证件类型";
            } else if (StringUtils.isEmpty(identityCardNumber)) {
                error = "证件号码不能为空";
                KeyboardUtil.focusField(getActivity(), idNumberInput);
            } else {
                // 证件类型 1 为身份证
                if (cardType == 1 && !IdCardUtils.isValidIdCard(identityCardNumber)) {
                    error = "身份证号码输入不正确";
                    KeyboardUtil.focusField(getActivity(), idNumberInput);
                } else {
                    // An ID card must also yield an adult birthday from its digits before the
                    // shared gender and birthday checks run; other card types go straight to those
                    // checks.
                    if (cardType == 1 && IdCardUtils.isValidIdCard(identityCardNumber)) {
                        if (!IdCardUtils.isAdultBirthday(IdCardUtils.extractBirthday(identityCardNumber))) {
                            error = "请输入成人身份证";
                            KeyboardUtil.focusField(getActivity(), idNumberInput);
                        } else {
                            if ("-1".equals(gender)) {
                                error = "请选择性别";
                            } else {
                                if (StringUtils.isEmpty(birthday)) {
                                    error = "请选择出生日期";
                                } else {
                                    if (!IdCardUtils.isAdultBirthday(birthday)) {
                                        error = "请选择成人出生日期";
                                    } else {
                                        if (!isMainAccount) {
                                            // Phone is optional for extra patients: empty passes
                                            // and only a non-empty invalid number fails; the main
                                            // account's stored number is not checked.
                                            if (!StringUtils.isEmpty(mobilePhone) && !StringUtils.isValidMobile(mobilePhone)) {
                                                error = "手机号码不正确";
                                            } else {
                                                valid = true;
                                            }
                                        } else {
                                            valid = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if ("-1".equals(gender)) {
                            error = "请选择性别";
                        } else {
                            if (StringUtils.isEmpty(birthday)) {
                                error = "请选择出生日期";
                            } else {
                                if (!IdCardUtils.isAdultBirthday(birthday)) {
                                    error = "请选择成人出生日期";
                                } else {
                                    if (!isMainAccount) {
                                        if (!StringUtils.isEmpty(mobilePhone) && !StringUtils.isValidMobile(mobilePhone)) {
                                            error = "手机号码不正确";
                                        } else {
                                            valid = true;
                                        }
                                    } else {
                                        valid = true;
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        if (error != null) {
            ToastUtils.showToast(error);
        }
        // Any error forces false; otherwise the result is valid, which is true only when a branch
        // reached the end of all checks.
        return error != null ? false : valid;
    }

    /***
     * 从输入中读取数据
     */
    private void readInputs() {
        realName = nameInput.getText().toString();
        cardTypeName = cardTypeBar.getRightText();
        identityCardNumber = idNumberInput.getText().toString();
        mobilePhone = phoneInput.getText().toString();
        // For the main account the typed phone is replaced with the account's stored mobile
        // number.
        if (isMainAccount) {
            mobilePhone = UserManager.getInstance().getUserInfo().getMobileNumber();
        }
        extraInfo = extraBar.getRightText();
    }

    /***
     * 提交数据
     */
    private void submit() {
        if (isMainAccount) {
            registerPatient(true);
        } else {
            addPatient(true);
        }
    }

    /***
     * 加载证件类型列表
     */
    private void loadIdentityCardTypes() {
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject request, JSONObject response, String message) {
                // The response and cardTypes go to GetEntity.getIdentityCardIndex, which returns
                // the ID card's position or -1; when found, that type is preselected.
                identityCardIndex = GetEntity.getIdentityCardIndex(response, cardTypes);
                if (identityCardIndex != -1) {
                    selectCardType(identityCardIndex);
                }
                // Cleared on every outcome so a later tap on the type bar can retry.
                loadingIdentity = false;
            }

            @Override
            public void onFailure(JSONObject request, String message) {
                loadingIdentity = false;
            }

            @Override
            public void onError(String message) {
                loadingIdentity = false;
            }
        };

        RequestBuilder mRequest = new RequestBuilder()
                .setContext(getActivity())
                .setCallback(callback);
        RequestManager.with(getActivity()).requestIdentityCardTypes(mRequest);
    }

    /***
     * 身份证号码输入监视器
     */
    private TextWatcher idNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Derivation depends on the displayed item name, not on the numeric cardType.
            if ("身份证".equals(cardTypeBar.getRightText())) {
                parseIdCard(s);
            }
        }
    };

    /***
     * 解析身份证号码
     * @param editable 输入的身份证号码
     */
    private void parseIdCard(Editable editable) {
        // Only a full 18-character number is parsed; any other length resets gender and birthday
        // to their unset values and shows the placeholders. Because the 17th character already
        // cleared them, an invalid or non-adult number at 18 characters leaves gender "-1" and
        // birthday empty, which validateForm then rejects.
        if (editable.toString().length() == 18) {
            String identityCardNumber = idNumberInput.getText().toString();
            // 身份证是否有效
            if (!IdCardUtils.isValidIdCard(identityCardNumber)) {
                ToastUtils.showToast("身份证格式不正确");
            } else { // 有效
                if (!IdCardUtils.isAdultBirthday(IdCardUtils.extractBirthday(identityCardNumber))) {
                    ToastUtils.showToast("请输入成人身份证");
                } else {
                    int genderCode = IdCardUtils.getGenderCode(identityCardNumber);
                    // Code 0 shows 男 and any other code shows 女; the code is stored as a string so
                    // it no longer equals the "-1" unset value.
                    genderBar.setRightText(genderCode == 0 ? "男" : "女");
                    gender = String.valueOf(genderCode);
                    birthday = IdCardUtils.extractBirthday(identityCardNumber);
                    birthBar.setRightText(birthday);
                }
            }
        } else {
            clearDerived();
            genderBar.setRightText("由身份证号得出");
            birthBar.setRightText("由身份证号得出");
        }
    }

    /***
     * 显示证件列表
     */
    private void showCardTypePopup() {
        // The popup is created once and reused, starting with no highlighted row.
        if (cardTypePopup == null) {
            cardTypePopup = new ListPopupWindowUtils(getActivity());
            cardTypePopup.setSelectedIndex(-1);
        }
        cardTypePopup.showBottomList(cardTypeBar, cardTypes, new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                selectCardType(position);
                // The list closes 200 ms after the choice instead of at once.
                ListPopupWindowUtils.dismissDelayed(200);
            }
        });
    }

    /***
     * 选择证件类型
     * @param position 证件类型在列表中的位置
     */
    private void selectCardType(int position) {
        // Picking the current type again does nothing, so the typed number is kept.
        if (selectedCardIndex != position) {
            cardTypeBar.setRightText(cardTypes.get(position).getItemName());
            cardType = Integer.parseInt(cardTypes.get(position).getItemId());
            // Clearing the number triggers idNumberWatcher; the bar already shows the new type
            // name, so for the ID card it resets the fields to the placeholders.
            idNumberInput.setText("");
            clearDerived();
            if (position == identityCardIndex) {
                // 选择的是身份证
                lockIdentityFields(genderBar, birthBar);
            } else {
                // 不是身份证
                unlockIdentityFields(genderBar, birthBar);
            }
            selectedCardIndex = position;
        }
    }

    /***
     * 清除派生的信息
     */
    private void clearDerived() {
        // "-1" and "" are the unset values that validateForm checks for.
        gender = "-1";
        birthday = "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView is detached from its container so the next onCreateView can return
        // it to a new parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
    }

}
