/*
 * Server stand-in: areas, hospitals, departments, doctors, schedules, comments, praise,
 * favourites and adverts, computed from the data file and the state.
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.ApiError;
import static com.hk515.standin.Api.BAD_REQUEST;
import static com.hk515.standin.Api.first;
import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.page;
import static com.hk515.standin.Api.s;
import static com.hk515.standin.Api.where;

final class Visit {

    /** hospital service enum values (SwitchNavigator) and their names */
    static final Map<Integer, String> SERVICES = new LinkedHashMap<>();

    static {
        SERVICES.put(1, "按医生挂号");
        SERVICES.put(2, "按科室挂号");
        SERVICES.put(8, "当日挂号");
        SERVICES.put(3, "排队叫号");
        SERVICES.put(4, "门诊缴费");
        SERVICES.put(5, "检验检查");
        SERVICES.put(6, "电子病历");
        SERVICES.put(11, "取号");
        SERVICES.put(12, "药品配送");
    }

    private Visit() {
    }

    static void register(final Api a) {
        final Data d = a.data;

        // ---- areas
        a.on("area/getCityList", r -> {
            Map<String, Object> open = new LinkedHashMap<>();
            Map<String, Object> all = new LinkedHashMap<>();
            for (Map<String, Object> c : d.cities()) {
                String letter = s(c.get("briefSpelling")).isEmpty() ? "#" : s(c.get("briefSpelling")).substring(0, 1).toUpperCase();
                Map<String, Object> j = m("areaId", c.get("areaId"), "parentId", c.get("parentId"), "areaName", c.get("areaName"),
                        "fullSpelling", c.get("fullSpelling"), "briefSpelling", c.get("briefSpelling"));
                add(all, letter, j);
                if (Data.flag(c, "open")) {
                    add(open, letter, j);
                }
            }
            return m("dictionaryOpenCity", open, "dictionaryCity", all, "hotCityList", hotCities(d));
        });
        a.on("area/getHotAreaList", r -> hotCities(d));
        a.on("area/getChildAreaListByParentId", r -> {
            Map<String, Object> parent = d.area(r.need("parentId", "请选择地区"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : Data.list(parent, parent != null && parent.containsKey("cities") ? "cities" : "districts")) {
                out.add(m("areaId", c.get("areaId"), "areaName", c.get("areaName"), "parentId", r.s("parentId")));
            }
            return out;
        });

        // ---- hospitals
        a.on("preTreatment/queryHospitals", r -> page(hospitals(a, r, null), r));
        a.on("preTreatment/querySearchHospitals", r -> page(hospitals(a, r, r.has("keyword") ? r.s("keyword") : r.s("keyWord")), r));
        a.on("preTreatment/querySpecialHospitals", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : d.list("hospitals")) {
                if (Data.flag(h, "smart") && s(h.get("cityId")).equals(r.city())) {
                    out.add(m("hospitalId", h.get("hospitalId"), "hospitalName", h.get("hospitalName"),
                            "isNeedTreatmentCard", Data.flag(h, "needCard"), "isSupportCreateTreatmentCard", Data.flag(h, "canCreateCard")));
                }
            }
            return out;
        });
        a.on("preTreatment/queryCityHospitals", r -> {
            Map<String, Object> city = d.area(r.city());
            List<Object> districts = new ArrayList<>();
            for (Map<String, Object> dist : Data.list(city, "districts")) {
                List<Object> hs = new ArrayList<>();
                for (Map<String, Object> h : where(d.list("hospitals"), "districtId", dist.get("areaId"))) {
                    hs.add(m("hospitalId", h.get("hospitalId"), "hospitalName", h.get("hospitalName")));
                }
                if (!hs.isEmpty()) {
                    districts.add(m("districtId", dist.get("areaId"), "districtName", dist.get("areaName"), "hospitalInfos", hs));
                }
            }
            return m("districtInfo", districts);
        });
        a.on("preTreatment/getHospitalDetail", r -> {
            Map<String, Object> h = hospital(a, r);
            Map<String, Object> j = hospitalJson(a, h);
            Map<String, Object> u = r.userOrNull();
            Map<String, Object> c = u == null ? null : collect(a, s(u.get("userId")), "hospital", s(h.get("hospitalId")));
            j.put("address", h.get("address"));
            j.put("telephone", h.get("telephone"));
            j.put("xpoint", h.get("xpoint"));
            j.put("ypoint", h.get("ypoint"));
            j.put("trafficGuidance", StandInServer.BASE_URL + "page/hosp-traffic.html?hospitalId=" + h.get("hospitalId"));
            j.put("isSupportThirdTakeNumber", Data.flag(h, "thirdTakeNumber"));
            j.put("isCollect", c != null);
            j.put("patientUserCollectId", c == null ? "" : c.get("patientUserCollectId"));
            j.put("notice", h.get("notice"));
            return j;
        });
        a.on("preTreatment/getHospitalRemindInfo", r -> {
            Map<String, Object> tips = (Map<String, Object>) hospital(a, r).get("tips");
            return m("content", tips == null ? "" : s(tips.get(String.valueOf(r.i("type", 1)))));
        });
        a.on("virtualBranchHospital/findByPage", r -> {
            Map<String, Object> h = hospital(a, r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : Data.list(h, "branches")) {
                Map<String, Object> j = m("hospitalId", h.get("hospitalId"));
                j.putAll(b);
                out.add(j);
            }
            return page(out, r);
        });

        // ---- departments
        a.on("preTreatment/v240/queryHospitalDepartments", r -> {
            Map<String, Object> h = hospital(a, r);
            Map<String, List<Object>> byParent = new LinkedHashMap<>();
            for (Object dep : Data.values(h, "departments")) {
                String parent = d.parentDepartment(s(dep));
                byParent.computeIfAbsent(parent, k -> new ArrayList<>()).add(m("hospitalDepartmentId", dep,
                        "hospitalDepartmentName", d.departmentName(s(dep)), "firstProfessionalDepartmentId", parent));
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : byParent.entrySet()) {
                list.add(m("professionalDepartmentId", e.getKey(), "professionalDepartmentName", d.departmentName(e.getKey()),
                        "hospitalDepartments", e.getValue()));
            }
            return m("hospitalDepartmentList", list, "notice", h.get("notice"));
        });
        a.on("professionalDepartment/getDoctorProfessionalDepartment", r -> {
            Map<String, Object> h = r.has("hospitalId") && !"0".equals(r.s("hospitalId")) ? hospital(a, r) : null;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> dep : d.list("departments")) {
                List<Object> children = new ArrayList<>();
                for (Map<String, Object> c : Data.list(dep, "children")) {
                    if (h == null || Data.values(h, "departments").contains(c.get("departmentId"))) {
                        children.add(m("departmentId", c.get("departmentId"), "departmentName", c.get("departmentName"),
                                "parentId", dep.get("departmentId")));
                    }
                }
                if (!children.isEmpty()) {
                    out.add(m("departmentId", dep.get("departmentId"), "departmentName", dep.get("departmentName"), "childList", children));
                }
            }
            return out;
        });
        a.on("department/findDepartmentAndDisease", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> dep : d.list("departments")) {
                List<Object> children = new ArrayList<>();
                for (Map<String, Object> c : Data.list(dep, "children")) {
                    children.add(m("departmentId", c.get("departmentId"), "departmentName", c.get("departmentName"),
                            "parentId", dep.get("departmentId")));
                }
                List<Object> diseases = new ArrayList<>();
                for (Map<String, Object> x : Data.list(dep, "diseases")) {
                    diseases.add(m("id", x.get("id"), "diseaseName", x.get("diseaseName"),
                            "departmentFirstId", dep.get("departmentId"), "departmentSecondId", x.get("second")));
                }
                out.add(m("departmentId", dep.get("departmentId"), "departmentName", dep.get("departmentName"),
                        "children", children, "diseases", diseases));
            }
            return out;
        });
        a.on("patientUser/recommendDoctorCity", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : d.cities()) {
                for (Map<String, Object> doc : d.list("doctors")) {
                    if (Data.num(doc, "doctorType") == 1 && s(d.hospital(s(doc.get("hospitalId"))).get("cityId")).equals(c.get("areaId"))) {
                        out.add(m("cityID", c.get("areaId"), "cityName", c.get("areaName")));
                        break;
                    }
                }
            }
            return out;
        });
        a.on("patientUser/recommendDoctorDepartment", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> dep : d.list("departments")) {
                out.add(m("departMentId", dep.get("departmentId"), "departMentName", dep.get("departmentName")));
            }
            return out;
        });

        // ---- doctors
        a.on("patientUser/recommendDoctorsList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> doc : d.list("doctors")) {
                Map<String, Object> h = d.hospital(s(doc.get("hospitalId")));
                if (Data.num(doc, "doctorType") == 1 && s(h.get("cityId")).equals(r.city())
                        && (!r.has("departmentId") || "0".equals(r.s("departmentId")) || d.parentDepartment(s(doc.get("departmentId"))).equals(r.s("departmentId")))) {
                    Map<String, Object> j = doctorJson(a, doc);
                    j.put("doctorUserId", doc.get("doctorId"));
                    j.put("recommendScort", doc.get("recommend"));
                    out.add(j);
                }
            }
            out.sort((x, y) -> Data.num(y, "recommendScort") - Data.num(x, "recommendScort"));
            return page(out, r);
        });
        a.on("doctor/queryDoctors", r -> {
            String keyword = r.has("keyword") ? r.s("keyword") : r.s("keyWord");
            String dep = r.has("professionDepartmentId") ? r.s("professionDepartmentId") : r.s("hospitalDepartmentId");
            List<Object> dates = r.list("schedulingDates");
            List<Map<String, Object>> consult = new ArrayList<>();
            List<Map<String, Object>> appoint = new ArrayList<>();
            for (Map<String, Object> doc : d.list("doctors")) {
                Map<String, Object> h = d.hospital(s(doc.get("hospitalId")));
                if (r.has("hospitalId") && !"0".equals(r.s("hospitalId")) && !r.s("hospitalId").equals(doc.get("hospitalId"))) {
                    continue;
                }
                if (r.has("cityId") && !"0".equals(r.s("cityId")) && !r.s("cityId").equals(h.get("cityId"))) {
                    continue;
                }
                if (r.has("districtId") && !"0".equals(r.s("districtId")) && !r.s("districtId").equals(h.get("districtId"))) {
                    continue;
                }
                if (!dep.isEmpty() && !"0".equals(dep) && !dep.equals(doc.get("departmentId")) && !dep.equals(d.parentDepartment(s(doc.get("departmentId"))))) {
                    continue;
                }
                if (!keyword.isEmpty() && !(s(doc.get("doctorName")) + h.get("hospitalName") + d.departmentName(s(doc.get("departmentId")))
                        + doc.get("expertise")).contains(keyword)) {
                    continue;
                }
                Map<String, Object> j = doctorJson(a, doc);
                if (Data.num(doc, "doctorType") == 1) {
                    consult.add(j);
                }
                int free = 0;
                for (int day : Data.workDays(doc)) {
                    if (dates.isEmpty() || dates.contains(Data.day(day, "yyyy-MM-dd"))) {
                        free += available(a, doc, day);
                    }
                }
                if ((r.b("isHaveSchedulingOnly") || !dates.isEmpty()) && free == 0) {
                    continue;
                }
                appoint.add(j);
            }
            Comparator<Map<String, Object>> order = r.i("orderBy", 0) == 1
                    ? (x, y) -> Data.num(y, "recommendExponent") - Data.num(x, "recommendExponent")
                    : (x, y) -> Boolean.compare(Boolean.TRUE.equals(y.get("hasNumber")), Boolean.TRUE.equals(x.get("hasNumber")));
            consult.sort(order);
            appoint.sort(order);
            return m("doctorUserEs", r.i("doctorType", 2) == 1 ? page(consult, r) : new ArrayList<>(),
                    "appointmentDoctorEs", r.i("doctorType", 2) == 1 ? new ArrayList<>() : page(appoint, r));
        });
        a.on("preTreatment/getDoctorDetail", r -> doctorDetail(a, r, doctor(a, r)));
        a.on("preTreatment/getDoctorSchedulings", r -> doctorDetail(a, r, doctor(a, r)));
        a.on("preTreatment/getDoctorSchedulingPeriods", r -> {
            Map<String, Object> doc = doctor(a, r);
            String sid = r.need("schedulingId", "请选择就诊日期");
            Map<String, List<Object>> byType = new LinkedHashMap<>();
            for (int day : Data.workDays(doc)) {
                if (!Data.schedulingId(doc, day).equals(sid)) {
                    continue;
                }
                for (Map<String, Object> p : Data.periods(doc, day)) {
                    int left = Data.num(p, "capacity") - booked(a, s(p.get("schedulingPeriodId")));
                    byType.computeIfAbsent(s(p.get("timeTypeString")), k -> new ArrayList<>()).add(m(
                            "schedulingPeriodId", p.get("schedulingPeriodId"), "schedulingId", sid, "period", p.get("period"),
                            "startTime", p.get("startTime"), "endTime", p.get("endTime"), "availableCount", Math.max(left, 0),
                            "appointmentPrice", Data.price(doc), "haoYuanName", s(doc.get("title")).contains("主任") ? "专家号" : "普通号"));
                }
            }
            List<Object> types = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : byType.entrySet()) {
                types.add(m("timeTypeString", e.getKey(), "schedulingPeriods", e.getValue()));
            }
            return m("isNotCanAppointment", types.isEmpty(), "schedulingPeriodTimeTypes", types);
        });
        // schedules reach 6 days ahead (Data.workDays), so each day at 08:00 the 7th day on opens: the
        // notice names the first such day a doctor of the hospital works (none for today's registration, type 2)
        a.on("preTreatment/getReleaseTicketDate", r -> {
            int next = 0;
            for (int day = 7; day < 14 && next == 0 && r.i("schedulingType", 0) != 2; day++) {
                for (Map<String, Object> doc : where(d.list("doctors"), "hospitalId", r.s("hospitalId"))) {
                    if (Data.values((Map<String, Object>) doc.get("schedule"), "weekdays").contains((long) Data.weekday(day))) {
                        next = day;
                    }
                }
            }
            return m("isShowNextHaoYuan", next > 0, "releaseTicketDateTime", next == 0 ? ""
                    : Data.day(next - 6, "MM月dd日") + "08:00放出" + Data.day(next, "MM月dd日") + "（" + Data.weekName(next) + "）的号源");
        });
        a.on("common/currentDate", r -> m("currentDate", Api.now()));

        // ---- praise, comments, favourites
        a.on("appraise/addPraise", r -> {
            String uid = r.uid();
            Map<String, Object> doc = doctor(a, r);
            String key = uid + "|" + doc.get("doctorId") + "|" + Data.day(0, "yyyy-MM-dd");
            if (a.praises.contains(key)) {
                throw new ApiError(BAD_REQUEST, "今天已经点过赞了");
            }
            a.praises.add(key);
            return true;
        });
        a.on("comment/queryPageByDoctorId", r -> {
            Map<String, Object> doc = doctor(a, r);
            int type = r.i("serviceType", 0); // 0: all (DoctorCommentListActivity's first tab)
            List<Map<String, Object>> all = comments(a, s(doc.get("doctorId")));
            List<Map<String, Object>> list = new ArrayList<>();
            int high = 0;
            for (Map<String, Object> c : all) {
                if (type <= 0 || type == Data.num(c, "serviceType")) {
                    list.add(commentJson(a, c));
                }
                if (Data.num(c, "serviceScore") + Data.num(c, "professionScore") >= 9) {
                    high++;
                }
            }
            return m("totalCount", all.size(), "highPraiseCount", high, "serviceAppraiseList", page(list, r));
        });
        a.on("patientUser/addCollect", r -> {
            String uid = r.uid();
            String id = r.need("beCollectedId", "收藏对象不存在");
            int type = r.i("collectedType", 1);
            String kind = type == 2 ? "hospital" : "doctor";
            if (kind.equals("hospital") ? d.hospital(id) == null : d.doctor(id) == null) {
                throw new ApiError(BAD_REQUEST, "收藏对象不存在");
            }
            Map<String, Object> c = collect(a, uid, kind, id);
            if (c == null) {
                c = m("patientUserCollectId", a.id("F"), "userId", uid, "kind", kind, "targetId", id, "collectedType", type,
                        "createDateTime", Api.now());
                a.collects.add(c);
            }
            return m("objData", c.get("patientUserCollectId"));
        });
        a.on("patientUser/deleteCollect", r -> {
            Map<String, Object> c = first(where(a.collects, "userId", r.uid()), "patientUserCollectId", r.need("patientUserCollectId", "收藏不存在"));
            if (c == null) {
                throw new ApiError(BAD_REQUEST, "收藏不存在");
            }
            a.collects.remove(c);
            return m("objData", true);
        });
        a.on("patientUser/queryDoctorCollect", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : where(where(a.collects, "userId", r.uid()), "kind", "doctor")) {
                Map<String, Object> doc = d.doctor(s(c.get("targetId")));
                Map<String, Object> j = doctorJson(a, doc);
                j.put("patientUserCollectId", c.get("patientUserCollectId"));
                j.put("doctorUserId", doc.get("doctorId"));
                j.put("hospitalDepartmentName", d.departmentName(s(doc.get("departmentId"))));
                j.put("recommendPercent", doc.get("recommend"));
                j.put("doctorType", Data.num(c, "collectedType") == 3 ? 2 : 1);
                out.add(j);
            }
            return page(out, r);
        });
        a.on("patientUser/queryHospitalCollect", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : where(where(a.collects, "userId", r.uid()), "kind", "hospital")) {
                Map<String, Object> j = hospitalJson(a, d.hospital(s(c.get("targetId"))));
                j.put("patientUserCollectId", c.get("patientUserCollectId"));
                out.add(j);
            }
            return page(out, r);
        });
        a.on("patientUser/getQrCodeInfoByUrl", r -> {
            // card QR codes: https://service.example/patientapi/qr/doctor/<id> or .../qr/hospital/<id>
            String url = r.need("url", "二维码无效");
            String[] parts = url.replaceFirst(".*/qr/", "").split("[/?]");
            if (url.contains("/qr/doctor/") && d.doctor(parts[1]) != null) {
                Map<String, Object> doc = d.doctor(parts[1]);
                return m("urlType", 1, "userId", doc.get("doctorId"), "doctorType", doc.get("doctorType"), "isApproved", true);
            }
            if (url.contains("/qr/hospital/") && d.hospital(parts[1]) != null) {
                return m("urlType", 2, "hospitalId", parts[1]);
            }
            return null;
        });

        // ---- adverts
        a.on("advert/queryListByPosition", r -> {
            List<Object> slots = new ArrayList<>();
            for (Object o : r.list("advert")) {
                Map<String, Object> q = (Map<String, Object>) o;
                String pid = s(q.get("advertPid"));
                String city = q.get("cityId") == null ? r.city() : s(q.get("cityId"));
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> ad : Data.list(d.map("adverts"), pid)) {
                    if ((Data.values(ad, "cityIds").isEmpty() || Data.values(ad, "cityIds").contains(city))
                            && forDepartment(d, ad, s(q.get("professionalDepartmentId")))) {
                        if (q.get("hospitalId") == null || Data.values(ad, "hospitalIds").isEmpty()
                                || Data.values(ad, "hospitalIds").contains(s(q.get("hospitalId")))) {
                            Map<String, Object> j = advertJson(ad);
                            if (ad.containsKey("hospitalId")) {
                                j.put("hospitalAddress", d.hospital(s(ad.get("hospitalId"))).get("address"));
                            }
                            list.add(j);
                        }
                    }
                }
                slots.add(m("advertPid", pid, "advertType", Integer.parseInt(pid) - 99, "advertList", list));
            }
            return m("advertList", slots);
        });
        a.on("advertisement/queryHomeInfoByCity", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> block : d.list("homeBlocks")) {
                if (Data.num(block, "blockType") == r.i("blockType", 5)) {
                    for (Map<String, Object> it : Data.list(block, "items")) {
                        if (Data.values(it, "cityIds").isEmpty() || Data.values(it, "cityIds").contains(r.city())) {
                            Map<String, Object> j = m("itemPicURL", Data.image(s(it.get("image"))));
                            j.putAll(it);
                            j.remove("image");
                            j.remove("cityIds");
                            out.add(j);
                        }
                    }
                }
            }
            return out;
        });
        a.on("maskAdvertisement/queryShadeAdvertisement", r -> {
            for (Map<String, Object> ad : d.list("shadeAdverts")) {
                if ((Data.values(ad, "cityIds").isEmpty() || Data.values(ad, "cityIds").contains(r.city()))
                        && (!r.has("advertType") || r.i("advertType", 0) == Data.num(ad, "advertType"))) {
                    Map<String, Object> j = m("shadeAdvertisementImageUrl", Data.image(s(ad.get("image"))));
                    j.putAll(ad);
                    j.remove("image");
                    j.remove("cityIds");
                    return j;
                }
            }
            return null;
        });
    }

    // ---- builders ----

    private static List<Map<String, Object>> hotCities(Data d) {
        List<Map<String, Object>> hot = new ArrayList<>();
        for (Map<String, Object> c : d.cities()) {
            if (Data.num(c, "hot") > 0 && Data.flag(c, "open")) {
                hot.add(m("areaId", c.get("areaId"), "parentId", c.get("parentId"), "areaName", c.get("areaName"),
                        "briefSpelling", c.get("briefSpelling"), "sequence", Data.num(c, "hot")));
            }
        }
        hot.sort(Comparator.comparingInt(x -> Data.num(x, "sequence")));
        return hot;
    }

    @SuppressWarnings("unchecked")
    private static void add(Map<String, Object> dict, String key, Object v) {
        ((List<Object>) dict.computeIfAbsent(key, k -> new ArrayList<>())).add(v);
    }

    static Map<String, Object> hospital(Api a, Api.Req r) throws ApiError {
        Map<String, Object> h = a.data.hospital(r.s("hospitalId"));
        if (h == null) {
            throw new ApiError(BAD_REQUEST, "医院不存在");
        }
        return h;
    }

    static Map<String, Object> doctor(Api a, Api.Req r) throws ApiError {
        Map<String, Object> doc = a.data.doctor(r.has("doctorId") ? r.s("doctorId") : r.s("doctorUserId"));
        if (doc == null) {
            throw new ApiError(BAD_REQUEST, "医生不存在");
        }
        return doc;
    }

    private static List<Map<String, Object>> hospitals(Api a, Api.Req r, String keyword) {
        List<Map<String, Object>> out = new ArrayList<>();
        int service = r.i("hospitalService", 0);
        for (Map<String, Object> h : a.data.list("hospitals")) {
            if (!s(h.get("cityId")).equals(r.city())) {
                continue;
            }
            if (r.has("districtId") && !"0".equals(r.s("districtId")) && !r.s("districtId").equals(h.get("districtId"))) {
                continue;
            }
            if (r.i("isHot", 0) == 1 && !Data.flag(h, "isHot")) {
                continue;
            }
            if (service != 0 && !Data.values(h, "services").contains((long) service)) {
                continue;
            }
            if (r.i("hospitalType", 0) == 1 && !Data.flag(h, "smart")) {
                continue;
            }
            if (keyword != null && !(s(h.get("hospitalName")) + h.get("address") + h.get("labelName")).contains(keyword)) {
                continue;
            }
            out.add(hospitalJson(a, h));
        }
        if (r.i("orderBy", 0) == 1) {
            out.sort((x, y) -> Data.num(y, "appointmentCount") - Data.num(x, "appointmentCount"));
        } else {
            out.sort(Comparator.comparingInt(x -> Data.num(x, "sort")));
        }
        return out;
    }

    static Map<String, Object> hospitalJson(Api a, Map<String, Object> h) {
        List<Object> services = new ArrayList<>();
        List<Object> has = Data.values(h, "services");
        int sort = 0;
        for (Map.Entry<Integer, String> e : SERVICES.entrySet()) {
            boolean open = has.contains((long) e.getKey());
            services.add(m("hospitalServiceId", h.get("hospitalId") + "-" + e.getKey(), "hospitalServiceName", e.getValue(),
                    "enumValue", e.getKey(), "isShow", open, "canServiceCount", open ? "" : "0", "color", "#3cb5f5", "icon", "",
                    "isSelfDefindTag", false, "link", "", "serviceDescription", e.getValue(), "sort", String.valueOf(++sort),
                    "tagName", e.getValue()));
        }
        int doctors = where(a.data.list("doctors"), "hospitalId", h.get("hospitalId")).size();
        int booked = where(a.orders, "hospitalId", h.get("hospitalId")).size();
        return m("hospitalId", h.get("hospitalId"), "hospitalName", h.get("hospitalName"), "cityId", h.get("cityId"),
                "districtId", h.get("districtId"), "levelName", h.get("levelName"), "hopitalLevel", h.get("levelName"),
                "labelName", h.get("labelName"), "doctorCount", doctors, "appointmentCount", Data.num(h, "appointmentCount") + booked,
                "hasVirtualBranchHospital", !Data.list(h, "branches").isEmpty(), "sort", Data.num(h, "sort"),
                "address", h.get("address"), "hospitalServices", services);
    }

    /** Bookings (not cancelled) of one period. */
    static int booked(Api a, String periodId) {
        int n = 0;
        for (Map<String, Object> o : where(a.orders, "schedulingPeriodId", periodId)) {
            int st = Data.num(o, "appointmentOrderStatus");
            if (st != 10 && st != 12 && st != 14) {
                n++;
            }
        }
        return n;
    }

    static int available(Api a, Map<String, Object> doc, int day) {
        int n = 0;
        for (Map<String, Object> p : Data.periods(doc, day)) {
            n += Math.max(Data.num(p, "capacity") - booked(a, s(p.get("schedulingPeriodId"))), 0);
        }
        return n;
    }

    /** A doctor as the list parsers read it (both the consultation and the appointment form). */
    static Map<String, Object> doctorJson(Api a, Map<String, Object> doc) {
        Data d = a.data;
        Map<String, Object> h = d.hospital(s(doc.get("hospitalId")));
        String dep = s(doc.get("departmentId"));
        int free = 0;
        String nearest = "";
        for (int day : Data.workDays(doc)) {
            int n = available(a, doc, day);
            free += n;
            if (n > 0 && nearest.isEmpty()) {
                nearest = Data.day(day, "yyyy-MM-dd");
            }
        }
        return m("doctorId", doc.get("doctorId"), "userId", doc.get("doctorId"), "appointmentDoctorId", doc.get("doctorId"),
                "doctorName", doc.get("doctorName"), "doctorType", doc.get("doctorType"),
                "professionalTitleName", doc.get("title"), "hospitalId", h.get("hospitalId"), "hospitalName", h.get("hospitalName"),
                "hospitalLevelName", h.get("levelName"), "cityId", h.get("cityId"), "departmentId", dep,
                "departmentName", d.departmentName(dep), "professionalDepartmentId", d.parentDepartment(dep),
                "professionalDepartmentName", d.departmentName(dep), "expertise", doc.get("expertise"), "goodAt", doc.get("expertise"),
                "avatarUrl", Data.image("doctor-" + doc.get("doctorId")), "thumbnailUrl", Data.image("doctor-" + doc.get("doctorId")),
                "smallIcon", Data.image("doctor-" + doc.get("doctorId")), "recommendExponent", doc.get("recommend"),
                "supplierNumber", "standin", "hasNumber", free > 0, "nearestNumberDate", nearest,
                "appointmentReleaseTicketTime", "08:00", "surplusAppointmentCount", free);
    }

    private static Map<String, Object> doctorDetail(Api a, Api.Req r, Map<String, Object> doc) {
        Data d = a.data;
        String id = s(doc.get("doctorId"));
        Map<String, Object> j = doctorJson(a, doc);
        Map<String, Object> u = r.userOrNull();
        String uid = u == null ? "" : s(u.get("userId"));
        Map<String, Object> c = u == null ? null : collect(a, uid, "doctor", id);
        List<Map<String, Object>> cmts = comments(a, id);
        double service = 0;
        double profession = 0;
        for (Map<String, Object> cm : cmts) {
            service += Data.num(cm, "serviceScore");
            profession += Data.num(cm, "professionScore");
        }
        int praised = 0;
        for (String p : a.praises) {
            if (p.contains("|" + id + "|")) {
                praised++;
            }
        }
        List<Object> schedules = new ArrayList<>();
        for (int day : Data.workDays(doc)) {
            schedules.add(m("schedulingId", Data.schedulingId(doc, day), "schedulingDate", Data.day(day, "yyyy-MM-dd"),
                    "date", Data.day(day, "MM-dd") + " " + Data.weekName(day), "availableCount", available(a, doc, day),
                    "appointmentPrice", Data.price(doc), "isToday", day == 0));
        }
        List<Object> services = new ArrayList<>();
        Map<String, Object> offered = (Map<String, Object>) doc.get("services");
        if (offered != null) {
            for (Map.Entry<String, Object> e : offered.entrySet()) {
                int bought = 0;
                boolean in = false;
                for (Map<String, Object> so : where(a.serviceOrders, "doctorId", id)) {
                    if (s(so.get("serviceType")).equals(e.getKey()) && Boolean.TRUE.equals(so.get("payed"))) {
                        bought++;
                        in |= s(so.get("userId")).equals(uid) && Data.num(so, "status") == 1;
                    }
                }
                services.add(m("doctorServiceType", Integer.parseInt(e.getKey()), "serviceName", s(d.map("serviceNames").get(e.getKey())),
                        "purchasedCounts", String.valueOf(bought), "servicePrice", String.valueOf(e.getValue()), "inService", in,
                        "isOpen", true, "open", true));
            }
        }
        List<Object> appraises = new ArrayList<>();
        for (Map<String, Object> cm : cmts.subList(0, Math.min(3, cmts.size()))) {
            Map<String, Object> cj = commentJson(a, cm);
            appraises.add(m("appraiseId", cj.get("patientServiceId"), "mobilePhone", cj.get("patientPhone"),
                    "appraiseDate", cj.get("commentTime"), "synthesisAppraise", (Data.num(cm, "serviceScore") + Data.num(cm, "professionScore")) / 2,
                    "totalScoreContent", cj.get("totalScoreContent"), "appraiseContent", cj.get("commentContent"),
                    "serviceTypeName", cj.get("serviceTypeName")));
        }
        j.put("accid", "doctor_" + id);
        j.put("thumbnail", j.get("avatarUrl"));
        j.put("doctorCode", "D" + id);
        j.put("jobTitle", doc.get("title"));
        j.put("patientCount", String.valueOf(Data.num(doc, "patients")));
        j.put("praiseCount", String.valueOf(Data.num(doc, "praise") + praised));
        j.put("serviceManner", cmts.isEmpty() ? "5.0" : String.format("%.1f", service / cmts.size()));
        j.put("professionalLevel", cmts.isEmpty() ? "5.0" : String.format("%.1f", profession / cmts.size()));
        j.put("isBind", Misc.bindStatus(a, uid, id));
        j.put("isAppraiseToday", a.praises.contains(uid + "|" + id + "|" + Data.day(0, "yyyy-MM-dd")));
        j.put("isCollect", c != null);
        j.put("patientUserCollectId", c == null ? "" : c.get("patientUserCollectId"));
        j.put("describe", doc.get("describe"));
        j.put("evaluationSum", String.valueOf(cmts.size()));
        j.put("isUnlimitedFreeConsultant", false);
        j.put("canBindDoctor", Data.flag(doc, "canBind"));
        j.put("appointmentDoctorUserId", id);
        j.put("ticketPoolName", "standin");
        j.put("releaseTicketTimeEveryday", "每天08:00放号");
        j.put("nextHaoYuanDateTime", Data.day(7, "yyyy-MM-dd") + " 08:00");
        j.put("isShowNextHaoYuan", !Boolean.TRUE.equals(j.get("hasNumber")));
        j.put("isPriceGoDown", false);
        j.put("hasAppointmentService", doc.get("schedule") != null);
        boolean recommended = false; // hospitals recommended (adverts 118) for the doctor's department in its city
        for (Map<String, Object> ad : Data.list(d.map("adverts"), "118")) {
            recommended |= forDepartment(d, ad, d.parentDepartment(s(doc.get("departmentId"))))
                    && (Data.values(ad, "cityIds").isEmpty() || Data.values(ad, "cityIds").contains(j.get("cityId")));
        }
        j.put("noRecommendation", !recommended);
        j.put("schedulingData", schedules);
        j.put("doctorServices", services);
        j.put("patientAppraises", appraises);
        j.put("doctorMultPointPractices", new ArrayList<>());
        return j;
    }

    /** Whether an advert is for the department asked (none asked, none given, it or its parent department). */
    private static boolean forDepartment(Data d, Map<String, Object> ad, String dep) {
        String own = s(ad.get("professionalDepartmentId"));
        return dep.isEmpty() || own.isEmpty() || dep.equals(own) || dep.equals(d.parentDepartment(own));
    }

    static Map<String, Object> collect(Api a, String uid, String kind, String id) {
        return first(where(where(a.collects, "userId", uid), "kind", kind), "targetId", id);
    }

    /** The data file's comments and the ones users wrote, newest first. */
    static List<Map<String, Object>> comments(Api a, String doctorId) {
        List<Map<String, Object>> out = new ArrayList<>(where(a.comments, "doctorId", doctorId));
        java.util.Collections.reverse(out);
        out.addAll(where(a.data.list("comments"), "doctorId", doctorId));
        return out;
    }

    private static Map<String, Object> commentJson(Api a, Map<String, Object> c) {
        String phone = s(c.get("mobilePhone"));
        String time = c.containsKey("commentTime") ? s(c.get("commentTime")) : Data.day(-Data.num(c, "daysAgo"), "yyyy-MM-dd");
        int score = Data.num(c, "serviceScore") + Data.num(c, "professionScore");
        return m("patientServiceId", c.containsKey("commentId") ? c.get("commentId") : "c" + Math.abs((phone + time).hashCode()),
                "serviceTypeName", s(a.data.map("serviceNames").get(s(c.get("serviceType")))), "commentTime", time,
                "commentContent", c.get("content"), "patientPhone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone,
                "totalScoreContent", score >= 9 ? "非常满意" : score >= 7 ? "满意" : "一般");
    }

    private static Map<String, Object> advertJson(Map<String, Object> ad) {
        Map<String, Object> j = m("advertImgUrl", Data.image(s(ad.get("image"))), "linkType", ad.containsKey("linkUrl") ? 1 : 0);
        j.putAll(ad);
        j.remove("image");
        j.remove("cityIds");
        j.remove("hospitalIds");
        if (ad.containsKey("expireDays")) {
            j.put("expireDateTime", Data.day(Data.num(ad, "expireDays"), "yyyy-MM-dd HH:mm:ss"));
            j.remove("expireDays");
        }
        if (ad.containsKey("tagNames")) {
            List<Object> tags = new ArrayList<>();
            for (Object t : Data.values(ad, "tagNames")) {
                tags.add(m("tagName", t));
            }
            j.put("tagNames", tags);
        }
        if (ad.containsKey("doctorId")) {
            j.put("doctorAvatarUrl", Data.image("doctor-" + ad.get("doctorId")));
        }
        return j;
    }
}
