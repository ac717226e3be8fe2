/*
 * Converts the "data" array of an order-list response into RegistrationOrder objects, each holding
 * an OrderDoctor and a ScanCode built from the same JSON entry. It never returns null: a null
 * response or a missing array gives an empty list. Array elements that are not objects are
 * skipped. Missing keys take org.json defaults, such as an empty string, 0 or false, and optDouble
 * gives NaN.
 */
package com.hk515.patient.activity.visit.register.register;

import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.entity.OrderDoctor;
import com.hk515.patient.entity.RegistrationOrder;
import com.hk515.patient.entity.ScanCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationOrderParser {
    /**
     * 解析订单json数据
     */
    public static List<RegistrationOrder> parseRegistrationOrders(JSONObject json) {
        // Created up front, so every path that finds no data returns an empty list instead of
        // null.
        List<RegistrationOrder> orders = new ArrayList<>();
        if (json != null) {
            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object != null) {
                        RegistrationOrder registrationOrder = new RegistrationOrder();
                        registrationOrder.setOrderId(object.optString("appointmentOrderId"));
                        registrationOrder.setReservationNum(object.optString("appointmentCode"));

                        // The doctor fields are read from the same flat order object, not from a
                        // nested doctor object.
                        OrderDoctor orderDoctor = new OrderDoctor();
                        orderDoctor.setDoctorName(object.optString("doctorName"));
                        orderDoctor.setDoctorId(object.optString("doctorId"));
                        orderDoctor.setIconUrl(object.optString("doctorIconUrl"));
                        orderDoctor.setJob(object.optString("jobTitle"));
                        orderDoctor.setDepartment(object.optString("departmentName"));
                        orderDoctor.setHospitalName(object.optString("hospitalName"));
                        orderDoctor.setHospitalId(object.optString("hospitalId"));
                        registrationOrder.setDoctorInfo(orderDoctor);

                        registrationOrder.setPatientId(object.optString("familyId"));
                        registrationOrder.setPatientName(object.optString("patientName"));
                        registrationOrder.setPatientCard(object.optString("medicalCardNumber"));
                        // The date and time are joined with one space; for example, "Mon" and "AM"
                        // give "Mon AM", and a missing time leaves a trailing space.
                        registrationOrder.setPatientTime(object.optString("appointmentDate") + " " + object.optString("appointmentTime"));
                        // The displayed fee is "¥" followed by Double.toString, so a price of 25
                        // becomes "¥25.0", and a missing price gives "¥NaN" here and NaN in the
                        // numeric field below.
                        registrationOrder.setPatientFee("¥" + object.optDouble("appointmentPrice"));
                        registrationOrder.setPatientFeePay(object.optDouble("appointmentPrice"));
                        registrationOrder.setIsNeedCountdown(object.optBoolean("needCountdownPay"));
                        // A missing orderPayEndTime reads as 0 before DateUtils formats it with
                        // the given pattern.
                        registrationOrder.setOrderPayEndTime(DateUtils.formatDate(object.optLong("orderPayEndTime"), "yyyy-MM-dd HH:mm:ss"));
                        registrationOrder.setOrderStatus(object.optInt("appointmentOrderStatus"));
                        registrationOrder.setOrderStatusName(object.optString("appointmentOrderStatusName"));
                        registrationOrder.setIsSupportRefund(object.optBoolean("refund"));
                        registrationOrder.setHasPayed(object.optBoolean("payed"));
                        // Any non-zero evaluationState counts as commented, while 0 or a missing
                        // key counts as not commented.
                        registrationOrder.setHasCommented(object.optInt("evaluationState") != 0);

                        // A ScanCode is attached even when the bar code keys are absent, in which
                        // case it has type 0 and an empty URL.
                        ScanCode scanCode = new ScanCode();
                        scanCode.setScanCodeType(object.optInt("barCodeType"));
                        scanCode.setScanCodeUrl(object.optString("barCodeUrl"));
                        registrationOrder.setScanCode(scanCode);

                        registrationOrder.setIsPayToOfferNumber(object.optBoolean("canTakeLineNo"));
                        registrationOrder.setIsMedicalInsurancePay(object.optBoolean("insurance"));
                        registrationOrder.setQueueNumber(object.optString("lineNo"));
                        registrationOrder.setTreatmentGuidelines(object.optString("clinicGuide"));

                        orders.add(registrationOrder);
                    }
                }
            }
        }
        return orders;
    }
}
