/*
 * Server stand-in: registration orders (booked as the H5 booking page would, cancel, delete,
 * take a number), doctor service orders, outpatient bills, payment orders, the merchant's signing
 * key for the wallet pay channel, refunds, comments, and the test-side admin calls. Nothing is paid
 * until a test's own call (StandInServer.markPaid) says so.
 */
package com.hk515.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static com.hk515.standin.Api.ApiError;
import static com.hk515.standin.Api.BAD_REQUEST;
import static com.hk515.standin.Api.first;
import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.page;
import static com.hk515.standin.Api.s;
import static com.hk515.standin.Api.where;

final class Orders {

    static final int UNPAID = 3;
    static final int BOOKED = 5;
    static final int CANCELLED = 10;
    static final int RETURNED = 12;
    static final int EXPIRED = 14;
    static final int VISITED = 20;
    static final long PAY_MINUTES = 15;

    private Orders() {
    }

    /**
     * The merchant's signing key (-Dstandin.merchant.key, PKCS#8 Base64, made when the stand-ins
     * start) as the app reads it: 3DES-CBC encrypted with the app's key and IV, Base64
     * (TripleDesUtil.decrypt).
     */
    private static String merchantKey() {
        try {
            Cipher c = Cipher.getInstance("desede/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(
                    new DESedeKeySpec("DESEDE_KEY_PLACEHOLDER_000000000".getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec("hkQjApi0".getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(c.doFinal(System.getProperty("standin.merchant.key").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("merchant key", e);
        }
    }

    static String statusName(int st) {
        switch (st) {
            case UNPAID: return "待支付";
            case BOOKED: return "预约成功";
            case CANCELLED: return "已取消";
            case RETURNED: return "已退号";
            case EXPIRED: return "已过期";
            case VISITED: return "已就诊";
            default: return "";
        }
    }

    static void register(final Api a) {
        // ---- registration orders
        a.on("appointmentOrder/queryAppointmentOrders", r -> {
            String uid = r.uid();
            int group = r.i("appointmentOrderStatus", -1);
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = a.orders.size() - 1; i >= 0; i--) {
                Map<String, Object> o = refresh(a.orders.get(i));
                int st = Data.num(o, "appointmentOrderStatus");
                if (!s(o.get("userId")).equals(uid) || Boolean.TRUE.equals(o.get("hidden"))) {
                    continue;
                }
                if (r.has("evaluationStatus") ? st == VISITED && Data.num(o, "evaluationState") == r.i("evaluationStatus", 0)
                        : group == -1 || (group == 4 && st == UNPAID) || (group == 6 && st == BOOKED)) {
                    out.add(o);
                }
            }
            return page(out, r);
        });
        a.on("appointmentOrder/cancelAppointmentOrder", r -> {
            Map<String, Object> o = ownOrder(a, r);
            int st = Data.num(o, "appointmentOrderStatus");
            if (st == UNPAID) {
                setStatus(o, CANCELLED);
                return new Api.Reply(m("objData", true), "");
            }
            if (st != BOOKED) {
                throw new ApiError(BAD_REQUEST, "该订单不能取消");
            }
            if (s(o.get("appointmentDate")).compareTo(Data.day(0, "yyyy-MM-dd")) <= 0) {
                throw new ApiError(BAD_REQUEST, "就诊当天不能取消预约");
            }
            setStatus(o, RETURNED);
            if (Boolean.TRUE.equals(o.get("payed"))) {
                a.refunds.add(m("refundId", a.id("R"), "orderId", o.get("appointmentOrderId"), "amount", o.get("appointmentPrice"),
                        "createDateTime", Api.now()));
                return new Api.Reply(m("objData", true), "预约已取消，挂号费将在1-7个工作日内原路退回");
            }
            return new Api.Reply(m("objData", true), "");
        });
        a.on("appointmentOrder/deleteAppointmentOrder", r -> {
            Map<String, Object> o = ownOrder(a, r);
            int st = Data.num(o, "appointmentOrderStatus");
            if (st == UNPAID || st == BOOKED) {
                throw new ApiError(BAD_REQUEST, "进行中的订单不能删除");
            }
            o.put("hidden", true);
            return m("objData", true);
        });
        a.on("appointmentOrder/queryDoctorRemind", r -> {
            Map<String, Object> next = null;
            for (Map<String, Object> o : where(a.orders, "userId", r.uid())) {
                refresh(o);
                if (Data.num(o, "appointmentOrderStatus") == BOOKED
                        && (next == null || s(o.get("appointmentDate")).compareTo(s(next.get("appointmentDate"))) < 0)) {
                    next = o;
                }
            }
            if (next == null) {
                return null;
            }
            Map<String, Object> h = a.data.hospital(s(next.get("hospitalId")));
            return m("hospitalName", next.get("hospitalName"), "wisdomHospital", Data.flag(h, "smart"),
                    "appointmentDate", next.get("appointmentDate") + " " + next.get("appointmentTime"),
                    "doctorName", next.get("doctorName"), "patientName", next.get("patientName"),
                    "hospitalId", next.get("hospitalId"), "appointmentOrderId", next.get("appointmentOrderId"));
        });
        a.on("appointmentOrder/queryLineInfo", r -> {
            Map<String, Object> o = ownOrder(a, r);
            Map<String, Object> h = a.data.hospital(s(o.get("hospitalId")));
            if (Data.num(o, "appointmentOrderStatus") != BOOKED) {
                return m("canTakeNo", false, "errorType", 2, "queryAppointInfo", "该订单不能取号");
            }
            if (Data.flag(h, "needCard") && s(o.get("medicalCardNumber")).isEmpty()) {
                return m("canTakeNo", false, "errorType", 1, "queryAppointInfo", "取号需要绑定" + h.get("hospitalName") + "的就诊卡，是否现在绑定？");
            }
            if (!s(o.get("appointmentDate")).equals(Data.day(0, "yyyy-MM-dd"))) {
                return m("canTakeNo", false, "errorType", 2, "queryAppointInfo", "请在就诊当天（" + o.get("appointmentDate") + "）取号");
            }
            return m("canTakeNo", true);
        });
        a.on("appointmentOrder/queryGetNumber", r -> {
            Map<String, Object> o = ownOrder(a, r);
            if (Data.num(o, "appointmentOrderStatus") != BOOKED || !Boolean.TRUE.equals(o.get("payed"))) {
                throw new ApiError(BAD_REQUEST, "订单未支付，不能取号");
            }
            if (s(o.get("lineNo")).isEmpty()) {
                int n = 0;
                for (Map<String, Object> x : where(a.orders, "schedulingId", o.get("schedulingId"))) {
                    n += s(x.get("lineNo")).isEmpty() ? 0 : 1;
                }
                o.put("lineNo", "A" + String.format("%03d", n + 1));
                o.put("canTakeLineNo", false);
            }
            return m("lineNo", o.get("lineNo"), "appointmentOrderId", o.get("appointmentOrderId"));
        });

        // ---- doctor service orders
        a.on("patientServiceOrder/myServiceOrderHistory", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> so : where(a.serviceOrders, "userId", r.uid())) {
                if (Boolean.TRUE.equals(so.get("payed")) && !Boolean.TRUE.equals(so.get("hidden"))) {
                    out.add(serviceJson(a, so));
                }
            }
            return page(out, r);
        });
        a.on("patientServiceOrder/hidePatientServiceOrder", r -> {
            Map<String, Object> so = first(where(a.serviceOrders, "userId", r.uid()), "patientServiceOrderRecordId",
                    r.need("patientServiceOrderRecordId", "订单不存在"));
            if (so == null) {
                throw new ApiError(BAD_REQUEST, "订单不存在");
            }
            so.put("hidden", true);
            return true;
        });
        a.on("patientUser/queryMyDoctor", r -> {
            List<Object> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            String uid = r.uid();
            for (int i = a.serviceOrders.size() - 1; i >= 0; i--) {
                Map<String, Object> so = a.serviceOrders.get(i);
                if (s(so.get("userId")).equals(uid) && Boolean.TRUE.equals(so.get("payed")) && !Boolean.TRUE.equals(so.get("removed"))
                        && !seen.contains(s(so.get("doctorId")))) {
                    seen.add(s(so.get("doctorId")));
                    out.add(serviceJson(a, so));
                }
            }
            return page(out, r);
        });
        a.on("patientUser/patientDoctorRelationUnbundling", r -> {
            for (Map<String, Object> so : myServices(a, r)) {
                so.put("status", 2);
            }
            return true;
        });
        a.on("patientUser/patientDeleteDoctor", r -> {
            for (Map<String, Object> so : myServices(a, r)) {
                so.put("removed", true);
            }
            return true;
        });
        a.on("patientUser/stopPatientOrderService", r -> {
            for (Map<String, Object> so : myServices(a, r)) {
                so.put("status", 2);
            }
            return m("objData", true);
        });

        // ---- outpatient bills
        a.on("appointment/queryClinicPaymentList", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : bills(a, r)) {
                int st = Data.num(b, "paymentOrderStatus");
                if ((r.i("paymentStatus", 0) == 0) == (st == 0)) {
                    out.add(b);
                }
            }
            return out;
        });
        a.on("appointment/queryClinicPaymentInfo", r -> {
            Map<String, Object> b = bill(a, r);
            Map<String, Object> p = first(a.patients, "ofPatientRelationId", b.get("ofPatientRelationId"));
            return m("patientInfo", m("realName", p.get("realName"), "sex", p.get("sex"), "age", p.get("age"),
                    "identityCardNumber", p.get("identityCardNumber")), "clinicPayment", b);
        });
        a.on("appointment/queryClinicPaymentExInfo", r -> {
            Map<String, Object> b = bill(a, r);
            Map<String, Object> j = m();
            j.putAll(b);
            j.put("clinicPaymentDetails", b.get("details"));
            j.put("clinicPaymentGuides", b.get("guides"));
            return j;
        });
        a.on("refund/applyRefund", r -> {
            // the app sends only the hospital and the bill id: the bill must be one of the account's patients'
            Map<String, Object> b = first(where(a.bills, "hospitalId", r.s("hospitalId")), "clinicPaymentId", r.need("clinicPaymentId", "缴费单不存在"));
            if (b == null || first(where(a.patients, "userId", r.uid()), "ofPatientRelationId", b.get("ofPatientRelationId")) == null) {
                throw new ApiError(BAD_REQUEST, "缴费单不存在");
            }
            int st = Data.num(b, "paymentOrderStatus");
            if (st != 1 && st != 5) {
                return m("refundStatus", 0, "tips", "该缴费单当前状态不能退款");
            }
            b.put("paymentOrderStatus", 3);
            b.put("paymentOrderStatusName", "退款中");
            a.refunds.add(m("refundId", a.id("R"), "orderId", b.get("clinicPaymentId"), "amount", b.get("paymentAmount"),
                    "createDateTime", Api.now()));
            return m("refundStatus", 3, "tips", "退款申请已提交，款项将在1-7个工作日内原路退回");
        });
        a.on("prescription/isDrugDelivery", r -> {
            Map<String, Object> h = Visit.hospital(a, r);
            Map<String, Object> b = r.has("clinicPaymentId") ? first(a.bills, "clinicPaymentId", r.s("clinicPaymentId")) : null;
            return m("isDrugDelivery", Data.flag(h, "drugDelivery") && b != null && Data.num(b, "paymentOrderStatus") == 1);
        });

        // ---- payment
        a.on("payConfigDetail/list", r -> {
            int type = r.i("businessType", 0);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : a.data.list("payChannels")) {
                if (Data.values(c, "businessTypes").contains((long) type)) {
                    Map<String, Object> j = m("payIconUrl", Data.image("pay-" + c.get("platform")));
                    j.putAll(c);
                    j.remove("businessTypes");
                    list.add(j);
                }
            }
            return m("prompt", s(a.data.map("payPrompts").get(String.valueOf(type))), "payConfigList", list);
        });
        a.on("treating/queryPaymentSign", r -> {
            // the body is the pay plug-in's order JSON (com.hk515.b.request.PaymentRequest#buildJson)
            Map<String, Object> u = r.user();
            int type = r.i("orderType", 0);
            String orderId = r.s("paymentOrderId");
            double amount;
            if (type == 4 || type == 5) {
                Map<String, Object> doc = Visit.doctor(a, r);
                String serviceType = type == 4 ? "1" : "2"; // the app's monthly (1, business type 4) and one-off (2, type 5) services
                Object price = doc.get("services") == null ? null : ((Map<?, ?>) doc.get("services")).get(serviceType);
                if (price == null) {
                    throw new ApiError(BAD_REQUEST, "该医生未开通此服务");
                }
                amount = ((Number) price).doubleValue();
                Map<String, Object> so = m("patientServiceOrderRecordId", a.id("S"), "patientOrderServiceId", a.id("SV"),
                        "userId", u.get("userId"), "doctorId", doc.get("doctorId"), "serviceType", serviceType, "price", amount,
                        "payed", false, "status", 0, "appraised", false, "freeUsed", 0, "createDateTime", Api.now());
                a.serviceOrders.add(so);
                orderId = s(so.get("patientServiceOrderRecordId"));
            } else {
                Map<String, Object> o = first(where(a.orders, "userId", u.get("userId")), "appointmentOrderId", orderId);
                Map<String, Object> b = first(a.bills, "clinicPaymentId", orderId);
                if (o != null) {
                    if (Data.num(refresh(o), "appointmentOrderStatus") != UNPAID) {
                        throw new ApiError(BAD_REQUEST, "订单状态已变更，无需支付");
                    }
                    amount = ((Number) o.get("appointmentPrice")).doubleValue();
                } else if (b != null) {
                    if (Data.num(b, "paymentOrderStatus") != 0) {
                        throw new ApiError(BAD_REQUEST, "该缴费单已支付");
                    }
                    amount = ((Number) b.get("selfPayingAmount")).doubleValue();
                } else {
                    throw new ApiError(BAD_REQUEST, "订单不存在");
                }
            }
            String payNo = a.id("PAY");
            a.payments.add(m("payNo", payNo, "orderId", orderId, "orderType", type, "amount", amount,
                    "channel", r.i("paymentChannelState", 0), "payed", false, "createDateTime", Api.now()));
            // weixinData is the WeChat pay order the app's WeiXinPayChannel reads (prepay id under tradeSeqNo)
            String weixin = Json.write(m("appid", "YOUR_WECHAT_APP_ID", "partnerid", "standin", "tradeSeqNo", payNo,
                    "noncestr", Api.token(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "packageValue", "Sign=WXPay", "sign", Integer.toHexString(payNo.hashCode())));
            return m("sign", payNo, "weixinData", weixin, "orderId", orderId, "amount", amount,
                    "isOwnExpense", r.b("isInsurance") && type == 2 && amount > 0, "singMsg", "本次费用需自费支付，是否继续？");
        });
        a.on("patientUser/queryOrderStatusDetail", r -> {
            String id = r.has("orderId") ? r.s("orderId") : r.s("appointmentOrderId");
            return m("orderId", id, "payed", paid(a, id));
        });
        a.on("patientUser/queryPinganSignature", r -> m("signature", merchantKey()));
        a.on("patientUser/querySocialSupport", r -> {
            String phone = r.s("phoneNumber");
            boolean ok = Accounts.byPhone(a, phone) != null && Accounts.primary(a, s(Accounts.byPhone(a, phone).get("userId"))) != null;
            return m("disable", !ok, "returnMsg", ok ? "" : "请先完成实名认证后再使用医保支付");
        });

        // ---- comments
        a.on("comment/addConsultationOrAppointmentComment", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> doc = Visit.doctor(a, r);
            String content = r.need("commentContent", "请输入评价内容");
            int ps = r.i("professionScore", 0);
            int ss = r.i("serviceScore", 0);
            if (ps < 1 || ps > 5 || ss < 1 || ss > 5) {
                throw new ApiError(BAD_REQUEST, "请为医生打分");
            }
            String sid = r.s("patientServiceId");
            Map<String, Object> o = first(where(a.orders, "userId", u.get("userId")), "appointmentOrderId", sid);
            Map<String, Object> so = first(where(a.serviceOrders, "userId", u.get("userId")), "patientOrderServiceId", sid);
            if (o != null) {
                if (Data.num(refresh(o), "appointmentOrderStatus") != VISITED || Data.num(o, "evaluationState") != 0) {
                    throw new ApiError(BAD_REQUEST, "该订单不能评价");
                }
                o.put("evaluationState", 1);
            } else if (so != null) {
                if (Boolean.TRUE.equals(so.get("appraised"))) {
                    throw new ApiError(BAD_REQUEST, "您已评价过该服务");
                }
                so.put("appraised", true);
            }
            a.comments.add(m("commentId", a.id("CM"), "doctorId", doc.get("doctorId"), "mobilePhone", u.get("mobilePhone"),
                    "serviceScore", ss, "professionScore", ps, "content", content, "serviceType", r.i("serviceType", 0),
                    "commentTime", Data.day(0, "yyyy-MM-dd")));
            return m("objData", true);
        });
    }

    // ---- helpers ----

    /** Moves an order along with time: unpaid past its end -> expired; booked and the day passed -> visited. */
    static Map<String, Object> refresh(Map<String, Object> o) {
        int st = Data.num(o, "appointmentOrderStatus");
        if (st == UNPAID && ((Number) o.get("orderPayEndTime")).longValue() < System.currentTimeMillis()) {
            setStatus(o, EXPIRED);
        } else if (st == BOOKED && s(o.get("appointmentDate")).compareTo(Data.day(0, "yyyy-MM-dd")) < 0) {
            setStatus(o, VISITED);
        }
        return o;
    }

    static void setStatus(Map<String, Object> o, int st) {
        o.put("appointmentOrderStatus", st);
        o.put("appointmentOrderStatusName", statusName(st));
        o.put("refund", st == BOOKED && Boolean.TRUE.equals(o.get("payed")));
    }

    private static Map<String, Object> ownOrder(Api a, Api.Req r) throws ApiError {
        Map<String, Object> o = first(where(a.orders, "userId", r.uid()), "appointmentOrderId", r.need("appointmentOrderId", "订单不存在"));
        if (o == null) {
            throw new ApiError(BAD_REQUEST, "订单不存在");
        }
        return refresh(o);
    }

    private static List<Map<String, Object>> myServices(Api a, Api.Req r) throws ApiError {
        Map<String, Object> doc = Visit.doctor(a, r);
        return where(where(a.serviceOrders, "userId", r.uid()), "doctorId", doc.get("doctorId"));
    }

    static Map<String, Object> serviceJson(Api a, Map<String, Object> so) {
        Map<String, Object> doc = a.data.doctor(s(so.get("doctorId")));
        Map<String, Object> h = a.data.hospital(s(doc.get("hospitalId")));
        boolean active = Data.num(so, "status") == 1;
        return m("patientServiceOrderRecordId", so.get("patientServiceOrderRecordId"), "patientOrderServiceId", so.get("patientOrderServiceId"),
                "hasAppraised", so.get("appraised"), "appraised", so.get("appraised"), "doctorUserId", doc.get("doctorId"),
                "doctorType", doc.get("doctorType"), "doctorName", doc.get("doctorName"),
                "doctorThumbnailUrl", Data.image("doctor-" + doc.get("doctorId")), "doctorFaceUrl", Data.image("doctor-" + doc.get("doctorId")),
                "professionalTitleName", doc.get("title"), "hospitalName", h.get("hospitalName"),
                "hospitalDepartmentName", a.data.departmentName(s(doc.get("departmentId"))), "doctorRecommendIndex", doc.get("recommend"),
                "accid", "doctor_" + doc.get("doctorId"), "serviceTypeId", Integer.parseInt(s(so.get("serviceType"))),
                "price", so.get("price"), "createDateTime", so.get("createDateTime"),
                "serviceChargeMode", Integer.parseInt(s(so.get("serviceType"))), "bind", active,
                "orderStatus", active ? "服务中" : "已结束", "serviceStatus", s(a.data.map("serviceNames").get(s(so.get("serviceType")))),
                "remainValue", active ? "7天" : "0天", "doctorOpenServices", doc.get("services"));
    }

    /** The patient's bills at the hospital; the hospital's data file bills appear once a card is bound there. */
    private static List<Map<String, Object>> bills(Api a, Api.Req r) throws ApiError {
        String uid = r.uid();
        Map<String, Object> h = Visit.hospital(a, r);
        Map<String, Object> p = first(where(a.patients, "userId", uid), "ofPatientRelationId", r.s("patientID"));
        if (p == null) {
            throw new ApiError(BAD_REQUEST, "就诊人不存在");
        }
        Map<String, Object> card = null;
        for (Map<String, Object> c : where(where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId")), "hospitalId", h.get("hospitalId"))) {
            if (!r.has("cardId") || r.s("cardId").equals(c.get("treatmentCardId")) || r.s("cardId").equals(c.get("cardNum"))) {
                card = c;
            }
        }
        if (card == null) {
            throw new ApiError(BAD_REQUEST, "请先绑定该医院的就诊卡");
        }
        List<Map<String, Object>> mine = where(a.bills, "treatmentCardId", card.get("treatmentCardId"));
        if (mine.isEmpty()) {
            int n = 0;
            for (Map<String, Object> src : Data.list(h, "bills")) {
                double total = 0;
                List<Object> details = new ArrayList<>();
                String id = a.id("B");
                for (Map<String, Object> it : Data.list(src, "items")) {
                    double line = ((Number) it.get("price")).doubleValue() * Data.num(it, "amount");
                    total += line;
                    Map<String, Object> dj = m("clinicPaymentId", id, "clinicPaymentDetailId", id + "-" + details.size(),
                            "totalAmount", line);
                    dj.putAll(it);
                    dj.put("amount", String.valueOf(Data.num(it, "amount")));
                    details.add(dj);
                }
                double insurance = Data.flag(src, "canUseInsurance") ? Math.round(total * 0.5 * 100) / 100.0 : 0;
                Map<String, Object> b = m("clinicPaymentId", id, "ofPatientRelationId", p.get("ofPatientRelationId"),
                        "treatmentCardId", card.get("treatmentCardId"), "hospitalId", h.get("hospitalId"), "hospitalName", h.get("hospitalName"),
                        "hospitalOrderId", "H" + h.get("hospitalId") + String.format("%06d", ++n), "departmentName", src.get("departmentName"),
                        "doctorName", src.get("doctorName"), "medicalCardNumber", card.get("cardNum"), "medicalCardType", card.get("cardTypeName"),
                        "paymentAmount", total, "medicalInsuranceAmount", insurance, "selfPayingAmount", total,
                        "canUseInsurance", Data.flag(src, "canUseInsurance"), "hospitalSupportMedicalInsurancePay", Data.flag(src, "canUseInsurance"),
                        "paymentStatus", "0", "paymentOrderStatus", 0, "paymentOrderStatusName", "待缴费", "paymentDate", "",
                        "hisReceiptNumber", "", "clinicGuide", "", "details", details, "guides", src.get("guides"));
                a.bills.add(b);
            }
            mine = where(a.bills, "treatmentCardId", card.get("treatmentCardId"));
        }
        return mine;
    }

    private static Map<String, Object> bill(Api a, Api.Req r) throws ApiError {
        Map<String, Object> b = first(bills(a, r), "clinicPaymentId", r.need("clinicPaymentId", "缴费单不存在"));
        if (b == null) {
            throw new ApiError(BAD_REQUEST, "缴费单不存在");
        }
        return b;
    }

    static boolean paid(Api a, String id) {
        Map<String, Object> o = first(a.orders, "appointmentOrderId", id);
        Map<String, Object> so = first(a.serviceOrders, "patientServiceOrderRecordId", id);
        Map<String, Object> b = first(a.bills, "clinicPaymentId", id);
        return o != null ? Boolean.TRUE.equals(o.get("payed")) : so != null ? Boolean.TRUE.equals(so.get("payed"))
                : b != null && Data.num(b, "paymentOrderStatus") != 0;
    }

    // ---- admin (test-side calls) ----

    static Object admin(Api a, String op, Map<String, String> q) throws ApiError {
        switch (op) {
            case "code":
                return s(a.codes.get(q.get("phone")));
            case "pay":
                return markPaid(a, s(q.get("orderId"))) ? "ok" : "error: no unpaid order " + q.get("orderId");
            case "book":
                return book(a, q);
            case "message":
                return Misc.postMessage(a, q);
            case "reports":
                return Misc.reports(a);
            case "feedback": {
                StringBuilder b = new StringBuilder();
                for (Map<String, Object> f : a.feedback) {
                    b.append(f.get("content")).append('\n');
                }
                return b.toString();
            }
            default:
                throw new ApiError(Api.NOT_FOUND, "unknown admin call " + op);
        }
    }

    /** As the pay channel's notice would: the order (or the order of a pay number) becomes paid. */
    static boolean markPaid(Api a, String id) {
        Map<String, Object> pay = first(a.payments, "payNo", id);
        if (pay != null) {
            pay.put("payed", true);
            id = s(pay.get("orderId"));
        }
        for (Map<String, Object> p : where(a.payments, "orderId", id)) {
            p.put("payed", true);
        }
        Map<String, Object> o = first(a.orders, "appointmentOrderId", id);
        if (o != null && Data.num(refresh(o), "appointmentOrderStatus") == UNPAID) {
            o.put("payed", true);
            setStatus(o, BOOKED);
            o.put("needCountdownPay", false);
            return true;
        }
        Map<String, Object> so = first(a.serviceOrders, "patientServiceOrderRecordId", id);
        if (so != null && !Boolean.TRUE.equals(so.get("payed"))) {
            so.put("payed", true);
            so.put("status", 1);
            return true;
        }
        Map<String, Object> b = first(a.bills, "clinicPaymentId", id);
        if (b != null && Data.num(b, "paymentOrderStatus") == 0) {
            b.put("paymentOrderStatus", 1);
            b.put("paymentStatus", "1");
            b.put("paymentOrderStatusName", "已缴费");
            b.put("paymentDate", Api.now());
            b.put("hisReceiptNumber", "R" + b.get("hospitalOrderId"));
            b.put("clinicGuide", "请按导诊单到相应科室检查或取药");
            return true;
        }
        return false;
    }

    /** Books a registration order as page/book.html would. */
    private static String book(Api a, Map<String, String> q) throws ApiError {
        Map<String, Object> u = Accounts.byPhone(a, s(q.get("phone")));
        if (u == null) {
            throw new ApiError(BAD_REQUEST, "no account for " + q.get("phone"));
        }
        String uid = s(u.get("userId"));
        Map<String, Object> p = s(q.get("patientId")).isEmpty() ? Accounts.primary(a, uid)
                : first(where(a.patients, "userId", uid), "ofPatientRelationId", q.get("patientId"));
        if (p == null) {
            throw new ApiError(BAD_REQUEST, "the account has no such patient (certify the main patient first)");
        }
        Map<String, Object> doc = a.data.doctor(s(q.get("doctorId")));
        if (doc == null) {
            throw new ApiError(BAD_REQUEST, "no doctor " + q.get("doctorId"));
        }
        int day = Integer.parseInt(s(q.get("day")).isEmpty() ? "0" : q.get("day"));
        if (!Data.workDays(doc).contains(day)) {
            throw new ApiError(BAD_REQUEST, "the doctor does not work on " + Data.day(day, "yyyy-MM-dd"));
        }
        Map<String, Object> period = null;
        for (Map<String, Object> x : Data.periods(doc, day)) {
            if (period == null && Data.num(x, "capacity") > Visit.booked(a, s(x.get("schedulingPeriodId")))) {
                period = x;
            }
        }
        if (period == null) {
            throw new ApiError(BAD_REQUEST, "no tickets left");
        }
        Map<String, Object> h = a.data.hospital(s(doc.get("hospitalId")));
        Map<String, Object> card = first(where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId")), "hospitalId", h.get("hospitalId"));
        if (Data.flag(h, "needCard") && card == null) {
            throw new ApiError(BAD_REQUEST, "the hospital needs a treatment card of the patient");
        }
        double price = Data.price(doc);
        String id = a.id("O");
        Map<String, Object> o = m("appointmentOrderId", id, "appointmentCode", String.valueOf(100000 + Math.abs(id.hashCode()) % 900000),
                "userId", uid, "familyId", p.get("ofPatientRelationId"), "patientName", p.get("realName"),
                "medicalCardNumber", card == null ? "" : card.get("cardNum"), "doctorId", doc.get("doctorId"),
                "doctorName", doc.get("doctorName"), "doctorIconUrl", Data.image("doctor-" + doc.get("doctorId")),
                "jobTitle", doc.get("title"), "departmentName", a.data.departmentName(s(doc.get("departmentId"))),
                "hospitalId", h.get("hospitalId"), "hospitalName", h.get("hospitalName"),
                "schedulingId", period.get("schedulingId"), "schedulingPeriodId", period.get("schedulingPeriodId"),
                "appointmentDate", Data.day(day, "yyyy-MM-dd"), "appointmentTime", period.get("startTime") + "-" + period.get("endTime"),
                "appointmentPrice", price, "needCountdownPay", price > 0,
                "orderPayEndTime", System.currentTimeMillis() + PAY_MINUTES * 60000, "payed", false, "evaluationState", 0,
                "barCodeType", 1, "barCodeUrl", Data.image("barcode-" + id), "canTakeLineNo", Data.flag(h, "thirdTakeNumber"),
                "insurance", false, "lineNo", "", "clinicGuide", "请于就诊当天提前30分钟到" + h.get("hospitalName") + "门诊取号",
                "createDateTime", Api.now());
        setStatus(o, price > 0 ? UNPAID : BOOKED);
        a.orders.add(o);
        return id;
    }
}
