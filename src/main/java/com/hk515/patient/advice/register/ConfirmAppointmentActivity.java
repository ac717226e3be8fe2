/*
 * Confirms a doctor appointment. initData reads the schedule extras, fetches the appointment info
 * through loadAppointmentInfo, and fills three linked province, city and district wheels from
 * AreaDataLoader. The user picks a patient and then that patient's visit card from popups.
 * showPatientInfo fills the card, receipt-number, address and insurance rows from patientOptions,
 * patientInfos and visitCardsByPatient, which are read with one shared index. A reload runs after
 * a patient is added, when the static needReload flag is set, or when the exit broadcast arrives.
 * Commit runs validateInput, may show an insurance notice unless the user opted out, and then
 * submitAppointment posts the booking.
 */
package com.hk515.patient.advice.register;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.mine.patient_manager.AddPatientActivity;
import com.hk515.patient.utils.AreaDataLoader;
import com.hk515.patient.utils.DeviceUtils;
import com.hk515.patient.utils.DimenUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.common.baseModule.payment.PayLauncher;
import com.hk515.patient.activity.user.treatmentCard.AddCardActivity;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.view.widget.adapter.ArrayWheelAdapter;
import com.hk515.patient.view.widget.WheelChangeListener;
import com.hk515.patient.common.view.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every bar and button wired in initView, and as the change
 * listener for all three area wheels.
 */
public class ConfirmAppointmentActivity extends BaseActivity implements View.OnClickListener, WheelChangeListener {

