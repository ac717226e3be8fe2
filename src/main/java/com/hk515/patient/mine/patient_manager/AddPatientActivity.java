/*
 * Collects a patient's personal details and, if asked, a hospital treatment card, then sends them
 * to the server. The details go either as an update of the signed-in user's own real-name profile
 * or as a new patient member. initView and findViews set up the layout and the mode from intent
 * extras. initData fills the fixed sex options, starts the certificate type and hospital card
 * requests, and registers with EventBus, which onDestroy undoes. Pickers and the birth date dialog
 * write their choices into fields and option bars, and a birth date switches between an adult form
 * and a child form with guardian details. The validate methods copy the form into fields and toast
 * the first error; submit builds its request only from those fields, so a validate call must come
 * first.
 */
package com.hk515.patient.mine.patient_manager;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.PatientCard;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.LocationSelectEvent;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.utils.DeviceUtils;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.utils.SessionManager;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.IdCardUtils;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.view.BirthDatePickerDialog;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so one onClick handles every id registered in findViews.
 * Network callbacks, popup listeners and title bar listeners are separate classes that are given
 * this activity.
 */
public class AddPatientActivity extends BaseActivity implements View.OnClickListener {

    TitleBar titleBar;

    /**
     * Certificate type id sent as IdentityCardType for adults. The value "1" turns on the identity
     * card number check in validateAdult.
     */
    String identityCardType;
    /**
     * Ids of the chosen card type and hospital. submit copies them into the treatment card, and
     * validateCard rejects the card while either is empty.
     */
    String cardTypeId;
    String hospitalId;

    List<OptionItem> certificateTypeList;
    List<OptionItem> cardTypeList;

    ListPopupWindowUtils sexPopup;
    ListPopupWindowUtils certificatePopup;
    ListPopupWindowUtils hospitalPopup;
    ListPopupWindowUtils cardTypePopup;

    /**
     * Each flag is set to true just before its list request. onClick starts a new request only
     * while the flag is false, so a tap does not repeat a request while it stays true.
     */
    boolean certificateTypeLoaded;
    boolean hospitalLoaded;
    private String realName;
    private String birthday;
    private String certificateType;
    private String certificateNum;
    private String phone;
    private String liveCity;
    private String hospitalName;
    private String cardTypeName;
    private String cardNumber;
    private String childCertNum;
    private String guardianName;
    private String guardianCertNum;
    EditText etRealName;
    private LinearLayout adultLayout;

    private EditText etCertificateNum;
    private EditText etGuardianCertNum;
    private EditText etGuardianName;
    private EditText etChildCertNum;
    EditText etCardNum;
    private EditText etPhone;
    private RelativeLayout rlPhone;

    private MineOptionBar barBornDate;
    MineOptionBar barSex;
    private MineOptionBar barLiveCity;

    /**
     * -1 means no sex chosen yet. Both adult and child validation reject the form until setSex
     * stores index 0 or 1.
     */
    private int sexIndex = -1;
    private List<OptionItem> sexList = new ArrayList<>();

    private DatePickerDialog datePickerDialog;
    private String sexId;
    private UserInfo userInfo;
    private String provinceId;
    private String cityId;
    private String districtId;
    private boolean fromRegistry;
    private boolean fromRegistration;
    /**
     * True when the intent opens the screen for the signed-in user's own real-name details. It
     * hides the phone row, skips the phone checks, takes the phone from the session, and makes
     * submit update the user profile instead of adding a member.
     */
    private boolean mainPatient = false;
    boolean toOneWallet = false;
    /**
     * Holds the birth date. It starts at the current time, seeds the date dialog, and
     * updateBirthDate reads the year and date from it.
     */
    Calendar calendar;

