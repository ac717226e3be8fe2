/*
 * Builds a PayInfo from the booking loaded on AppointmentSuccessActivity and opens
 * PayServiceActivity with it, plus the hospital and patient names as separate extras.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.entity.PayInfo;

/** "支付": the app's pay page for the booking (service type 3, registration). */
class PayClickListener implements View.OnClickListener {

    private final AppointmentSuccessActivity activity;

    PayClickListener(AppointmentSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Until the booking has loaded there is nothing to pay for, so the tap is ignored.
        if (activity.appointInfo == null) {
            return;
        }
        PayInfo pay = new PayInfo();
        pay.setUserId(String.valueOf(((com.hk515.patient.activity.base.BaseActivity) activity).userId));
        // The booking's family id is sent as the patient, and its treatment id serves as the
        // appointment order id.
        pay.setPatientID(activity.appointInfo.getFamilyId());
        pay.setHospitalId(activity.appointInfo.getHospitalId());
        pay.setCardId(activity.appointInfo.getCardId());
        pay.setDoctorName(activity.appointInfo.getDoctorName());
        pay.setAppointmentOrderId(activity.appointInfo.getTreatmentId());
        // The registration price arrives as a string and is parsed to a double here, so "15.5"
        // becomes 15.5.
        pay.setPrice(Double.parseDouble(activity.appointInfo.getRegPrice()));
        pay.setServiceType(3);
        Intent intent = new Intent(activity, PayServiceActivity.class);
        intent.putExtra(PayServiceActivity.payInfoKey, pay);
        intent.putExtra("hospitalName", activity.appointInfo.getHospitalName());
        intent.putExtra("name", activity.appointInfo.getRealName());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
