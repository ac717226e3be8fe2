/*
 * Lets the user add a treatment card for one patient at one hospital, either by creating a new
 * card or by binding an existing one. initView looks up the views, and initData reads the hospital
 * and patient ids from the intent extras. Only when both ids are present does it request the
 * hospital's card types and enable the title-bar action. The card-type response decides whether
 * the create mode is offered and whether the type picker can open. The two mode rows act as an
 * exclusive pair of checkboxes that onFunctionClick dispatches on; on success, either request
 * posts AddCardEvent, returns RESULT_OK and closes the screen.
 */
package com.hk515.patient.activity.user.treatmentCard;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.event.AddCardEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/***
 * 添加就诊卡（分为 为患者人创建就诊卡 和 绑定已有的就诊卡）
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener, TitleBar.OnFunctionClickListener {

    /**
     * Read from the "PATIENT_ID" extra and sent as ofPatientRelationId in both the create and the
     * bind request.
     */
    private String patientRelationId;
    private String hospitalId;
    private CheckBox createCardCheckBox;
    private CheckBox bindCardCheckBox;
    private RelativeLayout bindCardLayout;
    private RelativeLayout createCardLayout;
    private LinearLayout bindCardContainer;
    private MineOptionBar cardTypeBar;
    /**
     * Built only after loadCardTypes gets a non-empty type list; onClick uses it only behind the
     * same non-empty check.
     */
    private ListPopupWindowUtils cardTypePopup;
    /**
     * Stays null until the card type response arrives; while it is null or empty, tapping the type
     * bar does nothing.
     */
    private List<OptionItem> cardTypes;
    private EditText cardNumInput;
    private TitleBar titleBar;
    /**
     * cardTypeId and cardTypeName are set together from one picked entry; while cardTypeName is
     * empty, validateInput rejects binding.
     */
    private String cardTypeId;
    private String cardTypeName;
    /**
     * Filled by validateInput from the input field just before a bind request.
     */
    private String cardNum;


    @Override
    protected void initView() {

        setContentView(R.layout.a1);

        createCardLayout = (RelativeLayout) findViewById(R.id.dm);
        bindCardLayout = (RelativeLayout) findViewById(R.id.dq);
        createCardCheckBox = (CheckBox) findViewById(R.id.dp);
        bindCardCheckBox = (CheckBox) findViewById(R.id.dr);
        bindCardContainer = (LinearLayout) findViewById(R.id.ds);
        titleBar = (TitleBar) findViewById(R.id.ck);
        cardTypeBar = (MineOptionBar) findViewById(R.id.dt);
        cardNumInput = (EditText) findViewById(R.id.dw);

        // Only the type bar is wired here; the mode rows get their listener at the end of
        // initData, and the title bar only when both ids exist.
        cardTypeBar.setOnClickListener(this);


    }

    @Override
    public void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hospitalId = extras.getString("HOSPITAL_ID");
            patientRelationId = extras.getString("PATIENT_ID");

            // If either id is missing, the empty view is shown and the title-bar listener is never
            // set, so the action button has no effect.
            if (StringUtils.isNotEmpty(hospitalId)
                    && StringUtils.isNotEmpty(patientRelationId)) {

                //初始化就诊卡
                loadCardTypes();
                titleBar.setFunctionClickListener(this);

            } else {
                StatusViewUtils.showEmptyView(AddCardActivity.this);
            }
        } else {
            StatusViewUtils.showEmptyView(AddCardActivity.this);
        }

        // The mode rows respond even when the ids are missing, but switching modes then leads
        // nowhere.
        createCardLayout.setOnClickListener(this);
        bindCardLayout.setOnClickListener(this);

    }

    /***
     * 绑定已有就诊卡
     */
    private void bindTreatmentCard() {

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject extas, String hintMsg) {
                // 发送绑定就诊卡事件,刷新就诊卡列表
                MineFragment.needRefresh = true;
                ToastUtils.show("绑定就诊卡成功");
                EventBus.getDefault().post(new AddCardEvent());
                // Sets the result before finish so the caller receives RESULT_OK, then plays the
                // exit transition.
                AddCardActivity.this.setResult(RESULT_OK);
                AddCardActivity.this.finish();
                AddCardActivity.this.activityRightOut();
            }

            @Override
            public void onSuccess(JSONObject success, String message) {
            }

            @Override
            public void onError(String message) {
            }
        };

        // cardNum comes from validateInput, and cardTypeId and cardTypeName from the popup pick,
        // so this must run only after validateInput returns true.
        HashMap<String, Object> map = new HashMap<>();
        map.put("ofPatientRelationId", patientRelationId);
        map.put("hospitalId", hospitalId);
        map.put("cardTypeId", cardTypeId);
        map.put("cardTypeName", cardTypeName);
        map.put("cardNum", cardNum);

        RequestConfig config = new RequestConfig()
                .setActivity(AddCardActivity.this)
                .setParams(map)
                .setErrorMessage("正在绑定就诊卡..")
                .setCallback(callback);

        HttpManager.getInstance(AddCardActivity.this).bindTreatmentCard(config);
    }

    /***
     * 首次创建就诊卡
     */
    private void createTreatmentCard() {

        // Creating needs only the patient and hospital ids; no type or number from the form is
        // sent.
        HashMap<String, Object> map = new HashMap<>();
        map.put("ofPatientRelationId", patientRelationId);
        map.put("hospitalId", hospitalId);

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject extas, String hintMsg) {
                ToastUtils.show("创建就诊卡成功");
                EventBus.getDefault().post(new AddCardEvent());
                AddCardActivity.this.setResult(RESULT_OK);
                AddCardActivity.this.finish();
                AddCardActivity.this.activityRightOut();
            }

            @Override
            public void onSuccess(JSONObject success, String message) {
            }

            @Override
            public void onError(String message) {
            }
        };

        RequestConfig config = new RequestConfig()
                .setActivity(AddCardActivity.this)
                .setParams(map)
                .setErrorMessage("正在创建就诊卡..")
                .setCallback(callback);
        HttpManager.getInstance(AddCardActivity.this).firstAddTreatmentCard(config);

    }

    /***
     * 获取就诊卡类型列表
     */
    private void loadCardTypes() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("hospitalId", hospitalId);

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject success, JSONObject extas, String hintMsg) {
                // A null payload stops here, so cardTypes stays null and neither the popup nor the
                // visibility changes below happen.
                if (success == null)
                    return;
                cardTypes = new ArrayList<>();
                GetEntity.getMedicalCardType(success, cardTypes);
                JSONObject appointmentConfig = success.optJSONObject("appointmentConfig");
                // A missing appointmentConfig counts the same as creation not being supported.
                boolean isSupportCreateTreatmentCard = false;
                if(appointmentConfig != null)
                    isSupportCreateTreatmentCard = appointmentConfig.optBoolean("isSupportCreateTreatmentCard");

                // When creation is supported, create mode is preselected so the action works
                // without a type pick; otherwise the create row is hidden and only bind mode
                // remains.
                if (isSupportCreateTreatmentCard) {
                    createCardCheckBox.setChecked(true);
                }else {
                    createCardLayout.setVisibility(View.GONE);
                }
                // Example: three types give a popup with no selection; zero types without create
                // support show the empty view, since neither mode could finish; zero types with
                // create support leave create usable.
                if (cardTypes != null && cardTypes.size() > 0) {

                    cardTypePopup = new ListPopupWindowUtils(AddCardActivity.this);
                    cardTypePopup.setSelectedIndex(-1);
                } else if (!isSupportCreateTreatmentCard){
                    StatusViewUtils.showEmptyView(getWindow().getDecorView());
                }
            }

            @Override
            public void onSuccess(JSONObject success, String message) {
            }

            @Override
            public void onError(String message) {

            }
        };

        // The decor view passed here is the same view the empty case above uses.
        RequestConfig config = new RequestConfig()
                .setActivity(AddCardActivity.this)
                .setParams(map)
                .setView(getWindow().getDecorView())
                .setCallback(callback);

        HttpManager.getInstance(AddCardActivity.this).findHospitalMedicalCardType(config);
    }


    /**
     * 检查输入信息是否合法
     */
    public boolean validateInput() {

        // Storing the text in a field is what lets bindTreatmentCard send the latest number.
        cardNum = cardNumInput.getText().toString();

        String error = null;

        // The type is checked before the number, so with both empty only the type message appears.
        if (StringUtils.isEmpty(cardTypeName))
            error = "请选择证件类型";
        else if (StringUtils.isEmpty(cardNum)) {
            error = "请输入卡号";
        }

        if (error != null)
            ToastUtils.show(error);
        // True only when a type was picked and the number is non-empty.
        return error == null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dt: {  //选择就诊卡类型

                if (cardTypes != null && cardTypes.size() > 0) {
                    cardTypePopup.showListPopup(cardTypeBar, cardTypes,
                            new IndexCallback() {
                                @Override
                                public void onIndexChanged(int index) {
                                    // The popup index points into cardTypes, and both id and name
                                    // come from that one entry so they stay consistent.
                                    cardTypeId = cardTypes.get(index).getCardType();
                                    cardTypeName = cardTypes.get(index).getItemName();
                                    cardTypeBar.setRightText(cardTypeName);
                                    cardTypeBar.setRightTextColor(UiUtil.getColor(R.color.bz));
                                    // Shows the chosen name on the bar, then closes the popup
                                    // after a 200 ms delay.
                                    ListPopupWindowUtils.dismissDelayed(200L);

                                }
                            });
                }
                break;
            }
            case R.id.dm: {  //点击创建就诊卡
                //切换不同模式
                createCardCheckBox.setChecked(true);
                bindCardCheckBox.setChecked(false);

                bindCardContainer.setVisibility(View.GONE);
                break;
            }
            case R.id.dq: {  //点击绑定已有就诊卡
                //切换不同模式
                createCardCheckBox.setChecked(false);
                bindCardCheckBox.setChecked(true);

                // Bind mode shows the type and number form that validateInput reads.
                bindCardContainer.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFunctionClick() {

        // If both boxes were checked, create wins; with neither checked, the user is asked to pick
        // a mode.
        if (createCardCheckBox.isChecked()) { //创建

            createTreatmentCard();

        } else if (bindCardCheckBox.isChecked()) {  //绑定

            // Only binding is validated, because creating sends no user input.
            if (validateInput()) {
                bindTreatmentCard();
            }

        } else {
            ToastUtils.show("请选择一种方式添加就诊卡！");
        }
    }

}
