/*
 * Server stand-in: the oldest version's quick registration ("QuickRegister/...", hospital details)
 * and remote doctor ("RemoteDoctor/...") paths, computed from the data file and the state. A
 * remote doctor is one who offers the text consultation (service "2" of the data file); its
 * order is a service order like treating/queryPaymentSign's, unpaid until the pay channel's notice
 * (a test's own StandInServer.markPaid with the pay number).
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;

final class V1QuickRemote {

    /** Patients a doctor takes on for the service at one time. */
    static final int PLACES = 10;

    private V1QuickRemote() {
    }

    static void register(Api a) {
        final Data d = a.data;
        a.on("QuickRegister/QueryHospitals", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : Api.where(d.list("hospitals"), "cityId", r.s("CityID"))) {
                out.add(hospital(h));
            }
            return m("ReturnData", out);
        });
        a.on("QuickRegister/QueryDoctors", r -> {
            Map<String, Object> h = hospital(a, r.s("HospitalID"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> doc : Api.where(d.list("doctors"), "hospitalId", h.get("hospitalId"))) {
                if (s(doc.get("departmentId")).equals(r.s("DepartmentID")) && !Data.workDays(doc).isEmpty()) {
                    out.add(doctor(a, doc));
                }
            }
            return m("Hospital", hospital(h), "ReturnData", out);
        });
        a.on("Hospital/GetHospitalDetail", r -> hospital(hospital(a, r.s("HospitalID"))));
        // doctors of a city with a schedule whose name, hospital or department holds the keyword
        a.on("QuickRegister/SearchDoctors", r -> {
            String key = r.s("KeyWord").trim();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> doc : d.list("doctors")) {
                Map<String, Object> j = doctor(a, doc);
                String text = j.get("DoctorName") + "|" + j.get("DoctorHospital") + "|" + j.get("DoctorDepartment");
                if (!Data.workDays(doc).isEmpty() && s(d.hospital(s(doc.get("hospitalId"))).get("cityId")).equals(r.s("CityID"))
                        && text.contains(key)) {
                    out.add(j);
                }
            }
            return m("ReturnData", range(out, r));
        });
        a.on("RemoteDoctor/QueryHospitals", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : d.list("hospitals")) {
                if (!remote(a, h.get("hospitalId"), null).isEmpty()) {
                    out.add(hospital(h));
                }
            }
            return m("ReturnData", out);
        });
        a.on("RemoteDoctor/QueryDepartments", r -> {
            List<Object> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Map<String, Object> doc : remote(a, null, null)) {
                String dep = s(doc.get("departmentId"));
                if (!seen.contains(dep)) {
                    seen.add(dep);
                    out.add(m("DepartmentId", dep, "DepartmentName", d.departmentName(dep)));
                }
            }
            return m("ReturnData", out);
        });
        a.on("RemoteDoctor/QueryDoctors", r -> {
            String name = r.s("DoctorName").trim();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> doc : remote(a, some(r, "HospitalID"), some(r, "DepartmentID"))) {
                Map<String, Object> h = d.hospital(s(doc.get("hospitalId")));
                if (s(doc.get("doctorName")).contains(name) && (some(r, "CityID") == null || s(h.get("cityId")).equals(r.s("CityID")))) {
                    out.add(doctor(a, doc));
                }
            }
            return m("ReturnData", range(out, r));
        });
        a.on("RemoteDoctor/GetOrderInfo", r -> {
            Map<String, Object> doc = remoteDoctor(a, r);
            return m("ServicePrice", price(doc), "SurplusPeople", PLACES - taken(a, doc), "OrderTag", "/月",
                    "OrderNote", "<p>" + doc.get("doctorName") + "医生的图文咨询服务：订购后可随时向医生提问，医生的回答仅作为辅助参考，"
                            + "不能作为诊断依据。服务费支付后不退。</p>");
        });
        a.on("RemoteDoctor/GetPayInfo", r -> {
            r.user();
            return m("ServicePrice", price(remoteDoctor(a, r)));
        });
        // the order: a service order and its payment, both unpaid; the pay page is the channel's (PayType 0 Alipay, 1 UnionPay)
        a.on("RemoteDoctor/SubmitOrder", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> doc = remoteDoctor(a, r);
            if (PLACES - taken(a, doc) <= 0) {
                throw new Api.ApiError(Api.BAD_REQUEST, "该医生的服务名额已满");
            }
            double amount = ((Number) price(doc)).doubleValue();
            Map<String, Object> so = m("patientServiceOrderRecordId", a.id("S"), "patientOrderServiceId", a.id("SV"),
                    "userId", u.get("userId"), "doctorId", doc.get("doctorId"), "serviceType", "2", "price", amount,
                    "payed", false, "status", 0, "appraised", false, "freeUsed", 0, "createDateTime", Api.now());
            a.serviceOrders.add(so);
            String payNo = a.id("PAY");
            int channel = r.i("PayType", 0);
            a.payments.add(m("payNo", payNo, "orderId", so.get("patientServiceOrderRecordId"), "orderType", 5, "amount", amount,
                    "channel", channel, "payed", false, "createDateTime", Api.now()));
            return m("OrderId", so.get("patientServiceOrderRecordId"), "PayNo", payNo, "IsNeedPay", amount > 0,
                    "WapPayUrl", StandInServer.BASE_URL + "page/pay.html?payNo=" + payNo + "&channel=" + (channel == 1 ? "unionpay" : "alipay"));
        });
    }

    private static Map<String, Object> hospital(Api a, String id) throws Api.ApiError {
        Map<String, Object> h = a.data.hospital(id);
        if (h == null) {
            throw new Api.ApiError(Api.BAD_REQUEST, "医院不存在");
        }
        return h;
    }

    private static Map<String, Object> hospital(Map<String, Object> h) {
        return m("HospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName"),
                "LargeHospitalIcon", Data.image("hospital-" + h.get("hospitalId")),
                "HosDescription", h.get("hospitalName") + "是一所" + h.get("levelName") + h.get("labelName") + "。",
                "HosTel", h.get("telephone"), "HosAddress", h.get("address"), "BusLine", "");
    }

    private static Map<String, Object> doctor(Api a, Map<String, Object> doc) {
        Map<String, Object> h = a.data.hospital(s(doc.get("hospitalId")));
        int free = 0;
        for (int day : Data.workDays(doc)) {
            free += Visit.available(a, doc, day);
        }
        Object price = price(doc);
        return m("DoctorUserId", doc.get("doctorId"), "DoctorName", doc.get("doctorName"),
                "DoctorIconUrl", Data.image("doctor-" + doc.get("doctorId")), "DoctorTitleName", doc.get("title"),
                "DoctorHospital", h.get("hospitalName"), "DoctorDepartment", a.data.departmentName(s(doc.get("departmentId"))),
                "SourceCount", free, "DoctorScore", String.valueOf(Data.num(doc, "recommend") / 10.0),
                "DoctorServicePrice", price == null ? "" : s(price));
    }

    /** Doctors offering the text consultation, of a hospital and department when given. */
    private static List<Map<String, Object>> remote(Api a, Object hospitalId, Object departmentId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> doc : a.data.list("doctors")) {
            if (price(doc) != null && (hospitalId == null || s(hospitalId).equals(s(doc.get("hospitalId"))))
                    && (departmentId == null || s(departmentId).equals(s(doc.get("departmentId")))
                    || s(departmentId).equals(a.data.parentDepartment(s(doc.get("departmentId")))))) {
                out.add(doc);
            }
        }
        return out;
    }

    private static Map<String, Object> remoteDoctor(Api a, Api.Req r) throws Api.ApiError {
        Map<String, Object> doc = a.data.doctor(r.s("DoctorUserID"));
        if (doc == null || price(doc) == null) {
            throw new Api.ApiError(Api.BAD_REQUEST, "该医生未开通远程医生服务");
        }
        return doc;
    }

    private static Object price(Map<String, Object> doc) {
        return doc.get("services") == null ? null : ((Map<?, ?>) doc.get("services")).get("2");
    }

    /** Paid service orders of the doctor that are running (the places taken). */
    private static int taken(Api a, Map<String, Object> doc) {
        int n = 0;
        for (Map<String, Object> so : Api.where(a.serviceOrders, "doctorId", doc.get("doctorId"))) {
            if (Boolean.TRUE.equals(so.get("payed")) && "2".equals(s(so.get("serviceType")))) {
                n++;
            }
        }
        return n;
    }

    /** The request's value, or null when it is missing or 0 (no filter). */
    private static String some(Api.Req r, String key) {
        return !r.has(key) || "0".equals(r.s(key)) || r.s(key).isEmpty() ? null : r.s(key);
    }

    /** StartIndex..EndIndex, 1-based and inclusive; 0..0 is the whole list. */
    private static List<Object> range(List<Object> all, Api.Req r) {
        int start = r.i("StartIndex", 0);
        int end = r.i("EndIndex", 0);
        if (start <= 0 && end <= 0) {
            return all;
        }
        return new ArrayList<>(all.subList(Math.min(Math.max(start, 1) - 1, all.size()), Math.min(end, all.size())));
    }
}
