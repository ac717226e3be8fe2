/*
 * Shows one hospital's home page. The hospital id comes from intent extras or a push payload. A
 * detail request then fills the header, notice, service grid and phone button through UI message
 * 10, or shows an empty view through 12, while a separate request fills the advert pager. The
 * loaded hospitalInfo is shared state: the detail callback sets it, the collect callbacks update
 * it, and the click handlers and service flow read it. For some grid services the flow checks
 * login, the patient record and a bound visit card in turn, and the card check resumes from
 * onActivityResult after binding.
 */
package com.hk515.patient.activity.visit.hospital.info;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.activity.common.StringArrayUtil;
import com.hk515.patient.activity.common.SwitchNavigator;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.user.treatmentCard.VisitCardManagerActivity;
import com.hk515.patient.activity.visit.smartHospital.outPatient.OutpatientPaymentActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.photos.PhotoSelectWebViewActivity;
import com.hk515.patient.common.view.uiView.MessageDialog;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.viewPager.AdvViewPager;
import com.hk515.patient.entity.AdvInfo;
import com.hk515.patient.entity.AdverInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.entity.NotifyInfo;
import com.hk515.patient.entity.PatientCardInfo;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.entity.SwitchInfo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院首页的activity
 */
public class HospitalHomeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, HospitalServiceAdapter.OnServiceClickListener,
        TitleBar.OnFunctionClickListener {
    /**
     * mapLayout opens the map screen when tapped; infoLayout stays hidden until handleUiMessage
     * receives code 10 with a parsed hospital.
     */
    private RelativeLayout mapLayout, infoLayout;
    /**
     * Filled with a HospitalServiceAdapter built from hospitalInfo's service list, and this
     * activity also listens for the adapter's per-service callback in onServiceClick.
     */
    private GridView serviceGrid;  //医院服务列表
    private TitleBar titleBar;
    private TextView hospitalNameView, hospitalLevelView, hospitalAddressView, notifyTitleView,
            introduceView, departmentView, treatmentTipsView;
    private LinearLayout advertContainer;
    /**
     * Tappable notice row, made visible only when the loaded notice has a non-empty title.
     */
    private View notifyView;

    /**
     * Its icon and clickability switch on whether the hospital has a telephone number, so the dial
     * dialog is only reachable when there is one to show.
     */
    private ImageView phoneImage;
    /**
     * Read from the intent extras, but handleSwitchPush may overwrite it with the push payload's
     * id before the detail and advert requests use it.
     */
    private String hospitalId;
    /**
     * Set only by the detail request's success callback; the collect callbacks later flip its
     * collect flag and record id in place.
     */
    private HospitalInfo hospitalInfo;
    private AdvViewPager advViewPager;
    /**
     * Captured in initData and used for the advert height and the service guide popup.
     */
    private UiUtil.ScreenSize screenInfo;
    /**
     * Written on each grid tap before handleServiceClick runs, because loadPatientCard's async
     * callback reads this field rather than a parameter.
     */
    private HospitalService selectedService;
    /**
     * Replaced on each card query; its bound flag decides between the bind-card prompt and direct
     * navigation.
     */
    private PatientCardInfo patientCardInfo;//判断是否已绑定就诊卡，未绑卡则弹出绑卡提示

    /**
     * Sets the page layout and the page code this screen reports under.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.fd);
        setPageCode("YYZY1000");
    }

    /**
     * Looks up every view this screen touches and then attaches listeners, so bindListeners must
     * stay after the lookups or it would dereference null fields.
     */
    @Override
    protected void findViewById() {
        super.findViewById();
        titleBar = (TitleBar) findViewById(R.id.ck);
        notifyTitleView = (TextView) findViewById(R.id.a9v);
        hospitalNameView = (TextView) findViewById(R.id.a6e);
        hospitalLevelView = (TextView) findViewById(R.id.a6f);
        hospitalAddressView = (TextView) findViewById(R.id.a6h);
        introduceView = (TextView) findViewById(R.id.a68);
        departmentView = (TextView) findViewById(R.id.a69);
        treatmentTipsView = (TextView) findViewById(R.id.a6_);
        serviceGrid = (GridView) findViewById(R.id.a6i);
        // Gives grid cells a custom pressed selector drawable.
        serviceGrid.setSelector(getResources().getDrawable(R.drawable.cm));

        mapLayout = (RelativeLayout) findViewById(R.id.a6c);
        infoLayout = (RelativeLayout) findViewById(R.id.zd);

        advertContainer = (LinearLayout) findViewById(R.id.a6j);

        notifyView = findViewById(R.id.rr);
        phoneImage = (ImageView) findViewById(R.id.a6b);

        bindListeners();
    }

    /**
     * Runs after the views exist. readIntentExtras must come before both requests, because it
     * decides which hospitalId they send.
     */
    @Override
    public void initData() {
        super.initData();
        BaseApplication.foregroundCount = 1;
        // Cached once here; showAdvert and onServiceClick read this field later, so it has to be
        // set before either request can answer.
        screenInfo = UiUtil.getScreenSize(this);
        // Registers this activity with the application-wide SysApplication instance.
        SysApplication.getInstance().addActivity(this);
        readIntentExtras();
        loadHospitalInfo(hospitalId);

        loadAdvert();
    }

    /**
     * Applies request results on the UI thread. Code 10 is sent when the detail response parsed
     * into a HospitalInfo, and code 12 when parsing gave null.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 10:
                infoLayout.setVisibility(View.VISIBLE);
                // The title-bar action text mirrors the collect flag, which onFunctionClick reads
                // to choose between adding and cancelling.
                titleBar.setFunctionText(hospitalInfo.isCollect() ? "取消收藏" : "收藏");
                hospitalNameView.setText(hospitalInfo.getHospitalName().trim());
                hospitalLevelView.setText(hospitalInfo.getHospitalLevel().trim());
                hospitalAddressView.setText(hospitalInfo.getHospitalAddress().trim());
                // Keeps the grid from taking focus.
                serviceGrid.setFocusable(false);
                NotifyInfo notifyInfo = hospitalInfo.getNotifyInfo();
                // A notice with a missing or empty title leaves the row hidden and unreported, so
                // onClick never receives taps for it.
                if (notifyInfo != null && !StringUtils.isEmpty(notifyInfo.getTitle())) {
                    notifyView.setVisibility(View.VISIBLE);
                    DataReportManager.getInstance().reportAction("HM100162");
                    notifyTitleView.setText(notifyInfo.getTitle().trim());
                }
                // With no service list no adapter is set, so the grid stays empty and onItemClick
                // cannot fire.
                if (hospitalInfo.getHospitalServices() != null) {
                    serviceGrid.setAdapter(new HospitalServiceAdapter(this,
                            hospitalInfo.getHospitalServices(), R.layout.bo, this));
                }
                if (!StringUtils.isEmpty(hospitalInfo.getTelephone())) {
                    phoneImage.setImageResource(R.drawable.qo);
                    phoneImage.setClickable(true);
                } else {
                    phoneImage.setImageResource(R.drawable.qn);
                    phoneImage.setClickable(false);
                }
                break;
            case 12:
                // Uses the same container that loadHospitalInfo hands to the request config as its
                // view.
                StatusViewUtils.showEmptyView(findViewById(R.id.a2c));
                break;
        }
    }

    /**
     * Pulls the hospital id from the extras and, for pushes, dispatches the push before the visit
     * is reported. Because handleSwitchPush can replace hospitalId, the reported HOSPITAL_ID is
     * the push's id in that case.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        hospitalId = bundle.getString("HOS_ID");
        // Only intents marked as coming from a push carry a SwitchInfo under EXTRA_DATA; a missing
        // flag defaults to false and skips the push branch entirely.
        if (bundle.getBoolean("EXTRA_FROM_PUSH", false)) {
            SwitchInfo switchInfo = (SwitchInfo) bundle.getSerializable("EXTRA_DATA");
            if (switchInfo != null) {
                handleSwitchPush(switchInfo);
            }
        }
        // Reports this page visit with the hospital id as a parameter.
        ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
        params.put("HOSPITAL_ID", hospitalId);
        DataReportManager.getInstance().reportActionWithParams(
                "HM100171", params);
    }

    /**
     * 加载医院信息
     */
    private void loadHospitalInfo(String hospitalId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("hospitalId", hospitalId);

        JsonCallback mCallback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
                // A null parse result is treated as no data and leads to the empty view through
                // code 12.
                hospitalInfo = HospitalInfoParser.parseHospitalInfo(data);
                if (hospitalInfo != null) {
                    sendEmptyUiMessage(10);
                } else {
                    sendEmptyUiMessage(12);
                }
            }

            @Override
            public void onSuccess(JSONObject response, String message) {

            }

            @Override
            public void onError(String message) {

            }
        };
        RequestConfig config = new RequestConfig();
        // Passes the layout container so the request layer can attach its status display to it.
        config.setView(findViewById(R.id.a2c)).setActivity(this).setParams(params).setCallback(mCallback);
        HttpManager.getInstance(this).getHospitalDetail(config);
    }

    /**
     * Routes the listed views' taps into onClick, the title action into onFunctionClick and grid
     * taps into onItemClick.
     */
    private void bindListeners() {
        notifyView.setOnClickListener(this);
        departmentView.setOnClickListener(this);
        introduceView.setOnClickListener(this);
        treatmentTipsView.setOnClickListener(this);
        treatmentTipsView.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        phoneImage.setOnClickListener(this);
        titleBar.setFunctionClickListener(this);
        serviceGrid.setOnItemClickListener(this);
    }

    /**
     * Dispatches taps by view id. Each branch reports its action code before navigating; the
     * notice and map branches can stop early without opening anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr://医院动态
                DataReportManager.getInstance().reportAction("HM100163");
                NotifyInfo notifyInfo = hospitalInfo.getNotifyInfo();
                // A notice without a link opens nothing and shows a toast asking the user to
                // contact support.
                if (notifyInfo != null && !StringUtils.isEmpty(notifyInfo.getLinkUrl())) {
                    Bundle notifyBundle = new Bundle();
                    notifyBundle.putString("url", notifyInfo.getLinkUrl());
                    ActivityNavigator.openActivity(this, H5WebViewAcitivty.class, notifyBundle);
                } else {
                    ToastUtils.showToast("链接配置失效，请联系客服");
                    return;
                }
                break;
            case R.id.a68://医院简介
                // The introduction page URL is the request layer's base URL plus a fixed page
                // path, with this hospital's id as the query parameter.
                String introduce = HttpManager.getBaseUrl(getApplicationContext()) + "page/hosp-introduce.html" + "?hospitalId=" + hospitalId;
                DataReportManager.getInstance().reportAction("HM100021");

                Bundle bundle = new Bundle();
                bundle.putString("url", introduce);
                ActivityNavigator.openActivity(this, WebViewActivity.class, bundle);
                break;
            case R.id.a69: //科室
                // Built the same way as the introduction URL but for the department page, and it
                // also passes a page code to the web view.
                String department = HttpManager.getBaseUrl(getApplicationContext()) + "page/hosp-department.html" + "?hospitalId=" + hospitalId;
                DataReportManager.getInstance().reportAction("HM100031");

                bundle = new Bundle();
                bundle.putString("url", department);
                bundle.putString("pageCode", "KSFB1000");
                ActivityNavigator.openActivity(this, WebViewActivity.class, bundle);
                break;
            case R.id.a6_: //就诊锦囊
                DataReportManager.getInstance().reportAction("HM100041");
                bundle = new Bundle();
                // TreatmentTipsActivity receives the hospital id and a tip type of 2.
                bundle.putString("HOSPITAL_ID", hospitalId);
                bundle.putInt("TIP_TYPE", 2);
                ActivityNavigator.openActivity(this, TreatmentTipsActivity.class, bundle);
                break;
            case R.id.a6b://打电话
                DataReportManager.getInstance().reportAction("HM100164");
                // Shows a centred confirm dialog (gravity 17) with the trimmed number; only the
                // positive button dials, and it uses the untrimmed number.
                DialogUtils.showActionDialog(HospitalHomeActivity.this,
                        new MessageDialog.ActionListener().setGravity(17)
                                .setNegativeText("取消").setPositiveText("呼叫")
                                .setMessage(hospitalInfo.getTelephone().trim())
                                .setListener(new MessageDialog.ActionSheetListener() {
                                    @Override
                                    public void onConfirm(View v) {
                                        ActivityNavigator.dialPhone(HospitalHomeActivity.this,
                                                hospitalInfo.getTelephone());
                                    }

                                    @Override
                                    public void onCancel(View v) {

                                    }
                                }));
                break;
            case R.id.a6c: //医院地图
                DataReportManager.getInstance().reportAction("HM100011");
                // Without both coordinates the map is not opened; the report above has already
                // been sent either way.
                if (StringUtils.isEmpty(hospitalInfo.getxPoint()) || StringUtils.isEmpty(hospitalInfo.getyPoint())) {
                    break;
                }
                bundle = new Bundle();
                bundle.putString("Hospital_Name", hospitalInfo.getHospitalName());
                // xPoint is passed as latitude and yPoint as longitude. Double.valueOf throws
                // NumberFormatException if either is not numeric.
                bundle.putDouble("Latitude", Double.valueOf(hospitalInfo.getxPoint()));
                bundle.putDouble("Longitude", Double.valueOf(hospitalInfo.getyPoint()));
                ActivityNavigator.openActivity(HospitalHomeActivity.this, HospitalMapActivity.class, bundle);
                break;
        }
    }

    /**
     * Handles the title-bar action. A logged-out user goes to login without any toggle, and a
     * logged-in user toggles the favourite according to hospitalInfo's current flag.
     */
    @Override
    public void onFunctionClick() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ActivityNavigator.launchActivity(this, LoginActivity.class);
        } else {
            if (hospitalInfo.isCollect()) {
                DataReportManager.getInstance().reportAction("HM100151");
                cancelCollect();
            } else {
                DataReportManager.getInstance().reportAction("HM100051");
                addCollect();
            }
        }
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        titleBar.setFunctionTextEnable(false);
        Map<String, Object> params = new HashMap<>();
        //patientUserCollectId 收藏记录
        params.put("patientUserCollectId", hospitalInfo.getPatientUserCollectId());

        JsonCallback mCallback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
                // Clears the record id along with the flag, so a later addCollect starts from a
                // clean state and must obtain a new id from the server.
                hospitalInfo.setPatientUserCollectId("");
                hospitalInfo.setIsCollect(false);
                ToastUtils.showToast("取消收藏成功");
                titleBar.setFunctionText("收藏");
                // Returns -1 (RESULT_OK) to any caller that started this page for a result.
                setResult(-1);

                // Keeps the cached favourite-hospital count in step without refetching, and the
                // static flag asks the mine page to reload next time it shows.
                LoginManager.getInstance().getUserInfo().setCollectHospitalCount(LoginManager.getInstance().getUserInfo().getCollectHospitalCount() - 1);
                MineFragment.needRefresh = true; // 重新加载个人界面

                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onSuccess(JSONObject response, String message) {
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onError(String message) {
                titleBar.setFunctionTextEnable(true);
            }
        };
        RequestConfig config = new RequestConfig();
        config.setParams(params).setCallback(mCallback).setActivity(this);
        HttpManager.getInstance(this).deleteCollect(config);
    }

    /**
     * 添加收藏
     */
    private void addCollect() {
        titleBar.setFunctionTextEnable(false);
        HashMap<String, Object> params = new HashMap<>();

        //beCollectedId 收藏的医院Id
        params.put("beCollectedId", hospitalInfo.getHospitalId());
        // collectedType 收藏类型，2：医院
        params.put("collectedType", 2);

        JsonCallback mCallback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
                // The success payload is unwrapped one more level: the record id sits at objData
                // inside the nested data object.
                JSONObject dataObject = data.optJSONObject("data");
                if (dataObject != null) {
                    String patientUserCollectId = dataObject.optString("objData");
                    if (StringUtils.isNotEmpty(patientUserCollectId)) {
                        hospitalInfo.setIsCollect(true);

                        //收藏记录Id
                        hospitalInfo.setPatientUserCollectId(patientUserCollectId);
                        ToastUtils.showToast("收藏成功");
                        titleBar.setFunctionText("取消收藏");
                        // Returns 0 (RESULT_CANCELED) to a caller waiting for a result, unlike
                        // cancelCollect, which returns -1.
                        setResult(0);

                        LoginManager.getInstance().getUserInfo().setCollectHospitalCount(
                                LoginManager.getInstance().getUserInfo().getCollectHospitalCount() + 1);
                        MineFragment.needRefresh = true; // 重新加载个人界面
                    }
                }
                // Runs whether or not a record id came back, so the button is never left disabled
                // after a success response.
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onSuccess(JSONObject response, String message) {
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onError(String message) {
                titleBar.setFunctionTextEnable(true);
            }
        };
        RequestConfig config = new RequestConfig();
        config.setActivity(this).setParams(params).setCallback(mCallback);
        HttpManager.getInstance(this).addCollect(config);
    }

    /**
     * Stores the tapped service in selectedService first, because the card query started later
     * reads that field when it completes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        selectedService = (HospitalService) serviceGrid.getItemAtPosition(position);
        handleServiceClick(selectedService, hospitalInfo);
    }

    /**
     * Chooses how a service opens. A null service does nothing, and a closed service only shows a
     * toast naming it. A self-defined service opens its link in a photo-capable web view, and an
     * empty link does nothing. Any other service is handed to SwitchNavigator.
     */
    private void handleServiceClick(HospitalService hService, HospitalInfo info) {
        if (hService != null) {
            if (!hService.isOpen()) {
                ToastUtils.showToast("暂未开通" + hService.getServiceName() + "服务");
            } else {
                if (hService.isSelfDefindTag()) {
                    if (!StringUtils.isEmpty(hService.getLink())) {
                        Intent intent = new Intent(this, PhotoSelectWebViewActivity.class);
                        intent.putExtra("url", hService.getLink());
                        startActivity(intent);
                    }
                } else {
                    SwitchNavigator.getInstance().navigateHospitalService(this, hService, info, hospitalId);
                    // For enum values other than 2, 1 and 8, the login, patient-record and
                    // visit-card checks run after the navigator call. For example, value 3 reaches
                    // loadPatientCard when the user is logged in and has patient info.
                    if (hService.getEnumValue() != 2
                            && hService.getEnumValue() != 1
                            && hService.getEnumValue() != 8) {
                        if (LoginManager.getInstance().isLoggedIn()) {
                            if (LoginManager.getInstance().hasPatientInfo()) {
                                loadPatientCard();
                            } else {
                                Bundle bundle = new Bundle();
                                // Opens the add-patient screen flagged as the main account when
                                // the logged-in user has no patient record yet.
                                bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
                                ActivityNavigator.openActivity(this, AddPatientInfoActivity.class, bundle);
                            }
                        } else {
                            ActivityNavigator.launchActivity(this, LoginActivity.class);
                        }
                    }
                }
            }
        }
    }


    /**
     * Queries whether the user has a visit card for this hospital. Unbound users are prompted to
     * bind one, and the binding screen returns through request code 11. Bound users go straight to
     * the patient service for selectedService.
     */
    private void loadPatientCard() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("hospitalId", hospitalInfo.getHospitalId());

        JsonCallback mCallback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
                patientCardInfo = GetEntity.getOfPatientInfomation(data);
                // getOfPatientInfomation's result is used without a null check, so it must return
                // an object for any successful response.
                if (!patientCardInfo.isBindMedicalCard()) {
                    DialogUtils.showConfirmDialog(HospitalHomeActivity.this,
                            "还未绑定此医院的就诊卡", "绑定就诊卡", "取消", new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    Bundle bundle = new Bundle();
                                    // The binding screen receives 4099 as its REQUEST_CODE extra,
                                    // while the activity result itself comes back as 11 and is
                                    // handled in onActivityResult.
                                    bundle.putInt("REQUEST_CODE", 4099);
                                    bundle.putSerializable("HOSPITAL_ID", hospitalInfo.getHospitalId());
                                    ActivityNavigator.openActivityForResult(HospitalHomeActivity.this, VisitCardManagerActivity.class, bundle, 11);
                                }
                            }, null);
                } else {
                    SwitchNavigator.getInstance().navigatePatientService(HospitalHomeActivity.this, patientCardInfo, hospitalInfo, selectedService);
                }

            }

            @Override
            public void onSuccess(JSONObject response, String message) {

            }

            @Override
            public void onError(String message) {

            }
        };
        // Sets a message on the request config while the card query runs.
        RequestConfig config = new RequestConfig().setActivity(this).setParams(params).setErrorMessage("获取就诊卡数据中..").setCallback(mCallback);
        HttpManager.getInstance(this).queryOfPatientInfomation(config);
    }

    /**
     * Shows the service guide popup at most once per install. The listener waits for the anchor's
     * next global layout so the popup has a measured anchor, and it removes itself at once so it
     * runs only a single time.
     */
    @Override
    public void onServiceClick(final View anchorView, final HospitalService service) {
        boolean isShown = PreferenceUtils.getBoolean("IS_SHOWN_TAKE_NUM_GUIDE", false);
        if (!isShown && anchorView != null) {
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists only from API 16, so older
                            // devices use the deprecated method with the same effect.
                            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                removeLayoutListener(anchorView.getViewTreeObserver(), this);
                            } else {
                                removeLayoutListenerApi16(anchorView.getViewTreeObserver(), this);
                            }
                            // The flag is saved before the popup is inflated, so a failure while
                            // showing it still marks the guide as shown.
                            PreferenceUtils.putBoolean("IS_SHOWN_TAKE_NUM_GUIDE", true);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View contentView = inflater.inflate(R.layout.gv, null);
                            DialogUtils.showHospitalServicePopup(HospitalHomeActivity.this, anchorView, contentView, screenInfo, service);
                        }
                    });
        }
    }

    /**
     * Pre-API-16 removal path, kept separate so the deprecation warning is suppressed in one
     * place.
     */
    @SuppressWarnings("deprecation")
    private void removeLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
        obs.removeGlobalOnLayoutListener(listener);
    }

    /**
     * API 16 and later removal path, marked with TargetApi because the method does not exist on
     * older levels.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void removeLayoutListenerApi16(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
        obs.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Requests adverts for position 21 of the string array used by StringArrayUtil. The body is
     * the JSON text {"advert":[{"advertPid":…,"hospitalId":…}]} built by hand around the array.
     */
    private void loadAdvert() {
        JSONObject params = buildAdvertParams(21);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(params);
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("{").append("\"").append("advert").append("\"").append(":").
                append(jsonArray.toString()).append("}");

        JsonCallback mCallback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
                List<AdverInfo> adverInfos = GetEntity.getAdvert(data);
                if (adverInfos != null && adverInfos.size() > 0) {
                    // The response is matched against the same array item that was sent. Only the
                    // first AdverInfo with an equal advertPid is shown, and return stops the loop
                    // so the ad list is added to the container once.
                    String advertPid = StringArrayUtil.getStringArrayItem(HospitalHomeActivity.this, 21);
                    for (AdverInfo adverInfo : adverInfos) {
                        if (advertPid.equals(adverInfo.getAdvertPid())) {
                            showAdvert(adverInfo.getAdvertList(), advertContainer, "医院主页");
                            return;
                        }
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject response, String message) {

            }

            @Override
            public void onError(String message) {

            }
        };
        RequestConfig config = new RequestConfig().setActivity(this).setBody(sBuffer.toString()).setCallback(mCallback);
        HttpManager.getInstance(this).queryAdvertListByPosition(config);
    }

    /**
     * Builds one advert query object with the position id and the current hospitalId; a
     * JSONException makes it return null instead of a partial object.
     */
    private JSONObject buildAdvertParams(int pid) {
        JSONObject json = new JSONObject();
        try {
            putAdvertPid(json, pid);
            json.put("hospitalId", hospitalId);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Stores the string array item at index type as advertPid, so the sent value and the value
     * matched in loadAdvert come from the same lookup.
     */
    private void putAdvertPid(JSONObject jsonObject, int type) throws JSONException {
        jsonObject.put("advertPid", StringArrayUtil.getStringArrayItem(this, type));
    }

    /**
     * Handles a push by building a one-patient, one-card list from the payload and opening the
     * screen for its switch type. Types without a case open nothing. A malformed payload throws at
     * the JSONObject constructor, so hospitalId stays as the intent set it.
     */
    private void handleSwitchPush(SwitchInfo switchInfo) {
        try {
            JSONObject jsonObject = new JSONObject(switchInfo.getExtraData());
            LogUtils.AppLogger.e("smartHos:" + switchInfo.getExtraData());
            if (jsonObject != null) {
                // Overwrites the field read by readIntentExtras, so the detail, advert and report
                // requests all use the push's hospital.
                hospitalId = jsonObject.optString("HospitalId");
                String patientId = jsonObject.optString("PatientId");
                String patientName = jsonObject.optString("PatientName");

                List<PatientInfo> patients = new ArrayList<>();
                PatientInfo info = new PatientInfo();
                info.setPatientId(patientId);
                info.setPatientName(patientName);

                List<PatientInfo.MedicalCardInfo> medicalCardInfoList = new ArrayList<>();
                // MedicalCardInfo is an inner class, so it needs an enclosing PatientInfo
                // instance; a fresh one is created just for that.
                PatientInfo.MedicalCardInfo medicalCardInfo = new PatientInfo().new MedicalCardInfo();
                medicalCardInfo.setHospitalId(hospitalId);
                medicalCardInfo.setBindCardDate(jsonObject.optString("BindCardDateTime"));
                medicalCardInfo.setCardNum(jsonObject.optString("TreatmentCardNum"));
                medicalCardInfo.setCardType(jsonObject.optString("TreatmentCardType"));
                medicalCardInfo.setTreamentCardId(jsonObject.optString("TreatmentCardId"));
                medicalCardInfoList.add(medicalCardInfo);
                info.setMedicalCardInfoList(medicalCardInfoList);
                patients.add(info);

                Bundle bundle = new Bundle();
                // The list is passed as Serializable and tagged with source 3 so the
                // smart-hospital screens can read the patient without a lookup.
                bundle.putSerializable(SmartHospitalBaseActivity.PATIENT_INFO_LIST_KEY, (Serializable) patients);
                bundle.putString("HOS_ID", hospitalId);
                bundle.putInt(SmartHospitalBaseActivity.SOURCE_KEY, 3);
                switch (switchInfo.getSwitchType()) {
                    case 214://待缴费通知
                        // hospital info is not loaded yet when a push is handled
                        bundle.putString("hospitalName", hospitalInfo != null ? hospitalInfo.getHospitalName() : null);
                        ActivityNavigator.openActivity(this, OutpatientPaymentActivity.class, bundle);
                        break;
                    case 215://检查报告推送通知
                        // Each H5 target below is a page path resolved by H5Consts, with this
                        // hospital's id as the query parameter.
                        String examUrl = new StringBuilder(H5Consts.getH5URL("page/wd-examine-check.html")).append("?hospitalId=").append(hospitalId).toString();
                        Bundle examBundle = new Bundle();
                        examBundle.putString("url", examUrl);
                        ActivityNavigator.openActivity(this, H5WebViewAcitivty.class, examBundle);
                        break;
                    case 216://缴费页面
                        String payUrl = new StringBuilder(H5Consts.getH5URL("page/wd-hosp-pay.html")).append("?hospitalId=").append(hospitalId).toString();
                        Bundle payBundle = new Bundle();
                        payBundle.putString("url", payUrl);
                        ActivityNavigator.openActivity(this, PayWebViewActivity.class, payBundle);
                        break;
                    // Opens the queue-info H5 page in the same way as the exam-report case.
                    case 217:
                        String queueUrl = new StringBuilder(H5Consts.getH5URL("page/wd-queue-info.html")).append("?hospitalId=").append(hospitalId).toString();
                        Bundle queueBundle = new Bundle();
                        queueBundle.putString("url", queueUrl);
                        ActivityNavigator.openActivity(this, H5WebViewAcitivty.class, queueBundle);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Request code 11 is the card-binding screen started from loadPatientCard. After a successful
     * bind the card query runs again, so a now-bound user goes straight on to the service in
     * selectedService.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    loadPatientCard();
                    break;
            }
        }
    }

    /**
     * Converts each AdvertList into an AdvInfo whose SwitchInfo carries switch type 200, the link
     * and the share fields, then builds a pager, sizes it and appends it to adv. Any exception
     * here is caught and printed, so an advert failure leaves the page without the pager instead
     * of closing it.
     */
    public void showAdvert(List<AdvertList> advertLists, ViewGroup adv, String point) {
        List<AdvInfo> advList = new ArrayList<>();
        try {
            if (advertLists != null) {
                for (int i = 0; i < advertLists.size(); i++) {
                    AdvInfo advInfo = new AdvInfo();
                    SwitchInfo switchInfo = new SwitchInfo();
                    AdvertList info = advertLists.get(i);
                    advInfo.setImgUrl(info.getAdvertImgUrl());
                    advInfo.setAdvId(info.getAdvertId());
                    switchInfo.setSwitchType(200);
                    switchInfo.setSwitchUrl(info.getLinkUrl());
                    switchInfo.setShareImage(info.getShareImgUrl());
                    switchInfo.setShareSummary(info.getShareContent());
                    switchInfo.setShareTitle(info.getShareTitle());
                    switchInfo.setShowShareIcon(info.isShare());
                    advInfo.setSwichInfo(switchInfo);
                    advList.add(advInfo);
                }
            }
            if (UiUtil.getContext() != null) {
                // The pager gets a weak reference to the context held by UiUtil, along with the
                // point label used in its reporting.
                advViewPager = new AdvViewPager(new WeakReference<>(UiUtil.getContext()), point);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The two-argument getDrawable with a theme exists only from API 21, so older
                    // versions use the one-argument form.
                    advViewPager.setPlaceholder(getResources().getDrawable(R.drawable.sq, null));
                } else {
                    //noinspection deprecation
                    advViewPager.setPlaceholder(getResources().getDrawable(R.drawable.sq));
                }
                advViewPager.setData(advList);
            }
            View content = advViewPager.getView();
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // Keeps a 750:200 aspect ratio across the full screen width; for example, a
            // 1080-pixel-wide screen gives 1080*200/750 = 288 pixels of height.
            lp.height = screenInfo.width * 200 / 750;
            lp.width = screenInfo.width;
            content.setLayoutParams(lp);
            adv.addView(content);
            // Registers the three event codes the pager reports its actions under.
            advViewPager.setStatsEvents("HM10020", "HM100181", "HM100182");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses auto scroll while the page is not visible; onResume restarts it. advViewPager is null
     * until an advert response has been shown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (advViewPager != null) {
            advViewPager.stopAutoScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (advViewPager != null) {
            advViewPager.startAutoScroll();
        }
    }

    /**
     * Stops auto scroll as the activity is destroyed so the pager does not keep scrolling a dead
     * page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (advViewPager != null) {
            advViewPager.stopAutoScroll();
        }
    }
}
