/*
 * Shows one hospital's home page. initData reads the hospital id, and for a push launch it first
 * opens a service screen through handleSwitchInfo. loadHospitalInfo then fetches the hospital,
 * fills the header through bindHospitalInfo and builds the service rows through buildServiceList
 * and ServiceAdapter. A tap on an open row in ServiceHolder either opens a doctor list right away
 * or, after login and patient checks, runs checkPatientCard, which fetches the user's bound visit
 * cards and hands off to openSelectedService. The tapped type is kept in selectedServiceType and
 * the cards in patientList and patientBound, so both the asynchronous card check and the return
 * from the card manager in onActivityResult resume the same choice. The title bar button adds or
 * removes the hospital from the user's collection, and a guide popup points at the take-number row
 * until a stored preference flag records that it was shown.
 */
package com.hk515.patient.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HosService;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.entity.SwitchInfo;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.treatmentCard.VisitCardManagerActivity;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.visit.hospital.info.TreatmentTipsActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalMapActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorListActivity;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.MyScrollView;
import com.hk515.patient.common.view.uiView.SmartServiceBar;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.smart_hospital.e_case.CaseActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientPaymentActivity;
import com.hk515.patient.activity.visit.register.takeNum.TakeNumWebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the header rows (map, introduction, departments, tips) through onClick below,
 * while each service row uses its own listener in ServiceHolder.
 */
