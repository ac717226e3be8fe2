/*
 * Turns a payment request into JSON, choosing which fields to send from orderType and adding
 * device information when paymentChannelState is 3. Common fields are written first. An orderType
 * switch then adds type-specific ids, and a paymentChannelState switch may add more. Callers set
 * fields through the chained setters before calling buildJson.
 */
package com.hk515.b.request;

import android.content.Context;

import com.hk515.b.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequest extends BaseRequest<PaymentRequest> {

    private String medicalCardId;//医疗卡
    private String hospitalId;//医院
    private String patientRelationId;
    private String doctorId;
    private String orderSubType;

    /**
     * Defaults to true, so "isInsurance" is sent as true unless setInsurance(false) is called.
     */
    private boolean insurance = true;// 是否使用医疗保险


    public String getMedicalCardId() {
        return medicalCardId;
    }

    public PaymentRequest setMedicalCardId(String medicalCardId) {
        this.medicalCardId = medicalCardId;
        return this;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public PaymentRequest setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
        return this;
    }

    public String getPatientRelationId() {
        return patientRelationId;
    }

    public PaymentRequest setPatientRelationId(String patientRelationId) {
        this.patientRelationId = patientRelationId;
        return this;
    }

    public PaymentRequest setInsurance(boolean insurance) {
        this.insurance = insurance;
        return this;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public PaymentRequest setDoctorId(String doctorId) {
        this.doctorId = doctorId;
        return this;
    }

    public PaymentRequest setOrderSubType(String orderSubType) {
        this.orderSubType = orderSubType;
        return this;
    }

    @Override
    public JSONObject buildJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null value, so unset string fields such as userId are left out rather
            // than sent as null. Primitive fields are always written; for example, an unset
            // orderType is sent as 0.
            json.putOpt("userId", userId);
            json.putOpt("orderType", orderType);
            json.putOpt("paymentChannelState", paymentChannelState);
            json.putOpt("isInsurance", insurance);
            // Unlisted types, including 0 and 3, fall to default and send the full set of order,
            // card, hospital, patient and price fields. Types 4 and 5 send only doctorId beyond
            // the common fields.
            switch (orderType) {
                case 1:
                    json.putOpt("paymentOrderId", orderId);
                    break;

                case 2:
                    json.putOpt("paymentOrderId", orderId);
                    json.putOpt("medicalCardId", medicalCardId);
                    json.putOpt("hospitalId", hospitalId);
                    json.putOpt("ofPatientRelationId", patientRelationId);
                    break;

                case 4:
                case 5:
                    json.putOpt("doctorId", doctorId);
                    break;

                case 6:
                    json.putOpt("paymentOrderId", orderId);
                    json.putOpt("orderSubType", orderSubType);
                    break;
                case 7:
                    json.putOpt("paymentOrderId", orderId);
                    json.putOpt("medicalCardId", medicalCardId);
                    json.putOpt("hospitalId", hospitalId);
                    json.putOpt("ofPatientRelationId", patientRelationId);
                    // price is a float and is boxed before putOpt, so it is written even when
                    // never set, as 0.0.
                    json.putOpt("price", price);
                    break;
                case 8:
                    json.putOpt("paymentOrderId", orderId);
                    break;
                default:
                    json.putOpt("paymentOrderId", orderId);
                    json.putOpt("medicalCardId", medicalCardId);
                    json.putOpt("hospitalId", hospitalId);
                    json.putOpt("ofPatientRelationId", patientRelationId);
                    json.putOpt("price", price);
                    break;
            }

            switch (paymentChannelState) {
                case 3:
                    // For orderType 1 the patient relation id is added only on channel state 3.
                    // Because this uses put rather than putOpt, a null patientRelationId removes
                    // the key instead of adding it.
                    if (orderType == 1) {
                        json.put("ofPatientRelationId", patientRelationId);
                    }

                    // 构建设备信息
                    buildDeviceInfo(json, context);
                    // buildDeviceInfo adds "deviceInfo" to this same json object in place, so its
                    // return value is not needed.
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            // On a JSONException the partly built object is still returned.
            Logger.error(e.getMessage());
        }


        return json;
    }
}