    @Override
    protected void initView() {
        // findViews has to run right after setContentView, because the mainPatient branch below
        // already uses rlPhone, which it looks up.
        setContentView(R.layout.activity_add_patient);
        findViews();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mainPatient = getIntent().getBooleanExtra("EXTRA_MAIN_PATIENT", false);
        // Each mode reports its own action code to DataReportManager when the screen opens. Only
        // the main-patient mode reads the one-wallet extra.
        if (mainPatient) {
            titleBar.setTextTitle(getString(R.string.real_name_information));
            rlPhone.setVisibility(View.GONE);
            toOneWallet = getIntent().getBooleanExtra("EXTRA_TO_ONE_WALLET", false);
            Log.e("oneWallet", "isToOneWallet:" + toOneWallet);
            DataReportManager.getInstance().reportAction("SMZL1000");
        } else {
            DataReportManager.getInstance().reportAction("JZRGL1100");
        }
        titleBar.setFunctionClickListener(new TitleFunctionClickListener(this));
        fromRegistry = getIntent().getBooleanExtra("EXTRA_FROM_REGISTRY", false);
        fromRegistration = getIntent().getBooleanExtra("EXTRA_FROM_REGISTRATION", false);
        calendar = Calendar.getInstance();
        titleBar.setBackClickListener(new TitleBackClickListener(this));
        // When opened from registration, the whole treatment card section is hidden from view.
        if(fromRegistration){
            findViewById(R.id.rl_add_patient_card).setVisibility(View.GONE);
        }

    }


    /**
     * Acts on the back key only on its press (ACTION_DOWN). It finishes with the activityRightOut
     * transition and returns true, so the default back handling does not also run; every other key
     * goes to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            activityRightOut();
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    /**
     * Looks up every view used later. It then registers this activity as click listener for the
     * card button and the six option bars, so onClick receives exactly these seven ids.
     */
    private void findViews() {
        cardLayout = (LinearLayout) findViewById(R.id.add_patient_card_layout);
        etCardNum = (EditText) findViewById(R.id.edit_patient_card_num);
        btnAddCard = (Button) findViewById(R.id.btn_add_patient_card);
        childLayout = (LinearLayout) findViewById(R.id.child_layout);
        etGuardianCertNum = (EditText) findViewById(R.id.edit_guardian_identity_card);
        etGuardianName = (EditText) findViewById(R.id.edit_guardian_name);
        etChildCertNum = (EditText) findViewById(R.id.edit_child_identity_card);

        // 成人部分
        adultLayout = (LinearLayout) findViewById(R.id.adult_layout);
        etCertificateNum = (EditText) findViewById(R.id.edit_certificate_num);
        etRealName = (EditText) findViewById(R.id.edit_real_name);
        // RealNameTextWatcher is given this activity and watches every edit of the name field.
        etRealName.addTextChangedListener(new RealNameTextWatcher(this));
        etPhone = (EditText) findViewById(R.id.edit_phone_number);

        barBornDate = (MineOptionBar) findViewById(R.id.bar_born_date);
        barSex = (MineOptionBar) findViewById(R.id.bar_sex);
        barCertificateName = (MineOptionBar) findViewById(R.id.bar_certificate_name);
        barLiveCity = (MineOptionBar) findViewById(R.id.bar_live_city);
        barChooseHospital = (MineOptionBar) findViewById(R.id.bar_choose_hospital);
        barCardType = (MineOptionBar) findViewById(R.id.bar_patient_card_type);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        DeviceUtils.setOnClickListeners(this, this, new int[]{R.id.btn_add_patient_card, R.id.bar_born_date, R.id.bar_sex, R.id.bar_certificate_name, R.id.bar_live_city, R.id.bar_choose_hospital, R.id.bar_patient_card_type});
    }

    @Override
    public void initData() {

        // Fixed sex options: index 0 has id "0" and index 1 has id "1". setSex stores the chosen
        // item's id as sexId, which submit sends as Sex.
        sexList.add(new OptionItem(String.valueOf(0), "男"));
        sexList.add(new OptionItem(String.valueOf(1), "女"));


        // Marks each list as requested before its request starts, so a tap on the matching bar
        // does not send a second request.
        certificateTypeLoaded = true;
        loadCertificateTypes();

        hospitalLoaded = true;
        loadHospitalCards();

        /*** 注册事件*/
        EventBus.getDefault().register(this);

    }