public class HospitalHomePageActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView hospitalNameText, hospitalAddressText, infoText;
    private MyListView serviceList;
    private MyScrollView scrollView;
    private Button levelButton;
    private RelativeLayout introLayout, departmentLayout, tipsLayout, mapLayout;

    /**
     * Null until loadHospitalInfo receives a non-empty data object; the collect button, header
     * rows, service clicks and card requests all read it afterwards.
     */
    private HospitalInfo hospitalInfo;
    /**
     * Row models given to ServiceAdapter: every open row first, then every closed row, each group
     * in serviceOrder order.
     */
    private List<HosService> hosServices;
    /**
     * Services parsed from the home-page response; they decide which types are open and supply the
     * remind counts for types 1 and 2.
     */
    private List<HospitalService> hospitalServices;
    /**
     * Distinct service types found in hospitalServices, in the order the response lists them.
     */
    private ArrayList<Integer> openServiceTypes;
    /**
     * Types in serviceOrder that are not open, so every ordered type is either open or closed,
     * never both.
     */
    private ArrayList<Integer> closedServiceTypes;
    /**
     * Display order of the nine types buildServiceList can render; a type missing from this list
     * gets no row even when it is open.
     */
    private ArrayList<Integer> serviceOrder;
    /**
     * Cards returned by the last card check, passed on as a serializable list to the screens
     * started by openSelectedService.
     */
    private List<PatientInfo> patientList;

    private String hospitalId;
    /**
     * Type of the last tapped open row, stored so that openSelectedService still knows the choice
     * after the asynchronous card check or after a return from the card manager.
     */
    private int selectedServiceType;
    /**
     * True once a card check found a bound card; together with a non-empty patientList it lets
     * later taps skip the request.
     */
    private boolean patientBound = false;

    /**
     * Set only by loadHospitalInfo, when the take-number type is open and the guide preference is
     * still unset.
     */
    private boolean shouldShowTakeNumGuide = false;
    /**
     * Bar of the take-number row, stored by ServiceHolder.bindView and used as the anchor of the
     * guide popup.
     */
    private SmartServiceBar serviceBar;

    @Override
    protected void initView() {
        // Inflates the page layout and looks up every view the other methods touch; this has to
        // run before initData, which sets up serviceList and mapLayout.
        setContentView(R.layout.aq);
        setPageCode("YYZY1000");
        titleBar = (TitleBar) findViewById(R.id.ck);
        hospitalNameText = (TextView) findViewById(R.id.lj);
        infoText = (TextView) findViewById(R.id.m0);
        serviceList = (MyListView) findViewById(R.id.gb);
        scrollView = (MyScrollView) findViewById(R.id.lh);
        levelButton = (Button) findViewById(R.id.lk);
        hospitalAddressText = (TextView) findViewById(R.id.ll);
        introLayout = (RelativeLayout) findViewById(R.id.ls);
        departmentLayout = (RelativeLayout) findViewById(R.id.lu);
        tipsLayout = (RelativeLayout) findViewById(R.id.lw);
        mapLayout = (RelativeLayout) findViewById(R.id.lm);
    }

    @Override
    public void initData() {
        // Starts with no cached card check, so the first service tap always asks the server for
        // cards.
        patientBound = false;
        final Bundle bundle = getIntent().getExtras();
        // The list draws a 1-pixel divider and a custom press selector between service rows.
        serviceList.setDivider(getResources().getDrawable(R.drawable.dt));
        serviceList.setDividerHeight(1);
        serviceList.setSelector(UiUtil.getDrawable(R.drawable.cn));
        // Registers this activity with the application singleton.
        SysApplication.getInstance().addActivity(this);
        // Without intent extras nothing is requested, so no loading view is shown, the map row is
        // never made clickable and the page stays empty.
        if (bundle != null) {
            hospitalId = bundle.getString("HOS_ID");
            boolean isFromPush = bundle.getBoolean("EXTRA_FROM_PUSH", false);
            // For a push launch the payload is handled before the load, and handleSwitchInfo may
            // replace hospitalId, so the home page loaded below is the hospital named in the
            // payload while the chosen service screen opens on top of it.
            if (isFromPush) {
                SwitchInfo switchInfo = (SwitchInfo) bundle.getSerializable("EXTRA_DATA");
                if (switchInfo != null) {
                    handleSwitchInfo(switchInfo);
                }
            }
            // The loading overlay goes up before the request; the failure branches of
            // loadHospitalInfo replace it with the error view.
            StatusViewUtils.showLoadingView(this);
            // The map row gets its listener here, before any data exists, while the other header
            // rows get theirs only in bindHospitalInfo.
            mapLayout.setOnClickListener(this);
            loadHospitalInfo(hospitalId);
        }
    }

    /**
     * Parses the push payload, builds one PatientInfo holding one medical card, and starts the
     * screen picked by the switch type. Any other switch type starts nothing, and malformed JSON
     * is caught and only printed.
     */
    private void handleSwitchInfo(SwitchInfo switchInfo) {
        try {
            JSONObject jsonObject = new JSONObject(switchInfo.getExtraData());
            LogUtils.e("smartHos:" + switchInfo.getExtraData());
            if (jsonObject != null) {
                // optString returns an empty string for a missing key, so a payload without
                // HospitalId leaves hospitalId empty; that empty id then goes into the URLs below
                // and into the later home-page request.
                hospitalId = jsonObject.optString("HospitalId");
                String patientId = jsonObject.optString("PatientId");
                String patientName = jsonObject.optString("PatientName");
                jsonObject.optInt("TreatmentReportType");
                List<PatientInfo> patientInfoList = new ArrayList<>();
                PatientInfo patientInfo = new PatientInfo();
                patientInfo.setPatientId(patientId);
                patientInfo.setPatientName(patientName);
                List<PatientInfo.MedicalCardInfo> medicalCardInfos = new ArrayList<>();
                // MedicalCardInfo is a non-static inner class and needs an enclosing instance, so
                // a throwaway PatientInfo is created for that; it is not the patientInfo built
                // above.
                PatientInfo.MedicalCardInfo info = new PatientInfo().new MedicalCardInfo();
                info.setHospitalId(hospitalId);
                info.setBindCardDate(jsonObject.optString("BindCardDateTime"));
                info.setCardNum(jsonObject.optString("TreatmentCardNum"));
                info.setCardType(jsonObject.optString("TreatmentCardType"));
                info.setTreamentCardId(jsonObject.optString("TreatmentCardId"));
                medicalCardInfos.add(info);
                patientInfo.setMedicalCardInfoList(medicalCardInfos);
                patientInfoList.add(patientInfo);
                // Same keys and source value that openSelectedService puts in its bundle; only
                // case 214 uses this bundle, and the web cases build their own bundle with just a
                // url.
                Bundle bundle = new Bundle();
                bundle.putSerializable(SmartHospitalBaseActivity.PATIENT_INFO_LIST_KEY, (Serializable) patientInfoList);
                bundle.putString("HOS_ID", hospitalId);
                bundle.putInt(SmartHospitalBaseActivity.SOURCE_KEY, 3);
                // The push types reach the same destinations as the row types in
                // openSelectedService: 215 as type 5 (examine page), 216 as 7 (hospital pay page),
                // 217 as 3 (queue page) and 214 as 4 (OutpatientPaymentActivity).
                switch (switchInfo.getSwitchType()) {
                    case 215:
                        String examineTestUrl = H5Consts.getH5URL("page/wd-examine-check.html") + "?hospitalId=" + hospitalId;
                        Bundle examineTestBundle = new Bundle();
                        examineTestBundle.putString("url", examineTestUrl);
                        IntentUtils.startActivity(this, H5WebViewAcitivty.class, examineTestBundle);
                        break;
                    case 216:
                        String outPatientPayUrl = H5Consts.getH5URL("page/wd-hosp-pay.html") + "?hospitalId=" + hospitalId;
                        Bundle outPatientPayBundle = new Bundle();
                        outPatientPayBundle.putString("url", outPatientPayUrl);
                        IntentUtils.startActivity(this, PayWebViewActivity.class, outPatientPayBundle);
                        break;
                    case 217:
                        String checkWaitingUrl = H5Consts.getH5URL("page/wd-queue-info.html") + "?hospitalId=" + hospitalId;
                        Bundle checkWaitingBundle = new Bundle();
                        checkWaitingBundle.putString("url", checkWaitingUrl);
                        IntentUtils.startActivity(this, H5WebViewAcitivty.class, checkWaitingBundle);
                        break;
                    case 214:
                        IntentUtils.startActivity(this, OutpatientPaymentActivity.class, bundle);
                        break;
                }

            }
        } catch (JSONException e) {
            // A parse failure skips any navigation, but initData still goes on to load the
            // hospital page.
            e.printStackTrace();
        }
    }

    /**
     * Posts the hospital id and, on success, builds hospitalInfo, binds the header, sorts the
     * service types into open and closed, builds the rows and sets the adapter. A missing or empty
     * data object and a failure both show the error view; onError does nothing.
     */
    private void loadHospitalInfo(final String hospitalId) {
        Map<String, Object> param = new HashMap<>();
        param.put("hospitalId", hospitalId);
        ResponseCallback finishedCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject header, JSONObject body, String msg) {
                JSONObject hospitalInfo = body.optJSONObject("data");
                // A data object with no keys counts the same as a missing one, so the page shows
                // the error view instead of an empty header.
                if (hospitalInfo != null && hospitalInfo.length() > 0) {
                    // The field is qualified because the local JSONObject named hospitalInfo hides
                    // it inside this callback.
                    HospitalHomePageActivity.this.hospitalInfo = new HospitalInfo();
                    HospitalHomePageActivity.this.hospitalInfo.setHospitalAddress(hospitalInfo.optString("address"));
                    HospitalHomePageActivity.this.hospitalInfo.setCityId(hospitalInfo.optInt("cityId"));
                    String regName = hospitalInfo.optString("hospitalName");
                    // Every space is removed from the name, so "A B C" is shown as "ABC".
                    HospitalHomePageActivity.this.hospitalInfo.setHospitalName(regName.replace(" ", ""));
                    // The department and introduction URLs are built on the client from the base
                    // URL and the id this method received, not from the id in the response.
                    String url = RequestManager.getBaseUrl(getApplicationContext())
                            + "page/hosp-department.html?hospitalId=" + hospitalId;
                    HospitalHomePageActivity.this.hospitalInfo.setDepartmentDistributionUrl(url);
                    String descriptionUrl = RequestManager.getBaseUrl(getApplicationContext())
                            + "page/hosp-introduce.html?hospitalId=" + hospitalId;
                    HospitalHomePageActivity.this.hospitalInfo.setHospitalDescriptionUrl(descriptionUrl);
                    HospitalHomePageActivity.this.hospitalInfo.setTrafficGuideUrl(hospitalInfo.optString("trafficGuidance"));
                    HospitalHomePageActivity.this.hospitalInfo.setxPoint(hospitalInfo.optString("xpoint"));
                    HospitalHomePageActivity.this.hospitalInfo.setyPoint(hospitalInfo.optString("ypoint"));
                    HospitalHomePageActivity.this.hospitalInfo.setHospitalLevel(hospitalInfo.optString("levelName"));
                    // The response's hospitalId is what the collect, card and service requests
                    // send later; the tips row uses the activity field hospitalId instead.
                    HospitalHomePageActivity.this.hospitalInfo.setHospitalId(hospitalInfo.optString("hospitalId"));
                    HospitalHomePageActivity.this.hospitalInfo.setIsCollect(hospitalInfo.optBoolean("isCollect"));
                    HospitalHomePageActivity.this.hospitalInfo.setPatientUserCollectId(hospitalInfo.optString("patientUserCollectId"));
                    HospitalHomePageActivity.this.hospitalInfo.setSupportThirdTakeNumber(hospitalInfo.optBoolean("isSupportThirdTakeNumber"));
                    bindHospitalInfo();
                    hospitalServices = new ArrayList<>();
                    // hospitalServices is read right after this call, so whatever the call puts in
                    // it decides which types count as open; the returned value only decides where
                    // type 11 goes in serviceOrder.
                    HospitalService service = GetEntity.getHospitalService(hospitalInfo, hospitalServices, 11);
                    openServiceTypes = new ArrayList<>();
                    closedServiceTypes = new ArrayList<>();
                    serviceOrder = new ArrayList<>();
                    // With the guide already shown or no take-number service returned, the order
                    // is 1, 8, 2, 11, 3, 4, 5, 6, 7.
                    serviceOrder.add(1);
                    serviceOrder.add(8);
                    serviceOrder.add(2);
                    // Take-number goes first until its guide has been shown once
                    if (service != null &&
                            !PreferenceUtils.getBoolean(getApplicationContext(), "IS_SHOWN_TAKE_NUM_GUIDE", false)) {
                        // Inserting at index 0 shifts the rest, for example 1, 8, 2 becomes 11, 1,
                        // 8, 2, so the take-number row is first and the guide popup anchors near
                        // the top.
                        serviceOrder.add(0, 11);
                    } else {
                        serviceOrder.add(11);
                    }
                    serviceOrder.add(3);
                    serviceOrder.add(4);
                    serviceOrder.add(5);
                    serviceOrder.add(6);
                    serviceOrder.add(7);
                    // Example: services with enum values 1, 11, 4 give open [1, 11, 4] and closed
                    // [8, 2, 3, 5, 6, 7]; a value such as 9 would be open but never rendered,
                    // because rows only come from serviceOrder.
                    if (hospitalServices != null && hospitalServices.size() > 0) {
                        for (int i = 0; i < hospitalServices.size(); i++) {
                            int serviceType = hospitalServices.get(i).getEnumValue();
                            if (!openServiceTypes.contains(serviceType)) {
                                openServiceTypes.add(serviceType);
                            }
                        }
                        for (int i = 0; i < serviceOrder.size(); i++) {
                            int serviceType = serviceOrder.get(i);
                            if (!openServiceTypes.contains(serviceType) && !closedServiceTypes.contains(serviceType)) {
                                closedServiceTypes.add(serviceType);
                            }
                        }
                    } else {
                        // With no services at all, every ordered type is closed and every row is
                        // drawn disabled.
                        closedServiceTypes.addAll(serviceOrder);
                    }
                    // This checks the parsed open types rather than the returned service, so the
                    // guide is only armed when a take-number row will actually be open.
                    if (openServiceTypes.contains(11)
                            && !PreferenceUtils.getBoolean(getApplicationContext(), "IS_SHOWN_TAKE_NUM_GUIDE", false)) {
                        shouldShowTakeNumGuide = true;
                    }
                    // Has to run after the three lists above are filled, since buildServiceList
                    // reads serviceOrder, openServiceTypes, closedServiceTypes and
                    // hospitalServices.
                    buildServiceList();
                    ServiceAdapter serviceAdapter = new ServiceAdapter(hosServices);
                    serviceList.setAdapter(serviceAdapter);
                } else {
                    StatusViewUtils.showErrorView(HospitalHomePageActivity.this, null);
                }
                // Runs after either branch: the page scrolls back to the top, and the list is told
                // it sits inside a scroll view.
                scrollView.smoothScrollTo(0, 0);
                serviceList.setIsInScrollView(true);
            }

            @Override
            public void onFailure(JSONObject header, String msg) {
                StatusViewUtils.showErrorView(HospitalHomePageActivity.this, null);
            }

            @Override
            public void onError(String msg) {

            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setLoadingView(findViewById(R.id.a2c)).setContext(this).setParams(param).setCallback(finishedCallback);
        RequestManager.getInstance(this).getHospitalHomePage(builder);
    }

    /**
     * Fills the header from hospitalInfo and wires the title bar button and the header rows; it is
     * only called once hospitalInfo has been set.
     */
    private void bindHospitalInfo() {
        // The button label follows isCollect, and the collect callbacks switch it again after each
        // successful request.
        titleBar.setFunctionText(hospitalInfo.isCollect() ? "取消收藏" : "收藏");
        titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
            @Override
            public void onFunctionClick() {
                // A user who is not logged in is sent to the login screen with no request sent,
                // and has to tap again after logging in.
                if (!LoginManager.getInstance().isLogin()) {
                    IntentUtils.launchActivity(HospitalHomePageActivity.this, LoginActivity.class);
                    return;
                }
                // The branch reads the current flag, which only a successful collect or cancel
                // request changes.
                if (hospitalInfo.isCollect()) {
                    DataReportManager.getInstance().reportAction("HM100151");
                    cancelCollectHospital();
                    return;
                }
                DataReportManager.getInstance().reportAction("HM100051");
                collectHospital();
            }
        });
        hospitalNameText.setText(hospitalInfo.getHospitalName());
        String hospitalLevel = hospitalInfo.getHospitalLevel();
        // An empty level hides the button entirely rather than showing a blank badge.
        if (!StringUtils.isEmpty(hospitalLevel)) {
            levelButton.setText(hospitalLevel);
        } else {
            levelButton.setVisibility(View.GONE);
        }
        hospitalAddressText.setText(hospitalInfo.getHospitalAddress());
        // These rows get their listeners only here, after the data is loaded, so onClick can read
        // hospitalInfo for them.
        introLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        tipsLayout.setOnClickListener(this);
    }

    private void collectHospital() {
        // The button stays disabled until one of the three callbacks turns it back on, so a second
        // tap cannot send a second request while one is pending.
        titleBar.setFunctionTextEnable(false);
        HashMap<String, Object> param = new HashMap<>();
        param.put("beCollectedId", hospitalInfo.getHospitalId());
        param.put("collectedType", 2);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject header, JSONObject body, String msg) {
                JSONObject data = body.optJSONObject("data");
                String collectId = null;
                if (data != null) {
                    collectId = data.optString("objData");
                }
                // Only a non-empty objData counts as success; with a missing data object or an
                // empty id the state stays as it was and the button is simply enabled again.
                if (StringUtils.isNotEmpty(collectId)) {
                    hospitalInfo.setIsCollect(true);
                    hospitalInfo.setPatientUserCollectId(collectId);
                    ToastUtils.show("收藏成功");
                    titleBar.setFunctionText("取消收藏");
                    setResult(RESULT_CANCELED);
                    // The cached user's hospital count goes up by one on the client, and
                    // MineFragment.needRefresh is set so that screen reloads.
                    LoginManager.getInstance().getUserInfo().setCollectHospitalCount(
                            LoginManager.getInstance().getUserInfo().getCollectHospitalCount() + 1);
                    MineFragment.needRefresh = true;
                }
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onFailure(JSONObject header, String msg) {
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onError(String msg) {
                titleBar.setFunctionTextEnable(true);
            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setContext(this).setParams(param).setCallback(callback);
        RequestManager.getInstance(this).addCollect(builder);
    }

    /**
     * Sends the collect id from the home-page response or from a successful collectHospital call.
     * Any success response clears the id and the flag without looking at the body.
     */
    private void cancelCollectHospital() {
        titleBar.setFunctionTextEnable(false);
        Map<String, Object> param = new HashMap<>();
        param.put("patientUserCollectId", hospitalInfo.getPatientUserCollectId());
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject header, JSONObject body, String msg) {
                hospitalInfo.setPatientUserCollectId("");
                hospitalInfo.setIsCollect(false);
                ToastUtils.show("取消收藏成功");
                titleBar.setFunctionText("收藏");
                setResult(RESULT_OK);
                // Mirrors the increment in collectHospital, keeping the local count in step with
                // the server.
                LoginManager.getInstance().getUserInfo().setCollectHospitalCount(
                        LoginManager.getInstance().getUserInfo().getCollectHospitalCount() - 1);
                MineFragment.needRefresh = true;
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onFailure(JSONObject header, String msg) {
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onError(String msg) {
                titleBar.setFunctionTextEnable(true);
            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setParams(param).setCallback(callback).setContext(this);
        RequestManager.getInstance(this).cancelCollect(builder);
    }

    @Override
    public void onClick(View v) {
        // Each header row reports its action code before it does anything else, so the report is
        // sent even when the map row then does nothing.
        switch (v.getId()) {
            case R.id.lm:
                DataReportManager.getInstance().reportAction("HM100011");
                // With either coordinate empty the click is only reported and no map screen opens.
                if (StringUtils.isEmpty(hospitalInfo.getxPoint()) || StringUtils.isEmpty(hospitalInfo.getyPoint())) {
                    break;
                }
                Bundle mapBundle = new Bundle();
                mapBundle.putString("Hospital_Name", hospitalInfo.getHospitalName());
                // xPoint is passed under the Latitude key and yPoint under the Longitude key.
                mapBundle.putDouble("Latitude", Double.valueOf(hospitalInfo.getxPoint()));
                mapBundle.putDouble("Longitude", Double.valueOf(hospitalInfo.getyPoint()));
                IntentUtils.startActivity(this, HospitalMapActivity.class, mapBundle);
                break;
            case R.id.ls:
                DataReportManager.getInstance().reportAction("HM100021");
                Bundle introBundle = new Bundle();
                introBundle.putString("title", UiUtil.getString(R.string.f5));
                introBundle.putString("url", hospitalInfo.getHospitalDescriptionUrl());
                IntentUtils.startActivity(this, WebViewActivity.class, introBundle);
                break;
            case R.id.lu:
                DataReportManager.getInstance().reportAction("HM100031");
                Bundle departmentBundle = new Bundle();
                departmentBundle.putString("title", UiUtil.getString(R.string.ct));
                // The departments page gets its own page code through the bundle, unlike the
                // introduction page.
                departmentBundle.putString("url", hospitalInfo.getDepartmentDistributionUrl());
                departmentBundle.putString("pageCode", "KSFB1000");
                IntentUtils.startActivity(this, WebViewActivity.class, departmentBundle);
                break;
            case R.id.lw:
                DataReportManager.getInstance().reportAction("HM100041");
                Bundle tipsBundle = new Bundle();
                // Tips use the activity field hospitalId from the intent or push payload, not the
                // id stored in hospitalInfo.
                tipsBundle.putString("HOSPITAL_ID", hospitalId);
                tipsBundle.putInt("TIP_TYPE", 2);
                IntentUtils.startActivity(this, TreatmentTipsActivity.class, tipsBundle);
                break;
        }
    }

    /**
     * Opens the selected service straight away when an earlier check already found bound cards;
     * otherwise it asks the server for the user's cards at this hospital.
     */
    private void checkPatientCard() {
        if (patientBound && patientList != null && patientList.size() > 0) {
            openSelectedService();
        } else {
            HashMap<String, Object> param = new HashMap<>();
            param.put("hospitalId", hospitalInfo.getHospitalId());
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject header, JSONObject body, String msg) {
                    // A new list is made on each request, and GetEntity.getPatientMember fills it
                    // and returns whether a bound card was found.
                    patientList = new ArrayList<>();
                    patientBound = GetEntity.getPatientMember(body, patientList);
                    if (!patientBound) {
                        // With no bound card a confirm dialog offers the card manager, started for
                        // result with request code 4097; when it returns OK, onActivityResult
                        // calls this method again and, since patientBound is still false, the
                        // cards are fetched once more.
                        DialogUtils.showConfirmDialog(
                                HospitalHomePageActivity.this,
                                "还未绑定此医院的就诊卡",
                                "绑定就诊卡",
                                "取消",
                                new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("REQUEST_CODE", 4099);
                                        bundle.putSerializable("HOSPITAL_ID", hospitalInfo.getHospitalId());
                                        IntentUtils.startActivityForResult(HospitalHomePageActivity.this, VisitCardManagerActivity.class,
                                                bundle, 4097);
                                    }
                                },
                                null
                        );
                    } else {
                        openSelectedService();
                    }
                }

                // Failure and error show nothing and open nothing; the user has to tap the row
                // again.
                @Override
                public void onFailure(JSONObject header, String msg) {
                }

                @Override
                public void onError(String msg) {
                }
            };
            RequestBuilder builder = new RequestBuilder().setContext(this).setParams(param).setLoadingText("获取就诊卡数据中..").setCallback(callback);
            RequestManager.getInstance(this).getPatientMembers(builder);
        }
    }

    /**
     * Makes two passes over serviceOrder: the first adds open rows with their active icons, the
     * second adds closed rows with their inactive icons. With open [1, 11] and the guide unseen,
     * the rows come out as 11, 1 and then 8, 2, 3, 4, 5, 6, 7.
     */
    private void buildServiceList() {
        hosServices = new ArrayList<>();
        HosService service = null;
        if (openServiceTypes.size() == 0) {

        }
        // Open types are placed in serviceOrder order, not in the order the server listed them.
        for (Integer type: serviceOrder) {
            if (openServiceTypes.contains(type)) {
                switch (type) {
                    case 1:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setHasRemindText(true);
                        service.setOpenService(1);
                        service.setMainText(UiUtil.getString(R.string.a4));
                        service.setHintText(UiUtil.getString(R.string.a6));
                        service.setRes(R.drawable.g_);
                        // If several services share enum value 1, the last one's count is the
                        // remind text that stays.
                        for (HospitalService hospitalService: hospitalServices) {
                            if (hospitalService.getEnumValue() == 1) {
                                service.setRemindText(hospitalService.getCanServiceCount());
                            }
                        }
                        break;
                    case 2:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setHasRemindText(true);
                        service.setOpenService(2);
                        service.setMainText(UiUtil.getString(R.string.io));
                        service.setHintText(UiUtil.getString(R.string.iu));
                        service.setRes(R.drawable.g6);
                        for (HospitalService hospitalService: hospitalServices) {
                            if (hospitalService.getEnumValue() == 2) {
                                service.setRemindText(hospitalService.getCanServiceCount());
                            }
                        }
                        break;
                    case 3:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setOpenService(3);
                        service.setMainText(UiUtil.getString(R.string.i2));
                        service.setHintText(UiUtil.getString(R.string.i3));
                        service.setRes(R.drawable.gp);
                        break;
                    case 4:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setOpenService(4);
                        service.setMainText(UiUtil.getString(R.string.ji));
                        service.setHintText(UiUtil.getString(R.string.jj));
                        service.setRes(R.drawable.h8);
                        break;
                    case 5:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setOpenService(5);
                        service.setMainText(UiUtil.getString(R.string.g4));
                        service.setHintText(UiUtil.getString(R.string.g5));
                        service.setRes(R.drawable.gb);
                        break;
                    case 6:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setOpenService(6);
                        service.setMainText(UiUtil.getString(R.string.dl));
                        service.setHintText(UiUtil.getString(R.string.dn));
                        service.setRes(R.drawable.gh);
                        break;
                    case 7:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setOpenService(7);
                        service.setMainText(UiUtil.getString(R.string.cw));
                        service.setHintText(UiUtil.getString(R.string.cx));
                        service.setRes(R.drawable.gn);
                        break;
                    case 11:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setOpenService(11);
                        service.setMainText(UiUtil.getString(R.string.take_num_service));
                        service.setHintText(UiUtil.getString(R.string.take_num_service_hint));
                        service.setRes(R.drawable.q2);
                        break;
                    case 8:
                        service = new HosService();
                        service.setIsOpen(true);
                        service.setOpenService(8);
                        service.setMainText(UiUtil.getString(R.string.m9));
                        service.setHintText(UiUtil.getString(R.string.m_));
                        service.setRes(R.drawable.q5);
                        break;
                }
                // The row is added after the switch, once its type and texts are set.
                hosServices.add(service);
            }
        }
        // Closed rows never get setOpenService or a remind text; ServiceHolder only checks isOpen
        // on them and shows a message.
        for (Integer type: serviceOrder) {
            if (closedServiceTypes.contains(type)) {
                switch (type) {
                    case 1:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.a4));
                        service.setHintText(UiUtil.getString(R.string.a6));
                        service.setRes(R.drawable.ga);
                        break;
                    case 2:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.io));
                        service.setHintText(UiUtil.getString(R.string.iu));
                        service.setRes(R.drawable.g7);
                        break;
                    case 3:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.i2));
                        service.setHintText(UiUtil.getString(R.string.i3));
                        service.setRes(R.drawable.gq);
                        break;
                    case 4:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.ji));
                        service.setHintText(UiUtil.getString(R.string.jj));
                        service.setRes(R.drawable.h9);
                        break;
                    case 5:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.g4));
                        service.setHintText(UiUtil.getString(R.string.g5));
                        service.setRes(R.drawable.gc);
                        break;
                    case 6:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.dl));
                        service.setHintText(UiUtil.getString(R.string.dn));
                        service.setRes(R.drawable.gi);
                        break;
                    case 7:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.cw));
                        service.setHintText(UiUtil.getString(R.string.cx));
                        service.setRes(R.drawable.go);
                        break;
                    case 11:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.take_num_service));
                        service.setHintText(UiUtil.getString(R.string.take_num_service_hint));
                        service.setRes(R.drawable.pr);
                        break;
                    case 8:
                        service = new HosService();
                        service.setIsOpen(false);
                        service.setMainText(UiUtil.getString(R.string.m9));
                        service.setHintText(UiUtil.getString(R.string.m_));
                        service.setRes(R.drawable.ps);
                        break;
                }
                hosServices.add(service);
            }
        }
    }

    /**
     * Gives the row list to ListBaseAdapter and supplies a new ServiceHolder for each row it asks
     * for.
     */
    class ServiceAdapter extends ListBaseAdapter {

        public ServiceAdapter(List list) {
            super(list);
        }

        @Override
        public ViewHolder getHolder() {
            return new ServiceHolder();
        }
    }

    /**
     * Holds one row's SmartServiceBar; bindView copies the row model into the bar, and onClick
     * handles a tap on it.
     */
    class ServiceHolder extends ViewHolder<HosService> implements View.OnClickListener {

        private SmartServiceBar serviceBar;
        private TextView remindText;
        private HosService service;
        private int serviceType;

        @Override
        public View createView() {
            // The row view is built in code rather than inflated, and the remind label is looked
            // up inside it.
            serviceBar = new SmartServiceBar(HospitalHomePageActivity.this, null);
            remindText = (TextView) serviceBar.findViewById(R.id.t0);
            return serviceBar;
        }

        @Override
        public void bindView() {
            service = getData();
            // The take-number row's bar is stored on the activity as the guide anchor; the popup
            // waits for the first size change, and showTakeNumGuide then stores the preference so
            // later loads do not arm it again.
            if (11 == service.getOpenService()) {
                HospitalHomePageActivity.this.serviceBar = serviceBar;
                if (shouldShowTakeNumGuide) {
                    // Show the take-number guide once the bar has been laid out
                    HospitalHomePageActivity.this.serviceBar.setOnSizeChangedListener(new SmartServiceBar.OnSizeChangedListener() {
                        @Override
                        public void onSizeChanged(int w, int h, int oldw, int oldh) {
                            showTakeNumGuide(HospitalHomePageActivity.this.serviceBar);
                        }
                    });
                }
            }
            serviceBar.setServiceImage(service.getRes());
            serviceBar.setMainText(service.getMainText());
            serviceBar.setHintText(service.getHintText());
            serviceBar.setBackgroundResource(R.drawable.cm);
            serviceBar.setOnClickListener(this);
            // The type is saved at bind time so onClick reads the type of the row that was tapped.
            serviceType = service.getOpenService();
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // A closed row only shows a message built from its main text, and no state changes.
            if (!service.isOpen()) {
                ToastUtils.show("暂未开通" + service.getMainText() + "服务");
            } else {
                // These hospital extras are used by the doctor-list types; the other types go
                // through openSelectedService, which builds its own bundles.
                bundle.putString("HOS_ID", hospitalInfo.getHospitalId());
                bundle.putString("HOS_NAME", hospitalInfo.getHospitalName());
                bundle.putInt("CITY_ID", hospitalInfo.getCityId());
                // The choice is kept on the activity because checkPatientCard may finish later, or
                // only after a return from the card manager.
                selectedServiceType = serviceType;
                switch (selectedServiceType) {
                    case 11:
                        DataReportManager.getInstance().reportAction("HM100091");
                        break;
                    case 1:
                        DataReportManager.getInstance().reportAction("HM100061");
                        bundle.putInt("DOCTOR_LIST_TYPE", 1);
                        bundle.putBoolean("showHosLevel", false);
                        IntentUtils.startActivity(HospitalHomePageActivity.this, DoctorListActivity.class, bundle);
                        break;
                    case 2:
                        DataReportManager.getInstance().reportAction("HM100081");
                        bundle.putInt("DOCTOR_LIST_TYPE", 2);
                        bundle.putBoolean("showHosLevel", false);
                        IntentUtils.startActivity(HospitalHomePageActivity.this, DoctorListActivity.class, bundle);
                        break;
                    case 8:
                        DataReportManager.getInstance().reportAction("HM100071");
                        bundle.putInt("DOCTOR_LIST_TYPE", 2);
                        bundle.putBoolean("showHosLevel", false);
                        bundle.putBoolean("todayReg", true);
                        IntentUtils.startActivity(HospitalHomePageActivity.this, DoctorListActivity.class, bundle);
                        break;
                    case 6:
                        DataReportManager.getInstance().reportAction("HM100131");
                        break;
                    case 5:
                        DataReportManager.getInstance().reportAction("HM100121");
                        break;
                    case 3:
                        DataReportManager.getInstance().reportAction("HM100101");
                        break;
                    case 4:
                        DataReportManager.getInstance().reportAction("HM100111");
                        break;
                    case 7:
                        DataReportManager.getInstance().reportAction("HM100141");
                        break;
                }
                // Doctor-list services open directly; the others need login and a bound visit card
                if (selectedServiceType != 2 &&
                        selectedServiceType != 1 &&
                        selectedServiceType != 8) {
                    // The checks run in order: login, then patient profile, then the card check;
                    // if one fails the matching screen opens and the user has to tap the service
                    // again afterwards.
                    if (LoginManager.getInstance().isLogin()) {
                        if (LoginManager.getInstance().hasPatientInfo()) {
                            checkPatientCard();
                        } else {
                            // The bundle is replaced here, so none of the hospital extras reach
                            // the profile screen.
                            bundle = new Bundle();
                            bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
                            IntentUtils.startActivity(HospitalHomePageActivity.this, AddPatientInfoActivity.class, bundle);
                        }
                    } else {
                        IntentUtils.launchActivity(HospitalHomePageActivity.this, LoginActivity.class);
                    }
                }
            }
        }
    }

    /**
     * Starts the screen for selectedServiceType once bound cards are known. The shared bundle with
     * patientList is used only by types 4 and 6; the web pages get a url that carries the hospital
     * id. Types 1, 2 and 8 never reach this method.
     */
    private void openSelectedService() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(SmartHospitalBaseActivity.PATIENT_INFO_LIST_KEY, (Serializable) patientList);
        bundle.putString("HOS_ID", hospitalInfo.getHospitalId());
        bundle.putInt(SmartHospitalBaseActivity.SOURCE_KEY, 3);
        switch (selectedServiceType) {
            case 3:
                String queueInfoUrl = H5Consts.getH5URL("page/wd-queue-info.html") + "?hospitalId=" + hospitalInfo.getHospitalId();
                Bundle queueInfoBundle = new Bundle();
                queueInfoBundle.putString("url", queueInfoUrl);
                IntentUtils.startActivity(HospitalHomePageActivity.this, H5WebViewAcitivty.class, queueInfoBundle);
                break;
            case 4:
                IntentUtils.startActivity(HospitalHomePageActivity.this, OutpatientPaymentActivity.class, bundle);
                break;
            case 5:
                String examineTestUrl = H5Consts.getH5URL("page/wd-examine-check.html") + "?hospitalId=" + hospitalInfo.getHospitalId();
                Bundle examineTestBundle = new Bundle();
                examineTestBundle.putString("url", examineTestUrl);
                IntentUtils.startActivity(HospitalHomePageActivity.this, H5WebViewAcitivty.class, examineTestBundle);
                break;
            case 7:
                String outPatientPayUrl = H5Consts.getH5URL("page/wd-hosp-pay.html") + "?hospitalId=" + hospitalInfo.getHospitalId();
                Bundle outPatientPayBundle = new Bundle();
                outPatientPayBundle.putString("url", outPatientPayUrl);
                IntentUtils.startActivity(HospitalHomePageActivity.this, PayWebViewActivity.class, outPatientPayBundle);
                break;
            case 6:
                IntentUtils.startActivity(HospitalHomePageActivity.this, CaseActivity.class, bundle);
                break;
            case 11:
                // Take-number opens in its own web activity, not the generic H5 one.
                String takeNumUrl = H5Consts.getH5URL("page/take-numlist.html") + "?hospitalId=" + hospitalInfo.getHospitalId();
                Bundle takeNumBundle = new Bundle();
                takeNumBundle.putString("url", takeNumUrl);
                IntentUtils.startActivity(HospitalHomePageActivity.this, TakeNumWebViewActivity.class, takeNumBundle);
                break;
        }

    }

    /**
     * Shows the guide popup over the given anchor and records in preferences that it was shown;
     * with a null anchor nothing is shown and the flag stays unset.
     */
    private void showTakeNumGuide(View anchorView) {
        if (anchorView != null) {
            View view = getLayoutInflater().inflate(R.layout.take_num_guide, null);
            // Hospitals that support third-party take-number get a different guide image.
            if (hospitalInfo.isSupportThirdTakeNumber()) {
                ((ImageView) view.findViewById(R.id.a6f)).setImageResource(R.drawable.pn);
            }
            DialogUtils.showPopupWindow(this, anchorView, view, false, null);
            PreferenceUtils.putBoolean(getApplicationContext(), "IS_SHOWN_TAKE_NUM_GUIDE", true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4097:
                    checkPatientCard();
                    break;
            }
        }
    }
}
