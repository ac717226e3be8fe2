/*
 * Builds the remote-doctor home screen, where three tabs (hospital, department, doctor) share one
 * container. The three fragments are added once and then shown or hidden instead of being
 * replaced. onCreate inflates the layout, then initViews sets up the title bar, fragments and tab
 * listeners, and only after that does initSearchButton wire the search button it found.
 * currentFragment tracks the visible tab and receives every activity result.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.BaseFragmentActivity;
import com.hk515.patient.R;
import com.hk515.patient.remote_doctor.fragment.DepartmentFragment;
import com.hk515.patient.remote_doctor.fragment.DoctorFragment;
import com.hk515.patient.remote_doctor.fragment.HospitalFragment;

/**
 * 远程医生首页
 */
public class RemoteDoctorMainActivity extends BaseFragmentActivity {
    BaseFragment currentFragment;
    HospitalFragment hospitalFragment;
    DepartmentFragment departmentFragment;
    DoctorFragment doctorFragment;

    private Button hospitalButton;
    private Button departmentButton;
    private Button docButton;
    private Button searchButton;
    /**
     * Tab button ids in hospital, department, doctor order. selectedTabId starts on the hospital
     * tab, matching the fragment that initViews leaves visible.
     */
    Integer[] tabIds= {R.id.remote_btn_hos, R.id.remote_btn_dpt, R.id.remote_btn_doc};
    int selectedTabId = R.id.remote_btn_hos;
    
    /**
     * Built during field initialization, before onCreate, with this activity passed in. The same
     * instance serves all three tab buttons.
     */
    private View.OnClickListener tabClickListener = new TabClickListener(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_mian);
        initViews();
        initSearchButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (hospitalFragment != null) {
            hospitalFragment = null;
        }
        if (departmentFragment != null) {
            departmentFragment = null;
        }
        if (doctorFragment != null) {
            doctorFragment = null;
        }
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the visible fragment with false, whatever the request or result
        // code. This relies on initViews having already set currentFragment.
        currentFragment.onActivityReturn(false);
    }
    
    private void initViews() {
        setTextById(R.id.topMenuTitle, "远程医生");
        hideView(R.id.btn_back);
        showView(R.id.btn_search);
        hospitalButton = (Button) findViewById(R.id.remote_btn_hos);
        departmentButton = (Button) findViewById(R.id.remote_btn_dpt);
        docButton = (Button) findViewById(R.id.remote_btn_doc);
        searchButton = (Button) findViewById(R.id.btn_search);
        
        hospitalFragment = new HospitalFragment();
        doctorFragment = new DoctorFragment();
        departmentFragment = new DepartmentFragment();
        // After the process is recreated, the fragment manager may restore fragments under these
        // tags. Removing them first keeps stale copies from stacking in the container beside the
        // new instances.
        for (String tag : new String[]{"doctor", "department", "hospital"}) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            if (restored != null) {
                getSupportFragmentManager().beginTransaction().remove(restored).commit();
            }
        }
        // Doctor and department are added hidden and hospital is added last and visible, so the
        // screen opens on the hospital tab. The tags must match the ones removed above.
        getSupportFragmentManager().beginTransaction()
            .add(R.id.vp, doctorFragment, "doctor").hide(doctorFragment)
            .add(R.id.vp, departmentFragment, "department").hide(departmentFragment)
            .add(R.id.vp, hospitalFragment, "hospital")
            .commit();
        currentFragment = hospitalFragment;
        // The selected state and light blue text mark the hospital tab as active, in line with
        // currentFragment.
        hospitalButton.setSelected(true);
        hospitalButton.setTextColor(getResources().getColor(R.color.light_blue));

        hospitalButton.setOnClickListener(tabClickListener);
        departmentButton.setOnClickListener(tabClickListener);
        docButton.setOnClickListener(tabClickListener);
    }
    
    private void initSearchButton() {
    	searchButton.setOnClickListener(new SearchClickListener(this));
    }

}
