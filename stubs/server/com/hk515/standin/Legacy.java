/*
 * Server stand-in: the middle app version's API paths ("PreTreatment/QueryDoctors", keys
 * "HospitalId", "StartIndex", ...). Each old path is served by the handler of the current path
 * that does the same work; the request keys are taken with their first letter lower-cased, and a
 * nested "Page" {StartIndex, EndIndex} becomes startIndex/pageSize.
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Legacy {

    private Legacy() {
    }

    static void register(Api a) {
        LegacyVisit.register(a);
        V1SetB.register(a);
        V1SetA.register(a);
        V1User.register(a);
        V1Misc.register(a);
        V1Hos.register(a);
        V1Book.register(a);
        V1QuickRemote.register(a);
        V1Xmpp.register(a);
        mine(a);
        alias(a, "PreTreatment/QueryDoctors", "doctor/queryDoctors");
        alias(a, "PreTreatment/GetReleaseTicketDate", "preTreatment/getReleaseTicketDate");
        alias(a, "PreTreatment/QueryDoctorSchedulings", "preTreatment/getDoctorSchedulings");
        alias(a, "PreTreatment/QueryDoctorSchedulingPeriods", "preTreatment/getDoctorSchedulingPeriods");
        alias(a, "Appraise/QueryAppointmentServiceAppraise", "comment/queryPageByDoctorId");
        alias(a, "PatientUser/AddPatientMember", "patientUser/addPatientMember");
        alias(a, "PatientUser/GetPatientUserDetail", "patientUser/getPatientUserDetail");
        alias(a, "PatientUser/RemoveTreatmentCardBind", "treatmentCard/removeTreatmentCard");
        a.on("PatientUser/QueryTreatmentCard", r -> {
            lowerKeys(r.p);
            r.p.put("ofPatientRelationId", r.p.remove("ofPatientId"));
            return a.handler("treatmentCard/queryTreatmentCard").handle(r);
        });
        // a member's details; with IsAddTreatmentCard the card given is bound to the member too
        a.on("PatientUser/UpdatePatientMemeber", r -> {
            lowerKeys(r.p);
            r.p.put("ofPatientRelationId", r.p.remove("ofPatientId"));
            Object out = a.handler("patientUser/updatePatientMember").handle(r);
            if (r.b("isAddTreatmentCard")) {
                a.handler("treatmentCard/bindTreatmentCard").handle(r);
            }
            return out;
        });
        a.on("PatientUser/UpdatePatientUser", r -> {
            lowerKeys(r.p);
            r.p.put("realName", r.p.remove("patientName"));
            Object out = a.handler("patientUser/updateUserCertification").handle(r);
            if (r.b("isAddTreatmentCard")) {
                a.handler("treatmentCard/bindTreatmentCard").handle(r);
            }
            return out;
        });
        a.on("PatientUser/GetCertificateType", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : a.data.list("certificateTypes")) {
                out.add(Api.m("IdentityCardValue", c.get("identityCardValue"), "IdentityCardName", c.get("identityCardName")));
            }
            return Api.m("ReturnData", out);
        });
        a.on("PatientUser/GetHospitalTreatmentCardList", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : a.data.list("hospitals")) {
                List<Object> types = new ArrayList<>();
                for (Map<String, Object> c : Data.list(h, "cardTypes")) {
                    types.add(Api.m("CardTypeValue", c.get("medicalCardTypeValue"), "CardTypeName", c.get("displayName")));
                }
                if (!types.isEmpty()) {
                    out.add(Api.m("HospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName"), "MedicalCardType", types));
                }
            }
            return Api.m("ReturnData", out);
        });
        a.on("PreTreatment/VerifyAppointmentInfomation", r -> {
            Map<String, Object> period = period(a, r);
            Map<String, Object> doc = a.data.doctor(Api.s(period.get("doctorId")));
            Map<String, Object> h = a.data.hospital(Api.s(doc.get("hospitalId")));
            List<Object> patients = new ArrayList<>();
            for (Map<String, Object> p : Api.where(a.patients, "userId", r.uid())) {
                List<Object> cards = new ArrayList<>();
                for (Map<String, Object> c : Api.where(Api.where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId")),
                        "hospitalId", h.get("hospitalId"))) {
                    cards.add(Api.m("CardTypeId", c.get("cardTypeId"), "CardValue", c.get("cardNum")));
                }
                patients.add(Api.m("PatientId", p.get("ofPatientRelationId"), "PatientName", p.get("realName"),
                        "IsCanAddMedicalCard", !Data.list(h, "cardTypes").isEmpty(), "IsMasterUser", Boolean.TRUE.equals(p.get("isPrimaryAccount")),
                        "MedicalCards", cards));
            }
            return Api.m("HospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName"),
                    "DepartmentName", a.data.departmentName(Api.s(doc.get("departmentId"))), "DoctorName", doc.get("doctorName"),
                    "AppointmentDate", Data.day(Data.num(period, "offset"), "yyyy-MM-dd"),
                    "AppointmentTime", period.get("timeTypeString") + " " + period.get("startTime") + "-" + period.get("endTime"),
                    "IsNeedMedicalCard", Data.flag(h, "needCard"), "IsCanAddPatient", true, "Patients", patients);
        });
        a.on("PreTreatment/ConfirmAppointment", r -> {
            Map<String, Object> period = period(a, r);
            String uid = r.uid();
            Map<String, Object> p = Api.first(Api.where(a.patients, "userId", uid), "ofPatientRelationId", r.s("FamilyMemberId"));
            if (p == null) {
                throw new Api.ApiError(Api.BAD_REQUEST, "请选择就诊人");
            }
            Map<String, Object> doc = a.data.doctor(Api.s(period.get("doctorId")));
            Map<String, Object> h = a.data.hospital(Api.s(doc.get("hospitalId")));
            if (Data.flag(h, "needCard") && !r.has("CardNumber")) {
                throw new Api.ApiError(Api.BAD_REQUEST, "请选择就诊卡");
            }
            double price = Data.price(doc);
            String id = a.id("O");
            long end = System.currentTimeMillis() + Orders.PAY_MINUTES * 60000;
            Map<String, Object> o = Api.m("appointmentOrderId", id, "appointmentCode", String.valueOf(100000 + Math.abs(id.hashCode()) % 900000),
                    "userId", uid, "familyId", p.get("ofPatientRelationId"), "patientName", p.get("realName"),
                    "medicalCardNumber", r.s("CardNumber"), "doctorId", doc.get("doctorId"), "doctorName", doc.get("doctorName"),
                    "doctorIconUrl", Data.image("doctor-" + doc.get("doctorId")), "jobTitle", doc.get("title"),
                    "departmentName", a.data.departmentName(Api.s(doc.get("departmentId"))),
                    "hospitalId", h.get("hospitalId"), "hospitalName", h.get("hospitalName"),
                    "schedulingId", period.get("schedulingId"), "schedulingPeriodId", period.get("schedulingPeriodId"),
                    "appointmentDate", Data.day(Data.num(period, "offset"), "yyyy-MM-dd"),
                    "appointmentTime", period.get("startTime") + "-" + period.get("endTime"),
                    "appointmentPrice", price, "needCountdownPay", price > 0, "orderPayEndTime", end, "payed", false,
                    "evaluationState", 0, "barCodeType", 1, "barCodeUrl", Data.image("barcode-" + id),
                    "canTakeLineNo", Data.flag(h, "thirdTakeNumber"), "insurance", r.b("IsInsurance"), "lineNo", "",
                    "clinicGuide", "请于就诊当天提前30分钟到" + h.get("hospitalName") + "门诊取号", "createDateTime", Api.now());
            Orders.setStatus(o, price > 0 ? Orders.UNPAID : Orders.BOOKED);
            a.orders.add(o);
            return Api.m("AppointmentRecordId", id, "AppointmentCode", o.get("appointmentCode"), "HospitalId", h.get("hospitalId"),
                    "HospitalName", h.get("hospitalName"), "DepartmentName", o.get("departmentName"), "DoctorName", doc.get("doctorName"),
                    "AppointmentDate", o.get("appointmentDate"), "AppointmentPeriod", period.get("period"),
                    "AppointmentTime", o.get("appointmentTime"), "AppointmentFee", price, "ChannelOfDisbursementType", 1,
                    "IsNeedCountdownPay", price > 0, "OrderPayExpirationTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end),
                    "IsInsurancePay", r.b("IsInsurance"), "IsCancleAppointment", Data.flag(h, "thirdTakeNumber"),
                    "AppointmentTip", Orders.statusName(Data.num(o, "appointmentOrderStatus")));
        });
    }

    /** The middle version's "mine" screens (RequestManager paths). */
    private static void mine(Api a) {
        a.on("appointmentOrder/queryRefundInfo", r -> {
            Map<String, Object> o = Api.first(Api.where(a.orders, "userId", r.uid()), "appointmentOrderId",
                    r.need("appointmentOrderId", "订单不存在"));
            if (o == null) {
                throw new Api.ApiError(Api.BAD_REQUEST, "订单不存在");
            }
            Map<String, Object> pay = Api.first(Api.where(a.payments, "orderId", o.get("appointmentOrderId")), "payed", true);
            Map<String, Object> channel = pay == null ? null : Api.first(a.data.list("payChannels"), "platform", pay.get("channel"));
            boolean paid = Boolean.TRUE.equals(o.get("payed"));
            return Api.m("appointmentOrderId", o.get("appointmentOrderId"), "appointmentPrice", o.get("appointmentPrice"),
                    "payChannelName", channel == null ? "" : channel.get("payName"),
                    "payChannelIconUrl", channel == null ? "" : Data.image("pay-" + channel.get("platform")),
                    "refundDays", paid ? "1-7个工作日" : "", "aboutRefund", paid ? "取消后挂号费将在1-7个工作日内原路退回" : "本订单未支付，取消后无需退款");
        });
        a.on("patientUser/queryCollectCount", r -> {
            List<Map<String, Object>> mine = Api.where(a.collects, "userId", r.uid());
            return Api.m("doctorCollectQuantity", Api.where(mine, "kind", "doctor").size(),
                    "hospitalCollectQuantity", Api.where(mine, "kind", "hospital").size());
        });
        // the hospitals where the patient has a card and a stay (the data file's "inpatient")
        a.on("Treating/QueryStayedHospitalsPerPatient", r -> {
            Map<String, Object> p = Api.first(Api.where(a.patients, "userId", r.uid()), "ofPatientRelationId", r.s("PatientID"));
            if (p == null) {
                throw new Api.ApiError(Api.BAD_REQUEST, "就诊人不存在");
            }
            List<Object> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Map<String, Object> c : Api.where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId"))) {
                Map<String, Object> h = a.data.hospital(Api.s(c.get("hospitalId")));
                if (h != null && h.get("inpatient") != null && !seen.contains(Api.s(h.get("hospitalId")))) {
                    seen.add(Api.s(h.get("hospitalId")));
                    out.add(Api.m("HospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName")));
                }
            }
            return Api.m("HospitalList", out);
        });
    }

    /** The period booked: its id must belong to the doctor and still have tickets. */
    private static Map<String, Object> period(Api a, Api.Req r) throws Api.ApiError {
        Map<String, Object> period = a.data.period(r.s("SchedulingPeriodId"));
        if (period == null || !Api.s(period.get("doctorId")).equals(r.s("DoctorId"))) {
            throw new Api.ApiError(Api.BAD_REQUEST, "号源不存在");
        }
        if (Data.num(period, "capacity") <= Visit.booked(a, r.s("SchedulingPeriodId"))) {
            throw new Api.ApiError(Api.BAD_REQUEST, "该时段号源已约满");
        }
        return period;
    }

    private static void alias(Api a, String oldPath, String path) {
        a.on(oldPath, r -> {
            lowerKeys(r.p);
            return a.handler(path).handle(r);
        });
    }

    @SuppressWarnings("unchecked")
    private static void lowerKeys(Map<String, Object> p) {
        for (String k : new ArrayList<>(p.keySet())) {
            if (!k.isEmpty() && Character.isUpperCase(k.charAt(0))) {
                p.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), p.remove(k));
            }
        }
        if (p.get("page") instanceof Map) {
            Map<String, Object> page = (Map<String, Object>) p.remove("page");
            lowerKeys(page);
            p.putAll(page);
        }
        if (p.containsKey("endIndex") && !p.containsKey("pageSize")) {
            int start = (int) Double.parseDouble(Api.s(p.getOrDefault("startIndex", 0)));
            p.put("pageSize", (int) Double.parseDouble(Api.s(p.get("endIndex"))) - start + 1);
        }
    }
}
