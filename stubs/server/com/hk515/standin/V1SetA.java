/*
 * Server stand-in: the oldest app version's settings paths for adding a patient ("family member"),
 * treatment cards by family member, the medical record (dossier: basic data and treatment logs),
 * complaints, the department catalogue of the pickers and the registration record. Patients,
 * cards, feedback and orders are the stand-in's own; the medical records are kept here. Old
 * patient ids are the digits of ofPatientRelationId (0: the account's own patient); old sex 0
 * male / 1 female.
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.ApiError;
import static com.hk515.standin.Api.BAD_REQUEST;
import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;
import static com.hk515.standin.Api.where;

final class V1SetA {

    /** userId -> basic data of the medical record */
    private static final Map<String, Map<String, Object>> DOSSIERS = new HashMap<>();
    /** treatment logs: userId, LogId, LayerTitle, SeeDoctorDate, HospitalName, DepartmentName, DoctorName, Disease, DoctorAdvice */
    private static final List<Map<String, Object>> LOGS = new ArrayList<>();

    private V1SetA() {
    }

    static void register(final Api a) {
        a.on("FamilyMember/AddFamilyMember", r -> {
            r.p.put("realName", r.s("RealName"));
            r.p.put("sex", r.i("Sex", 0) == 1 ? 2 : 1);
            r.p.put("birthday", r.s("BirthDate"));
            r.p.put("identityCardType", r.s("CertificateId"));
            r.p.put("identityCardNumber", r.s("CertificateNum"));
            Map<String, Object> p = Api.first(a.patients, "ofPatientRelationId",
                    ((Map<?, ?>) a.handler("patientUser/addPatientMember").handle(r)).get("ofPatientRelationId"));
            return m("PatientId", oldId(p));
        });
        a.on("FamilyMember/GetTreatmentCardListByUser", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : r.i("MoudleType", 0) == 1 ? where(a.patients, "userId", r.uid())
                    : List.of(patient(a, r, "FamilyMemberId"))) {
                for (Map<String, Object> c : where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId"))) {
                    out.add(m("CardId", c.get("treatmentCardId"), "CardNum", c.get("cardNum"), "CardName", c.get("cardTypeName"),
                            "CardType", c.get("cardTypeId"), "HospitalId", c.get("hospitalId"), "HospitalName", c.get("hospitalName"),
                            "FamilyMemberId", oldId(p)));
                }
            }
            return m("ReturnData", out);
        });
        a.on("FamilyMember/RemoveBandingTreatmentCard", r -> {
            r.p.put("treatmentCardId", r.s("CardId"));
            return a.handler("treatmentCard/removeTreatmentCard").handle(r);
        });
        a.on("FamilyMember/AddTreatmentCard", r -> {
            r.p.put("ofPatientRelationId", patient(a, r, "FamilyMemberId").get("ofPatientRelationId"));
            r.p.put("hospitalId", r.s("HospitalId"));
            r.p.put("cardTypeId", r.s("CardType"));
            r.p.put("cardNum", r.s("CardNum"));
            Map<?, ?> c = (Map<?, ?>) a.handler("treatmentCard/bindTreatmentCard").handle(r);
            return m("CardId", c.get("treatmentCardId"));
        });
        // hospitals whose treatment cards can be bound
        a.on("FamilyMember/GetHospitalList", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : a.data.list("hospitals")) {
                if (!Data.list(h, "cardTypes").isEmpty()) {
                    out.add(m("HospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName")));
                }
            }
            return m("ReturnData", out);
        });
        a.on("FamilyMember/GetTreatmentCardListByHospitalId", r -> {
            Map<String, Object> h = a.data.hospital(r.s("HospitalId"));
            if (h == null) {
                throw new ApiError(BAD_REQUEST, "医院不存在");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : Data.list(h, "cardTypes")) {
                out.add(m("CardTypeId", t.get("medicalCardTypeValue"), "CardTypeName", t.get("displayName")));
            }
            return m("ReturnData", out);
        });
        // the record: its basic data (saved, else the account's own patient) and its logs, those
        // written here first (newest first), then the registrations (V1SetB's treatment log)
        a.on("MedicalRecord/GetDossier", r -> {
            String uid = r.uid();
            Map<String, Object> basic = DOSSIERS.get(uid);
            Map<String, Object> p = Accounts.primary(a, uid);
            if (basic == null && p != null) {
                basic = m("RealName", p.get("realName"), "Sex", "2".equals(s(p.get("sex"))) ? 1 : 0, "BirthDate", p.get("birthday"),
                        "CityName", s(p.get("cityName")), "Disease", "", "DiseaseHistory", "");
            }
            List<Object> logs = new ArrayList<>();
            for (Map<String, Object> l : where(LOGS, "userId", uid)) {
                logs.add(0, l);
            }
            logs.addAll(Data.list((Map<String, Object>) a.handler("MedicalRecord/GetTreatmentLogs").handle(r), "ReturnData"));
            return m("BasicInfo", basic, "ReturnData", logs);
        });
        a.on("MedicalRecord/AddTreatmentLog", r -> {
            addLog(a, r, r.s("Disease"));
            return m("LogId", LOGS.size());
        });
        a.on("MedicalRecord/SaveDossier", r -> {
            Map<String, Object> u = r.user();
            String name = r.need("RealName", "请输入真实姓名");
            if (!name.matches("[\\u4e00-\\u9fa5·A-Za-z ]{2,20}")) {
                throw new ApiError(BAD_REQUEST, "姓名格式不正确");
            }
            DOSSIERS.put(s(u.get("userId")), m("RealName", name, "Sex", r.i("Sex", 0), "BirthDate", r.need("BirthDate", "请选择出生日期"),
                    "CityName", r.need("CityName", "请选择所在城市"), "ProvinceName", r.s("ProvinceName"), "IsMarried", r.b("IsMarried"),
                    "Disease", r.s("Disease"), "DiseaseHistory", r.s("DiseaseHistory")));
            if (r.has("SeeDoctorDate")) {
                addLog(a, r, r.s("LogDisease"));
            }
            return Accounts.userJson(a, u, false);
        });
        // complaints are the account's feedback of contentType 2, newest first, StartIndex..EndIndex (1-based)
        a.on("Complaints/GetComplaints", r -> {
            Map<String, Object> u = r.user();
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> f : where(where(a.feedback, "userId", u.get("userId")), "contentType", 2)) {
                all.add(0, m("ComplaintID", s(f.get("feedbackId")).replaceAll("\\D", ""), "ComplaintsContent", f.get("content"),
                        "CreateDate", f.get("createDateTime"), "SendType", 0, "RealName", u.get("realName"), "UserID", u.get("userId")));
            }
            int start = Math.max(r.i("StartIndex", 1), 1);
            int end = Math.max(r.i("EndIndex", all.size()), start - 1);
            return m("ReturnData", new ArrayList<>(all.subList(Math.min(start - 1, all.size()), Math.min(end, all.size()))));
        });
        // DepartmentType 0: every department a log can be filed under; 1 those with consulting
        // doctors, 2 those with doctors of smart hospitals
        a.on("BasicData/GetDepartments", r -> {
            int type = r.i("DepartmentType", 0);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> top : a.data.list("departments")) {
                for (Map<String, Object> dep : Data.list(top, "children")) {
                    boolean has = type == 0;
                    for (Map<String, Object> doc : where(a.data.list("doctors"), "departmentId", dep.get("departmentId"))) {
                        has |= type == 1 ? Data.num(doc, "doctorType") == 1 : Data.flag(a.data.hospital(s(doc.get("hospitalId"))), "smart");
                    }
                    if (has) {
                        out.add(m("DepartmentId", dep.get("departmentId"), "DepartmentName", dep.get("departmentName")));
                    }
                }
            }
            return m("ReturnData", out);
        });
        // the registration record: IsExpired false the visits still to come, true the others
        a.on("Guahao/GetRegisterRecords", r -> {
            String today = Data.day(0, "yyyy-MM-dd");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : where(a.orders, "userId", r.uid())) {
                int st = Data.num(o, "appointmentOrderStatus");
                boolean coming = (st == Orders.BOOKED || st == Orders.UNPAID) && s(o.get("appointmentDate")).compareTo(today) >= 0;
                if (coming != r.b("IsExpired")) {
                    out.add(0, m("OrderId", s(o.get("appointmentOrderId")).replaceAll("\\D", ""), "OrderStatus", st,
                            "OrderStatusName", st == Orders.UNPAID ? "待支付" : st == Orders.BOOKED ? "已预约" : "已结束",
                            "VisitDate", o.get("appointmentDate") + " " + s(o.get("appointmentTime")), "HospitalName", o.get("hospitalName"),
                            "DepartmentName", o.get("departmentName"), "DoctorName", o.get("doctorName")));
                }
            }
            return m("ReturnData", out);
        });
    }

    private static void addLog(Api a, Api.Req r, String disease) throws ApiError {
        String uid = r.uid();
        String date = r.need("SeeDoctorDate", "请选择就诊时间");
        if (disease.trim().isEmpty()) {
            throw new ApiError(BAD_REQUEST, "请输入确诊疾病");
        }
        if (date.compareTo(Data.day(0, "yyyy-MM-dd")) > 0) {
            throw new ApiError(BAD_REQUEST, "就诊时间不能晚于今天");
        }
        LOGS.add(m("userId", uid, "LogId", LOGS.size() + 1, "LayerTitle", date + " " + (r.has("HospitalName") ? r.s("HospitalName") : disease),
                "SeeDoctorDate", date, "HospitalName", r.s("HospitalName"), "DepartmentName", r.s("DepartmentName"),
                "DoctorName", r.s("DoctorName"), "Disease", disease, "DoctorAdvice", r.s("DoctorAdvice")));
    }

    private static long oldId(Map<String, Object> p) {
        return Long.parseLong(s(p.get("ofPatientRelationId")).replaceAll("\\D", ""));
    }

    /** The caller's patient of the old id under key; 0 or none: the account's own patient. */
    private static Map<String, Object> patient(Api a, Api.Req r, String key) throws ApiError {
        String id = r.s(key).replaceAll("\\.0$", "");
        for (Map<String, Object> p : where(a.patients, "userId", r.uid())) {
            if (id.isEmpty() || "0".equals(id) ? Boolean.TRUE.equals(p.get("isPrimaryAccount")) : String.valueOf(oldId(p)).equals(id)) {
                return p;
            }
        }
        throw new ApiError(BAD_REQUEST, "就诊人不存在");
    }
}
