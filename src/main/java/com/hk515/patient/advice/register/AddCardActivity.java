/*
 * Lets the user add a hospital treatment card for a patient, either by asking the hospital to
 * create one or by binding an existing card by type and number. initData reads the hospital and
 * patient ids, then fetches the hospital's card configuration, which decides whether the create
 * option stays and fills the card type list. The two option rows act as radio buttons through
 * onClick, and onSubmit sends the request for whichever is checked. On success either request
 * posts an AddCardEvent, sets RESULT_OK and closes the page.
 */
package com.hk515.patient.advice.register;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.event.AddCardEvent;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.ItemSelectListener;
import com.hk515.patient.utils.ListPopupWindowUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.MineOptionBar;
import com.hk515.patient.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 医院就诊卡添加页面
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener, TitleBar.FunctionClickListener {

    private RelativeLayout createCardOption;
    private RelativeLayout bindCardOption;
    private CheckBox createCardCheck;
    private CheckBox bindCardCheck;
    private LinearLayout bindCardPanel;
    private TitleBar titleBar;
    private MineOptionBar cardTypeBar;
    private EditText cardNumInput;
    private String hospitalId;
    private String patientRelationId;
    /**
     * Card types from the hospital config; null until the config request succeeds, which the card
     * type bar click checks before opening the popup.
     */
    private List<OptionItem> medicalCardTypes;
    /**
     * Created only when at least one card type arrived, so it stays null when the list is empty.
     */
    private ListPopupWindowUtils cardTypePopup;
    /**
     * Set together with cardTypeId by a popup selection; validateInput treats an empty name as no
     * type chosen.
     */
    private String cardTypeName;
    private String cardTypeId;
    /**
     * Copied from the input box by validateInput, so bindMedicalCard sends whatever was typed at
     * the last validation.
     */
    private String cardNum;

    @Override
    protected void initView() {
        setContentView(R.layout.a1);
        createCardOption = findViewById(R.id.dm);
        bindCardOption = findViewById(R.id.dq);
        createCardCheck = findViewById(R.id.dp);
        bindCardCheck = findViewById(R.id.dr);
        bindCardPanel = findViewById(R.id.ds);
        titleBar = findViewById(R.id.ck);
        cardTypeBar = findViewById(R.id.dt);
        cardNumInput = findViewById(R.id.dw);

        // Only the card type bar is wired here; the two option rows get their listeners at the end
        // of initData.
        cardTypeBar.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hospitalId = bundle.getString("HOSPITAL_ID");
            patientRelationId = bundle.getString("PATIENT_ID");
            // The config request and both add requests send these ids; the submit listener is
            // attached only when both are present, so onSubmit cannot fire with a missing id.
            if (StringUtils.isNotEmpty(hospitalId) && StringUtils.isNotEmpty(patientRelationId)) {
                loadCardTypes();
                titleBar.setFunctionClickListener(this);
            } else {
                DialogUtils.showParamError(this);
            }
        } else {
            DialogUtils.showParamError(this);
        }

        // These run even after a parameter error, so the options still toggle though nothing can
        // be submitted.
        createCardOption.setOnClickListener(this);
        bindCardOption.setOnClickListener(this);
    }

    private void bindMedicalCard() {
        // Only the success callback acts; on error or failure this callback leaves the page open
        // with its input as it was.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject baseResponseJson, JSONObject dataJsonObj, String codeDesc) {
                // Unlike the create path, binding also sets MineFragment.sRefreshNeeded before
                // closing.
                MineFragment.sRefreshNeeded = true;
                ToastUtils.show("绑定就诊卡成功");
                EventBus.getDefault().post(new AddCardEvent());
                AddCardActivity.this.setResult(RESULT_OK);
                AddCardActivity.this.finish();
                AddCardActivity.this.activityRightOut();
            }

            @Override
            public void onError(String codeDesc) {
            }

            @Override
            public void onFailure(JSONObject baseResponseJson, String codeDesc) {
            }
        };

        // cardTypeId, cardTypeName and cardNum come from the popup selection and validateInput, so
        // this must run only after validateInput returns true, as onSubmit does.
        Map<String, Object> params = new HashMap<>();
        params.put("ofPatientRelationId", patientRelationId);
        params.put("hospitalId", hospitalId);
        params.put("cardTypeId", cardTypeId);
        params.put("cardTypeName", cardTypeName);
        params.put("cardNum", cardNum);
        RequestBuilder builder = new RequestBuilder().setContext(this)
                .setParams(params)
                .setLoadingText("正在绑定就诊卡..")
                .setCallback(callback);
        RequestManager.getInstance(this).bindTreatmentCard(builder);
    }

    private void createMedicalCard() {
        // Creating sends only the patient and hospital ids; no card type or number is involved.
        Map<String, Object> params = new HashMap<>();
        params.put("ofPatientRelationId", patientRelationId);
        params.put("hospitalId", hospitalId);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject baseResponseJson, JSONObject dataJsonObj, String codeDesc) {
                ToastUtils.show("创建就诊卡成功");
                EventBus.getDefault().post(new AddCardEvent());
                AddCardActivity.this.setResult(RESULT_OK);
                AddCardActivity.this.finish();
                AddCardActivity.this.activityRightOut();
            }

            @Override
            public void onError(String codeDesc) {

            }

            @Override
            public void onFailure(JSONObject baseResponseJson, String codeDesc) {

            }
        };
        RequestBuilder builder = new RequestBuilder().setContext(this)
                .setParams(params)
                .setLoadingText("正在创建就诊卡..")
                .setCallback(callback);
        RequestManager.getInstance(this).createTreatmentCard(builder);
    }

    private void loadCardTypes() {
        Map<String, Object> params = new HashMap<>();
        params.put("hospitalId", hospitalId);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject baseResponseJson, JSONObject dataJsonObj, String codeDesc) {
                // A fresh list is filled by GetEntity from the whole response, replacing any
                // earlier one.
                medicalCardTypes = new ArrayList<>();
                GetEntity.getMedicalCardType(baseResponseJson, medicalCardTypes);

                boolean isSupportCreateTreatmentCard = false;
                // optJSONObject and optBoolean yield null and false when the keys are missing, so
                // a config without appointmentConfig counts as not supporting card creation.
                JSONObject appointmentConfig = baseResponseJson.optJSONObject("appointmentConfig");
                if (appointmentConfig != null) {
                    isSupportCreateTreatmentCard = appointmentConfig.optBoolean("isSupportCreateTreatmentCard");
                }
                // When creation is supported it is preselected; otherwise its row is hidden and
                // binding is the only choice.
                if (isSupportCreateTreatmentCard) {
                    createCardCheck.setChecked(true);
                } else {
                    createCardOption.setVisibility(View.GONE);
                }

                // Example: with no card types and no creation support there is nothing to add, so
                // the empty view is shown; with no types but creation support the page stays
                // usable and no popup is made.
                if (medicalCardTypes != null && medicalCardTypes.size() > 0) {
                    cardTypePopup = new ListPopupWindowUtils(AddCardActivity.this);
                    // The popup starts with index -1, so no item is highlighted.
                    cardTypePopup.setSelectedIndex(-1);
                } else {
                    if (!isSupportCreateTreatmentCard) {
                        DialogUtils.showEmptyView(getWindow().getDecorView());
                    }
                }
            }

            @Override
            public void onError(String codeDesc) {

            }

            @Override
            public void onFailure(JSONObject baseResponseJson, String codeDesc) {

            }
        };
        // The whole window is passed as the loading view while the config loads.
        RequestBuilder builder = new RequestBuilder().setContext(this)
                .setParams(params)
                .setLoadingView(getWindow().getDecorView())
                .setCallback(callback);
        RequestManager.getInstance(this).getHospitalCardConfig(builder);
    }

    public boolean validateInput() {
        // Reading the box here is a side effect that bindMedicalCard depends on, since it sends
        // the cardNum field.
        cardNum = cardNumInput.getText().toString();
        String errorMsg = null;
        // Type is checked before number, so only one message shows: with neither set, the user
        // sees the card-type prompt first.
        if (StringUtils.isEmpty(cardTypeName)) {
            errorMsg = "请选择证件类型";
        } else if (StringUtils.isEmpty(cardNum)) {
            errorMsg = "请输入卡号";
        }
        if (errorMsg != null) {
            ToastUtils.show(errorMsg);
        }
        return errorMsg == null;
    }

    @Override
    public void onClick(View view) {
        // The two checkboxes act as a radio pair: choosing one unchecks the other, and the bind
        // panel with type and number is shown only for binding.
        switch (view.getId()) {
            case R.id.dm:
                createCardCheck.setChecked(true);
                bindCardCheck.setChecked(false);
                bindCardPanel.setVisibility(View.GONE);
                break;

            case R.id.dq:
                createCardCheck.setChecked(false);
                bindCardCheck.setChecked(true);
                bindCardPanel.setVisibility(View.VISIBLE);
                break;

            case R.id.dt:
                // Guards against the config not having loaded or having returned no types, which
                // is also when cardTypePopup was never created.
                if (medicalCardTypes != null && medicalCardTypes.size() > 0) {
                    cardTypePopup.showBottomList(cardTypeBar, medicalCardTypes, new ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Id and name are taken from the same selected item, so the bind
                            // request sends a matching pair.
                            cardTypeId = medicalCardTypes.get(position).getCardType();
                            cardTypeName = medicalCardTypes.get(position).getItemName();
                            cardTypeBar.setRightText(cardTypeName);
                            cardTypeBar.setRightTextColor(DensityUtils.getColor(R.color.bz));

                            // Dismissal waits 200 ms, after the selection has already been written
                            // to the bar.
                            cardTypePopup.dismissDelayed(200);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onSubmit() {
        // Create is tested first, so if both boxes were ever checked it wins; with neither checked
        // the user is asked to choose.
        if (createCardCheck.isChecked()) {
            createMedicalCard();
        } else if (bindCardCheck.isChecked()) {
            // Only binding is validated; creating sends no user input.
            if (validateInput()) {
                bindMedicalCard();
            }
        } else {
            ToastUtils.show("请选择一种方式添加就诊卡！");
        }
    }
}
