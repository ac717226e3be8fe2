/*
 * Shows the user's patients in a pull-to-refresh list fetched from the server, one row per patient
 * with the name and the number of bound cards. initView reads the launch request code and hospital
 * id, shows a loading dialog and calls loadVisitCards. Its success callback hands the JSON array
 * to showPatients, which refills the shared patients list and either creates the adapter once or
 * notifies it. A row tap opens AddCardActivity when launched with 4099, otherwise
 * VisitCardListActivity. Their results either reload the list or close this screen with RESULT_OK.
 */
package com.hk515.patient.mine.card_manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.advice.register.AddCardActivity;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.Patient;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the refresh listener in initView, so a pull-down gesture arrives in onRefresh.
 */
public class VisitCardManagerActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

  private MyListView                 listView;
  private PatientListAdapter         adapter;

  /**
   * Created on the first successful load and then reused, so the adapter keeps the same list
   * reference; later loads clear and refill it before notifyDataSetChanged.
   */
  private ArrayList<Patient>         patients;
  /**
   * Launch code from the intent, 0 when the extra is absent; only 4099 changes what a row tap
   * opens.
   */
  private int                        requestCode;
  /**
   * Only forwarded in the 4099 tap branch; null if the launching intent had no such extra.
   */
  private String                     hospitalId;

  private TitleBar titleBar;
  private SwipyRefreshLayout         refreshLayout;

  @Override
  protected void initView() {
    setContentView(R.layout.ff);

    titleBar = (TitleBar) findViewById(R.id.ck);
    titleBar.setTextTitle(getString(R.string.hf));

    listView = (MyListView) findViewById(R.id.gb);

    refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.applyDefaultStyle();
    // Only the top direction is enabled, so this list has pull-down reload but no paging.
    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

    requestCode = getIntent().getIntExtra("REQUEST_CODE", 0);
    hospitalId = getIntent().getStringExtra("HOSPITAL_ID");
    // The dialog is shown only for the first load and for reloads after a 4097 result;
    // pull-to-refresh relies on the layout's own spinner.
    DialogUtils.showLoadingDialog(this);
    loadVisitCards();

  }


  private void loadVisitCards() {
    ResponseCallback callback = new ResponseCallback() {
      @Override
      public void onSuccess(JSONObject content, JSONObject result, String msg) {
        if (content != null) {
          LogUtils.e(content.toString());
          // optJSONArray returns null when the key is missing or not an array, and showPatients
          // then leaves the list as it was.
          JSONArray patientsResult = content.optJSONArray("ofPatientBasicDtos");
          showPatients(patientsResult);
        } else {
          ToastUtils.show("网络获取失败，请稍候再试");
          LogUtils.e(result.toString());
        }
      }

      @Override
      public void onFailure(JSONObject result, String msg) {
        // Failure and error only stop the spinner; rows from the previous load stay on screen.
        refreshLayout.setRefreshing(false);
      }

      @Override
      public void onError(String exceptionMsg) {
        refreshLayout.setRefreshing(false);
      }
    };

    RequestBuilder request = new RequestBuilder().setContext(this).setCallback(callback).setLoadingView(getWindow().getDecorView());
    RequestManager.getInstance(this).getPatientList(request);
  }


  private void showPatients(JSONArray patientsResult) {
    if (patientsResult != null) {
      // The stored count and the refresh flag change only for a non-empty result, so an empty list
      // leaves the user's saved count untouched.
      if (patientsResult.length() > 0) {
        //就诊人数量>0 存储就诊人数量
        UserManager.getInstance().getUser().setPatientMemberCount(patientsResult.length());
        //设置标记 我的界面列表已更新
        MineFragment.sRefreshNeeded = true;
      }
      if (patients == null) {
        patients = new ArrayList<Patient>();
      } else {
        patients.clear();
      }
      for (int i = 0; i < patientsResult.length(); i++) {
        // Every field is read with opt*, so a missing key gives "", 0 or false instead of
        // throwing; for example, an absent isAdult reads as false and marks the patient as a
        // minor.
        JSONObject patientInfo = patientsResult.optJSONObject(i);
        Patient p = new Patient();
        p.setPatientId(patientInfo.optString("ofPatientRelationId"));
        p.setUserId(patientInfo.optString("userId"));
        p.setIdentityCardNumber(patientInfo.optString("identityCardNumber"));
        p.setIdentityCardType(patientInfo.optInt("identityCardType"));
        p.setIdentityCardTypeName(patientInfo.optString("identityCardName"));
        p.setPatientName(patientInfo.optString("realName"));
        p.setSex(patientInfo.optInt("sex"));
        // isAdult false 未成年人 true成年人
        p.setIsJuveniles(!patientInfo.optBoolean("isAdult"));
        p.setPhoneNum(patientInfo.optString("mobilePhone"));
        p.setIsPrimaryAccount(patientInfo.optBoolean("isPrimaryAccount"));
        p.setPatientCardCount(patientInfo.optInt("treatmentCardCount"));
        patients.add(p);
      }
      // The adapter and click listener are set up once, on the first successful load; later loads
      // only notify the existing adapter.
      if (adapter == null) {
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(10)));
        adapter = new PatientListAdapter(patients);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position counts header views, so it is shifted to a data index; with one
            // header, a tap at position 3 reads patient 2.
            position -= listView.getHeaderViewsCount();
            Patient selectedPatient = (Patient) adapter.getItem(position);
            Bundle extras;
            // 4099 is the code this screen was launched with. The started screen answers with
            // 4098, which onActivityResult turns into finishing this screen.
            if (requestCode == 4099) {
              extras = new Bundle();
              extras.putSerializable("HOSPITAL_ID", hospitalId);
              extras.putString("PATIENT_ID", selectedPatient.getPatientId());
              IntentUtils.startForResult(VisitCardManagerActivity.this, AddCardActivity.class, extras, 4098);
            } else {
              extras = new Bundle();
              extras.putString("EXTRA_PATIENT_ID", selectedPatient.getPatientId());
              extras.putString("EXTRA_PATIENT_NAME", selectedPatient.getPatientName());
              IntentUtils.startForResult(VisitCardManagerActivity.this, VisitCardListActivity.class, extras, 4097);
            }

          }
        });
      } else {
        LogUtils.e("dataChanged..");
        adapter.notifyDataSetChanged();
      }
      // Reached only when the array was non-null, ending any pull-down spinner after the rows are
      // updated.
      refreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void onRefresh(SwipyRefreshLayoutDirection direction) {
    if (direction == SwipyRefreshLayoutDirection.TOP) {
      loadVisitCards();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 4097:
          // A 4097 result from VisitCardListActivity reloads all patients so the per-row card
          // counts are fetched again.
          DialogUtils.showLoadingDialog(this);
          loadVisitCards();
          break;
        case 4098:
          // Passes success back to whoever opened this screen, then closes it.
          setResult(RESULT_OK);
          finish();
          break;
        default:
          break;
      }
    }
  }

  /**
   * initView inflates the row and caches its two text views. refreshView fills them from
   * getData(), so it depends on initView having run first.
   */
  class PatientViewHolder extends BaseViewHolder<Patient> {
    private TextView nameView;
    private TextView cardCountView;

    @Override
    public void refreshView() {
      Patient patient = (Patient) getData();
      nameView.setText(patient.getPatientName());
      // A positive count is shown as a coloured string built from the number; for example, 2
      // becomes "2" inside the R.string.he template. A count of 0 shows fixed text instead.
      if (patient.getPatientCardCount() > 0) {
        CharSequence msg = CacheKeyUtils.getColoredString(VisitCardManagerActivity.this, R.string.he, patient.getPatientCardCount() + "", R.color.c0);
        cardCountView.setText(msg);
      } else {
        cardCountView.setText("暂未绑定就诊卡");
      }
    }

    @Override
    public View initView() {
      View rootView = View.inflate(VisitCardManagerActivity.this, R.layout.fl, null);
      nameView = (TextView) rootView.findViewById(R.id.a07);
      cardCountView = (TextView) rootView.findViewById(R.id.a08);
      return rootView;
    }

  }

  /**
   * Supplies a fresh PatientViewHolder from each getHolder call; rows come from the list passed to
   * the constructor.
   */
  private class PatientListAdapter extends ListBaseAdapter {

    public PatientListAdapter(List dataSource) {
      super(dataSource);
    }

    @Override
    public BaseViewHolder getHolder() {
      return new PatientViewHolder();
    }

  }

}
