/*
 * Serves as both the date picker's callback and the HTTP callback for the fee request.
 * onDateSelected records the range on the activity, shows it and sends the query with itself as
 * the reply handler. onSuccessWithData then turns the reply's bill array into InHosFeeBill objects
 * under a new adapter. The stay identifiers must already be on the activity, and the selected
 * patient, hospital, user and card must already be on SmartHospitalBaseActivity's static fields,
 * before a date is picked.
 */
package com.hk515.patient.visit.inhos_deposit;

import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.common.view.uiView.DatePickerDialog;
import com.hk515.patient.entity.InHosFeeBill;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The date picked on InHosPayDetailActivity starts the range (it ends today); the stay's daily
 * fee bills of that range (BillList) fill its list.
 */
class DatePickCallback extends HttpCallback implements DatePickerDialog.DatePickCallback {

    private final InHosPayDetailActivity activity;

    DatePickCallback(InHosPayDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(DatePickerDialog dialog, String date) {
        activity.startDate = date;
        // Today's date in yyyy-MM-dd. Locale.US keeps the digits ASCII whatever the device locale
        // is.
        activity.endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        activity.dateStartText.setText(activity.startDate);
        activity.dateEndText.setText(activity.endDate);
        // The stay's three identifiers come from fields on the activity. The patient, hospital,
        // user and card come from static fields shared across screens.
        HashMap<String, Object> map = new HashMap<>();
        map.put("HospitalizationId", activity.hospitalizationId);
        map.put("InHospitalNumber", activity.inHospitalNumber);
        map.put("AdmissionNumber", activity.admissionNumber);
        map.put("StartDate", activity.startDate);
        map.put("EndDate", activity.endDate);
        map.put("PatientID", SmartHospitalBaseActivity.selectedPatientId);
        map.put("HospitalId", SmartHospitalBaseActivity.selectedHospitalId);
        map.put("UserId", SmartHospitalBaseActivity.userId);
        map.put("CardId", SmartHospitalBaseActivity.selectedCardId);
        LoadingUtils.showLoading(activity);
        // Passes this as the callback, so the reply comes back to onSuccessWithData below.
        HttpClient.getInstance(activity).request("Treating/QueryHospitalizedExpensesListing", true, map, true, activity, this);
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Null data or a missing BillList gives an empty bill list rather than keeping the old
        // one.
        activity.billJson = data == null ? null : data.optJSONArray("BillList");
        activity.billList = new ArrayList<>();
        for (int i = 0; activity.billJson != null && i < activity.billJson.length(); i++) {
            JSONObject o = activity.billJson.optJSONObject(i);
            InHosFeeBill b = new InHosFeeBill();
            b.setHospitalizedExpensesListingId(o.optString("HospitalizedExpensesListingId"));
            b.setCreateDateTime(o.optString("CreateDateTime"));
            b.setHospitalizedDays(o.optInt("HospitalizedDays"));
            b.setSettlementType(o.optString("SettlementType"));
            b.setDepartmentName(o.optString("DepartmentName"));
            b.setHospitalBedNumber(o.optString("HospitalBedNumber"));
            b.setHospitalName(o.optString("HospitalName"));
            // A missing TotalFees becomes 0, and a missing HospitalizedDays becomes 0 through
            // optInt.
            b.setTotalFees(o.optDouble("TotalFees", 0));
            activity.billList.add(b);
        }
        // A fresh adapter on each reply, so picking a new date replaces the list completely.
        activity.billAdapter = activity.new InHosBillAdapter(activity.billList);
        activity.billListView.setAdapter(activity.billAdapter);
    }
}