    /*** 加载所有的就诊卡医院以及就诊卡类型*/
    private void loadHospitalCards() {
        // Requests the hospital list. HospitalCardListCallback receives the result and is given
        // this activity, since the hospital and card type pickers show hospitalList and
        // cardTypeList.
        HttpClient.getInstance(this).request("PatientUser/GetHospitalTreatmentCardList", "",
                null, false, null, new HospitalCardListCallback(this));
    }

    /*** 获取所有的证件类型*/
    private void loadCertificateTypes() {
        // Same request pattern for certificate types. CertificateTypeCallback handles the response
        // for the certificate picker.
        HttpClient.getInstance(this).request("PatientUser/GetCertificateType", "",
                null, false, null, new CertificateTypeCallback(this));
    }

    /**
     * Options for the hospital picker. onClick opens the picker only when this list is non-empty.
     */
    List<OptionItem> hospitalList = new ArrayList<>();


    /**
     * Card type options keyed by hospital option. As a HashMap, lookups depend on OptionItem's
     * equals and hashCode.
     */
    Map<OptionItem, List<OptionItem>> hospitalCardTypes = new HashMap<>();


    MineOptionBar barCertificateName;
    MineOptionBar barChooseHospital;
    MineOptionBar barCardType;

    private LinearLayout cardLayout;
    /**
     * Flipped by the card button. When true, submit attaches the card fields and sends
     * IsAddTreatmentCard true; when false, it sends blanks and false.
     */
    boolean cardAdded;
    private LinearLayout childLayout;
    /**
     * Set by updateBirthDate from the birth year and false until a date is chosen. It selects
     * which form is visible and which identity branch submit sends.
     */
    boolean isChild;


    /**
     * Reads the card inputs, then checks hospital, card type and card number in that order. Only
     * the first problem is toasted, and any problem returns false. The display names read here are
     * not checked.
     */
    final boolean validateCard() {
        boolean validated = true;
        readCardInput();
        String error = null;

        // hospitalId and cardTypeId come from the pickers and are empty until chosen.
        if (StringUtils.isEmpty(hospitalId)) {
            error = "就诊卡医院不能为空";
        } else if (StringUtils.isEmpty(cardTypeId)) {
            error = "就诊卡类型不能为空";
        } else if (StringUtils.isEmpty(cardNumber)) {
            error = "卡号不能为空";
        }

        if (error != null) {
            ToastUtils.show(error);
            validated = false;
        }

        return validated;
    }

    /**
     * Takes the hospital and card type names from the option bars' display text, so the names sent
     * match what the pickers showed.
     */
    private void readCardInput() {
        hospitalName = barChooseHospital.getRightText();
        cardTypeName = barCardType.getRightText();
        cardNumber = etCardNum.getText().toString();
    }

    /**
     * Checks run top to bottom and stop at the first failure, moving focus to the offending edit
     * text where there is one. The birth date and certificate type bars count as unset while their
     * text equals "请选择". The ID number format is checked only when identityCardType is "1", and
     * the phone only when not mainPatient.
     */
    final boolean validateAdult() {
        boolean validated = true;
        readAdultInput();
        String error = null;
        if (StringUtils.isEmpty(realName)) {
            error = "请输入真实姓名";
            KeyboardUtils.focusInput(this, etRealName);
        } else if (!StringUtils.isValidName(realName)) {
            error = "真实姓名格式不正确";
            KeyboardUtils.focusInput(this, etRealName);
        } else if (sexIndex == -1) {
            error = "请选择就诊人的性别";
        } else if ("请选择".equals(birthday)) {
            error = "请选择就诊人出生日期";
        } else if ("请选择".equals(certificateType)) {
            error = "证件类型不能为空";
        } else if (StringUtils.isEmpty(certificateNum)) {
            error = "证件号码不能为空";
            KeyboardUtils.focusInput(this, etCertificateNum);
        } else if (identityCardType.equals("1") && !IdCardUtils.isValidIdCard(certificateNum)) {
            error = "身份证号码输入不正确";
            KeyboardUtils.focusInput(this, etCertificateNum);
        } else if (!mainPatient) {
            if (StringUtils.isEmpty(phone)) {
                error = "手机号码不能为空";
                KeyboardUtils.focusInput(this, etPhone);
            } else if (!StringUtils.isMobileNumber(phone)) {
                error = "手机号码不正确";
            }
        }
        if (error != null) {
            ToastUtils.show(error);
            validated = false;
        }
        return validated;
    }

