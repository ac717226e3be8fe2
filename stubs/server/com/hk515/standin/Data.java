/*
 * Server stand-in: the data file it ships (standin-data.json beside this class on the test class
 * path: hospitals, departments, doctors, schedules, comments, areas, adverts, version) and what
 * is computed from it (schedules and periods relative to today, names by id).
 */
package com.hk515.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("unchecked")
final class Data {

    final Map<String, Object> root;

    Data() throws IOException {
        try (InputStream in = Data.class.getResourceAsStream("standin-data.json")) {
            if (in == null) {
                throw new IOException("standin-data.json is not on the class path");
            }
            root = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    List<Map<String, Object>> list(String key) {
        Object o = root.get(key);
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    Map<String, Object> map(String key) {
        return (Map<String, Object>) root.get(key);
    }

    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    static List<Object> values(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        return o == null ? new ArrayList<Object>() : (List<Object>) o;
    }

    static int num(Map<String, Object> m, String key) {
        Object o = m == null ? null : m.get(key);
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    static boolean flag(Map<String, Object> m, String key) {
        return m != null && Boolean.TRUE.equals(m.get(key));
    }

    Map<String, Object> hospital(String id) {
        return Api.first(list("hospitals"), "hospitalId", id);
    }

    Map<String, Object> doctor(String id) {
        return Api.first(list("doctors"), "doctorId", id);
    }

    /** All cities of all provinces, each with its "parentId". */
    List<Map<String, Object>> cities() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : list("areas")) {
            for (Map<String, Object> c : list(p, "cities")) {
                c.put("parentId", p.get("areaId"));
                out.add(c);
            }
        }
        return out;
    }

    Map<String, Object> area(String id) {
        for (Map<String, Object> p : list("areas")) {
            if (Api.s(p.get("areaId")).equals(id)) {
                return p;
            }
            for (Map<String, Object> c : list(p, "cities")) {
                if (Api.s(c.get("areaId")).equals(id)) {
                    return c;
                }
                for (Map<String, Object> d : list(c, "districts")) {
                    if (Api.s(d.get("areaId")).equals(id)) {
                        return d;
                    }
                }
            }
        }
        return null;
    }

    String areaName(String id) {
        Map<String, Object> a = area(id);
        return a == null ? "" : Api.s(a.get("areaName"));
    }

    /** A first- or second-level department by id. */
    Map<String, Object> department(String id) {
        for (Map<String, Object> d : list("departments")) {
            if (Api.s(d.get("departmentId")).equals(id)) {
                return d;
            }
            for (Map<String, Object> c : list(d, "children")) {
                if (Api.s(c.get("departmentId")).equals(id)) {
                    c.put("parentId", d.get("departmentId"));
                    return c;
                }
            }
        }
        return null;
    }

    String departmentName(String id) {
        Map<String, Object> d = department(id);
        return d == null ? "" : Api.s(d.get("departmentName"));
    }

    String parentDepartment(String id) {
        Map<String, Object> d = department(id);
        return d == null ? "" : Api.s(d.get("parentId") != null ? d.get("parentId") : d.get("departmentId"));
    }

    static String image(String name) {
        return name == null || name.isEmpty() ? "" : StandInServer.BASE_URL + "image/" + name + ".png";
    }

    // ---- dates and schedules ----

    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    /** 1 = Monday ... 7 = Sunday */
    static int weekday(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        int w = c.get(Calendar.DAY_OF_WEEK) - 1;
        return w == 0 ? 7 : w;
    }

    static String weekName(int offset) {
        return WEEK[weekday(offset) % 7];
    }

    /** Days (0..6 from today) the doctor works. */
    static List<Integer> workDays(Map<String, Object> doctor) {
        List<Integer> out = new ArrayList<>();
        Map<String, Object> sch = (Map<String, Object>) doctor.get("schedule");
        if (sch != null) {
            List<Object> wd = values(sch, "weekdays");
            for (int i = 0; i < 7; i++) {
                if (wd.contains((long) weekday(i))) {
                    out.add(i);
                }
            }
        }
        return out;
    }

    static String schedulingId(Map<String, Object> doctor, int offset) {
        return doctor.get("doctorId") + "-" + day(offset, "yyyyMMdd");
    }

    /** The periods of one day: id, label, time, capacity (morning and afternoon split in two). */
    static List<Map<String, Object>> periods(Map<String, Object> doctor, int offset) {
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> sch = (Map<String, Object>) doctor.get("schedule");
        if (sch == null) {
            return out;
        }
        int am = num(sch, "am");
        int pm = num(sch, "pm");
        String[][] slots = {{"1", "上午", "08:00", "10:00"}, {"2", "上午", "10:00", "12:00"},
                {"3", "下午", "14:00", "15:30"}, {"4", "下午", "15:30", "17:00"}};
        int[] caps = {am - am / 2, am / 2, pm - pm / 2, pm / 2};
        for (int i = 0; i < 4; i++) {
            if (caps[i] > 0) {
                out.add(Api.m("schedulingPeriodId", schedulingId(doctor, offset) + "-" + slots[i][0],
                        "schedulingId", schedulingId(doctor, offset), "timeTypeString", slots[i][1],
                        "period", i < 2 ? 1 : 2, "startTime", slots[i][2], "endTime", slots[i][3],
                        "capacity", caps[i], "offset", offset));
            }
        }
        return out;
    }

    /** Finds a period by its id within the next 7 days. */
    Map<String, Object> period(String periodId) {
        String[] parts = periodId.split("-");
        if (parts.length != 3) {
            return null;
        }
        Map<String, Object> doctor = doctor(parts[0]);
        if (doctor == null) {
            return null;
        }
        for (int offset : workDays(doctor)) {
            for (Map<String, Object> p : periods(doctor, offset)) {
                if (p.get("schedulingPeriodId").equals(periodId)) {
                    p.put("doctorId", parts[0]);
                    return p;
                }
            }
        }
        return null;
    }

    static double price(Map<String, Object> doctor) {
        Map<String, Object> sch = (Map<String, Object>) doctor.get("schedule");
        Object p = sch == null ? null : sch.get("price");
        return p instanceof Number ? ((Number) p).doubleValue() : 0;
    }

    static Date today() {
        return new Date();
    }
}
