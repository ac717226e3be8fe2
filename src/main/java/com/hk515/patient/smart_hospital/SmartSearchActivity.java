/*
 * Collects the criteria for a doctor search: a department and a city picked on separate choice
 * screens, and a typed doctor name. The department and city come from the preferences file
 * hk_styy_rearch.txt. It is read on create and again on every restart, so returning from a choice
 * screen refreshes the labels. searchFlag from the Intent picks both the result screen and the
 * flag value sent to the choice screens. onDestroy removes the four stored keys.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.remote_doctor.RemoteDoctorListActivity;
import com.hk515.patient.set.ChoiceDepartmentActivity;

/**
 * 智慧医院-搜索
 */
public class SmartSearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView deptText;
    private TextView cityText;
    private Button searchButton;
    private EditText doctorNameInput;
    private SharedPreferences prefs;
    private long departmentId;
    private long cityId;
    private String departmentName;
    private String cityName;
    private String doctorName;
    // 1 智慧医院; 2 远程会诊
    private int searchFlag;

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        initViews();
        bindListeners();
    }

    /**
     * 初始化用户界面
     */
    private void initViews() {
        this.searchFlag = getIntent().getIntExtra("searchFlag", 0);
        setTextById(R.id.topMenuTitle, "找医生");
        setTextById(R.id.btnTopMore, "搜索");
        setClickListener(R.id.btn_back);
        showView(R.id.btnTopMore);
        searchButton = (Button) findViewById(R.id.btnTopMore);

        deptText = (TextView) findViewById(R.id.tv_search_dpt);
        cityText = (TextView) findViewById(R.id.tv_search_city);
        doctorNameInput = (EditText) findViewById(R.id.et_search_docname);

        // This reads the stored values, but the department and city labels are only filled in
        // onRestart.
        loadPreferences();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadPreferences();
        // An id of 0 means nothing has been chosen, so the label shows the fixed "unrestricted"
        // text instead of the stored name.
        if (departmentId == 0) {
            departmentName = "不限";
        }
        if (cityId == 0) {
            cityName = "不限";
        }
        deptText.setText(departmentName);
        cityText.setText(cityName);
    }

    /**
     * 读取用户数据
     */
    private void loadPreferences() {
        // Private to this app; SmartSearchCityActivity reads cityID from the same file.
        prefs = getSharedPreferences("hk_styy_rearch.txt", MODE_PRIVATE);
        cityName = prefs.getString("cityName", "");
        cityId = prefs.getLong("cityID", 0);
        departmentName = prefs.getString("departmentName", "");
        departmentId = prefs.getLong("departmentID", 0);
    }

    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        deptText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click action, including opening a choice screen.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_search_dpt:
                openChoicePage(ChoiceDepartmentActivity.class, "DptFlags");
                break;
            case R.id.tv_search_city:
                openChoicePage(SmartSearchCityActivity.class, "CityFlags");
                break;
            case R.id.btnTopMore:
                Intent intent = null;
                // Trimmed, so a name made only of spaces is sent as an empty string.
                doctorName = doctorNameInput.getText().toString().trim();
                if (this.searchFlag == 1) {
                    // 智慧医院
                    intent = new Intent(this, SmartDoctorListActivity.class);
                } else {
                    if (this.searchFlag == 2) {
                        // 远程会诊
                        intent = new Intent(this, RemoteDoctorListActivity.class);
                        intent.putExtra("activityType", 1);
                    }
                }
                // These keys are the ones SmartDoctorListActivity reads. No isRecommend extra is
                // set, so that screen opens in search mode.
                intent.putExtra("departmentID", departmentId);
                intent.putExtra("cityID", cityId);
                intent.putExtra("doctorName", doctorName);
                startActivity(intent);
                applyEnterAnimation();
                break;
        }
    }

    /**
     * 选择科室和城市跳转
     */
    private void openChoicePage(Class<?> targetClass, String flagKey) {
        Intent intent = new Intent(this, targetClass);
        // Value 3 makes SmartSearchCityActivity use cityType 2 and page code ZHYY1300; value 4
        // makes it use cityType 1 and YCYS1600.
        if (this.searchFlag == 1) {
            // 智慧医院
            intent.putExtra(flagKey, 3);
        } else {
            if (this.searchFlag == 2) {
                // 远程会诊
                intent.putExtra(flagKey, 4);
            }
        }
        startActivity(intent);
        applyEnterAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the choices means the next search screen starts with no department or city;
        // commit writes synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("departmentID");
        editor.remove("departmentName");
        editor.remove("cityName");
        editor.remove("cityID");
        editor.commit();
    }
}