    /**
     * Fills the adult fields that submit later sends, so it must run before submit.
     */
    private void readAdultInput() {
        realName = etRealName.getText().toString();
        birthday = barBornDate.getRightText();
        certificateType = barCertificateName.getRightText();
        certificateNum = etCertificateNum.getText().toString();
        phone = etPhone.getText().toString();
        // For the main patient, the phone comes from the session user, whatever the hidden phone
        // field holds.
        if (mainPatient) {
            phone = SessionManager.getInstance().getUserInfo().getMobileNumber();
        }
        liveCity = barLiveCity.getRightText();
    }

    /**
     * Child rules differ from adult ones. The child's ID number may be empty but must be valid if
     * given, the guardian name and guardian ID are required and checked, and no certificate type
     * is read.
     */
    final boolean validateChild() {
        boolean validated = true;
        readChildInput();
        String error = null;
        if (StringUtils.isEmpty(realName)) {
            error = "请输入真实姓名";
            KeyboardUtils.focusInput(this, etRealName);
        } else if (!StringUtils.isValidName(realName)) {
            error = "真实姓名格式不正确";
        } else if (sexIndex == -1) {
            error = "请选择就诊人的性别";
        } else if ("请选择".equals(birthday)) {
            error = "请选择就诊人出生日期";
        } else if (!StringUtils.isEmpty(childCertNum) && !IdCardUtils.isValidIdCard(childCertNum)) {
            error = "儿童身份证号码有误，可不填";
            KeyboardUtils.focusInput(this, etChildCertNum);
        } else if (StringUtils.isEmpty(guardianName)) {
            error = "监护人姓名不能为空";
            KeyboardUtils.focusInput(this, etGuardianName);
        } else if (!StringUtils.isValidName(guardianName)) {
            error = "监护人姓名格式不正确";
            KeyboardUtils.focusInput(this, etGuardianName);
        } else if (StringUtils.isEmpty(guardianCertNum)) {
            error = "监护人身份证号不能为空";
            KeyboardUtils.focusInput(this, etGuardianCertNum);
        } else if (!IdCardUtils.isValidIdCard(guardianCertNum)) {
            error = "监护人身份证号码不正确";
            KeyboardUtils.focusInput(this, etGuardianCertNum);
        } else if (!mainPatient) {
            if (StringUtils.isEmpty(phone)) {
                error = "手机号码不能为空";
                KeyboardUtils.focusInput(this, etPhone);
            } else if (!StringUtils.isMobileNumber(phone)) {
                error = "手机号码不正确";
            }
        }

        if (error != null) {
            ToastUtils.show(error);
            validated = false;
        }

        return validated;
    }

    /**
     * Unlike readAdultInput, this always reads the phone from the field. In main-patient mode
     * validateChild skips the phone checks, and submit sends the session mobile number instead.
     */
    private void readChildInput() {
        realName = etRealName.getText().toString();
        birthday = barBornDate.getRightText();
        childCertNum = etChildCertNum.getText().toString();
        guardianName = etGuardianName.getText().toString();
        guardianCertNum = etGuardianCertNum.getText().toString();
        phone = etPhone.getText().toString();
        liveCity = barLiveCity.getRightText();
    }

