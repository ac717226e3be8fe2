/*
 * Screen that lists the account's patient members. initView shows a loading view and calls
 * loadPatients, which queries the server; the response's allowPeopleCount and ofPatientBasicDtos
 * array go into refreshPatientList. refreshPatientList rebuilds the patients list, creates the
 * adapter, header, footer and listeners on its first run, and then recomputes remainingSlots and
 * the title bar's add button. Tapping a row opens UpdatePatientInfoActivity, and the add button
 * opens AddPatientInfoActivity, both with request code 4097; any RESULT_OK return reloads the
 * list. Long-pressing a non-primary row asks for confirmation and deletes it, and the new list
 * returned by the delete request also goes through refreshPatientList.
 */
package com.hk515.patient.activity.user.patientInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.Patient;
import com.hk515.patient.entity.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 就诊人管理
 */
public class PatientManagerActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener
{
    /**
     * Null until the first non-null array arrives. The adapter is built from this same list
     * object, and later responses only clear and refill it before calling notifyDataSetChanged.
     */
    private ArrayList<Patient> patients;
    
    private PatientAdapter adapter;
    
    private SwipyRefreshLayout mRefreshLayout;
    
    /**
     * Footer text that shows how many more patients can be added; it is set when the adapter is
     * first built and written by updateAddButton.
     */
    private TextView countText;
    
    /** 可以添加就诊人的数量 */
    private int remainingSlots;
    
    /**
     * Starts at 5 and is overwritten by each query response. optInt returns 0 when the key is
     * missing, which leaves no free slots.
     */
    private int allowPeopleCount = 5;
    
    private MyListView patientList;
    
    private TitleBar titleBar;
    
    @Override
    protected void initView()
    {
        setContentView(R.layout.fq);
        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle(getString(R.string.hj));
        
        patientList = (MyListView) findViewById(R.id.gb);
        
        mRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        // The activity itself handles pull-to-refresh, and only the TOP direction is enabled.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setupDefaults();
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        setPageCode("JZRGL1000");
        // The loading view is shown before the first query, and onActivityResult shows it again
        // before each reload.
        StatusViewUtils.showLoadingView(this);
        loadPatients();
    }
    
    private void loadPatients()
    {
        JsonCallback callback = new JsonCallback()
        {
            @Override
            public void onSuccessWithData(JSONObject dataJson, JSONObject codeJson, String message)
            {
                // A missing data object shows a toast and logs codeJson; the list and counts keep
                // their previous values.
                if (dataJson != null)
                {
                    AppLogger.log(dataJson.toString());
                    allowPeopleCount = dataJson.optInt("allowPeopleCount");
                    // optJSONArray gives null when the key is missing or not an array, and
                    // refreshPatientList then does nothing.
                    JSONArray array = dataJson.optJSONArray("ofPatientBasicDtos");
                    refreshPatientList(array);
                }
                else
                {
                    ToastUtils.showToast("网络获取失败，请稍候再试");
                    AppLogger.log(codeJson.toString());
                }
            }
            
            @Override
            public void onSuccess(JSONObject codeJson, String message)
            {
                // The refreshing spinner is stopped here, in onError and at the end of
                // refreshPatientList, so that every outcome ends the pull-to-refresh.
                mRefreshLayout.setRefreshing(false);
            }
            
            @Override
            public void onError(String message)
            {
                mRefreshLayout.setRefreshing(false);
            }
        };
        RequestConfig config = new RequestConfig().setActivity(this)
                .setCallback(callback)
                .setView(getWindow().getDecorView());
        // Each call sends a fresh query with no parameters of its own; the request layer
        // identifies the account.
        HttpManager.getInstance(this).queryPatientMember(config);
    }
    
