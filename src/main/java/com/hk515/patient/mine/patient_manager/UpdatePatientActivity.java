/*
 * Lets the user edit a patient's profile and optionally attach one new hospital visit card, in one
 * of two modes chosen by an intent extra. For the signed-in main patient it hides the phone row
 * and requests the patient detail from the server; for a family member it takes a serialized
 * Patient from the intent. fillPatientInfo fills the views, picks the child or adult identity
 * layout, and locks fields when cards are bound. On save, the validate methods copy view values
 * into the snapshot fields, and saveModifiedPatient writes them into the Patient and posts to one
 * of two update endpoints. The city choice arrives through EventBus, which is registered in
 * initData and unregistered in onDestroy.
 */
package com.hk515.patient.mine.patient_manager;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.ClickTrace;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.Patient;
import com.hk515.patient.entity.PatientCard;
import com.hk515.patient.entity.event.LocationSelectEvent;
import com.hk515.patient.mine.VisitCardManager;
import com.hk515.patient.utils.AlertDialogUtils;
import com.hk515.patient.utils.ClickTraceUtils;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.utils.DeviceUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.utils.SessionManager;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.IdCardUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.view.BirthDatePickerDialog;
import com.hk515.patient.common.view.uiView.FullFocusEditText;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：修改用户信息
 */
