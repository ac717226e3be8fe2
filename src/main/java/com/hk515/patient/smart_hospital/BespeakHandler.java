/*
 * Applies the booking page's network replies to BespeakConfirmActivity, writing straight into that
 * activity's fields and views. A 4010 reply fills the form defaults and a 4011 reply ends the
 * booking by opening the success page; any other what value is ignored.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hk515.patient.request.BespeakRequests;
import com.hk515.util.ActivityUtils;

import org.json.JSONObject;

/**
 * The booking form's replies (arg1 = 1 on success, obj the reply's data). 4010, the form: the
 * hospital asks for a document number (InputType 2) or takes a case number (1); the first patient
 * and the first time are chosen. 4011, the booking: the success page shows it.
 */
class BespeakHandler extends Handler {

    private final BespeakConfirmActivity activity;

    BespeakHandler(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        BespeakConfirmActivity a = activity;
        if (msg.what == 4010) {
            if (msg.arg1 != 1) {
                // A failed form load is handed to ActivityUtils.handleNotReady together with a
                // LoadFamiliesCallback for this activity, and nothing on the form is changed.
                ActivityUtils.handleNotReady(a, new LoadFamiliesCallback(a));
                return;
            }
            JSONObject data = (JSONObject) msg.obj;
            a.hospitalName = data.optString("HospitalName");
            a.departmentName = data.optString("DepartmentName");
            // InputType defaults to 1 when absent, so only an explicit 2 shows the document-kind
            // row; for example 2 shows layCardType and hides layDossier, and any other value does
            // the reverse.
            a.inputType = data.optInt("InputType", 1);
            a.layCardType.setVisibility(a.inputType == 2 ? View.VISIBLE : View.GONE);
            a.layDossier.setVisibility(a.inputType == 2 ? View.GONE : View.VISIBLE);
            // An empty families or papers list leaves the patient or time unset, so that field
            // keeps its current text.
            if (!a.families.isEmpty()) {
                a.selectedFamily = a.families.get(0);
                a.familyId = a.selectedFamily.getFamilyId();
                a.familyName = a.selectedFamily.getFamilyName();
                a.txtFamilyName.setText(a.familyName);
            }
            if (!a.papers.isEmpty()) {
                a.familyTime = a.papers.get(0).get("TimeId");
                a.txtFamilyTime.setText(a.papers.get(0).get("ShowTime"));
            }
        } else if (msg.what == 4011) {
            // The loading dialog closes whatever the outcome; only a successful booking leaves
            // this page.
            a.hideLoadingDialog();
            if (msg.arg1 == 1) {
                Intent intent = new Intent(a, AppointmentSuccessActivity.class);
                intent.putExtra("ApppintmentSuccessInfo", BespeakRequests.parseAppointSuccess((JSONObject) msg.obj));
                a.startActivity(intent);
                a.applyEnterAnimation();
                a.finish();
            }
        }
    }
}