    /**
     * 第一次刷新listView，以后只是通知adapter数据改变
     * <p>
     * 
     * @param array
     *            数据列表
     */
    private void refreshPatientList(JSONArray array)
    {
        // On a null array nothing changes, including remainingSlots, the add button and the
        // refreshing spinner.
        if (array != null)
        {
            // The stored member count is updated only for a non-empty list, and
            // MineFragment.needRefresh tells that screen to reload.
            if (array.length() > 0)
            {//获取就诊人成功的时候更新就诊人数量
                LoginManager.getInstance().getUserInfo().setPatientMemberCount(array.length());
                MineFragment.needRefresh = true;
            }
            // Clearing instead of replacing keeps the list instance that the adapter was built
            // with.
            if (patients == null)
            {
                patients = new ArrayList<>();
            }
            else
            {
                patients.clear();
            }
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.optJSONObject(i);
                Patient patient = new Patient();
                patient.setPatientId(item.optString("ofPatientRelationId"));
                patient.setUserId(item.optString("userId"));
                patient.setIdentityCardNumber(item.optString("identityCardNumber"));
                patient.setIdentityCardType(item.optInt("identityCardType"));
                patient.setIdentityCardTypeName(item.optString("identityCardName"));
                patient.setPatientName(item.optString("realName"));
                patient.setSex(item.optInt("sex"));
                // isJuveniles is the inverse of isAdult, so a row without isAdult (optBoolean
                // gives false) is treated as a juvenile.
                patient.setIsJuveniles(!item.optBoolean("isAdult"));
                patient.setPhoneNum(item.optString("mobilePhone"));
                patient.setIsPrimaryAccount(item.optBoolean("isPrimaryAccount"));
                patient.setPatientCardCount(item.optInt("treatmentCardCount"));
                patients.add(patient);
            }
            
            // Header, footer, adapter and listeners are set up only once; later calls only notify
            // the adapter.
            if (adapter == null)
            {
                //顶部预留10dp的空间
                View headerView = new View(PatientManagerActivity.this);
                // Non-selectable 10dp spacer added above the rows; the header count must be
                // subtracted from click positions because of it.
                headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        UiUtil.dpToPx(10)));
                patientList.addHeaderView(headerView, null, false);
                countText = (TextView) findViewById(R.id.u0);
                View footerView = LayoutInflater.from(this).inflate(R.layout.c5, null);
                // The footer's own TextView replaces the one found in the activity layout just
                // above, and updateAddButton writes to this one.
                countText = (TextView) footerView.findViewById(R.id.u0);
                patientList.addFooterView(footerView, null, false);
                adapter = new PatientAdapter(patients);
                patientList.setAdapter(adapter);
                patientList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // 因为可能会存在headview,所以需要处理一下position
                        position = position - patientList.getHeaderViewsCount();
                        // The position is corrected for the header; for example, tapping the first
                        // patient row gives raw position 1, and 1 - 1 = 0 is the first item.
                        Patient patient = (Patient) adapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_PATIENT_ID", patient.getPatientId());
                        //标记主账户
                        if (patient.isPrimaryAccount())
                        {
                            // EXTRA_MAIN_PATIENT is added only for the primary account; for other
                            // patients the key is absent.
                            bundle.putBoolean("EXTRA_MAIN_PATIENT", true);
                        }
                        // A RESULT_OK from either editor screen triggers a reload in
                        // onActivityResult, which does not check the request code.
                        ActivityNavigator.startActivityForResult(PatientManagerActivity.this,
                                UpdatePatientInfoActivity.class, bundle, 4097);
                    }
                });
                patientList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
                {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        position = position - patientList.getHeaderViewsCount();
                        final Patient patient = (Patient) adapter.getItem(position);
                        // A long press on the primary account shows nothing, but the event is
                        // still consumed by returning true.
                        if (!patient.isPrimaryAccount()) //主账户不允许删除
                        {
                            DialogUtils.showConfirmDialog(PatientManagerActivity.this, "是否删除就诊人"
                                    + patient.getPatientName() + "?", "确定", "取消", new DialogUtils.ConfirmCallback()
                            {
                                @Override
                                public void onConfirm()
                                {
                                    HashMap<String, Object> parms = new HashMap<>();
                                    parms.put("ofPatientRelationId", patient.getPatientId());
                                    StatusViewUtils.showLoading(PatientManagerActivity.this, "正在删除,请稍候...");
                                    JsonCallback callback = new JsonCallback()
                                    {
                                        @Override
                                        public void onSuccessWithData(JSONObject dataJson, JSONObject codeJson,
                                                String message)
                                        {
                                            if (dataJson != null)
                                            {
                                                JSONArray array = dataJson.optJSONArray("ofPatientBasicDtos");
                                                UserInfo mUserInfo = LoginManager.getInstance().getUserInfo();
                                                // The count is decremented locally first;
                                                // refreshPatientList then replaces it with the array
                                                // length when that array is non-empty. For example,
                                                // 3 members minus one gives 2, and a 2-item reply
                                                // sets 2 again.
                                                mUserInfo.setPatientMemberCount(mUserInfo.getPatientMemberCount() - 1);
                                                MineFragment.needRefresh = true;
                                                refreshPatientList(array);
                                                ToastUtils.showToast("就诊人删除成功");
                                            }
                                        }
                                        
                                        @Override
                                        public void onSuccess(JSONObject codeJson, String message)
                                        {
                                            
                                        }
                                        
                                        @Override
                                        public void onError(String message)
                                        {
                                            
                                        }
                                    };
                                    RequestConfig config = new RequestConfig().setActivity(PatientManagerActivity.this)
                                            .setParams(parms)
                                            .setCallback(callback);
                                    // The delete request sends only the relation id taken from the
                                    // pressed row.
                                    HttpManager.getInstance(PatientManagerActivity.this)
                                            .deletePatientMember(config);
                                }
                            }, null);
                            
                        }
                        // Returning true stops the long press from also firing a normal item
                        // click.
                        return true;
                    }
                });
            }
            else
            {
                AppLogger.log("dataChanged..");
                adapter.notifyDataSetChanged();
            }
            // This can go below zero when the server lists more patients than allowed; for
            // example, 5 allowed and 6 listed gives -1.
            remainingSlots = allowPeopleCount - patients.size();
            updateAddButton();
            
            mRefreshLayout.setRefreshing(false);
        }
    }
    
    private void updateAddButton()
    { // 如果还可以添加就诊人
        // The add button is shown only while at least one slot is free.
        if (remainingSlots > 0)
        {
            titleBar.setFunctionText("添加");// 显示“添加就诊人”按钮
            titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener()
            {
                @Override
                public void onFunctionClick()
                {// 点击添加就诊人
                    ActivityNavigator.startActivityForResult(PatientManagerActivity.this,
                            AddPatientInfoActivity.class, null, 4097);
                }
            });
        }
        else
        { // 如果不允许添加就诊人
            titleBar.setFunctionText("");// 隐藏添加就诊人按钮
            // Clearing the listener as well as the text stops a blank title-bar function from
            // opening the add screen.
            titleBar.setFunctionClickListener(null);
        }
        // Negative counts are clamped to 0 before being formatted into R.string.hi, so -1 is shown
        // as 0.
        String text = String.format(getString(R.string.hi), remainingSlots > 0 ? remainingSlots : 0);
        countText.setText(text);
    }
    
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction)
    {
        // Only a top pull reloads the list; other directions are ignored.
        if (direction == SwipyRefreshLayoutDirection.TOP)
        {
            loadPatients();
        }
    }
    
    // 编辑完信息后返回，需要经过activity刷新下
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every RESULT_OK return reloads, whether it came from adding a patient or from editing
        // one.
        if (resultCode == RESULT_OK)
        {
            StatusViewUtils.showLoadingView(this);
            loadPatients();
        }
    }
    
    /**
     * 就诊人列表适配器
     */
    private class PatientAdapter extends ListBaseAdapter
    {
        public PatientAdapter(List list)
        {
            super(list);
        }
        
        @Override
        public ViewHolder getHolder()
        {
            // Each new row gets its own holder, which keeps that row's views in the fields below.
            return new PatientViewHolder();
        }
    }
    
    /**
     * 就诊人绑定单元
     */
    class PatientViewHolder extends ViewHolder<Patient>
    {
        private TextView nameText;
        
        private ImageView genderImage;
        
        private TextView idCardText;
        
        private TextView phoneText;
        
        @Override
        public void bindView()
        {
            Patient patient = getData();
            nameText.setText(StringUtils.maskName(patient.getPatientName()));
            // The image depends on sex == 0; a missing sex field reads as 0 through optInt, so it
            // gets the same image.
            genderImage.setImageResource(patient.getSex() == 0 ? R.drawable.qg : R.drawable.qf);
            if (!patient.isJuveniles())
            {
                if (StringUtils.isNotEmpty(patient.getIdentityCardNumber()))
                {
                    // Type 1 numbers use maskIdCard, and other types use maskCardNumber, after the
                    // server-supplied card type name.
                    if (patient.getIdentityCardType() == 1)
                    {
                        idCardText.setText(
                                patient.getIdentityCardTypeName() + "："
                                        + StringUtils.maskIdCard(patient.getIdentityCardNumber()));
                    }
                    else
                    {
                        idCardText.setText(
                                patient.getIdentityCardTypeName() + "："
                                        + StringUtils.maskCardNumber(patient.getIdentityCardNumber()));
                    }
                }
                else
                {
                    idCardText.setText("证件未知");
                }
                
            }
            else
            {
                // Juveniles are always labelled 儿童身份证 and masked with maskIdCard, whatever their
                // card type.
                if (StringUtils.isNotEmpty(patient.getIdentityCardNumber()))
                {
                    idCardText.setText("儿童身份证：" + StringUtils.maskIdCard(patient.getIdentityCardNumber()));
                }
                else
                {
                    idCardText.setText("证件未知");
                }
                
            }
            // The phone line is hidden when the number is empty instead of showing an empty row.
            if (StringUtils.isNotEmpty(patient.getPhoneNum()))
            {
                phoneText.setText(patient.getPhoneNum());
                phoneText.setVisibility(View.VISIBLE);
            }
            else
            {
                phoneText.setVisibility(View.GONE);
            }
        }
        
        @Override
        public View createView()
        {
            // bindView reads the views cached here, so this must run for a holder before it binds
            // any data.
            View convertView = View.inflate(PatientManagerActivity.this, R.layout.e1, null);
            nameText = (TextView) convertView.findViewById(R.id.a07);
            genderImage = (ImageView) convertView.findViewById(R.id.a_x);
            idCardText = (TextView) convertView.findViewById(R.id.a_y);
            phoneText = (TextView) convertView.findViewById(R.id.q2);
            return convertView;
        }
    }
}
