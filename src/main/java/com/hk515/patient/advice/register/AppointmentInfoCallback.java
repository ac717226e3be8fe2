/*
 * Copies the booking-info reply onto ConfirmAppointmentActivity's fields and views, then calls
 * updatePatientSelection to settle which patient is chosen. The requirement flags are kept on the
 * activity and also set which form rows are visible. The loading indicator is dismissed on every
 * outcome: success with data, success without data, or error. The two list popups are created
 * once, on the first reply that has data, and later refreshes reuse them.
 */
package com.hk515.patient.advice.register;

import android.view.View;

import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.DeviceUtils;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONObject;

/**
 * The booking form's details (PreTreatment/VerifyAppointmentInfomation): what the hospital asks
 * for (visit card, typed card number, medicine card, check code, address, insurance) and the
 * account's patients with their cards at this hospital. A first load replaces the patient lists;
 * a refresh (after adding a patient) fills the lists reloadPatients cleared and keeps the old ones
 * as the baseline for picking the new patient.
 */
class AppointmentInfoCallback extends HttpCallback {

    private final ConfirmAppointmentActivity activity;
    /**
     * True when this request follows adding a patient. In that case the patient lists are not
     * cleared here, and previousPatientOptions keeps its earlier content.
     */
    private final boolean isRefresh;

    AppointmentInfoCallback(ConfirmAppointmentActivity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        ConfirmAppointmentActivity a = activity;
        // Dismissed before the null check, so a reply without data still ends the loading state.
        LoadingUtils.dismiss(a);
        if (data == null) {
            return;
        }
        // A new HospitalInfo on every reply, so a refresh replaces the hospital id and name rather
        // than merging them.
        a.hospitalInfo = new HospitalInfo();
        a.hospitalInfo.setHospitalId(data.optString("HospitalId"));
        a.hospitalInfo.setHospitalName(data.optString("HospitalName"));
        a.hospitalBar.setRightText(data.optString("HospitalName"));
        a.departmentBar.setRightText(data.optString("DepartmentName"));
        a.doctorBar.setRightText(data.optString("DoctorName"));
        a.dateBar.setRightText(data.optString("AppointmentDate"));
        a.periodBar.setRightText(data.optString("AppointmentTime"));

        a.visitCardRequired = data.optBoolean("IsNeedMedicalCard");
        a.cardNumberRequired = data.optBoolean("IsNeedInputMedicalCard");
        // The optional flag shows the same card-number row as the required flag; that row is
        // visible when either flag is true.
        a.cardNumberOptional = data.optBoolean("IsInputMedicalCard");
        a.medicineCardRequired = data.optBoolean("IsNeedMedicineCard");
        a.verificationCodeRequired = data.optBoolean("IsNeedVerificationCode");
        a.areaRequired = data.optBoolean("IsNeedAppointmentLocation");
        a.insuranceEnabled = data.optBoolean("IsSupportInsurance");
        a.insuranceAmount = data.optString("InsuranceAmount");
        a.hasVisitCardOptions = data.optBoolean("IsCanAddPatient");
        a.visitCardBar.setVisibility(a.visitCardRequired ? View.VISIBLE : View.GONE);
        a.medicalCardLayout.setVisibility(a.cardNumberRequired || a.cardNumberOptional ? View.VISIBLE : View.GONE);
        a.medicalRecordLayout.setVisibility(a.medicineCardRequired ? View.VISIBLE : View.GONE);
        a.choiceAreaLayout.setVisibility(a.areaRequired ? View.VISIBLE : View.GONE);
        a.verificationCodeLayout.setVisibility(a.verificationCodeRequired ? View.VISIBLE : View.GONE);
        // The check code is generated on the device and shown as the button's text; clicks on the
        // button go to the activity.
        if (a.verificationCodeRequired) {
            a.verificationCodeButton.setText(DeviceUtils.generateVerificationCode());
            a.verificationCodeButton.setOnClickListener(a);
        }

        // Skipped on a refresh. There the lists must already be empty before this reply arrives,
        // or the parsed patients would be appended after the old ones.
        if (!isRefresh) {
            a.patientOptions.clear();
            a.visitCardsByPatient.clear();
            a.patientInfos.clear();
        }
        GetEntity.getPatientInfo(data.optJSONArray("Patients"), a.patientOptions, a.visitCardsByPatient, a.patientInfos);
        // Set only on the first load. After a refresh it still holds the options from before the
        // new patient, so the two lists can be compared.
        if (!isRefresh) {
            a.previousPatientOptions.clear();
            a.previousPatientOptions.addAll(a.patientOptions);
        }
        // Both popups are created together, so a non-null patientPopup means visitCardPopup exists
        // as well.
        if (a.patientPopup == null) {
            a.patientPopup = new ListPopupWindowUtils(a);
            a.visitCardPopup = new ListPopupWindowUtils(a);
        }
        a.updatePatientSelection();
    }

    /**
     * A success reply without data only ends loading; the form keeps whatever an earlier reply
     * set.
     */
    @Override
    public void onSuccess(JSONObject data, String msg) {
        LoadingUtils.dismiss(activity);
    }

    @Override
    public void onError(String msg) {
        LoadingUtils.dismiss(activity);
    }
}
