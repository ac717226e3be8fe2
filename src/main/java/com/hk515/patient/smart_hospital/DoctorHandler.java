package com.hk515.patient.smart_hospital;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.util.ActivityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The doctor's page reply (4001, arg1 = 1 on success): BespeakRequests.requestDoctorInfo has filled
 * activity.doctor, which is shown here; the price row only for a remote doctor (its layout is
 * shown by initViews). A failure closes the loading dialog; the request layer said why.
 */
class DoctorHandler extends Handler {

    private final DoctorActivity activity;

    DoctorHandler(DoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        DoctorActivity a = activity;
        // Loading hides on every reply, success or failure.
        ActivityUtils.hideLoading(a);
        // Without a filled doctor nothing is shown, even on success.
        if (msg.arg1 != 1 || a.doctor == null) {
            return;
        }
        // This is cleared only once the doctor is shown; a failure leaves it set.
        a.needRefresh = false;
        a.setTextById(com.hk515.patient.R.id.topMenuTitle, a.doctor.getDoctorName());
        ImageLoader.getInstance().displayImage(a.doctor.getDoctorIconUrl(), a.doctorImage, a.createDoctorAvatarOptions());
        a.titleView.setText(a.doctor.getDoctorTitleName());
        a.hospitalView.setText(a.doctor.getDoctorHospital());
        a.departmentView.setText(a.doctor.getDoctorDepartment());
        a.goodAtDossierView.setText(a.doctor.getGoodAt());
        // An empty count shows nothing; otherwise "120" becomes "120人".
        a.managePeopleView.setText(StringUtils.isEmpty(a.doctor.getPatientCount()) ? "" : a.doctor.getPatientCount() + "人");
        // A price of "50" shows as "￥50"; an empty price shows nothing.
        a.servicePriceView.setText(StringUtils.isEmpty(a.doctor.getDoctorServicePrice()) ? "" : "￥" + a.doctor.getDoctorServicePrice());
        // With no score the whole grade row hides.
        if (StringUtils.isNotEmpty(a.doctor.getDoctorScore())) {
            a.gradeLayout.setVisibility(View.VISIBLE);
            a.gradeView.setText(a.doctor.getDoctorScore());
        } else {
            a.gradeLayout.setVisibility(View.GONE);
        }
    }
}
