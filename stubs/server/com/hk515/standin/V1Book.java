/*
 * Server stand-in: the oldest app version's smart-hospital booking (keys "CityId", "PbId",
 * "FamilyId", ...; lists as {"ReturnData": [...]}): a city's hospitals, a doctor's page, the
 * doctor's half-day schedules (PbId = schedulingId-timeType, timeType 1 morning, 2 afternoon) with
 * the tickets left, the booking form's patients and times, and the booking itself, which is made
 * by PreTreatment/ConfirmAppointment (one order, unpaid while it has a price).
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;

final class V1Book {

    private V1Book() {
    }

    static void register(Api a) {
        final Data d = a.data;
        // ListType 2: the smart hospitals only
        a.on("SapientialHospital/GetHospitals", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : Api.where(d.list("hospitals"), "cityId", r.has("CityId") ? r.s("CityId") : r.city())) {
                if (r.i("ListType", 2) != 2 || Data.flag(h, "smart")) {
                    out.add(m("HospitalId", h.get("hospitalId"), "GuahaoHospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName"),
                            "HospitalLevel", h.get("levelName"), "SmallHospitalIcon", Data.image("hospital-" + h.get("hospitalId")),
                            "LargeHospitalIcon", Data.image("hospital-banner-" + h.get("hospitalId")),
                            "HosDoctorCount", Api.where(d.list("doctors"), "hospitalId", h.get("hospitalId")).size(),
                            "OpenServices", services(d, h)));
                }
            }
            int start = r.i("StartIndex", 1);
            int end = r.i("EndIndex", out.size());
            return m("ReturnData", new ArrayList<>(out.subList(Math.min(Math.max(start - 1, 0), out.size()), Math.min(end, out.size()))));
        });
        a.on("SapientialHospital/GetDoctorInfo", r -> {
            Map<String, Object> doc = doctor(a, r.has("DoctorUserID") ? r.s("DoctorUserID") : r.s("RegisterDoctorID"));
            Map<String, Object> h = d.hospital(s(doc.get("hospitalId")));
            Object price = doc.get("services") instanceof Map ? ((Map<?, ?>) doc.get("services")).get("3") : null;
            return m("DoctorUserId", doc.get("doctorId"), "RegisterDoctorId", doc.get("doctorId"), "DoctorName", doc.get("doctorName"),
                    "DoctorIconUrl", Data.image("doctor-" + doc.get("doctorId")), "DoctorTitleName", doc.get("title"),
                    "HospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName"), "DepartmentId", doc.get("departmentId"),
                    "DepartmentName", d.departmentName(s(doc.get("departmentId"))), "GoodAtDisease", doc.get("expertise"),
                    "DoctorDescribe", doc.get("describe"), "DoctorScore", String.valueOf(Data.num(doc, "recommend") / 10.0),
                    "ManagePeople", doc.get("patients"), "DoctorServicePrice", price == null ? "" : s(price),
                    "SourceCount", Data.workDays(doc).size());
        });
        a.on("Guahao/GetDoctorSchedulings", r -> {
            Map<String, Object> doc = doctor(a, r.s("RegisterDoctorId"));
            List<Object> out = new ArrayList<>();
            for (int day : Data.workDays(doc)) {
                for (int type = 1; type <= 2; type++) {
                    List<Map<String, Object>> ps = periods(doc, day, type);
                    if (!ps.isEmpty()) {
                        out.add(m("PbId", Data.schedulingId(doc, day) + "-" + type, "WorkDate", Data.day(day, "yyyy-MM-dd"),
                                "DayOrWeek", Data.weekName(day), "ResetCount", left(a, ps), "DoctorId", doc.get("doctorId"), "TimeType", type));
                    }
                }
            }
            return m("ReturnData", out);
        });
        // the form: the account's patients (with the document kinds) and the times of the half-day
        a.on("Guahao/GetBespeakInfo", r -> {
            String uid = r.uid();
            Half half = half(a, r.s("PbId"));
            List<Object> families = new ArrayList<>();
            List<Object> kinds = new ArrayList<>();
            for (Map<String, Object> c : d.list("certificateTypes")) {
                kinds.add(m("CertificateId", c.get("identityCardValue"), "CertificateName", c.get("identityCardName")));
            }
            for (Map<String, Object> p : Api.where(a.patients, "userId", uid)) {
                families.add(m("FamilyId", p.get("ofPatientRelationId"), "FamilyName", p.get("realName"), "Certificates", kinds));
            }
            List<Object> times = new ArrayList<>();
            for (Map<String, Object> p : half.periods) {
                int n = Data.num(p, "capacity") - Visit.booked(a, s(p.get("schedulingPeriodId")));
                if (n > 0) {
                    times.add(m("TimeId", p.get("schedulingPeriodId"), "ShowTime", p.get("startTime") + "-" + p.get("endTime"), "ResetCount", n));
                }
            }
            Map<String, Object> h = d.hospital(s(half.doctor.get("hospitalId")));
            return m("PbId", r.s("PbId"), "HospitalName", h.get("hospitalName"),
                    "DepartmentName", d.departmentName(s(half.doctor.get("departmentId"))),
                    "InputType", Data.flag(h, "needCard") ? 2 : 1, "Families", families, "Times", times);
        });
        // the booking: PreTreatment/ConfirmAppointment makes the order, the reply is the success page's
        a.on("Guahao/SubmitBespeak", r -> {
            Half half = half(a, r.s("PbId"));
            if (!r.s("FamilyTime").startsWith(r.s("PbId").substring(0, r.s("PbId").lastIndexOf('-') + 1))) {
                throw new Api.ApiError(Api.BAD_REQUEST, "请选择就诊时间");
            }
            r.p.put("SchedulingPeriodId", r.s("FamilyTime"));
            r.p.put("DoctorId", half.doctor.get("doctorId"));
            r.p.put("FamilyMemberId", r.s("FamilyId"));
            Map<?, ?> made = (Map<?, ?>) a.handler("PreTreatment/ConfirmAppointment").handle(r);
            Map<String, Object> o = Api.first(a.orders, "appointmentOrderId", made.get("AppointmentRecordId"));
            Map<String, Object> h = d.hospital(s(o.get("hospitalId")));
            boolean unpaid = Data.num(o, "appointmentOrderStatus") == Orders.UNPAID;
            return m("TreatmentId", o.get("appointmentOrderId"), "TreatmentCode", o.get("appointmentCode"),
                    "HospitalId", o.get("hospitalId"), "HospitalName", o.get("hospitalName"), "DepartmentName", o.get("departmentName"),
                    "DoctorName", o.get("doctorName"), "RealName", o.get("patientName"), "FamilyId", o.get("familyId"),
                    "CardId", o.get("medicalCardNumber"), "SeeDoctorDate", o.get("appointmentDate"), "SeeTime", o.get("appointmentTime"),
                    "TimeType", half.type, "RegPrice", s(o.get("appointmentPrice")), "ShowFlag", unpaid ? 4 : 1,
                    "SupportPayType", 1, "PayTime", String.valueOf(Orders.PAY_MINUTES * 60), "SeeDoctorNotice", o.get("clinicGuide"));
        });
    }

    /**
     * The hospital's open services in this version's codes (1 ask its doctors, 2 registration,
     * 3 reports, 4 outpatient payment, 5 e-case) from the data file's codes (1, 2, 8 registration,
     * 5 reports, 4 payment, 6 e-case) and its doctors who take consultations.
     */
    private static List<Object> services(Data d, Map<String, Object> h) {
        List<Object> has = Data.values(h, "services");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> doc : Api.where(d.list("doctors"), "hospitalId", h.get("hospitalId"))) {
            if (doc.get("services") != null && !out.contains(1)) {
                out.add(1);
            }
        }
        if (has.contains(1L) || has.contains(2L) || has.contains(8L)) {
            out.add(2);
        }
        if (has.contains(5L)) {
            out.add(3);
        }
        if (has.contains(4L)) {
            out.add(4);
        }
        if (has.contains(6L)) {
            out.add(5);
        }
        return out;
    }

    /** A half-day of a doctor's schedule that a PbId names. */
    private static final class Half {
        Map<String, Object> doctor;
        int type;
        List<Map<String, Object>> periods;
    }

    private static Half half(Api a, String pbId) throws Api.ApiError {
        String[] parts = pbId.split("-");
        Half half = new Half();
        half.doctor = parts.length == 3 ? a.data.doctor(parts[0]) : null;
        if (half.doctor != null) {
            half.type = "2".equals(parts[2]) ? 2 : 1;
            for (int day : Data.workDays(half.doctor)) {
                if (Data.schedulingId(half.doctor, day).equals(parts[0] + "-" + parts[1])) {
                    half.periods = periods(half.doctor, day, half.type);
                }
            }
        }
        if (half.periods == null || half.periods.isEmpty()) {
            throw new Api.ApiError(Api.BAD_REQUEST, "号源不存在");
        }
        return half;
    }

    private static Map<String, Object> doctor(Api a, String id) throws Api.ApiError {
        Map<String, Object> doc = a.data.doctor(id);
        if (doc == null) {
            throw new Api.ApiError(Api.BAD_REQUEST, "医生不存在");
        }
        return doc;
    }

    /** The periods of a day in the morning (type 1) or the afternoon (2). */
    private static List<Map<String, Object>> periods(Map<String, Object> doc, int day, int type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : Data.periods(doc, day)) {
            if (Data.num(p, "period") == type) {
                out.add(p);
            }
        }
        return out;
    }

    private static int left(Api a, List<Map<String, Object>> periods) {
        int n = 0;
        for (Map<String, Object> p : periods) {
            n += Math.max(Data.num(p, "capacity") - Visit.booked(a, s(p.get("schedulingPeriodId"))), 0);
        }
        return n;
    }
}