    /**
     * Builds its map only from fields set by the last read calls, plus the session user read here.
     * The main-patient branch posts to UpdatePatientUser; otherwise it posts to AddPatientMember.
     */
    final void submit() {

        userInfo = SessionManager.getInstance().getUserInfo();

        PatientCard patientCard = null;
        // The card object exists only when the card section is toggled on. Its ids come from the
        // pickers and its names and number from readCardInput.
        if (cardAdded) {
            patientCard = new PatientCard();
            patientCard.setHospitalName(hospitalName);
            patientCard.setCardTypeName(cardTypeName);
            patientCard.setCardNumber(cardNumber);
            patientCard.setHospitalId(hospitalId);
            patientCard.setCardTypeId(cardTypeId);
        }
        /**是否为添加实名认证的患者,也可以添加就诊卡*/
        if (mainPatient) {
            /**修改用户基本资料*/
            Map<String, Object> params = new HashMap<>();
            // Profile update fields. The mobile phone and updater id come from the session user,
            // not from the form.
            params.put("PatientStatus", 1);
            params.put("AvatarUrl", "");
            params.put("Sex", sexId);
            params.put("PatientName", realName);
            params.put("Birthday", birthday);
            params.put("ProvinceId", provinceId);
            params.put("CityId", cityId);
            params.put("DistrictId", districtId);
            params.put("UpdateUserId", userInfo.getUserID());
            params.put("MobilePhone", userInfo.getMobileNumber());
            // A child record always sends identity card type 1 for both child and guardian. An
            // adult sends the chosen type, blank guardian fields and guardian type 0.
            if (isChild) {
                params.put("IdentityCardType", 1);
                params.put("IdentityCardNumber", childCertNum);
                params.put("GuardianName", guardianName);
                params.put("GuardianCardType", 1);
                params.put("GuardianCardNumber", guardianCertNum);
            } else {
                params.put("IdentityCardType", identityCardType);
                params.put("IdentityCardNumber", certificateNum);
                params.put("GuardianName", "");
                params.put("GuardianCardType", 0);
                params.put("GuardianCardNumber", "");
            }

            /**就诊卡信息*/
            if (patientCard != null) {
                params.put("CardNum", patientCard.getCardNumber());
                // Prefixing an empty string sends the hospital id as a string value.
                params.put("HospitalId", "" + patientCard.getHospitalId());
                params.put("HospitalName", patientCard.getHospitalName());
                params.put("CardTypeId", patientCard.getCardTypeId());
                params.put("CardTypeName", patientCard.getCardTypeName());
                params.put("IsAddTreatmentCard", true);
            } else {
                params.put("CardNum", "");
                params.put("CardNum", "");
                params.put("HospitalId", "");
                params.put("HospitalName", "");
                params.put("CardTypeId", 0);
                params.put("CardTypeName", "");
                params.put("IsAddTreatmentCard", false);
            }
            //进度条
            LoadingUtils.show(AddPatientActivity.this);
            // Passes this activity and UpdatePatientUserCallback, which receives the server
            // response.
            HttpClient.getInstance(this).request("PatientUser/UpdatePatientUser", "", params, false, this, new UpdatePatientUserCallback(this));
        } else {
            /**添加就诊人*/

            Map<String, Object> params = new HashMap<>();
            // A new member is sent with an empty OfPatientId and IsPrimaryAccount false.
            params.put("OfPatientId", "");
            if (isChild) {
                params.put("IdentityCardType", 1);
                params.put("IdentityCardNumber", childCertNum);
                params.put("GuardianName", guardianName);
                params.put("GuardianCardType", 1);
                params.put("GuardianCardNumber", guardianCertNum);
            } else {
                params.put("IdentityCardType", identityCardType);
                params.put("IdentityCardNumber", certificateNum);
                params.put("GuardianName", "");
                params.put("GuardianCardType", 0);
                params.put("GuardianCardNumber", "");
            }
            params.put("RealName", realName);
            params.put("Sex", sexId);
            // Here the phone is the one typed into the form, checked by the validate methods
            // because mainPatient is false.
            params.put("MobilePhone", phone);
            params.put("IsPrimaryAccount", false);
            params.put("Birthday", birthday);
            params.put("ProvinceId", provinceId);
            params.put("CityId", cityId);
            params.put("DistrictId", districtId);
            params.put("CreateUserId", userInfo.getUserID());
            params.put("UpdateUserId", userInfo.getUserID());
            if (patientCard != null) {
                params.put("CardNum", patientCard.getCardNumber());
                params.put("HospitalId", "" + patientCard.getHospitalId());
                params.put("HospitalName", patientCard.getHospitalName());
                params.put("CardTypeId", patientCard.getCardTypeId());
                params.put("CardTypeName", patientCard.getCardTypeName());
                params.put("IsAddTreatmentCard", true);
            } else {
                params.put("CardNum", "");
                params.put("HospitalId", "");
                params.put("HospitalName", "");
                params.put("CardTypeId", 0);
                params.put("CardTypeName", "");
                params.put("IsAddTreatmentCard", false);
            }

            LoadingUtils.show(AddPatientActivity.this, "正在添加,请稍候");
            // AddPatientMemberCallback is given this activity and receives the response to the add
            // request.
            HttpClient.getInstance(this).request("PatientUser/AddPatientMember", "", params, false, this, new AddPatientMemberCallback(this));
        }

    }

