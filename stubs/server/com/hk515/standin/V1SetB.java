/*
 * Server stand-in: the oldest app version's settings paths (personal data, phone binding with a
 * code the reply carries, password, patients as "family members", my hospitals, the medical-record
 * preview). Replies use the old keys ("ReturnData", PascalCase fields); patients are the accounts'
 * patients, their old numeric ids the digits of ofPatientRelationId; old sex 0 male / 1 female.
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.ApiError;
import static com.hk515.standin.Api.BAD_REQUEST;
import static com.hk515.standin.Api.Reply;
import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;
import static com.hk515.standin.Api.where;

final class V1SetB {

    private V1SetB() {
    }

    static void register(final Api a) {
        a.on("PatientUser/GetPatientInfo", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> p = Accounts.primary(a, s(u.get("userId")));
            if (p == null) {
                return m();
            }
            return m("PatientId", oldId(p), "RealName", p.get("realName"), "CityName", s(p.get("cityName")),
                    "ProvinceId", num(p.get("provinceId")), "ProvinceName", s(p.get("provinceName")), "CityId", num(p.get("cityId")),
                    "IdentificationType", num(p.get("identityCardType")), "IdentificationTypeName", p.get("identityCardName"),
                    "IdentificationNumber", p.get("identityCardNumber"), "MobileNumber", u.get("mobilePhone"),
                    "Sex", oldSex(p), "MembersCount", where(a.patients, "userId", u.get("userId")).size(),
                    "BirthDate", p.get("birthday"), "Age", p.get("age"));
        });
        a.on("PatientUser/CheckPhoneIsBind", r -> m("ReturnCode", 1, "ReturnData", Accounts.byPhone(a, r.s("InputValue")) != null));
        // the old pages compare the code on the device: the reply carries it
        a.on("PatientUser/GetMobileCaptcha", r -> {
            r.p.put("mobilePhone", r.s("MobilePhone"));
            r.p.put("operationType", r.s("OperationType"));
            Reply sent = (Reply) a.handler("userLogin/getMobilePhoneCaptcha").handle(r);
            return new Reply(m("ReturnData", a.codes.get(r.s("MobilePhone"))), sent.msg);
        });
        a.on("PatientUser/UpdateMobilePhone", r -> {
            r.p.put("phone", r.s("Phone"));
            r.p.put("captcha", r.s("Captcha"));
            return a.handler("userLogin/updateMobilePhone").handle(r);
        });
        a.on("PatientUser/UpdatePassWord", r -> {
            String pw = r.need("NewPassWord", "请输入新密码");
            if (pw.length() < 6 || pw.length() > 16) {
                throw new ApiError(BAD_REQUEST, "密码长度应为6-16位");
            }
            r.user().put("password", pw);
            return new Reply(null, "密码修改成功");
        });
        a.on("FamilyMember/GetFamilyMembers", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : where(a.patients, "userId", r.uid())) {
                out.add(m("PatientId", oldId(p), "RealName", p.get("realName"), "Sex", oldSex(p), "BirthDate", p.get("birthday"),
                        "CertificateId", num(p.get("identityCardType")), "CertificateName", p.get("identityCardName"),
                        "CertificateNum", p.get("identityCardNumber")));
            }
            return m("ReturnData", out);
        });
        a.on("FamilyMember/DeleteFamilyMember", r -> {
            r.p.put("ofPatientRelationId", patient(a, r, "FamilyMemberId").get("ofPatientRelationId"));
            a.handler("patientUser/deletePatientMember").handle(r);
            return new Reply(null, "删除成功");
        });
        a.on("FamilyMember/UpdateFamilyMember", r -> {
            Map<String, Object> p = patient(a, r, "FamilyId");
            r.p.put("ofPatientRelationId", p.get("ofPatientRelationId"));
            r.p.put("realName", r.s("RealName"));
            r.p.put("sex", r.i("Sex", 0) == 1 ? 2 : 1);
            r.p.put("birthday", r.s("BirthDate"));
            r.p.put("identityCardType", r.s("CertificateId"));
            r.p.put("identityCardNumber", r.s("CertificateNum"));
            r.p.put("provinceId", p.get("provinceId"));
            r.p.put("cityId", p.get("cityId"));
            r.p.put("districtId", p.get("districtId"));
            a.handler(Boolean.TRUE.equals(p.get("isPrimaryAccount")) ? "patientUser/updatePrimaryAccount"
                    : "patientUser/updatePatientMember").handle(r);
            return new Reply(null, "保存成功");
        });
        // the hospitals the user's patients hold cards of or registered at, first seen first
        a.on("PatientUser/GetMyHospitals", r -> {
            String uid = r.uid();
            List<String> ids = new ArrayList<>();
            for (Map<String, Object> p : where(a.patients, "userId", uid)) {
                for (Map<String, Object> c : where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId"))) {
                    ids.add(s(c.get("hospitalId")));
                }
            }
            for (Map<String, Object> o : where(a.orders, "userId", uid)) {
                ids.add(s(o.get("hospitalId")));
            }
            List<Object> out = new ArrayList<>();
            for (String id : new java.util.LinkedHashSet<>(ids)) {
                Map<String, Object> h = a.data.hospital(id);
                if (h != null) {
                    out.add(m("HospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName")));
                }
            }
            return m("ReturnData", out);
        });
        a.on("MedicalRecord/GetBasicInfo", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> p = Accounts.primary(a, s(u.get("userId")));
            if (p == null) {
                throw new ApiError(BAD_REQUEST, "请先完善您本人的实名信息");
            }
            return m("RealName", p.get("realName"), "Sex", oldSex(p), "Birthday", p.get("birthday"), "CityName", s(p.get("cityName")),
                    "IsMarried", false, "HomeAddress", "", "Phone", u.get("mobilePhone"), "Diseases", "", "DiseaseHistory", "");
        });
        // the treatment log: the user's registrations, newest first, one group each
        a.on("MedicalRecord/GetTreatmentLogs", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : where(a.orders, "userId", r.uid())) {
                out.add(0, m("LayerTitle", o.get("appointmentDate") + " " + o.get("hospitalName"), "SeeDoctorDate", o.get("appointmentDate"),
                        "HospitalName", o.get("hospitalName"), "DepartmentName", o.get("departmentName"), "DoctorName", o.get("doctorName"),
                        "Disease", "", "DoctorAdvice", ""));
            }
            return m("ReturnData", out);
        });
    }

    private static long oldId(Map<String, Object> p) {
        return Long.parseLong(s(p.get("ofPatientRelationId")).replaceAll("\\D", ""));
    }

    private static int oldSex(Map<String, Object> p) {
        return "2".equals(s(p.get("sex"))) ? 1 : 0;
    }

    private static long num(Object o) {
        try {
            return Long.parseLong(s(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The caller's patient whose old id the parameter key gives. */
    private static Map<String, Object> patient(Api a, Api.Req r, String key) throws ApiError {
        for (Map<String, Object> p : where(a.patients, "userId", r.uid())) {
            if (String.valueOf(oldId(p)).equals(String.valueOf(num(r.s(key).replaceAll("\\.0$", ""))))) {
                return p;
            }
        }
        throw new ApiError(BAD_REQUEST, "就诊人不存在");
    }
}
