/*
 * Home screen of quick registration, with three steps (city, hospital, department) plus register
 * and search buttons, all sharing one click listener object. On each onResume, the selections are
 * reread from the "hk_yy_rearch.txt" preferences. Choices that depend on a changed city or
 * hospital are removed, and the three text views are restyled as normal, active or disabled. The
 * keys "mCityID" and "mHospitalId" hold the ids seen on the previous resume; comparing them with
 * the current ids detects a change made on another screen.
 */
package com.hk515.patient.quick_register;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

public class QuickToRegisterMainActivity extends BaseActivity {
	long departmentId;
	private Button registerButton;
    private Button searchButton;
	TextView cityView, hospitalView, departmentView;
    private ImageView hospitalImage;

    private String cityName;
	String hospitalName;
	String departmentName;
	long cityId;
	private long lastCityId;
	private long lastHospitalId;
	long hospitalId;
	private SharedPreferences.Editor edit;

	private android.view.View.OnClickListener clickListener = new MainClickListener(
			this);
	private SharedPreferences prefs;

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_register);
		initViews();
		bindListeners();
	}

	private void initViews() {
        setTextById(R.id.topMenuTitle, "快速挂号");
        hideView(R.id.btn_back);
        showView(R.id.btn_search);
		hospitalImage = (ImageView) findViewById(R.id.img_hospital);
		hospitalImage
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						getScreenWidth(this)));
		cityView = (TextView) findViewById(R.id.tv_choice_city);
		hospitalView = (TextView) findViewById(R.id.tv_choice_hos);
		// Hospital and department start unclickable; updateViews enables each one once the step
		// before it has a value.
		hospitalView.setClickable(false);
		departmentView = (TextView) findViewById(R.id.tv_choice_deptment);
		departmentView.setClickable(false);
		registerButton = (Button) findViewById(R.id.btn_go_register);
		searchButton=(Button)findViewById(R.id.btn_search);
	}

	private void bindListeners() {
        cityView.setOnClickListener(this.clickListener);
        hospitalView.setOnClickListener(this.clickListener);
        departmentView.setOnClickListener(this.clickListener);
        registerButton.setOnClickListener(this.clickListener);
        searchButton.setOnClickListener(this.clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // The order matters. syncPreferences compares the ids that loadPreferences read, and
        // updateViews uses the names that syncPreferences reads after its removals.
        loadPreferences();
        syncPreferences();
        updateViews();
	}

    private void loadPreferences() {
        prefs = getSharedPreferences("hk_yy_rearch.txt",
                Context.MODE_PRIVATE);
        // This one editor is reused by syncPreferences for removals, while the mCityID and
        // mHospitalId writes each open their own editor.
        edit = prefs.edit();
        cityName = prefs.getString("cityName", "");
		cityId = prefs.getLong("cityID", 0L);
        this.lastCityId = prefs.getLong("mCityID", 0L);
    }

    private void syncPreferences() {
        // When the ids are equal, the same value is rewritten. When the city differs, for example
        // last 10 and now 20, the hospital and department keys are removed and mCityID becomes 20.
        if (lastCityId == cityId) {
            this.lastCityId = cityId;
            prefs.edit().putLong("mCityID", lastCityId).commit();
        } else {
            edit.remove("departmentID");
            edit.remove("departmentName");
            edit.remove("hospitalName");
            edit.remove("hospitalId");
            edit.commit();
            this.lastCityId = cityId;
            prefs.edit().putLong("mCityID", lastCityId).commit();
        }
        // These are read after the removals, so a city change yields "" and 0L here.
        hospitalName = prefs.getString("hospitalName", "");
        this.hospitalId = prefs.getLong("hospitalId", 0L);
        this.lastHospitalId = prefs.getLong("mHospitalId", 0L);

        // After a city change, hospitalId is 0. If mHospitalId was non-zero, the department is
        // cleared as well. Changing only the hospital, for example from 7 to 9, clears just the
        // department.
        if (lastHospitalId == hospitalId) {
            this.lastHospitalId = hospitalId;
            prefs.edit().putLong("mHospitalId", lastHospitalId).commit();
        } else {
            edit.remove("departmentID");
            edit.remove("departmentName");
            edit.commit();
            this.lastHospitalId = hospitalId;
            prefs.edit().putLong("mHospitalId", lastHospitalId).commit();
        }
        departmentName = prefs.getString("departmentName", "");
        this.departmentId = prefs.getLong("departmentID", 0L);
    }

    private void updateViews() {
        // A level counts as chosen only when it is non-empty and differs from its placeholder
        // text. The next level then becomes active, and any level after that is disabled.
        if (StringUtils.isNotEmpty(cityName) && !"选择城市".equals(cityName)) {
            cityView.setText(cityName);
            applyStyle(cityView, R.style.tv_city_normal, R.drawable.no1_normal, R.drawable.ico_r_normal);
            if (StringUtils.isNotEmpty(hospitalName) && !"选择医院".equals(hospitalName)) {
                hospitalView.setText(hospitalName);
                departmentView.setClickable(true);
                applyStyle(hospitalView, R.style.tv_hos_normal, R.drawable.no2_normal, R.drawable.ico_r_normal);
                if (!StringUtils.isNotEmpty(departmentName) || "选择科室".equals(departmentName)) {
                    departmentView.setText("选择科室");
                    departmentView.setClickable(true);
                    applyStyle(departmentView, R.style.tv_dpt_active, R.drawable.no3_active, R.drawable.ico_r_active);
                } else {
                    departmentView.setText(departmentName);
                    // Only when all three are chosen is the city set clickable here. Setting its
                    // click listener in bindListeners already made it clickable.
                    cityView.setClickable(true);
                    hospitalView.setClickable(true);
                    departmentView.setClickable(true);
                    applyStyle(departmentView, R.style.tv_dpt_normal, R.drawable.no3_normal, R.drawable.ico_r_normal);
                }
            } else {
                hospitalView.setText("选择医院");
                departmentView.setText("选择科室");
                hospitalView.setClickable(true);
                departmentView.setClickable(false);
                applyStyle(hospitalView, R.style.tv_hos_active, R.drawable.no2_active, R.drawable.ico_r_active);
                applyStyle(departmentView, R.style.tv_dpt_disable, R.drawable.no3_disable, R.drawable.ico_r_disable);
            }
        } else {
            hospitalView.setClickable(false);
            departmentView.setClickable(false);
            applyStyle(cityView, R.style.tv_city_active, R.drawable.no1_active, R.drawable.ico_r_active);
            applyStyle(hospitalView, R.style.tv_hos_disable, R.drawable.no2_disable, R.drawable.ico_r_disable);
            applyStyle(departmentView, R.style.tv_dpt_disable, R.drawable.no3_disable, R.drawable.ico_r_disable);
        }
    }

	/**
	 * Sets the text appearance and replaces the left and right compound drawables at their
	 * intrinsic size, clearing the top and bottom ones.
	 */
	private void applyStyle(TextView view, int style, int leftIcon,
			int rightIcon) {
		view.setTextAppearance(this, style);
		view.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(leftIcon), null,
				getResources().getDrawable(rightIcon), null);
	}

	@Override
	protected void onStop() {
		// Nothing is released here; this screen sends no requests of its own.
		super.onStop();

	}
}
