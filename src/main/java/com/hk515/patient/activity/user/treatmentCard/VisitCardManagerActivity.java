/*
 * Lists the patient members returned by a server query and forwards a tapped member to a
 * card-adding or card-list screen, depending on the request code this screen was started with.
 * initView reads the intent extras, shows a loading view and calls loadPatients. The query
 * callback hands the response's patient array to showPatients, which refills the shared patients
 * list, creates the adapter on first use and stops the pull-down spinner. A pull from the top, or
 * a successful return with code 4097, repeats the query. A successful return with 4098 or 1000
 * finishes this screen with RESULT_OK.
 */
package com.hk515.patient.activity.user.treatmentCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.Patient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitCardManagerActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener{

    private TitleBar titleBar;
    private MyListView listView;

    /**
     * Created once, then cleared and refilled in place, so the adapter built around it on the
     * first load sees every later load through notifyDataSetChanged.
     */
    private ArrayList<Patient> patients;
    private PatientAdapter patientAdapter;

    private SwipyRefreshLayout refreshLayout;

    private String hospitalId;
    /**
     * Code this screen was started with; it picks the branch taken when an item is clicked in
     * showPatients.
     */
    private int requestCode;

    @Override
    protected void initView() {
        setContentView(R.layout.fq);
        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle(getString(R.string.hf));
        listView = (MyListView) findViewById(R.id.gb);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        // Only top pulls are enabled, which matches onRefresh reacting to TOP alone.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        // Missing extras leave requestCode at 0, which takes the default click branch, and
        // hospitalId at null.
        requestCode = getIntent().getIntExtra("REQUEST_CODE",0);
        hospitalId = getIntent().getStringExtra("HOSPITAL_ID");
        StatusViewUtils.showLoadingView(this);
        loadPatients();
    }

    /**
     * The success and error callbacks each stop the refresh spinner, so a pull-down does not leave
     * it spinning; a non-null response goes on to showPatients.
     */
    private void loadPatients(){
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
                if(response!=null){
                    AppLogger.logError(response.toString());
                    // optJSONArray gives null when the key is absent or not an array; showPatients
                    // then does nothing, leaving the current list in place.
                    JSONArray array = response.optJSONArray("ofPatientBasicDtos");
                    showPatients(array);
                }else{
                    ToastUtils.showToast("网络获取失败，请稍候再试");
                    AppLogger.logError(data.toString());
                }
            }

            @Override
            public void onSuccess(JSONObject response, String message) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorMsg) {
                refreshLayout.setRefreshing(false);
            }
        };
        RequestConfig config = new RequestConfig().setActivity(this)
                                                  .setCallback(callback)
                                                  .setView(getWindow().getDecorView());
        HttpManager.getInstance(this).queryPatientMember(config);
    }

    private void showPatients(JSONArray array){
        if(array!=null){
            // The cached member count and the MineFragment refresh flag change only for a
            // non-empty array; an empty array still clears the list below but keeps the old count.
            if(array.length()>0){
                LoginManager.getInstance().getUserInfo().setPatientMemberCount(array.length());
                MineFragment.needRefresh = true;
            }
            if(patients==null){
                patients = new ArrayList<>();
            }else{
                patients.clear();
            }
            // Absent fields fall back to the optX defaults (empty string, 0, false); because
            // isAdult is negated, a missing isAdult marks the patient as juvenile.
            for(int i = 0;i<array.length();i++){
                JSONObject object = array.optJSONObject(i);
                Patient patient = new Patient();
                patient.setPatientId(object.optString("ofPatientRelationId"));
                patient.setUserId(object.optString("userId"));
                patient.setIdentityCardNumber(object.optString("identityCardNumber"));
                patient.setIdentityCardType(object.optInt("identityCardType"));
                patient.setIdentityCardTypeName(object.optString("identityCardName"));
                patient.setPatientName(object.optString("realName"));
                patient.setSex(object.optInt("sex"));
                patient.setIsJuveniles(!object.optBoolean("isAdult"));
                patient.setPhoneNum(object.optString("mobilePhone"));
                patient.setIsPrimaryAccount(object.optBoolean("isPrimaryAccount"));
                patient.setPatientCardCount(object.optInt("treatmentCardCount"));
                patients.add(patient);
            }
            // The adapter and click listener are attached only on the first load that has an
            // array; later loads reuse them and just notify the change.
            if(patientAdapter==null){
                View footerView = new View(this);
                footerView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(10)));
                patientAdapter = new PatientAdapter(patients);
                listView.setAdapter(patientAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // List positions count header rows, so the header count is subtracted to
                        // index patients; with one header, a click at position 3 reads element 2.
                        position = position - listView.getHeaderViewsCount();
                        Patient patient = patientAdapter.getItem(position);;
                        Bundle bundle = new Bundle();
                        // 4099 opens AddCardActivity for this hospital and patient and expects
                        // 4098 back. 1000 opens VisitCardListActivity with the code passed through
                        // and expects 1000. Any other code opens the list and expects 4097.
                        if(requestCode==4099){
                            bundle.putSerializable("HOSPITAL_ID", hospitalId);
                            bundle.putString("PATIENT_ID", patient.getPatientId());
                            ActivityNavigator.navigateForResult(VisitCardManagerActivity.this, AddCardActivity.class, bundle, 4098);
                        }else if(requestCode == 1000){
                            bundle.putInt("extra_request_code",requestCode);
                            bundle.putString("EXTRA_PATIENT_ID", patient.getPatientId());
                            bundle.putString("EXTRA_PATIENT_NAME", patient.getPatientName());
                            ActivityNavigator.navigateForResult(VisitCardManagerActivity.this, VisitCardListActivity.class, bundle, requestCode);
                        }else {
                            bundle.putString("EXTRA_PATIENT_ID", patient.getPatientId());
                            bundle.putString("EXTRA_PATIENT_NAME", patient.getPatientName());
                            ActivityNavigator.navigateForResult(VisitCardManagerActivity.this, VisitCardListActivity.class, bundle, 4097);
                        }
                    }
                });
            }else{
                patientAdapter.notifyDataSetChanged();
            }
            // The spinner is stopped here as well as in the callbacks, so it ends whichever path
            // runs first.
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if(direction == SwipyRefreshLayoutDirection.TOP){
            loadPatients();
        }
    }

    /**
     * The requestCode parameter shadows the field, so the switch tests the code of the child
     * screen that returned, not the one this screen was started with. Results other than
     * RESULT_OK, and unlisted codes, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                // Coming back from the card list refetches the members, so the card counts shown
                // come from the server again.
                case 4097:
                    StatusViewUtils.showLoadingView(this);
                    loadPatients();
                    break;
                // Success from adding a card is passed up to the caller, and this screen closes.
                case 4098:
                    setResult(RESULT_OK);
                    this.finish();
                    break;
                // Success from the list opened with 1000 is passed up the same way.
                case 1000:
                    setResult(RESULT_OK);
                    this.finish();
                    break;
            }
        }
    }

//===========================Adapter=============================

    private class PatientAdapter extends ListBaseAdapter<Patient>{

        public PatientAdapter(List<Patient> data) {
            super(data);
        }

        /**
         * Each row gets its own PatientHolder, whose createView and bindView fill the row from one
         * Patient.
         */
        @Override
        public ViewHolder<Patient> getHolder() {
            return new PatientHolder();
        }
    }

    class PatientHolder extends ViewHolder<Patient> {

        private TextView nameText;
        private TextView cardCountText;

        @Override
        public void bindView() {
            Patient patient = getData();
            nameText.setText(patient.getPatientName());
            // A positive count is shown through a formatted string resource with the count
            // highlighted; for a count of 2, the text "2" is the highlighted argument. Zero or
            // below shows a fixed text instead.
            if(patient.getPatientCardCount()>0){
                CharSequence summary = AppUtil.highlightFormattedString(VisitCardManagerActivity.this, R.string.he, patient.getPatientCardCount() + "", R.color.c0);
                cardCountText.setText(summary);
            }else{
                cardCountText.setText("暂未绑定就诊卡");
            }
        }

        @Override
        public View createView() {
            // Keeps both text views found here so bindView can set them later without a lookup;
            // bindView depends on this having run first.
            View view = View.inflate(VisitCardManagerActivity.this, R.layout.gh, null);
            nameText = (TextView) view.findViewById(R.id.a07);
            cardCountText = (TextView) view.findViewById(R.id.a08);
            return view;
        }
    }

}
