/*
 * Server stand-in: the oldest app version's smart-hospital lists (keys "HospitalId", "DepartmentId",
 * "StartIndex", ...; replies {"ReturnData": [...]}): a hospital's departments and doctors, the
 * registration (guahao) departments and doctors with their free tickets, doctor search and the
 * cities with hospitals. Computed from the data file and the bookings made.
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;

final class V1Hos {

    private V1Hos() {
    }

    static void register(Api a) {
        final Data d = a.data;
        // departments of a hospital (RequestType 2: all of them)
        a.on("SapientialHospital/GetHospitalDepartments", r -> {
            List<Object> out = new ArrayList<>();
            for (Object dep : Data.values(hospital(a, r.s("HospitalId")), "departments")) {
                out.add(department(a, r.s("HospitalId"), s(dep)));
            }
            return m("ReturnData", range(out, r));
        });
        // registration departments: only those with doctors who have a schedule, with the tickets left
        a.on("Guahao/GetDepartments", r -> {
            List<Object> out = new ArrayList<>();
            for (Object dep : Data.values(hospital(a, r.s("GuahaoHospitalId")), "departments")) {
                Map<String, Object> j = department(a, r.s("GuahaoHospitalId"), s(dep));
                if (!doctors(a, r.s("GuahaoHospitalId"), s(dep), true).isEmpty()) {
                    out.add(j);
                }
            }
            return m("ReturnData", out);
        });
        a.on("Guahao/GetDoctors", r -> {
            hospital(a, r.s("GuahaoHospitalId"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> doc : doctors(a, r.s("GuahaoHospitalId"), r.s("DepartmentId"), true)) {
                out.add(doctor(a, doc));
            }
            return m("ReturnData", out);
        });
        // doctors by hospital, department, city and name; service type 4: those on duty this week
        a.on("SapientialHospital/GetDoctors", r -> {
            String name = r.s("DoctorName").trim();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> doc : d.list("doctors")) {
                Map<String, Object> h = d.hospital(s(doc.get("hospitalId")));
                String dep = s(doc.get("departmentId"));
                if (!some(r, "HospitalId", doc.get("hospitalId")) || !some(r, "CityId", h.get("cityId"))
                        || !(some(r, "DepartmentId", dep) || some(r, "DepartmentId", d.parentDepartment(dep)))
                        || !s(doc.get("doctorName")).contains(name)
                        || (r.i("DoctorServiceType", 0) == 4 || r.b("IsShowGuahaoDoctors")) && Data.workDays(doc).isEmpty()) {
                    continue;
                }
                found.add(doc);
            }
            if (r.b("IsRecommendDoctor")) {
                found.sort((x, y) -> Data.num(y, "recommend") - Data.num(x, "recommend"));
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> doc : found) {
                out.add(doctor(a, doc));
            }
            return m("ReturnData", range(out, r));
        });
        // cities with hospitals: CityType 2 smart hospitals, 1 hospitals with consulting doctors
        a.on("SapientialHospital/GetCities", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : d.cities()) {
                int n = 0;
                for (Map<String, Object> h : Api.where(d.list("hospitals"), "cityId", c.get("areaId"))) {
                    boolean remote = Api.first(Api.where(d.list("doctors"), "hospitalId", h.get("hospitalId")), "doctorType", 1L) != null;
                    if (r.i("CityType", 2) == 1 ? remote : Data.flag(h, "smart")) {
                        n++;
                    }
                }
                if (n > 0) {
                    out.add(m("CityId", c.get("areaId"), "CityName", c.get("areaName"), "HospitalCount", n));
                }
            }
            return m("ReturnData", range(out, r));
        });
        // a hospital's QR code holds its id
        a.on("SapientialHospital/GetHospitalByCode", r -> {
            Map<String, Object> h = hospital(a, r.s("HospitalNumber"));
            return m("HospitalId", h.get("hospitalId"), "GuahaoHospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName"));
        });
    }

    private static Map<String, Object> hospital(Api a, String id) throws Api.ApiError {
        Map<String, Object> h = a.data.hospital(id);
        if (h == null) {
            throw new Api.ApiError(Api.BAD_REQUEST, "无医院信息");
        }
        return h;
    }

    /** An id filter: absent or 0 matches everything. */
    private static boolean some(Api.Req r, String key, Object value) {
        return !r.has(key) || "0".equals(r.s(key)) || r.s(key).equals(s(value));
    }

    private static List<Map<String, Object>> doctors(Api a, String hospitalId, String dep, boolean scheduled) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> doc : Api.where(a.data.list("doctors"), "hospitalId", hospitalId)) {
            if (s(doc.get("departmentId")).equals(dep) && (!scheduled || !Data.workDays(doc).isEmpty())) {
                out.add(doc);
            }
        }
        return out;
    }

    private static int free(Api a, Map<String, Object> doc) {
        int n = 0;
        for (int day : Data.workDays(doc)) {
            n += Visit.available(a, doc, day);
        }
        return n;
    }

    private static Map<String, Object> department(Api a, String hospitalId, String dep) {
        int n = 0;
        for (Map<String, Object> doc : doctors(a, hospitalId, dep, true)) {
            n += free(a, doc);
        }
        return m("DepartmentId", dep, "DepartmentName", a.data.departmentName(dep), "SourceCount", n);
    }

    /** DoctorType: 1 registration only, 2 consultation only, 3 both. */
    private static Map<String, Object> doctor(Api a, Map<String, Object> doc) {
        Map<String, Object> h = a.data.hospital(s(doc.get("hospitalId")));
        boolean reg = !Data.workDays(doc).isEmpty();
        boolean ask = Data.num(doc, "doctorType") == 1;
        return m("DoctorUserId", doc.get("doctorId"), "RegisterDoctorId", doc.get("doctorId"), "DoctorName", doc.get("doctorName"),
                "DoctorIconUrl", Data.image("doctor-" + doc.get("doctorId")), "DoctorTitleName", doc.get("title"),
                "HospitalId", h.get("hospitalId"), "HospitalName", h.get("hospitalName"), "DepartmentId", doc.get("departmentId"),
                "DepartmentName", a.data.departmentName(s(doc.get("departmentId"))), "GoodAtDisease", doc.get("expertise"),
                "DoctorScore", String.valueOf(Data.num(doc, "recommend") / 10.0), "DoctorType", reg && ask ? 3 : ask ? 2 : 1,
                "SourceCount", free(a, doc));
    }

    /** StartIndex..EndIndex, 1-based and inclusive; 0..0 is the whole list. */
    private static List<Object> range(List<Object> all, Api.Req r) {
        int start = r.i("StartIndex", 0);
        int end = r.i("EndIndex", 0);
        if (start <= 0 && end <= 0) {
            return all;
        }
        return new ArrayList<>(all.subList(Math.min(start - 1, all.size()), Math.min(end, all.size())));
    }
}
