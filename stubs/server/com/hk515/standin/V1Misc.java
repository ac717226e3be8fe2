/*
 * Server stand-in: the oldest app version's queue list, doctor-service order, schedule, complaint
 * and score paths ("SapientialHospitalForHC/GetLineUpList", "DoctorService/...", keys
 * "HospitalId", "DoctorUserId", ...). Queues come from the patient's paid outpatient bills (their
 * guides: inspection or pharmacy) and today's paid registrations; orders are the paid doctor
 * service orders; complaints and scores are kept here.
 */
package com.hk515.standin;

import com.hk515.standin.Api.ApiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.BAD_REQUEST;
import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;
import static com.hk515.standin.Api.where;

final class V1Misc {

    /** complaints sent: userId, doctorId, serviceType, content, time */
    private static final List<Map<String, Object>> COMPLAINTS = new ArrayList<>();
    /** service order id -> the score its patient gave */
    private static final Map<String, String> SCORES = new HashMap<>();

    private V1Misc() {
    }

    static void register(Api a) {
        a.on("SapientialHospitalForHC/GetLineUpList", r -> {
            String uid = r.uid();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : where(where(a.orders, "userId", uid), "familyId", r.s("FamilyId"))) {
                if (s(o.get("hospitalId")).equals(r.s("HospitalId")) && Boolean.TRUE.equals(o.get("payed"))
                        && Data.num(o, "appointmentOrderStatus") == Orders.BOOKED && s(o.get("appointmentDate")).equals(Data.day(0, "yyyy-MM-dd"))) {
                    int ahead = 0;
                    for (Map<String, Object> x : where(a.orders, "schedulingId", o.get("schedulingId"))) {
                        ahead += x != o && Boolean.TRUE.equals(x.get("payed")) && s(x.get("createDateTime")).compareTo(s(o.get("createDateTime"))) < 0 ? 1 : 0;
                    }
                    out.add(m("Type", "1", "CurrentState", 0, "CurrentStateDesc", "候诊中", "DoctorCode", o.get("doctorId"),
                            "DoctorName", o.get("doctorName"), "DoctorTitle", o.get("jobTitle"), "VisDepartmentName", o.get("departmentName"),
                            "VisExpectedSeeDoctorDate", o.get("appointmentDate") + " " + o.get("appointmentTime"),
                            "VisCurrentLineUpPeopleCount", String.valueOf(ahead), "SeeDoctorLocation", o.get("departmentName") + "诊区",
                            "SeeDoctorNumber", s(o.get("lineNo")).isEmpty() ? o.get("appointmentCode") : o.get("lineNo")));
                }
            }
            List<Map<String, Object>> paid = where(where(a.bills, "hospitalId", r.s("HospitalId")), "paymentStatus", "1");
            for (Map<String, Object> b : where(paid, "treatmentCardId", r.s("CardId"))) {
                int ahead = 0;
                for (Map<String, Object> x : paid) {
                    ahead += s(x.get("paymentDate")).compareTo(s(b.get("paymentDate"))) < 0 ? 1 : 0;
                }
                String number = s(b.get("hisReceiptNumber"));
                for (Map<String, Object> g : Data.list(b, "guides")) {
                    if ("检查".equals(g.get("itemTypeName"))) {
                        StringBuilder names = new StringBuilder();
                        for (Map<String, Object> it : Data.list(b, "details")) {
                            if ("检查".equals(it.get("projectType"))) {
                                names.append(names.length() > 0 ? "、" : "").append(s(it.get("projectName")));
                            }
                        }
                        out.add(m("Type", "2", "CurrentState", 0, "CurrentStateDesc", "排队中", "InspectionName", names.toString(),
                                "InspectionLocation", g.get("departmentLocation"), "inspectionNumber", number,
                                "InsDepartmentName", g.get("departmentName"), "InsExpectedTakeMedicineDate", b.get("paymentDate"),
                                "InsCurrentLineUpPeopleCounts", String.valueOf(ahead)));
                    } else {
                        out.add(m("Type", "3", "CurrentState", 0, "CurrentStateDesc", "排队中", "MedPharmacyName", g.get("departmentName"),
                                "MedPharmacyLocation", g.get("departmentLocation"), "MedtakeMedicineNumber", number,
                                "MedExpectedTakeMedicineDate", b.get("paymentDate"), "MedCurrentLineUpPeopleCounts", String.valueOf(ahead)));
                    }
                }
            }
            return m("LineUpList", out);
        });
        // the doctor's extra slots for four weeks from tomorrow, on the days and halves they work
        a.on("DoctorService/GetDoctorExtraScheduling", r -> {
            Map<String, Object> doc = doctor(a, r);
            @SuppressWarnings("unchecked")
            Map<String, Object> sch = (Map<String, Object>) doc.get("schedule");
            List<Object> months = new ArrayList<>();
            List<Object> slots = null;
            String month = "";
            for (int day = 1; day <= 28; day++) {
                if (!((List<?>) sch.get("weekdays")).contains((long) Data.weekday(day))) {
                    continue;
                }
                if (!Data.day(day, "yyyy年MM月").equals(month)) {
                    month = Data.day(day, "yyyy年MM月");
                    slots = new ArrayList<>();
                    months.add(m("DoctorExtraSchedulingMonth", month, "DoctorScheduleList", slots));
                }
                for (String half : new String[]{"am", "pm"}) {
                    if (Data.num(sch, half) > 0) {
                        String date = Data.day(day, "yyyy-MM-dd");
                        slots.add(m("ExtraSchedulingId", Long.parseLong(doc.get("doctorId") + date.replace("-", "") + ("am".equals(half) ? 1 : 2)),
                                "SchedulingDate", date, "ExtraSchedulingDateTime", date + " " + Data.weekName(day) + ("am".equals(half) ? " 上午" : " 下午"),
                                "IsAppointment", false));
                    }
                }
            }
            return m("ScheduleList", months);
        });
        a.on("DoctorService/GetMyServiceOrders", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> so : where(a.serviceOrders, "userId", r.uid())) {
                if (Boolean.TRUE.equals(so.get("payed"))) {
                    out.add(order(a, so));
                }
            }
            return m("OrderList", out);
        });
        a.on("DoctorService/GetOrderDetail", r -> order(a, serviceOrder(a, r)));
        a.on("DoctorService/AddComplaint", r -> {
            Map<String, Object> so = serviceOrder(a, r);
            String content = r.need("Content", "请输入投诉内容");
            if (content.length() > 300) {
                throw new ApiError(BAD_REQUEST, "投诉内容不能超过300字");
            }
            COMPLAINTS.add(m("userId", so.get("userId"), "doctorId", so.get("doctorId"), "serviceType", so.get("serviceType"),
                    "content", content, "createDateTime", Api.now()));
            return new Api.Reply(m("ComplaintCount", where(COMPLAINTS, "userId", so.get("userId")).size()), "投诉已提交");
        });
        a.on("DoctorService/AddScore", r -> {
            Map<String, Object> so = serviceOrder(a, r);
            int score = r.i("Score", 0);
            if (score < 1 || score > 5) {
                throw new ApiError(BAD_REQUEST, "请选择1到5分");
            }
            if (SCORES.containsKey(s(so.get("patientServiceOrderRecordId")))) {
                throw new ApiError(BAD_REQUEST, "您已评过分");
            }
            SCORES.put(s(so.get("patientServiceOrderRecordId")), String.valueOf(score));
            return m("MyScore", score);
        });
        a.on("Message/GetMyMessages", r -> {
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> mine = where(a.messages, "userId", r.uid());
            for (int i = mine.size() - 1; i >= 0; i--) {
                Map<String, Object> msg = mine.get(i);
                out.add(m("MessageId", msg.get("messageId"), "Title", msg.get("title"), "Content", msg.get("content"),
                        "SendTime", msg.get("createDateTime")));
            }
            return m("MessageList", out);
        });
    }

    private static Map<String, Object> doctor(Api a, Api.Req r) throws ApiError {
        Map<String, Object> doc = a.data.doctor(r.s("DoctorUserId"));
        if (doc == null) {
            throw new ApiError(BAD_REQUEST, "医生不存在");
        }
        return doc;
    }

    /** The user's latest paid service order with the doctor (of the service type, when one is given). */
    private static Map<String, Object> serviceOrder(Api a, Api.Req r) throws ApiError {
        Map<String, Object> found = null;
        for (Map<String, Object> so : where(where(a.serviceOrders, "userId", r.uid()), "doctorId", doctor(a, r).get("doctorId"))) {
            if (Boolean.TRUE.equals(so.get("payed")) && (r.i("DoctorServiceType", 0) == 0 || r.s("DoctorServiceType").equals(s(so.get("serviceType"))))) {
                found = so;
            }
        }
        if (found == null) {
            throw new ApiError(BAD_REQUEST, "订单不存在");
        }
        return found;
    }

    private static Map<String, Object> order(Api a, Map<String, Object> so) {
        Map<String, Object> doc = a.data.doctor(s(so.get("doctorId")));
        Map<String, Object> h = a.data.hospital(s(doc.get("hospitalId")));
        return m("DoctorUserId", doc.get("doctorId"), "DoctorName", doc.get("doctorName"), "DoctorTitleName", doc.get("title"),
                "DoctorHospital", h.get("hospitalName"), "DoctorDepartment", a.data.departmentName(s(doc.get("departmentId"))),
                "DoctorGoodAtDisease", doc.get("expertise"), "DoctorIconUrl", Data.image("doctor-" + doc.get("doctorId")),
                "DoctorScore", s(doc.get("recommend")), "DoctorServiceType", Integer.parseInt(s(so.get("serviceType"))),
                "ServiceName", s(a.data.map("serviceNames").get(s(so.get("serviceType")))),
                "DoctorServicePrice", so.get("price") + "元", "ServiceDate", s(so.get("createDateTime")).substring(0, 10),
                "MyScore", SCORES.getOrDefault(s(so.get("patientServiceOrderRecordId")), ""));
    }
}
