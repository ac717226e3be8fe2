/*
 * Shows the signed-in user's patient members in a pull-to-refresh list and offers an "add" action
 * in the title bar while the server-given cap is not reached. Three things call loadPatients:
 * initView, a top swipe and any child activity that returns RESULT_OK. Its callback stores the cap
 * and passes the returned array to refreshPatientList. That method refills the shared patients
 * list in place. On its first successful call only, it also builds the adapter, header, footer and
 * row handlers. After that it recomputes remainingSlots and updates the title button and the
 * footer hint. A long press on a non-primary row asks for confirmation and sends a delete request,
 * and the updated array in the response goes back through refreshPatientList.
 */
package com.hk515.patient.mine.patient_manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.Patient;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.ConfirmDialogUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientManagerActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;
    /**
     * Set only in refreshPatientList, as maxPatients minus the current list size. It goes negative
     * if the server returns more rows than the cap.
     */
    private int remainingSlots;
    /**
     * Starts at 5 but is overwritten by every non-null query response. optInt gives 0 when
     * allowPeopleCount is absent, and then no slots remain.
     */
    private int maxPatients = 5;
    private MyListView patientListView;
    /**
     * The adapter is handed this same list instance, so later responses clear and refill it
     * instead of replacing it. notifyDataSetChanged is then enough to redraw.
     */
    private ArrayList<Patient> patients;
    private PatientListAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Points at the hint text inside the list footer and is assigned only when the adapter is
     * first built. updateFunctionButton therefore relies on that branch having run.
     */
    private TextView memberCountText;

    @Override
    protected void initView() {
        setContentView(R.layout.ff);
        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle(getString(R.string.hj));
        patientListView = (MyListView) findViewById(R.id.gb);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setup();
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        setPageCode("JZRGL1000");
        DialogUtils.showLoadingDialog(this);
        // The list stays empty until this first response arrives.
        loadPatients();
    }

    private void loadPatients() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(JSONObject res, JSONObject E, String requestTag) {
                if (res != null) {
                    LogUtils.e(res.toString());
                    // The cap is read before refreshPatientList runs, so remainingSlots is
                    // computed against the new cap.
                    maxPatients = res.optInt("allowPeopleCount");
                    JSONArray list = res.optJSONArray("ofPatientBasicDtos");
                    refreshPatientList(list);
                } else {
                    ToastUtils.show("网络获取失败，请稍候再试");
                    LogUtils.e(E.toString());
                }
            }

            @Override
            public void onFailure(JSONObject resultJson, String requestTag) {
                // Failure and error only stop the spinner, and the list keeps its previous rows.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String requestTag) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestBuilder requestBuilder = new RequestBuilder()
                .setContext(this)
                .setCallback(responseCallback)
                .setLoadingView(getWindow().getDecorView());
        RequestManager.getInstance(this).queryPatients(requestBuilder);
    }

    private void refreshPatientList(JSONArray list) {
        // A null array changes nothing: not the rows, the slot count, the title button or the
        // spinner.
        if (list != null) {
            // The member count in the shared user info is updated only for a non-empty array, so
            // an empty result clears the rows but keeps the old count.
            if (list.length() > 0) {
                UserManager.getInstance().getUserInfo().setPatientMemberCount(list.length());
                MineFragment.sRefreshNeeded = true;
            }
            if (patients == null) {
                patients = new ArrayList<>();
            } else {
                patients.clear();
            }

            for (int i = 0; i < list.length(); i++) {
                JSONObject patientJson = list.optJSONObject(i);
                Patient p = new Patient();
                // The relation id becomes the patient id, and it is the same key the delete
                // request sends back.
                p.setPatientId(patientJson.optString("ofPatientRelationId"));
                p.setUserId(patientJson.optString("userId"));
                p.setIdentityCardNumber(patientJson.optString("identityCardNumber"));
                p.setIdentityCardType(patientJson.optInt("identityCardType"));
                p.setIdentityCardTypeName(patientJson.optString("identityCardName"));
                p.setPatientName(patientJson.optString("realName"));
                p.setSex(patientJson.optInt("sex"));
                // Juvenile is the inverse of isAdult. A missing isAdult reads as false, so the row
                // is treated as juvenile.
                p.setIsJuveniles(!patientJson.optBoolean("isAdult"));
                p.setPhoneNum(patientJson.optString("mobilePhone"));
                p.setIsPrimaryAccount(patientJson.optBoolean("isPrimaryAccount"));
                p.setPatientCardCount(patientJson.optInt("treatmentCardCount"));
                patients.add(p);
            }

            // Headers and footers are added before setAdapter, as ListView requires on older
            // Android versions. Both are added as non-selectable, so taps on them are not
            // delivered as item clicks.
            if (adapter == null) {
                // 添加header
                View header = new View(this);
                header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(10)));
                patientListView.addHeaderView(header, null, false);
                memberCountText = (TextView) findViewById(R.id.u0);
                // 添加footer
                View footer = LayoutInflater.from(this).inflate(R.layout.c5, null);
                // This footer view is the one whose text updateFunctionButton sets.
                memberCountText = (TextView) footer.findViewById(R.id.u0);
                patientListView.addFooterView(footer, null, false);

                adapter = new PatientListAdapter(patients);
                patientListView.setAdapter(adapter);
                patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions count the 10dp spacer header. With one header, position 1 maps
                        // to index 0.
                        int index = position - patientListView.getHeaderViewsCount();
                        Patient patient = (Patient) adapter.getItem(index);
                        Bundle bd = new Bundle();
                        bd.putString("EXTRA_PATIENT_ID", patient.getPatientId());
                        if (patient.isPrimaryAccount()) {
                            bd.putBoolean("EXTRA_MAIN_PATIENT", true);
                        }
                        // Request code 4097 is shared with the add screen. onActivityResult
                        // ignores the code anyway.
                        IntentUtils.startActivityForResult(PatientManagerActivity.this, UpdatePatientInfoActivity.class, bd, 4097);
                    }
                });

                patientListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Long presses use the same header offset. A primary account returns true
                        // at once, consuming the press without a dialog, so it can never be
                        // deleted from here.
                        position = position - patientListView.getHeaderViewsCount();
                        final Patient patient = (Patient) adapter.getItem(position);
                        if (patient.isPrimaryAccount()) {
                            return true;
                        }
                        ConfirmDialogUtils.show(PatientManagerActivity.this, "是否删除就诊人" + patient.getPatientName() + "?", "确定", "取消", new ConfirmDialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                HashMap<String, Object> paramMap = new HashMap<String, Object>();
                                paramMap.put("ofPatientRelationId", patient.getPatientId());
                                DialogUtils.showLoading(PatientManagerActivity.this, "正在删除,请稍候...");

                                ResponseCallback responseCallback = new ResponseCallback() {
                                    @Override
                                    public void onResponse(JSONObject res, JSONObject E, String requestTag) {
                                        // A null response only shows a toast and leaves the list
                                        // and the stored count as they were.
                                        if (res == null) {
                                            ToastUtils.show("网络获取失败，请稍候再试");
                                            return;
                                        }
                                        JSONArray list = res.optJSONArray("ofPatientBasicDtos");
                                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                                        // The stored count is first lowered by one.
                                        // refreshPatientList then overwrites it with the list
                                        // length when the list is non-empty. For example, with 3
                                        // members, the count goes 3 → 2 here and is set to 2
                                        // again. If the returned list is empty, this decrement is
                                        // the only update.
                                        userInfo.setPatientMemberCount(userInfo.getPatientMemberCount() - 1);
                                        MineFragment.sRefreshNeeded = true;
                                        refreshPatientList(list);
                                        ToastUtils.show("就诊人删除成功");
                                    }

                                    @Override
                                    public void onFailure(JSONObject resultJson, String requestTag) {

                                    }

                                    @Override
                                    public void onError(String requestTag) {

                                    }
                                };

                                RequestBuilder requestBuilder = new RequestBuilder()
                                        .setContext(PatientManagerActivity.this)
                                        .setParams(paramMap)
                                        .setCallback(responseCallback);
                                RequestManager.getInstance(PatientManagerActivity.this).deletePatient(requestBuilder);
                            }
                        }, null);
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            } else {
                LogUtils.e("dataChanged..");
                adapter.notifyDataSetChanged();
            }

            // 计算还可以添加的就诊人数
            remainingSlots = maxPatients - patients.size();
            updateFunctionButton();
            refreshLayout.setRefreshing(false);
        }
    }

    private void updateFunctionButton() {
        // The listener is set only while slots remain. Otherwise the text and listener are
        // cleared, so tapping the title function does nothing.
        if (remainingSlots > 0) {
            titleBar.setFunctionText("添加");
            titleBar.setFunctionClickListener(new TitleBar.FunctionClickListener() {
                @Override
                public void onFunctionClick() {
                    IntentUtils.startActivityForResult(PatientManagerActivity.this, AddPatientInfoActivity.class, null, 4097);
                }
            });
        } else {
            titleBar.setFunctionText("");
            titleBar.setFunctionClickListener(null);
        }
        // The count is clamped at 0 for display. For example, a cap of 5 with 6 rows gives -1, and
        // the hint shows 0.
        String hint = String.format(getString(R.string.hi), remainingSlots > 0 ? remainingSlots : 0);
        memberCountText.setText(hint);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads, and other directions are ignored.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadPatients();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK from either child screen reloads with a loading dialog. A cancelled screen
        // leaves the list untouched.
        if (resultCode == RESULT_OK) {
            DialogUtils.showLoadingDialog(this);
            loadPatients();
        }
    }

    /**
     * Passes the patient list to ListBaseAdapter and supplies a new PatientViewHolder whenever the
     * base class asks for one.
     */
    private class PatientListAdapter extends ListBaseAdapter {
        public PatientListAdapter(List<Patient> data) {
            super(data);
        }

        @Override
        public BaseViewHolder getHolder() {
            return new PatientViewHolder();
        }
    }

    /**
     * initView inflates a row and caches its four views. refreshView fills them from the Patient
     * returned by getData.
     */
    class PatientViewHolder extends BaseViewHolder<Patient> {
        private TextView phoneText;
        private TextView idCardText;
        private ImageView avatarView;
        private TextView nameText;

        @Override
        public void refreshView() {
            Patient p = getData();
            nameText.setText(StringUtils.formatName(p.getPatientName()));
            // Sex 0 selects one avatar drawable, and any other value selects the other.
            avatarView.setImageResource(p.getSex() == 0 ? R.drawable.px : R.drawable.pw);
            // For adults, the server-sent type name prefixes the number. Type 1 is formatted with
            // formatIdCard and every other type with formatCardNumber. Juveniles always get
            // formatIdCard under a fixed child-ID label, whatever their type. An empty number
            // shows "证件未知" in both cases.
            if (!p.isJuveniles()) {
                if (StringUtils.isNotEmpty(p.getIdentityCardNumber())) {
                    if (p.getIdentityCardType() == 1) {
                        idCardText.setText(p.getIdentityCardTypeName() + "：" + StringUtils.formatIdCard(p.getIdentityCardNumber()));
                    } else {
                        idCardText.setText(p.getIdentityCardTypeName() + "：" + StringUtils.formatCardNumber(p.getIdentityCardNumber()));
                    }
                } else {
                    idCardText.setText("证件未知");
                }
            } else {
                if (StringUtils.isNotEmpty(p.getIdentityCardNumber())) {
                    idCardText.setText("儿童身份证：" + StringUtils.formatIdCard(p.getIdentityCardNumber()));
                } else {
                    idCardText.setText("证件未知");
                }
            }

            // The phone view is set visible again in the non-empty branch, so a view hidden for an
            // earlier patient shows again if it is reused.
            if (StringUtils.isNotEmpty(p.getPhoneNum())) {
                phoneText.setText(p.getPhoneNum());
                phoneText.setVisibility(View.VISIBLE);
            } else {
                phoneText.setVisibility(View.GONE);
            }
        }

        @Override
        public View initView() {
            View view = View.inflate(PatientManagerActivity.this, R.layout.e1, null);
            nameText = (TextView) view.findViewById(R.id.a07);
            avatarView = (ImageView) view.findViewById(R.id.a5q);
            idCardText = (TextView) view.findViewById(R.id.a5r);
            phoneText = (TextView) view.findViewById(R.id.q2);
            return view;
        }
    }

}
