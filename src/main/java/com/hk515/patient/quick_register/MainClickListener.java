/*
 * Routes each click on the quick-registration page by view id. Each case only builds its Intent,
 * and one shared tail starts it with the enter animation. The current choices come from the
 * activity's cityId, hospitalId, departmentId and names, so the pickers must have written these
 * before 去挂号 can pass.
 */
package com.hk515.patient.quick_register;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.set.ChoiceDepartmentActivity;
import com.hk515.patient.user.ChoiceCityActivity;

/**
 * The quick-registration page: city, hospital and department pickers (each saves its choice in
 * hk_yy_rearch.txt, read again on resume), the search page, and 去挂号 to the department's doctors.
 */
class MainClickListener implements View.OnClickListener {

    private final QuickToRegisterMainActivity activity;

    MainClickListener(QuickToRegisterMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_choice_city:
                intent = new Intent(activity, ChoiceCityActivity.class);
                // The value 2 for CityFlags, like DptFlags below, is passed through unchanged for
                // the picker page to use.
                intent.putExtra("CityFlags", 2);
                break;
            case R.id.tv_choice_hos:
                intent = new Intent(activity, QuickToRegisterChoiceHosActivity.class);
                // The hospital picker is scoped by cityId and the department picker by hospitalId,
                // so choices build up from city to hospital to department.
                intent.putExtra("cityID", activity.cityId);
                break;
            case R.id.tv_choice_deptment:
                intent = new Intent(activity, ChoiceDepartmentActivity.class);
                intent.putExtra("DptFlags", 2);
                intent.putExtra("hospitalId", activity.hospitalId);
                break;
            case R.id.btn_search:
                intent = new Intent(activity, QuickToRegisterSerachActivity.class);
                break;
            case R.id.btn_go_register:
                // Zero is the "not chosen" value for both ids. The hospital is checked first, so
                // with neither chosen only 请选择医院 appears.
                if (activity.hospitalId == 0) {
                    activity.showToast("请选择医院");
                    return;
                }
                if (activity.departmentId == 0) {
                    activity.showToast("请选择科室");
                    return;
                }
                // All five values are passed: both ids, and the two names for display.
                intent = new Intent(activity, QuickToRegisterChoiceDocActivity.class);
                intent.putExtra("cityID", activity.cityId);
                intent.putExtra("hospitalId", activity.hospitalId);
                intent.putExtra("departmentID", activity.departmentId);
                intent.putExtra("hospitalName", activity.hospitalName);
                intent.putExtra("departmentName", activity.departmentName);
                break;
            // Unknown ids return early, so intent is never used unassigned and no animation runs.
            default:
                return;
        }
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