public class UpdatePatientActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Record being edited. The content layout stays hidden until fillPatientInfo runs, and
     * handlers such as onClick dereference this field directly, so they rely on it being set by
     * then.
     */
    Patient patient;
    TitleBar titleBar;
    EditText realNameEdit;
    FullFocusEditText certificateEdit;
    EditText guardianNameEdit;
    FullFocusEditText guardianCertificateEdit;
    /**
     * cardTypeMap maps a hospital option to its card-type options. cardTypeOptions is the list the
     * card-type popup offers, and onClick opens that popup only when the list is non-empty.
     */
    List<OptionItem> certificateOptions;
    List<OptionItem> hospitalOptions = new ArrayList<>();
    Map<OptionItem, List<OptionItem>> cardTypeMap = new HashMap<>();
    List<OptionItem> cardTypeOptions;
    MineOptionBar hospitalBar, cardTypeBar;
    MineOptionBar certificateBar;
    /**
     * Ids of the chosen hospital and card type. validateCardInfo rejects empty values, and
     * saveModifiedPatient copies them into the new PatientCard.
     */
    String hospitalId;
    String cardTypeId;
    /**
     * Parsed from the patient's birth date in fillPatientInfo. It seeds the date picker and is the
     * basis of the age check in updateAgeLayout.
     */
    Calendar birthCalendar;
    ListPopupWindowUtils sexPopup, certificatePopup, hospitalPopup, cardTypePopup;
    /**
     * The two loaded flags stop duplicate list requests, since onClick re-requests only while a
     * flag is false. addingCard is toggled by the add-card button. juvenile selects the child or
     * adult layout and the identity values sent on save.
     */
    boolean mainPatient, addingCard, certificateTypesLoaded, hospitalsLoaded, juvenile;
    private List<OptionItem> sexOptions = new ArrayList<>();
    private String hospitalName, cardTypeName, cardNumber;
    /**
     * Snapshot of form values written by readAdultForm or readGuardianForm and read by
     * saveModifiedPatient, so a validate method must run before saving.
     */
    private String realName, birthDate, certificateType, certificateNumber, phone;//基本信息
    private String childCertificateNumber, guardianName, guardianCertificateNumber;//儿童信息
    /**
     * Set when the card manager screen returns OK, so that exitPage reports RESULT_OK to the
     * caller.
     */
    private boolean cardChanged;

    private TextView certificateLabel;
    private FullFocusEditText childCertificateEdit;

    private RelativeLayout phoneLayout;
    private MineOptionBar birthDateBar, sexBar, liveCityBar, cardManagerBar;
    private LinearLayout adultLayout, childLayout, cardLayout;
    private EditText phoneEdit;
    EditText cardNumberEdit;
    private Button addCardButton;
    private DatePickerDialog birthDatePicker;

    private DatePickerDialog.OnDateSetListener birthDateSetListener = new BirthDateSetListener(this);
    View.OnTouchListener touchListener = new FocusTouchListener(this);

    /**
     * Builds the screen, then branches on EXTRA_MAIN_PATIENT. In both branches the form content
     * remains hidden until fillPatientInfo makes it visible.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_patient);
        bindViews();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackClickListener(new BackClickListener(this));

        // Main-patient mode never reads EXTRA_PATIENT; the loading indicator is shown while the
        // detail request is outstanding.
        mainPatient = getIntent().getBooleanExtra("EXTRA_MAIN_PATIENT", false);
        if (mainPatient) {
            titleBar.setTextTitle(getString(R.string.update_info));
            phoneLayout.setVisibility(View.GONE);
            LoadingUtils.showLoading(this);
            fetchPatientDetail();
            DataReportManager.getInstance().reportAction("SMZL1000");
        } else {
            // If the extra is absent, fillPatientInfo is not called and the content layout stays
            // hidden.
            patient = (Patient) getIntent().getSerializableExtra("EXTRA_PATIENT");
            if (patient != null)
                fillPatientInfo();
        }

        // Save starts disabled and is enabled only through enableSaveButton, after the user
        // changes something.
        titleBar.setFunctionTextEnable(false);
        titleBar.setFunctionClickListener(new SaveClickListener(this));
    }

    /**
     * Returns RESULT_OK with no data only when the card set changed, then finishes with the right
     * slide-out transition.
     */
    final void exitPage() {
        if (cardChanged)
            IntentUtils.returnResult(this, RESULT_OK, null);
        finish();
        activityRightOut();
    }

    /**
     * Routes the hardware back key through exitPage so it reports card changes the same way the
     * title-bar back button does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void fetchPatientDetail() {
        HttpClient.getInstance(this).request("PatientUser/GetPatientUserDetail", "", null, true, this, new PatientDetailCallback(this));
    }

    /**
     * Hides the content until patient data is filled, and registers this activity as click
     * listener for exactly the ids that onClick switches on.
     */
    private void bindViews() {
        findViewById(R.id.contentLayout).setVisibility(View.GONE);
        cardLayout = (LinearLayout) findViewById(R.id.add_patient_card_layout);
        cardNumberEdit = (EditText) findViewById(R.id.edit_patient_card_num);
        addCardButton = (Button) findViewById(R.id.btn_add_patient_card);
        childLayout = (LinearLayout) findViewById(R.id.child_layout);
        guardianCertificateEdit = (FullFocusEditText) findViewById(R.id.edit_guardian_identity_card);
        guardianNameEdit = (EditText) findViewById(R.id.edit_guardian_name);
        childCertificateEdit = (FullFocusEditText) findViewById(R.id.edit_child_identity_card);
        adultLayout = (LinearLayout) findViewById(R.id.adult_layout);
        certificateEdit = (FullFocusEditText) findViewById(R.id.edit_certificate_num);
        certificateLabel = (TextView) findViewById(R.id.text_certificate_num);
        realNameEdit = (EditText) findViewById(R.id.edit_real_name);
        phoneEdit = (EditText) findViewById(R.id.edit_phone_number);
        birthDateBar = (MineOptionBar) findViewById(R.id.bar_born_date);
        sexBar = (MineOptionBar) findViewById(R.id.bar_sex);
        certificateBar = (MineOptionBar) findViewById(R.id.bar_certificate_name);
        liveCityBar = (MineOptionBar) findViewById(R.id.bar_live_city);
        hospitalBar = (MineOptionBar) findViewById(R.id.bar_choose_hospital);
        cardTypeBar = (MineOptionBar) findViewById(R.id.bar_patient_card_type);
        cardManagerBar = (MineOptionBar) findViewById(R.id.bar_patient_card_manager);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        DeviceUtils.setOnClickListeners(this, this, new int[]{R.id.btn_add_patient_card, R.id.bar_born_date, R.id.bar_sex,
                R.id.bar_certificate_name, R.id.bar_live_city, R.id.bar_choose_hospital, R.id.bar_patient_card_type, R.id.bar_patient_card_manager});
    }

    /**
     * Sex option ids "0" and "1" are later parsed to int by applySex. Each loaded flag is set
     * before its request, so onClick will not start a second request for the same list.
     */
    @Override
    public void initData() {
        sexOptions.add(new OptionItem(String.valueOf(0), "男"));
        sexOptions.add(new OptionItem(String.valueOf(1), "女"));
        certificateTypesLoaded = true;
        loadCertificateTypes();
        hospitalsLoaded = true;
        loadHospitalCards();
        EventBus.getDefault().register(this);
    }

    private void loadHospitalCards() {
        HttpClient.getInstance(this).request("PatientUser/GetHospitalTreatmentCardList", "", null, false, null, new HospitalListCallback(this));
    }

    private void loadCertificateTypes() {
        HttpClient.getInstance(this).request("PatientUser/GetCertificateType", "", null, false, null, new CertificateTypeCallback(this));
    }

    /**
     * Fills every view from patient and switches between the child and adult layouts by the
     * patient's juvenile flag. It ends by attaching the form watchers.
     */
    final void fillPatientInfo() {
        findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
        // A null birth date is passed on as an empty string.
        birthCalendar = DateUtils.parseCalendar(StringUtils.nullToEmpty(patient.getBirthDate()));
        realNameEdit.setText(StringUtils.nullToEmpty(patient.getPatientName()));
        // Puts the cursor at the end of the prefilled name.
        realNameEdit.setSelection(realNameEdit.getText().toString().length());
        realNameEdit.addTextChangedListener(new RealNameWatcher(this));
        sexBar.setRightText(patient.getSexDisplay());
        birthDateBar.setRightText(StringUtils.nullToEmpty(patient.getBirthDate()));
        phoneEdit.setText(StringUtils.nullToEmpty(patient.getPhoneNum()));
        liveCityBar.setRightText(StringUtils.nullToEmpty(patient.getCityName()));
        juvenile = patient.isJuveniles();
        if (juvenile) {
            // The identity number is passed both in full and in masked form; readAdultForm and
            // readGuardianForm later read these fields through getTextContent, not getText.
            if (!StringUtils.isEmpty(patient.getIdentityCardNumber()))
                childCertificateEdit.setTextContent(patient.getIdentityCardNumber(), DeviceUtils.maskIdNumber(patient.getIdentityCardNumber()));
            guardianNameEdit.setText(StringUtils.nullToEmpty(patient.getGuardianName()));
            if (!StringUtils.isEmpty(patient.getGuardianCardNumber()))
                guardianCertificateEdit.setTextContent(patient.getGuardianCardNumber(), DeviceUtils.maskIdNumber(patient.getGuardianCardNumber()));
        } else {
            certificateBar.setRightText(StringUtils.nullToEmpty(patient.getIdentityCardTypeName()));
            if (!StringUtils.isEmpty(patient.getIdentityCardNumber())) {
                // Only certificate type 1 is shown masked; numbers of other types are set as plain
                // text.
                if (patient.getIdentityCardType() == 1)
                    certificateEdit.setTextContent(patient.getIdentityCardNumber(), DeviceUtils.maskIdNumber(patient.getIdentityCardNumber()));
                else
                    certificateEdit.setText(patient.getIdentityCardNumber());
            }
        }
        adultLayout.setVisibility(juvenile ? View.GONE : View.VISIBLE);
        childLayout.setVisibility(juvenile ? View.VISIBLE : View.GONE);
        // Locks fields according to the card count and bind state before the touch listeners are
        // attached.
        updateFocusable();
        setTouchListeners();
        // The card manager row and its divider are shown only when at least one card is bound.
        // onActivityResult hides them again when the count drops to zero.
        if (patient.getPatientCardCount() > 0) {
            cardManagerBar.setRightText(patient.getPatientCardCount() + "张 ");
            findViewById(R.id.divide_2).setVisibility(View.VISIBLE);
            findViewById(R.id.bar_patient_card_manager).setVisibility(View.VISIBLE);
        }
        if (!mainPatient)
            titleBar.setTextTitle(StringUtils.nullToEmpty(patient.getPatientName()));
        // Attached after all the setText calls above, so prefilling the form does not notify
        // formWatcher.
        addFormWatchers();
    }


    final void enableSaveButton() {
        titleBar.setFunctionTextEnable(true);
    }

    /**
     * Attaches the shared formWatcher to the six editable text fields. removeFormWatchers detaches
     * the same set.
     */
    private void addFormWatchers() {
        certificateEdit.addTextChangedListener(formWatcher);
        childCertificateEdit.addTextChangedListener(formWatcher);
        guardianNameEdit.addTextChangedListener(formWatcher);
        guardianCertificateEdit.addTextChangedListener(formWatcher);
        phoneEdit.addTextChangedListener(formWatcher);
        cardNumberEdit.addTextChangedListener(formWatcher);
    }

    final void removeFormWatchers() {
        certificateEdit.removeTextChangedListener(formWatcher);
        childCertificateEdit.removeTextChangedListener(formWatcher);
        guardianNameEdit.removeTextChangedListener(formWatcher);
        guardianCertificateEdit.removeTextChangedListener(formWatcher);
        phoneEdit.removeTextChangedListener(formWatcher);
        cardNumberEdit.removeTextChangedListener(formWatcher);
    }

    /**
     * Instance initializers run at construction, before initView, so formWatcher is set by the
     * time addFormWatchers uses it, even though it is declared below that method.
     */
    private TextWatcher formWatcher = new FormTextWatcher(this);

    /**
     * Reads the card inputs, then checks hospital id, card type id and card number in that order.
     * Only the first empty one is reported in a toast, and the method returns true only when all
     * three are non-empty.
     */
    final boolean validateCardInfo() {
        readCardInfo();
        String msg = null;
        if (StringUtils.isEmpty(hospitalId))
            msg = "就诊卡医院不能为空";
        else if (StringUtils.isEmpty(cardTypeId))
            msg = "就诊卡类型不能为空";
        else if (StringUtils.isEmpty(cardNumber))
            msg = "卡号不能为空";
        if (msg != null)
            ToastUtils.show(msg);
        return msg == null;
    }

    /**
     * The hospital and card type names come from the option bars' displayed text, while their ids
     * come from the fields set elsewhere.
     */
    private void readCardInfo() {
        hospitalName = hospitalBar.getRightText();
        cardTypeName = cardTypeBar.getRightText();
        cardNumber = cardNumberEdit.getText().toString();
    }

    /**
     * Checks run in order and stop at the first failure, which is toasted and usually also focuses
     * the offending field. For example, a valid name with an empty certificate number yields the
     * certificate message, focuses certificateEdit, and returns false.
     */
    final boolean validateAdultForm() {
        readAdultForm();
        String msg = null;
        if (StringUtils.isEmpty(realName)) {
            msg = "请输入真实姓名";
            KeyboardUtils.focusInput(this, realNameEdit);
        } else if (!StringUtils.isValidName(realName)) {
            msg = "真实姓名格式不正确";
            KeyboardUtils.focusInput(this, realNameEdit);
        } else if ("请选择".equals(certificateType)) {
            msg = "证件类型不能为空";
        } else if (StringUtils.isEmpty(certificateNumber)) {
            msg = "证件号码不能为空";
            KeyboardUtils.focusInput(this, certificateEdit);
        } else if (patient.getIdentityCardType() == 1 && !IdCardUtils.isValidIdCard(certificateNumber)) {
            msg = "身份证号码输入不正确";
            KeyboardUtils.focusInput(this, certificateEdit);
        } else if (!mainPatient) {
            if (StringUtils.isEmpty(phone)) {
                msg = "手机号码不能为空";
                KeyboardUtils.focusInput(this, phoneEdit);
            } else if (!StringUtils.isValidPhone(phone))
                msg = "手机号码不正确";
        }
        if (msg != null)
            ToastUtils.show(msg);
        return msg == null;
    }

    /**
     * Leaves the child and guardian snapshot fields untouched.
     */
    private void readAdultForm() {
        realName = realNameEdit.getText().toString();
        birthDate = birthDateBar.getRightText();
        certificateType = certificateBar.getRightText();
        certificateNumber = certificateEdit.getTextContent();
        phone = phoneEdit.getText().toString();
    }

    /**
     * The child's ID number is optional but must be valid if entered. The guardian's name and ID
     * number are both required. Failures are reported first-wins, as in validateAdultForm.
     */
    final boolean validateGuardianForm() {
        readGuardianForm();
        String msg = null;
        if (StringUtils.isEmpty(realName)) {
            msg = "请输入真实姓名";
            KeyboardUtils.focusInput(this, realNameEdit);
        } else if (!StringUtils.isValidName(realName)) {
            msg = "真实姓名格式不正确";
        } else if (!StringUtils.isEmpty(childCertificateNumber) && !IdCardUtils.isValidIdCard(childCertificateNumber)) {
            msg = "儿童身份证号码有误，可不填";
            KeyboardUtils.focusInput(this, childCertificateEdit);
        } else if (StringUtils.isEmpty(guardianName)) {
            msg = "监护人姓名不能为空";
            KeyboardUtils.focusInput(this, guardianNameEdit);
        } else if (!StringUtils.isValidName(guardianName)) {
            msg = "监护人姓名格式不正确";
            KeyboardUtils.focusInput(this, guardianNameEdit);
        } else if (StringUtils.isEmpty(guardianCertificateNumber)) {
            msg = "监护人身份证号不能为空";
            KeyboardUtils.focusInput(this, guardianCertificateEdit);
        } else if (!IdCardUtils.isValidIdCard(guardianCertificateNumber)) {
            msg = "监护人身份证号码不正确";
            KeyboardUtils.focusInput(this, guardianCertificateEdit);
        } else if (!mainPatient) {
            if (StringUtils.isEmpty(phone)) {
                msg = "手机号码不能为空";
                KeyboardUtils.focusInput(this, phoneEdit);
            } else if (!StringUtils.isValidPhone(phone))
                msg = "手机号码不正确";
        }
        if (msg != null)
            ToastUtils.show(msg);
        return msg == null;
    }

    /**
     * Leaves certificateType and certificateNumber untouched.
     */
    private void readGuardianForm() {
        realName = realNameEdit.getText().toString();
        birthDate = birthDateBar.getRightText();
        childCertificateNumber = childCertificateEdit.getTextContent();
        guardianName = guardianNameEdit.getText().toString();
        guardianCertificateNumber = guardianCertificateEdit.getTextContent();
        phone = phoneEdit.getText().toString();
    }

    /**
     * Copies the snapshot fields into patient first, then builds the request from patient, so it
     * must run after a validate method has refreshed those fields. The endpoint is chosen by
     * patient.isPrimaryAccount(), not by the mainPatient extra.
     */
    final void saveModifiedPatient() {
        patient.setPatientName(realName);
        patient.setBirthDate(birthDate);
        patient.setPhoneNum(phone);
        patient.setIsJuveniles(juvenile);
        patient.setGuardianName(guardianName);
        patient.setGuardianCardNumber(guardianCertificateNumber);
        patient.setIdentityCardTypeName(certificateType);
        patient.setIdentityCardNumber(certificateNumber);
        PatientCard card = null;
        // A PatientCard is built only while the add-card section is open; otherwise card stays
        // null and blank card fields are sent.
        if (addingCard) {
            card = new PatientCard();
            card.setHospitalName(hospitalName);
            card.setCardTypeName(cardTypeName);
            card.setCardNumber(cardNumber);
            card.setHospitalId(hospitalId);
            card.setCardTypeId(cardTypeId);
        }
        if (patient.isPrimaryAccount()) {
            Map<String, Object> params = new HashMap<>();
            params.put("OfPatientId", patient.getPatientId());
            params.put("PatientStatus", 1);
            params.put("AvatarUrl", "");
            params.put("Sex", patient.getSex());//性别：0男；1女
            params.put("PatientName", patient.getPatientName());//姓名
            params.put("Birthday", patient.getBirthDate());//出生日期,格式yyyy-MM-dd
            params.put("ProvinceId", patient.getProvinceId());//省ID
            params.put("CityId", patient.getCityId());//市ID
            params.put("DistrictId", patient.getDistrictId());//县ID
            // The primary-account request takes the updater id from the session user, while the
            // member branch uses patient.getUserId() for both creator and updater.
            params.put("UpdateUserId", SessionManager.getInstance().getUser().getUserID());//当前登录用户ID
            params.put("MobilePhone", patient.getPhoneNum());

            // Juvenile requests send fixed type 1 for both child and guardian, and take the child
            // number from the snapshot field rather than from patient. Adult requests blank out
            // all guardian fields.
            if (patient.isJuveniles()) {
                params.put("IdentityCardType", 1);//身份证件类型,1:中国居民身份证
                params.put("IdentityCardNumber", childCertificateNumber);//儿童身份证号码
                params.put("GuardianName", patient.getGuardianName());//监护人姓名
                params.put("GuardianCardType", 1);//监护人证件类型,1:中国居民身份证
                params.put("GuardianCardNumber", patient.getGuardianCardNumber());//监护人证件号码
            } else {
                params.put("IdentityCardType", patient.getIdentityCardType());//身份证件类型,1:中国居民身份证
                params.put("IdentityCardNumber", patient.getIdentityCardNumber());//身份证号
                params.put("GuardianName", "");//监护人姓名
                params.put("GuardianCardType", 0);//监护人证件类型
                params.put("GuardianCardNumber", "");//监护人证件号码
            }
            if (card != null) {
                params.put("CardNum", card.getCardNumber());
                // Concatenating with an empty string sends the hospital id as a String.
                params.put("HospitalId", card.getHospitalId() + "");
                params.put("HospitalName", card.getHospitalName());
                params.put("CardTypeId", card.getCardTypeId());
                params.put("CardTypeName", card.getCardTypeName());
                params.put("IsAddTreatmentCard", true);
            } else {
                // With no card, every card field is sent blank or 0 and IsAddTreatmentCard is
                // false.
                params.put("CardNum", "");
                params.put("HospitalId", "");
                params.put("HospitalName", "");
                params.put("CardTypeId", 0);
                params.put("CardTypeName", "");
                params.put("IsAddTreatmentCard", false);
            }
            LoadingUtils.showLoadingMessage(this, "正在修改,请稍候...");
            HttpClient.getInstance(this).request("PatientUser/UpdatePatientUser", "", params, false, this, new UpdatePrimaryCallback(this));
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("OfPatientId", patient.getPatientId());//患者ID
            params.put("IsPrimaryAccount", false);//是否为主账号,true:是,false:否
            params.put("Sex", patient.getSex());//性别：0男；1女
            params.put("RealName", patient.getPatientName());//姓名
            params.put("Birthday", patient.getBirthDate());//出生日期,格式yyyy-MM-dd
            params.put("ProvinceId", patient.getProvinceId());//省ID
            params.put("CityId", patient.getCityId());//市ID
            params.put("DistrictId", patient.getDistrictId());//县ID
            params.put("CreateUserId", patient.getUserId());
            params.put("UpdateUserId", patient.getUserId());
            params.put("MobilePhone", patient.getPhoneNum());

            if (patient.isJuveniles()) {
                params.put("IdentityCardType", 1);//身份证件类型,1:中国居民身份证
                params.put("IdentityCardNumber", childCertificateNumber);//儿童身份证号码
                params.put("GuardianName", patient.getGuardianName());//监护人姓名
                params.put("GuardianCardType", 1);//监护人证件类型,1:中国居民身份证
                params.put("GuardianCardNumber", patient.getGuardianCardNumber());//监护人证件号码
            } else {
                params.put("IdentityCardType", patient.getIdentityCardType());//身份证件类型,1:中国居民身份证
                params.put("IdentityCardNumber", patient.getIdentityCardNumber());//身份证号
                params.put("GuardianName", "");//监护人姓名
                params.put("GuardianCardType", 0);//监护人证件类型
                params.put("GuardianCardNumber", "");//监护人证件号码
            }
            if (card != null) {
                params.put("CardNum", card.getCardNumber());
                params.put("HospitalId", card.getHospitalId() + "");
                params.put("HospitalName", card.getHospitalName());
                params.put("CardTypeId", card.getCardTypeId());
                params.put("CardTypeName", card.getCardTypeName());
                params.put("IsAddTreatmentCard", true);
            } else {
                params.put("CardNum", "");
                params.put("HospitalId", "");
                params.put("HospitalName", "");
                params.put("CardTypeId", 0);
                params.put("CardTypeName", "");
                params.put("IsAddTreatmentCard", false);
            }
            LoadingUtils.showLoadingMessage(this, "正在修改,请稍候...");
            HttpClient.getInstance(this).request("PatientUser/UpdatePatientMemeber", "", params, false, this, new UpdateMemberCallback(this));
        }
    }

    /**
     * Hides the keyboard and clears certificate field focus before acting on any click.
     */
    @Override
    public void onClick(View v) {
        KeyboardUtils.hideKeyboard(this);
        clearFocusAll();
        switch (v.getId()) {
            case R.id.bar_sex:
                // hasNoCardBound returns false when cards are bound, after toasting. Sex, birth date,
                // certificate type and city can change only when there are no cards.
                if (!hasNoCardBound())
                    return;
                if (!isBindAccountLocked())
                    showSexPopup();
                break;
            case R.id.bar_born_date://点击生日事件
                if (!hasNoCardBound())
                    return;
                if (!isBindAccountLocked())
                    showBirthDatePicker();
                break;
            case R.id.bar_certificate_name:
                if (!hasNoCardBound())
                    return;
                if (isBindAccountLocked())
                    return;
                // Opens the popup if types are loaded. Otherwise it requests them once, only while
                // certificateTypesLoaded is false.
                if (certificateOptions != null && certificateOptions.size() > 0)
                    showCertificatePopup();
                else if (!certificateTypesLoaded) {
                    certificateTypesLoaded = true;
                    loadCertificateTypes();
                }
                break;
            case R.id.bar_live_city://点击居住城市事件
                if (!hasNoCardBound())
                    return;
                Bundle bundle = new Bundle();
                bundle.putString("CityId", StringUtils.nullToEmpty(patient.getCityId()));
                // onActivityResult has no case for 4097; the chosen city is applied in
                // onEventMainThread.
                IntentUtils.startForResult(UpdatePatientActivity.this, CitySelectActivity.class, bundle, 4097);
                break;
            case R.id.bar_patient_card_manager:
                ClickTraceUtils.record(ClickTrace.newInstance("WD11001", "就诊卡管理"));
                bundle = new Bundle();
                bundle.putString("EXTRA_PATIENT_ID", patient.getPatientId());
                bundle.putString("EXTRA_PATIENT_NAME", patient.getPatientName());
                IntentUtils.startForResult(this, VisitCardManager.class, bundle, 4098);
                break;
            case R.id.btn_add_patient_card:
                // At exactly 20 bound cards the toggle is refused with a toast, so the add-card
                // section cannot be opened.
                if (patient.getPatientCardCount() == 20) {
                    ToastUtils.show("最多添加20张就诊卡");
                    break;
                }
                // Each tap flips between adding and not adding; refreshCardButton then updates the
                // icon and shows or hides the card inputs.
                addingCard = !addingCard;
                refreshCardButton();
                break;
            case R.id.bar_choose_hospital:
                // Same load-once pattern as the certificate popup, guarded by hospitalsLoaded.
                if (hospitalOptions != null && hospitalOptions.size() > 0)
                    showHospitalPopup();
                else if (!hospitalsLoaded) {
                    hospitalsLoaded = true;
                    loadHospitalCards();
                }
                break;
            case R.id.bar_patient_card_type:
                if (cardTypeMap != null && cardTypeOptions != null && cardTypeOptions.size() > 0)
                    showCardTypePopup();
                break;
        }
    }

    final void clearFocusAll() {
        certificateEdit.clearFocus();
        childCertificateEdit.clearFocus();
        guardianCertificateEdit.clearFocus();
        guardianCertificateEdit.selectAll();
    }

    /**
     * Applies only in main-patient mode. When the session user has a bound account, it shows an
     * explanatory dialog and returns true so the caller aborts the edit.
     */
    final boolean isBindAccountLocked() {
        if (mainPatient && SessionManager.getInstance().getUser().isBindAccount()) {
            AlertDialogUtils.showDialog(this, getString(R.string.has_bind_account_hint), 3, "知道了", null);
            return true;
        }
        return false;
    }

    /**
     * Returns false, after a toast, whenever any card is bound.
     */
    final boolean hasNoCardBound() {
        if (patient.getPatientCardCount() > 0) {
            ToastUtils.show("您已绑定就诊卡,如需修改资料请先解绑就诊卡");
            return false;
        }
        return true;
    }

    /**
     * Shows the delete icon while adding and the add icon otherwise. setBounds is required because
     * setCompoundDrawables draws using the drawable's own bounds.
     */
    final void refreshCardButton() {
        Drawable drawable = getResources().getDrawable(addingCard ? R.drawable.mine_icon_delete : R.drawable.mine_icon_add);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addCardButton.setCompoundDrawables(null, null, drawable, null);
        cardLayout.setVisibility(addingCard ? View.VISIBLE : View.GONE);
    }

    /**
     * 性别select
     */
    private void showSexPopup() {
        // Each popup is created lazily on first use and reused on later taps.
        if (sexPopup == null) {
            sexPopup = new ListPopupWindowUtils(this);
            sexPopup.setMaxHeight(-1);
        }
        sexPopup.showListPopup(sexBar, sexOptions, new SexSelectCallback(this));
    }

    /**
     * Maps a popup index to an option. For example, index 1 sets sex to 1 and shows that option's
     * name, then enables save.
     */
    void applySex(int index) {
        patient.setSex(Integer.parseInt(sexOptions.get(index).getItemId()));
        sexBar.setRightText(sexOptions.get(index).getItemName());
        enableSaveButton();
    }

    /**
     * 证件类型select
     */
    private void showCertificatePopup() {
        if (certificatePopup == null) {
            certificatePopup = new ListPopupWindowUtils(this);
            certificatePopup.setMaxHeight(-1);
        }
        certificatePopup.showListPopup(certificateBar, certificateOptions, new CertificateSelectCallback(this));
    }

    /**
     * 就诊卡医院select
     */
    private void showHospitalPopup() {
        if (hospitalPopup == null) {
            hospitalPopup = new ListPopupWindowUtils(this);
            hospitalPopup.setMaxHeight(-1);
        }
        hospitalPopup.showListPopup(hospitalBar, hospitalOptions, new HospitalSelectCallback(this));
    }

    /**
     * 就诊卡类型select
     */
    private void showCardTypePopup() {
        if (cardTypePopup == null) {
            cardTypePopup = new ListPopupWindowUtils(this);
            cardTypePopup.setMaxHeight(-1);
        }
        cardTypePopup.showListPopup(cardTypeBar, cardTypeOptions, new CardTypeSelectCallback(this));
    }

    /**
     * 出生日期动态picker
     */
    private void showBirthDatePicker() {
        // Needs birthCalendar from fillPatientInfo. Calendar.MONTH is zero-based, which matches
        // what DatePickerDialog expects.
        birthDatePicker = new BirthDatePickerDialog(this, R.style.MyDatePickerDialogStyle, birthDateSetListener
                , birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH), birthCalendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment so future birth dates cannot be picked.
        birthDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        birthDatePicker.show();
    }

    /**
     * 按年龄切换儿童/成人证件布局并显示出生日期
     */
    final void updateAgeLayout() {
        Calendar calendar = Calendar.getInstance();
        int age = calendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR) + 1;
        juvenile = age <= 14;
        childLayout.setVisibility(juvenile ? View.VISIBLE : View.GONE);
        adultLayout.setVisibility(juvenile ? View.GONE : View.VISIBLE);
        // Month is incremented because Calendar months are zero-based, so index 2 is shown as
        // month 3 after DateUtils.padZero.
        birthDateBar.setRightText(birthCalendar.get(Calendar.YEAR) + "-" + DateUtils.padZero(birthCalendar.get(Calendar.MONTH) + 1) + "-" + DateUtils.padZero(birthCalendar.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Ignores any non-OK result. Only request 4098, the card manager, is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 4098:
                cardChanged = true;
                // A missing count extra is read as 0.
                int cardCount = data.getIntExtra("EXTRA_CARD_COUNT", 0);
                patient.setPatientCardCount(cardCount);
                // With zero cards left, the manager row is hidden and updateFocusable unlocks the
                // fields. Otherwise only the count label is refreshed.
                if (patient.getPatientCardCount() == 0) {
                    findViewById(R.id.divide_2).setVisibility(View.GONE);
                    findViewById(R.id.bar_patient_card_manager).setVisibility(View.GONE);
                    updateFocusable();
                } else
                    cardManagerBar.setRightText(patient.getPatientCardCount() + "张 ");
                break;
        }
    }

    /**
     * Gives the five name and identity fields the same FocusTouchListener.
     */
    private void setTouchListeners() {
        realNameEdit.setOnTouchListener(touchListener);
        certificateEdit.setOnTouchListener(touchListener);
        childCertificateEdit.setOnTouchListener(touchListener);
        guardianNameEdit.setOnTouchListener(touchListener);
        guardianCertificateEdit.setOnTouchListener(touchListener);
    }

    /**
     * 已绑定就诊卡（或主账号已绑定账户）时禁止编辑证件信息
     */
    private void updateFocusable() {
        boolean unFocus = patient.getPatientCardCount() > 0
                || mainPatient && SessionManager.getInstance().getUser().isBindAccount();
        realNameEdit.setFocusable(!unFocus);
        realNameEdit.setFocusableInTouchMode(!unFocus);
        certificateEdit.setFocusable(!unFocus);
        certificateEdit.setFocusableInTouchMode(!unFocus);
        childCertificateEdit.setFocusable(!unFocus);
        childCertificateEdit.setFocusableInTouchMode(!unFocus);
        guardianCertificateEdit.setFocusable(!(patient.getPatientCardCount() > 0));
        guardianCertificateEdit.setFocusableInTouchMode(!(patient.getPatientCardCount() > 0));
        guardianNameEdit.setFocusable(!(patient.getPatientCardCount() > 0));
        guardianNameEdit.setFocusableInTouchMode(patient.getPatientCardCount() <= 0);
    }

    /**
     * 选择城市
     */
    public void onEventMainThread(LocationSelectEvent event) {
        enableSaveButton();
        City city = event.getLocationCity();
        liveCityBar.setRightText(city.getName());
        patient.setCityId(city.getId());
        patient.setProvinceId(city.getParentId());
    }

    /**
     * Unregisters from EventBus, matching the register call in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