    /**
     * Kept in a field so onDestroy can dismiss it if the activity ends while the notice is still
     * open.
     */
    AlertDialog medicalInsuranceDialog;
    private String appointmentLocation;
    private String appointmentDate;
    private String doctorId;
    private String schedulingId;
    private String schedulingPeriodId;
    /**
     * These schedule identifiers come from the launching Intent. The same values are sent both by
     * loadAppointmentInfo and by submitAppointment.
     */
    private String ticketPoolName;
    /**
     * 上下午
     */
    int period;
    /**
     * 顶部标题bar
     */
    TitleBar titleBar;
    /**
     * 条形框1	家庭成员, 就诊人可以添加, 默认选中第一个就诊人, 就诊卡列表更新
     */
    MineOptionBar patientBar;
    /**
     * 条形框2	就诊卡选择, 选择某个就诊人下的就诊卡, 默认显示第一张就诊卡
     */
    MineOptionBar visitCardBar;
    /**
     * 输入条形框	就诊卡号输入, 如果有默认显示
     */
    EditText cardNumberInput;
    //  就诊卡号输入布局
    LinearLayout medicalCardLayout;
    //  验证码输入布局
    LinearLayout verificationCodeLayout;
    //  病历号输入布局
    LinearLayout medicalRecordLayout;
    //  提交、刷新验证码、医保按钮
    private Button commitButton;
    Button verificationCodeButton, insuranceButton;
    /**
     * 挂号信息条形框
     */
    MineOptionBar hospitalBar, departmentBar, doctorBar, dateBar, periodBar;
    /**
     * 弹出选择器条形框
     */
    private MineOptionBar areaBar;
    LinearLayout choiceAreaLayout;
    /**
     * 医保支付条形框
     */
    RelativeLayout insuranceLayout;
    private TextView insuranceText;
    private TextView bindText;
    private ImageView insuranceImage;
    private ImageView arrowImage;
    /**
     * 勾选框
     */
    CheckBox useInsuranceCheck;
    /**
     * 填回执单条形框	填回执单条形框	左侧填写回执单文字右侧是输入框	非必填项
     */
    TextView medicineCardText;
    EditText medicineCardInput;
    private EditText verificationCodeInput;
    /**
     * 选择器布局
     */
    private View areaPickerView;
    private ListPopupWindowUtils areaPopup;
    /**
     * 选择器相关View
     */
    private WheelView provinceWheel, cityWheel, districtWheel;
    /**
     * 选择器key-value
     */
    private String[] provinces;
    /**
     * cityMap is keyed by province name, while districtMap is keyed by "province/city", for
     * example "P/C".
     */
    private Map<String, String[]> cityMap;
    private Map<String, String[]> districtMap;
    /**
     * Track the current wheel positions. submitAppointment builds AppointmentLocation from these
     * fields, not from the area bar text.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedDistrict;
    /**
     * 选择器确认取消按钮
     */
    private TextView cancelText, confirmText;
    /**
     * 就诊人Listview弹出窗
     */
    ListPopupWindowUtils patientPopup;
    /**
     * 就诊卡ListView弹出窗
     */
    ListPopupWindowUtils visitCardPopup;
    /**
     * 就诊人列表
     */
    List<OptionItem> patientOptions = new ArrayList<>();
    /**
     * 刷新前的就诊人列表
     */
    List<OptionItem> previousPatientOptions = new ArrayList<>();
    /**
     * 每个就诊人对应的就诊卡列表
     */
    List<List<OptionItem>> visitCardsByPatient = new ArrayList<>();
    /**
     * 当前就诊人的就诊卡列表
     */
    List<OptionItem> visitCardOptions = new ArrayList<>();
    /**
     * Supplies HOSPITAL_ID when the visit card bar is tapped.
     */
    HospitalInfo hospitalInfo;
    /**
     * 上次选中的就诊人id, 为空表示尚未选择
     */
    private String lastPatientId = "";
    /**
     * 当前就诊人id
     */
    String patientId;
    String cardTypeId;
    /**
     * 当前就诊卡号
     */
    String cardNumber = "";
    /**
     * Emptied together with the patient lists in reloadPatients.
     */
    List<String> cachedIds = new ArrayList<>();
    /**
     * 就诊人列表
     */
    List<PatientInfo> patientInfos = new ArrayList<>();
    /**
     * 退出插件的广播
     */
    private AppointmentExitReceiver appointmentReceiver;
    /**
     * Reset to "" by reloadPatients before each refetch.
     */
    private String lastSelectionKey = "";
    boolean insuranceFlag;
    /**
     * 为true时就诊人列表带有添加就诊人入口
     */
    boolean hasVisitCardOptions;
    /**
     * 收到退出插件的广播后重新加载挂号信息
     */
    private class AppointmentExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes false, as the first load does; only reloadPatients clears the patient lists
            // and passes true.
            loadAppointmentInfo(false);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_confirm_appointment);
        setPageCode("YYGH1300");
        patientBar = (MineOptionBar) findViewById(R.id.bar_patient);
        visitCardBar = (MineOptionBar) findViewById(R.id.bar_visit_card);

        hospitalBar = (MineOptionBar) findViewById(R.id.bar_hos_name);
        departmentBar = (MineOptionBar) findViewById(R.id.bar_dep_name);
        doctorBar = (MineOptionBar) findViewById(R.id.bar_doc_name);
        dateBar = (MineOptionBar) findViewById(R.id.bar_hos_date);
        periodBar = (MineOptionBar) findViewById(R.id.bar_hos_period);
        areaBar = (MineOptionBar) findViewById(R.id.bar_area);

        commitButton = (Button) findViewById(R.id.btn_commit);
        insuranceButton = (Button) findViewById(R.id.btn_insurance);
        titleBar = (TitleBar) findViewById(R.id.title_bar);

        medicalCardLayout = (LinearLayout) findViewById(R.id.medical_card_input);
        verificationCodeLayout = (LinearLayout) findViewById(R.id.ll_verificationCode);
        medicalRecordLayout = (LinearLayout) findViewById(R.id.medical_record_num);
        choiceAreaLayout = (LinearLayout) findViewById(R.id.ll_choice_area);
        insuranceText = (TextView)findViewById(R.id.text_insurance);

        cardNumberInput = ((EditText) findViewById(R.id.edit_input_card_num));
        medicineCardInput = ((EditText) findViewById(R.id.edit_input_code));
        verificationCodeInput = ((EditText) findViewById(R.id.edit_code_num));
        verificationCodeButton = (Button) findViewById(R.id.btn_verification_code);

        medicineCardText = (TextView) findViewById(R.id.text_medicine_card);

        // Inflated without a parent because it is never part of the activity layout; the area bar
        // shows it inside areaPopup.
        areaPickerView = LayoutInflater.from(this).inflate(R.layout.choice_area_wheel, null);
        provinceWheel = (WheelView) areaPickerView.findViewById(R.id.id_province);
        cityWheel = (WheelView) areaPickerView.findViewById(R.id.id_city);
        districtWheel = (WheelView) areaPickerView.findViewById(R.id.id_district);
        cancelText = (TextView) areaPickerView.findViewById(R.id.text_cancel);
        confirmText = (TextView) areaPickerView.findViewById(R.id.text_confirm);

        insuranceLayout = (RelativeLayout)findViewById(R.id.rl_insurance);
        bindText = (TextView)findViewById(R.id.text_bind);
        arrowImage = (ImageView)findViewById(R.id.image_arrow);
        useInsuranceCheck = (CheckBox)findViewById(R.id.check_box_use_insurance);
        insuranceImage = (ImageView)findViewById(R.id.image_insurance);
        detailAddressInput = (EditText) findViewById(R.id.edit_detail_address);
        // Lets the detail address wrap onto a second line but caps it at two visible lines with no
        // horizontal scrolling.
        detailAddressInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        detailAddressInput.setSingleLine(false);
        detailAddressInput.setMaxLines(2);
        detailAddressInput.setHorizontalScrollBarEnabled(false);
        patientBar.setOnClickListener(this);
        visitCardBar.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        areaBar.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        insuranceImage.setOnClickListener(this);
        bindText.setOnClickListener(this);
    }
    /**
     * Preference flag in "user_preferences". When it is true, a commit that uses insurance skips
     * the notice and submits directly.
     */
    final String notTipsKey = "NOT_TIPS_FOR_MEDICALINSURANCE_APPOINTMENT";
    private void showMedicalInsuranceDialog(){
        // show() runs before getWindow().setContentView, so the custom layout replaces the
        // dialog's default content.
        medicalInsuranceDialog = new AlertDialog.Builder(this).create();
        medicalInsuranceDialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor Back closes the dialog, so the OK button is the only way
        // out.
        medicalInsuranceDialog.setCancelable(false);
        medicalInsuranceDialog.show();
        Window medicalInsuranceWindow = medicalInsuranceDialog.getWindow();
        medicalInsuranceWindow.setContentView(R.layout.dialog_medical_insurance);
        Button okButton = (Button)medicalInsuranceWindow.findViewById(R.id.btn_ok);
        final CheckBox notTipCheck = (CheckBox)medicalInsuranceWindow.findViewById(R.id.check_not_tips);
        // The OK listener receives the "don't remind" checkbox, so the dialog's outcome is handled
        // there.
        okButton.setOnClickListener(new InsuranceDialogOkListener(this, notTipCheck));
    }

    @Override
    public void initData() {
        super.initData();
        // With no extras the method returns at once, so the area data, wheels and exit receiver
        // below are never set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        } else {
            doctorId = bundle.getString("DoctorId");
            schedulingId = bundle.getString("SchedulingId");
            ticketPoolName = bundle.getString("TicketPoolName");
            appointmentDate = bundle.getString("SchedulingDate");
            // Defaults to -1 when the extra is missing, and that value is then sent as TimePeriod.
            period = bundle.getInt("Period", -1);
            schedulingPeriodId = bundle.getString("SchedulingPeriodId");
            loadAppointmentInfo(false);
        }
        areaPopup = new ListPopupWindowUtils(this);
        AreaDataLoader areaLoader = new AreaDataLoader(this);
        // Loads synchronously, so the getters below already return filled arrays and defaults.
        areaLoader.loadData();
        provinces = areaLoader.getProvinces();
        cityMap = areaLoader.getCityMap();
        selectedCity = areaLoader.getDefaultCity();
        selectedProvince = areaLoader.getDefaultProvince();
        districtMap = areaLoader.getDistrictMap();
        selectedDistrict = areaLoader.getDefaultDistrict();
        // Only the province wheel gets its adapter here. updateCityWheel builds the city adapter
        // and, through updateDistrictWheel, the district one.
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        // Each wheel shows seven rows at a time.
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        updateCityWheel();
        updateDistrictWheel();

        appointmentReceiver = new AppointmentExitReceiver();
        // Listens for "ACTION_EXIT_PLUGIN"; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("ACTION_EXIT_PLUGIN");

        registerReceiver(appointmentReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so its window is not left attached to the
        // finished activity.
        if (medicalInsuranceDialog != null && medicalInsuranceDialog.isShowing()) {
            medicalInsuranceDialog.dismiss();
        }
        // The receiver is null when initData returned early, and then there is nothing to
        // unregister.
        if (appointmentReceiver != null) {
            unregisterReceiver(appointmentReceiver);
        }
    }

    /**
     * Resolves the city from the city wheel position within selectedProvince, then looks up
     * districts under "province/city". For example, province "P" with city index 1 gives
     * cityMap.get("P")[1] = "C", then key "P/C". A missing entry becomes a single empty item, so
     * the wheel still has one row and selectedDistrict becomes "".
     */
    private void updateDistrictWheel() {
        int cityIndex = cityWheel.getCurrentItem();
        selectedCity = cityMap.get(selectedProvince)[cityIndex];
        String[] districts = districtMap.get(selectedProvince + "/" + selectedCity);
        if (null == districts) {
            districts = new String[]{""};
        }
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, districts));
        // Every city change snaps the district back to its first entry.
        districtWheel.setCurrentItem(0);
        selectedDistrict = districts[0];
    }

    /**
     * Rebuilds the city wheel for the province at the current position. A province with no cities
     * gets one empty row, and the city is reset to the first entry before the districts cascade.
     */
    private void updateCityWheel() {
        int provinceIndex = provinceWheel.getCurrentItem();
        selectedProvince = provinces[provinceIndex];
        String[] cities = cityMap.get(selectedProvince);
        if (cities == null) {
            cities = new String[]{""};
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        cityWheel.setCurrentItem(0);
        updateDistrictWheel();
    }

    /**
     * Sends the schedule identifiers and shows a loading indicator before the request. isRefresh
     * is passed to AppointmentInfoCallback so the callback can tell a patient reload from a plain
     * load.
     */
    private void loadAppointmentInfo(final boolean isRefresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("TicketPoolName", ticketPoolName);
        params.put("SchedulingId", schedulingId);
        params.put("SchedulingPeriodId", schedulingPeriodId);
        params.put("DoctorId", doctorId);
        params.put("AppointmentDate", appointmentDate);
        params.put("TimePeriod", period);
        LoadingUtils.showLoading(this);
        HttpClient.getInstance(this).request("PreTreatment/VerifyAppointmentInfomation", true, params, true, this,
                new AppointmentInfoCallback(this, isRefresh));
    }

    /**
     * Static, so it is shared by every instance of this activity. onResume consumes it once by
     * clearing it before the reload.
     */
    public static boolean needReload;
    @Override
    protected void onResume() {
        super.onResume();
        // Either refetches everything or only re-applies the current patient selection to lists
        // that are already loaded.
        if (needReload) {
            needReload = false;
            reloadPatients();
        } else {
            updatePatientSelection();
        }
        // Whenever the current patient has cards, the card popup's highlighted entry goes back to
        // the first card.
        if (visitCardOptions.size() > 0) {
            visitCardPopup.setSelectedIndex(0);
        }
    }

    /**
     * Empties the three patient lists and cachedIds, then fetches with isRefresh true, so the
     * refetch starts from empty lists.
     */
    private void reloadPatients() {
        patientOptions.clear();
        visitCardsByPatient.clear();
        patientInfos.clear();
        cachedIds.clear();
        lastSelectionKey = "";
        loadAppointmentInfo(true);
    }

    private boolean patientSelected;

    /**
     * Returns without change while no patients are loaded. In the normal case it selects the first
     * patient when none was chosen before, or reselects lastPatientId. After a patient is added
     * (pendingPatientSelect), it takes the entries that are new since the last snapshot. For
     * example, previous [a, b] and current [a, b, c] leave [c], so c is selected. Then it
     * snapshots the current list. removeAll depends on OptionItem equality.
     */
    final void updatePatientSelection() {
        if (patientOptions == null || patientOptions.size() <= 0) {
            return;
        }
        /**
         * 如果是就诊人刷新导致的更新, 自动设置刚添加就诊人为选中人, 否则保留选中的就诊人为选中人
         */
        if (!pendingPatientSelect) {
            // 没有选中状态, 重置为第一个节点
            if (StringUtils.isEmpty(lastPatientId)) {
                patientPopup.setSelectedIndex(0);
                showPatientInfo(0);
            }
            // 有选中状态, 设置选中状态
            else {
                selectPatientById(lastPatientId);
            }
            return;
        }
        /**
         * 找到刷新前没有的就诊人Id作为选中人
         */
        List<OptionItem> idTmp = new ArrayList<>();
        idTmp.addAll(patientOptions);
        idTmp.removeAll(previousPatientOptions);
        // 找到刷新前没有的就诊人Id作为选中人
        String selectedId =  idTmp.get(0).getItemId();
        selectPatientById(selectedId);
        pendingPatientSelect = false;
        previousPatientOptions.clear();
        previousPatientOptions.addAll(patientOptions);

    }

    /**
     * Scans the whole list without stopping at the first match, so a repeated id runs
     * showPatientInfo once for each match, and the last match stays selected. If the id is gone,
     * for example because that patient was deleted, index 0 is selected instead.
     */
    private void selectPatientById(String selectedId) {
        patientSelected = false;
        for (int i = 0; i < patientOptions.size(); i++) {
            if (patientOptions.get(i).getItemId().equals(selectedId)) {
                patientSelected = true;
                patientPopup.setSelectedIndex(i);
                showPatientInfo(i);
            }
        }
        // 有选中状态, 但被选中的就诊人被删除, 找不到, 选中列表第一人
        if (!patientSelected) {
            patientPopup.setSelectedIndex(0);
            showPatientInfo(0);
            patientSelected = true;
        }
    }

    String patientName = "";
    boolean areaRequired;

    /**
     * Every enabled check runs, and a failing check overwrites errorInfo, so only the last failure
     * in this order is toasted. The method also writes cardNumber from the input fields. When
     * several flags are set, the receipt-number field, read last, wins.
     */
    private boolean validateInput() {
        String errorInfo = null;
        if (visitCardRequired) {
            if (StringUtils.isEmpty(cardNumber)) {
                errorInfo = "请选择就诊卡";
            }
        }
        // The optional card number may be empty; the only thing rejected is Chinese text.
        if (cardNumberOptional) {
            cardNumber = cardNumberInput.getText().toString();
            if (StringUtils.containsChinese(cardNumber)) {
                errorInfo = "卡号不能包含中文!";
            }
        }
        if (verificationCodeRequired) {
            String verificationCode = verificationCodeInput.getText().toString();
            if (StringUtils.isEmpty(verificationCode)) {
                errorInfo = "请输入验证码";
            } else if (!verificationCode.equals(verificationCodeButton.getText().toString())) {
                errorInfo = "验证码错误";
            }
        }
        if (cardNumberRequired) {
            cardNumber = cardNumberInput.getText().toString();
            if (StringUtils.isEmpty(cardNumber)) {
                errorInfo = "请输入就诊卡号";
            } else if (StringUtils.containsChinese(cardNumber)) {
                errorInfo = "卡号不能包含中文!";
            }
        }
        // The receipt number is taken as typed, with no checks at all.
        if (medicineCardRequired) {
            cardNumber = medicineCardInput.getText().toString();
        }
        // The area is checked first, then the detail address; both must be filled.
        if (areaRequired) {
            if (StringUtils.isEmpty(areaBar.getRightText())) {
                errorInfo = "请选择所在地区";
            } else if (StringUtils.isEmpty(detailAddressInput.getText().toString())) {
                errorInfo = "请输入详细地址";
            }
        }
        if (errorInfo != null) {
            ToastUtils.show(errorInfo);
        }
        return errorInfo == null;
    }

    /**
     * A card item's name is the card number and its id is the card type id; both are sent with the
     * booking.
     */
    void showVisitCard(int selectedVisitCard) {
        visitCardBar.setRightText(visitCardOptions.get(selectedVisitCard).getItemName());
        cardNumber = visitCardOptions.get(selectedVisitCard).getItemName();
        cardTypeId = visitCardOptions.get(selectedVisitCard).getItemId();

    }

    String inputTreatmentCardNum;
    private PatientInfo selectedPatient = new PatientInfo();
    boolean cardNumberOptional;
    boolean cardNumberRequired;
    boolean medicineCardRequired;
    boolean visitCardRequired;
    boolean verificationCodeRequired;
    private boolean pendingPatientSelect;
    private String locationProvince = "";
    private String locationCity = "";
    private String locationDistrict = "";
    boolean canAddMedicalCard;

    /**
     * The index is applied to patientInfos, patientOptions and visitCardsByPatient alike, so the
     * three lists must stay aligned. cardNumber is reset first so a previous patient's card is not
     * carried over. With visitCardRequired, the first card is used, or a gray "添加就诊卡" prompt
     * appears when the patient has none.
     */
    void showPatientInfo(int selectedPatientInfo) {
        canAddMedicalCard = patientInfos.get(selectedPatientInfo).isCanAddMedicalCard();
        cardNumber = "";
        patientId = patientOptions.get(selectedPatientInfo).getItemId();
        lastPatientId = patientOptions.get(selectedPatientInfo).getItemId();
        patientOptions.get(selectedPatientInfo).getItemId();
        patientName = patientOptions.get(selectedPatientInfo).getItemName();
        patientBar.setRightText(patientName);
        // This holds a reference to the patient's list inside visitCardsByPatient, so the card
        // popup shows that same list.
        visitCardOptions = visitCardsByPatient.get(selectedPatientInfo);
        if (visitCardRequired) {
            if (visitCardOptions.size() > 0) {
                cardNumber = visitCardOptions.get(0).getItemName();
                cardTypeId = visitCardOptions.get(0).getItemId();
            }
            if (!StringUtils.isEmpty(cardNumber)) {
                visitCardBar.setRightText(cardNumber);
                visitCardBar.setRightTextColor(DimenUtils.getColor(R.color.text_black));
            } else {
                visitCardBar.setRightText("添加就诊卡");
                visitCardBar.setRightTextColor(DimenUtils.getColor(R.color.text_light_gray));
            }
        }
        // The optional card field and the receipt field are exclusive here. When
        // cardNumberOptional is set, the receipt field is not refilled.
        if (cardNumberOptional) {
            inputTreatmentCardNum= patientInfos.get(selectedPatientInfo).getInputTreatmentCardNum();
            if (!StringUtils.isEmpty(inputTreatmentCardNum)) {
                cardNumberInput.setText(inputTreatmentCardNum);
            } else {
                cardNumberInput.setText("");
            }
        }else if (medicineCardRequired) {
            inputTreatmentCardNum = patientInfos.get(selectedPatientInfo).getInputTreatmentCardNum();
            if (!StringUtils.isEmpty(inputTreatmentCardNum)) {
                medicineCardInput.setText(inputTreatmentCardNum);
            } else {
                medicineCardInput.setText("");
            }
        }
        if (areaRequired) {
            appointmentLocation =  patientInfos.get(selectedPatientInfo).getAppointmentLocation();
            restoreLocation(appointmentLocation);
        }
        // Runs on every patient switch, so the insurance row always matches the newly selected
        // patient.
        updateInsuranceVisibility(selectedPatientInfo);
    }

    String insuranceAmount;
    boolean insuranceEnabled;
    /**
     * Starts with the box unchecked. The row is hidden when insurance is off or the patient is not
     * a master user. Otherwise it shows the arrow and bind link. If the patient is bound but the
     * card city does not match, it only changes the label. When all three checks pass, the
     * checkbox replaces the arrow and link and is pre-checked.
     */
    private void updateInsuranceVisibility(int selectedPatientInfo){
        useInsuranceCheck.setChecked(false);
        selectedPatient = patientInfos.get(selectedPatientInfo);
        // 如果不支持医保，则隐藏医保提示
        if (!insuranceEnabled){
            insuranceLayout.setVisibility(View.GONE);
            return;
        }

        //非会员隐藏医保选项
        if(!selectedPatient.isMasterUser()){
            insuranceLayout.setVisibility(View.GONE);
            return;
        }
        insuranceLayout.setVisibility(View.VISIBLE);
        arrowImage.setVisibility(View.VISIBLE);
        bindText.setVisibility(View.VISIBLE);
        useInsuranceCheck.setVisibility(View.GONE);

        // 未绑定医保或社保卡时不作处理
        if (!selectedPatient.isBoundYiQianBaoUser() || !selectedPatient.isBoundSocialSecurityCard()){
            return;
        }

        //绑过社保，但社保卡所在城市不符
        if (!selectedPatient.isCityOfSocialSecurityCardCorrect()){
            insuranceText.setText("使用医保支付（" + insuranceAmount + ")");
            return;
        }
        arrowImage.setVisibility(View.GONE);
        bindText.setVisibility(View.GONE);
        useInsuranceCheck.setVisibility(View.VISIBLE);
        useInsuranceCheck.setChecked(true);
    }

    /**
     * Parses the format that submitAppointment writes: province, city and district separated by
     * single spaces, then "-", then the detail. For example, "P C D-Room 1" splits into ["P C D",
     * "Room 1"] and then into [P, C, D]. A value with no "-" clears both fields.
     */
    private void restoreLocation(String appointLocation){
        if (StringUtils.isEmpty(appointLocation)) {
            clearLocation();
            return;
        }

        String[] infos = appointLocation.split("-");
        String location = null;
        String detailAddress = null;
        if (infos.length > 1) {
            location = infos[0];
            detailAddress = infos[1];
        } else {
            clearLocation();
            return;
        }
        // 存储数据是“地址”中间插入两个空格 + “-”+ “详细地址”
        String[] locationParts = location.split(" ");
        // At least three space-separated parts are needed; any parts after the third are ignored.
        if (locationParts.length >= 3) {
            locationProvince = locationParts[0];
            locationCity = locationParts[1];
            locationDistrict = locationParts[2];
        }else{
            return;
        }
        // Every part, and the detail, must be non-empty before anything is shown or any wheel
        // moves.
        if (StringUtils.isEmpty(locationProvince) || StringUtils.isEmpty(locationCity) || StringUtils.isEmpty(locationDistrict) ||
                StringUtils.isEmpty(detailAddress)) {
            return;
        }
        areaBar.setRightText(locationProvince + locationCity + locationDistrict);
        detailAddressInput.setText(detailAddress);
        if (StringUtils.isEmpty(locationProvince) || StringUtils.isEmpty(locationCity) || StringUtils.isEmpty(locationDistrict)) {
            return;
        }
        // Moves each wheel to the entry whose text matches the stored part, so confirming the
        // picker again gives the same area.
        for (int i = 0; i < provinces.length; i++) {
            if (locationProvince.equals(provinces[i])) {
                provinceWheel.setCurrentItem(i);
            }
        }
        String[] cities = cityMap.get(locationProvince);
        for (int i = 0; i < cities.length; i++) {
            if (locationCity.equals(cities[i])) {
                cityWheel.setCurrentItem(i);
            }
        }
        String[] districts = districtMap.get(locationProvince + "/" + locationCity);
        for (int i = 0; i < districts.length; i++) {
            if (locationDistrict.equals((districts[i]))) {
                districtWheel.setCurrentItem(i);
            }
        }
    }

    /**
     * Clears only the visible text. The wheels and the selected* fields keep their values.
     */
    private void clearLocation() {
        areaBar.setRightText("");
        detailAddressInput.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 就诊人选择
            case R.id.bar_patient:
                // With no patients loaded, tapping does nothing. hasVisitCardOptions decides
                // whether the list also offers the add-patient action.
                if (patientOptions.size() > 0) {
                    visitCardPopup.setSelectedIndex(0);
                    if(hasVisitCardOptions){
                        patientPopup.showWithAction(patientBar, patientOptions, "添加就诊人",
                                new PatientSelectListener(ConfirmAppointmentActivity.this));
                    }else {
                        patientPopup.showListPopupWithTick(patientBar, patientOptions,
                                new PatientSelectCallback(ConfirmAppointmentActivity.this), true);
                    }
                }
                break;
            // 选择就诊卡
            case R.id.bar_visit_card:
                // One bundle serves both the add-card action in the popup and the direct jump to
                // AddCardActivity.
                final Bundle bundle = new Bundle();
                bundle.putString("HOSPITAL_ID", hospitalInfo.getHospitalId());
                bundle.putString("PATIENT_ID", patientId);
                bundle.putString("PATIENT_NAME", patientName);
                // A patient with no cards goes straight to AddCardActivity instead of an empty
                // list.
                if (visitCardOptions.size() > 0) {
                    if(canAddMedicalCard){
                        visitCardPopup.showWithAction(patientBar, visitCardOptions, "创建或添加就诊卡",
                                new VisitCardSelectListener(ConfirmAppointmentActivity.this, bundle));
                    }else {
                        visitCardPopup.showListPopup(patientBar, visitCardOptions,
                                new VisitCardSelectCallback(ConfirmAppointmentActivity.this));
                    }
                } else {
                    IntentUtils.startActivity(this, AddCardActivity.class, bundle);
                }
                break;
            // select area
            case R.id.bar_area:
                areaPopup.showContent(areaBar, areaPickerView);
                break;
            // refresh verification code
            case R.id.btn_verification_code:
                // The code shown on the button is the value validateInput expects.
                verificationCodeButton.setText(DeviceUtils.generateVerificationCode());
                break;
            // commit
            case R.id.btn_commit:
                if (validateInput()) {
                    // Insurance applies only while the checkbox is both visible and checked. When
                    // the notice is shown, submitAppointment is not called from here.
                    if(useInsuranceCheck.getVisibility() == View.VISIBLE
                            && useInsuranceCheck.isChecked()){
                        SharedPreferences sharedPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
                        if(!sharedPreferences.getBoolean(notTipsKey,false)){
                            showMedicalInsuranceDialog();
                        }else {
                            submitAppointment();
                        }
                    }else {
                        submitAppointment();
                    }

                }
                break;
            // 取消,确认
            case R.id.text_cancel:
                areaPopup.dismiss();
                break;
            case R.id.text_confirm:
                // Writes the parts separated by spaces. The dismissed popup keeps the wheel
                // positions for the next time it opens.
                areaBar.setRightText(selectedProvince + " " + selectedCity + " " + selectedDistrict);
                areaPopup.dismiss();

                break;
            // Opens the insurance rules page in WebViewActivity.
            case R.id.image_insurance:
                Bundle data = new Bundle();
                data.putString("title", "医保使用规则");
                data.putString("webViewUrl", "http://insurance.example/usernotice?un=notice");
                IntentUtils.startActivity(this, WebViewActivity.class, data);
                break;
            case R.id.text_bind:
                // Each unmet condition launches the same bind flow. When all three are met, the
                // bind link is hidden and nothing happens.
                if(!selectedPatient.isBoundYiQianBaoUser()){
                    PayLauncher.launchPlugin(this, true);
                }else if (!selectedPatient.isBoundSocialSecurityCard()){
                    PayLauncher.launchPlugin(this, true);
                }else if (!selectedPatient.isCityOfSocialSecurityCardCorrect()){
                    PayLauncher.launchPlugin(this, true);
                }
                break;
            default:
                break;
        }
    }

    private EditText detailAddressInput;

    /**
     * Request code 4097 ties this launch to the branch in onActivityResult.
     */
    final void openAddPatient() {
        Bundle b = new Bundle();
        b.putBoolean("EXTRA_FROM_REGISTRATION", true);
        IntentUtils.startActivityForResult(this, AddPatientActivity.class, b, 4097);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed result leaves the current patient and lists untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 添加就诊人返回
            case 4097:
                // reloadPatients empties patientOptions, so the onResume that follows returns
                // early from updatePatientSelection. The flag stays set until
                // updatePatientSelection runs with a non-empty list.
                pendingPatientSelect = true;
                reloadPatients();
                return;
        }
    }

    /**
     * 提交挂号信息
     */
    final void submitAppointment() {
        // FamilyMemberId is the selected patient. CardNumber is whatever showPatientInfo,
        // showVisitCard or validateInput last wrote.
        Map<String, Object> params = new HashMap<>();
        params.put("TicketPoolName", ticketPoolName);
        params.put("SchedulingId", schedulingId);
        params.put("SchedulingPeriodId", schedulingPeriodId);
        params.put("DoctorId", doctorId);
        params.put("FamilyMemberId", patientId);
        params.put("CardType", cardTypeId);
        params.put("CardNumber", cardNumber);
        // Uses the same visible-and-checked rule as the commit click, so a hidden checkbox always
        // sends false.
        if(useInsuranceCheck.getVisibility() == View.VISIBLE
                && useInsuranceCheck.isChecked()){
            params.put("IsInsurance", true);
        }else{
            params.put("IsInsurance", false);
        }

        /**
         * 需要上传所在地区及详细地址
         */
        if (areaRequired) {
            String detailAddress = detailAddressInput.getText().toString();
            // Built from the wheel selections rather than the area bar text. It uses the "P C
            // D-detail" form that restoreLocation parses.
            String location = selectedProvince + " " + selectedCity + " " + selectedDistrict;
            params.put("AppointmentLocation", location + "-" + detailAddress);
        }

        // Shows a loading message while the booking request runs; ConfirmAppointmentCallback
        // receives the result.
        LoadingUtils.showLoadingWithText(this, "提交挂号中..");
        HttpClient.getInstance(this).request("PreTreatment/ConfirmAppointment", true, params, false, this,
                new ConfirmAppointmentCallback(this));
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds both the city and district wheels, and a city change rebuilds
        // the districts. A district change only indexes the current "province/city" array with the
        // new position.
        if (wheel == provinceWheel) {
            updateCityWheel();
        } else if (wheel == cityWheel) {
            updateDistrictWheel();
        } else if (wheel == districtWheel) {
            selectedDistrict = districtMap.get(selectedProvince + "/" + selectedCity)[newValue];
        }
    }
}