    /**
     * Shows the delete icon and the card fields while a card is being added, and the add icon with
     * the fields hidden otherwise.
     */
    final void toggleCard() {
        Drawable btnDrawable;
        if (cardAdded) {
            btnDrawable = getResources().getDrawable(R.drawable.mine_icon_delete);
        } else {
            btnDrawable = getResources().getDrawable(R.drawable.mine_icon_add);
        }

        // setCompoundDrawables uses the bounds as given, so without setBounds the icon would be
        // drawn with empty bounds. It is placed at the button's right.
        btnDrawable.setBounds(0, 0,
                btnDrawable.getMinimumWidth(), btnDrawable.getMinimumHeight());
        btnAddCard.setCompoundDrawables(null, null, btnDrawable, null);
        cardLayout.setVisibility(cardAdded ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Hides the keyboard first, so popups and dialogs opened below are not covered by it.
        KeyboardUtils.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.bar_sex:
                showSexPicker();
                break;
            case R.id.bar_born_date:
                showDatePicker();
                break;
            case R.id.bar_certificate_name:
                // Shows the picker once types have loaded. While the list is empty, it starts
                // another load only if the flag is false; otherwise the tap does nothing.
                if (certificateTypeList != null && certificateTypeList.size() > 0) {
                    showCertificatePicker();
                } else if (!certificateTypeLoaded) {
                    certificateTypeLoaded = true;
                    loadCertificateTypes();
                }

                break;
            case R.id.bar_live_city:
                Bundle bundle = new Bundle();
                bundle.putString("CityId","");
                // Opens the city selector with an empty CityId under request code 4097.
                IntentUtils.startActivityForResult(AddPatientActivity.this, CitySelectActivity.class,bundle,4097);
                break;
            case R.id.btn_add_patient_card:
                // Flips between adding and removing the card, then refreshes the button icon and
                // section visibility.
                cardAdded = cardAdded ? false : true;
                toggleCard();
                break;
            case R.id.bar_choose_hospital:
                if (hospitalList != null && hospitalList.size() > 0) {
                    showHospitalPicker();
                } else if (!hospitalLoaded) {
                    hospitalLoaded = true;
                    loadHospitalCards();
                }
                break;
            case R.id.bar_patient_card_type:
                // The card type picker opens only when cardTypeList has at least one entry.
                if (hospitalCardTypes != null && cardTypeList != null && cardTypeList.size() > 0) {
                    showCardTypePicker();
                }
                break;
        }
    }

    /**
     * Each popup is created on first use and reused afterwards. The listener passed in receives
     * the picked item.
     */
    private void showSexPicker() {
        if (sexPopup == null) {
            sexPopup = new ListPopupWindowUtils(this);
        }

        sexPopup.showListPopup(barSex, sexList, new SexSelectListener(this));
    }

    /**
     * Called with an index into sexList. For example, index 1 puts "女" in the sex bar and sets
     * sexId to "1" and sexIndex to 1, which clears the validation's -1 check.
     */
    void setSex(int index) {
        sexIndex = index;
        barSex.setRightText(sexList.get(index).getItemName());
        sexId = sexList.get(index).getItemId();
    }


    /*** 选择证件类型*/
    private void showCertificatePicker() {

        if (certificatePopup == null) {
            certificatePopup = new ListPopupWindowUtils(this);
        }

        certificatePopup.showListPopup(barCertificateName, certificateTypeList, new CertificateTypeSelectListener(this));
    }


    /*** 选择就诊卡医院*/
    private void showHospitalPicker() {
        // 就诊卡医院
        if (hospitalPopup == null) {
            hospitalPopup = new ListPopupWindowUtils(this);
        }

        hospitalPopup.showListPopup(barChooseHospital, hospitalList, new HospitalSelectListener(this));
    }


    /*** 选择就诊卡类型*/
    private void showCardTypePicker() {
        if (cardTypePopup == null) {
            cardTypePopup = new ListPopupWindowUtils(this);
        }
        cardTypePopup.showListPopup(barCardType, cardTypeList, new CardTypeSelectListener(this));

    }

    /**
     * Created once when the activity is built and shared by every date dialog that showDatePicker
     * opens.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new BirthDateSetListener(this);

    /**
     * Creates a fresh dialog on each tap, opened at the date in calendar. The max date of now
     * stops future birth dates from being picked.
     */
    private void showDatePicker() {

        datePickerDialog = new BirthDatePickerDialog(this, R.style.MyDatePickerDialogStyle, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();


    }

    /**
     * Derives the child flag from calendar only, so calendar must already hold the chosen date
     * when this runs.
     */
    final void updateBirthDate() {
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        int chooseYear = calendar.get(Calendar.YEAR);

        // Counts the birth year itself, so age is one more than the year difference. A birth year
        // of current year minus 13 gives 14, a child; minus 14 gives 15, an adult. Month and day
        // play no part.
        int age = curYear - chooseYear + 1;

        // 14岁及以下按儿童处理，需填写监护人信息
        isChild = age <= 14;
        // Switching forms changes which validate method applies and which identity fields submit
        // sends.
        childLayout.setVisibility(isChild ? View.VISIBLE : View.GONE);
        adultLayout.setVisibility(!isChild ? View.VISIBLE : View.GONE);
        // Calendar months start at 0, hence the +1. For example, MONTH 2 and day 5 give
        // year-03-05, with both parts padded by DateUtils.padZero.
        barBornDate.setRightText(calendar.get(Calendar.YEAR) + "-" + DateUtils.padZero(calendar.get(Calendar.MONTH) + 1) + "-" + DateUtils.padZero(calendar.get(Calendar.DAY_OF_MONTH)));
    }

    private Button btnAddCard;


    /**
     * The onEventMainThread name is EventBus's convention for delivery on the main thread, which
     * these view updates need. The city's parent id is stored as provinceId; districtId is not
     * changed here.
     */
    public void onEventMainThread(LocationSelectEvent locationSelectEvent) {

        City city = locationSelectEvent.getLocationCity();
        barLiveCity.setRightText(city.getName());
        cityId = city.getId();
        provinceId = city.getParentId();

    }

    /**
     * Unregisters what initData registered, so EventBus does not keep delivering events to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
