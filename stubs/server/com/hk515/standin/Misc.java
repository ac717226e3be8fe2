/*
 * Server stand-in: version info and APK download, images (a treatment card's and an order's bar
 * code: a QR code of its number, made with ZXing), the data report endpoint, push tags
 * and system messages, feedback, uploads, the guide (导诊) dialog, doctor chat rights and bind
 * applications.
 */
package com.hk515.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static com.hk515.standin.Api.ApiError;
import static com.hk515.standin.Api.BAD_REQUEST;
import static com.hk515.standin.Api.Raw;
import static com.hk515.standin.Api.first;
import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;
import static com.hk515.standin.Api.where;

final class Misc {

    private Misc() {
    }

    static void register(final Api a) {
        final Map<String, Object> v = a.data.map("version");

        a.on("home/queryAppVersionInfo", r -> {
            int appVer = 0;
            try {
                appVer = Integer.parseInt(r.cookies.getOrDefault("appVer", "0"));
            } catch (NumberFormatException e) {
                appVer = 0;
            }
            int latest = Data.num(v, "versionCode");
            return m("versionCode", String.valueOf(latest), "versionName", v.get("versionName"),
                    "updateVersionMessage", v.get("updateVersionMessage"), "newVersion", appVer < latest,
                    "upgradeMode", appVer < Data.num(v, "minVersionCode") ? 1 : Data.num(v, "upgradeMode"),
                    "downLoadUrl", StandInServer.BASE_URL + "download/" + v.get("apk"));
        });
        a.on("download/", r -> {
            if (r.route.endsWith(".apk")) {
                return new Raw("application/vnd.android.package-archive", apk(s(v.get("versionName"))));
            }
            if (r.route.endsWith(".amr")) {
                // Every .amr path gives the same six bytes: the AMR file header alone, with no
                // speech frames. A player therefore gets an empty recording, whatever was
                // uploaded.
                return new Raw("audio/amr", "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            }
            throw new ApiError(Api.NOT_FOUND, "文件不存在");
        });
        a.on("image/", r -> {
            String name = r.route.substring("image/".length());
            // a treatment card's code (Accounts: image/card-<number>.png) and an order's bar code
            // (image/barcode-<order id>.png): a QR code of the number
            String code = name.replaceFirst("^(card|barcode)-(.+)\\.png$", "$2");
            return new Raw("image/png", code.equals(name) ? png(name) : qr(code));
        });

        // the data report (DataReportManager): stores each batch; data tells the app to send the next one
        a.on("datacollect", r -> {
            a.reports.add(m("body", r.p.containsKey("_body") ? r.p.get("_body") : Json.write(r.p), "receivedAt", Api.now()));
            return m("received", a.reports.size());
        });

        // ---- push tags and system messages
        a.on("userPush/getTag", r -> {
            Map<String, Object> u = r.userOrNull();
            List<Object> tags = new ArrayList<>();
            tags.add("city_" + r.city());
            tags.add("appVer_" + r.cookies.getOrDefault("appVer", "0"));
            tags.add(u == null ? "guest" : "member");
            if (u != null && Boolean.TRUE.equals(u.get("isRealNameAuth"))) {
                tags.add("certified");
            }
            return tags;
        });
        a.on("userPush/pushSystemMessage", r -> {
            // hands over the messages not yet delivered to this account
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> msg : where(a.messages, "userId", r.uid())) {
                if (!Boolean.TRUE.equals(msg.get("delivered"))) {
                    msg.put("delivered", true);
                    out.add(msg);
                }
            }
            return out;
        });
        a.on("feedback/addFeedback", r -> {
            String content = r.need("content", "请输入反馈内容").trim();
            if (content.length() < 5) {
                throw new ApiError(BAD_REQUEST, "反馈内容至少5个字");
            }
            Map<String, Object> u = r.userOrNull();
            a.feedback.add(m("feedbackId", a.id("FB"), "userId", u == null ? "" : u.get("userId"), "content", content,
                    "contentType", r.i("contentType", 0), "createDateTime", Api.now()));
            return m("objData", true);
        });
        a.on("home/singleUploadMultimedia", r -> {
            // The uploaded content is never read or kept. An image upload returns paths to
            // pictures drawn from the new id's name, and an audio upload returns the header-only
            // .amr, so a client fetching them back never gets what it sent.
            r.uid();
            String id = a.id("M");
            int type = r.i("fileType", 1);
            if (type == 1) {
                return m("smallImagePath", Data.image("upload-" + id + "-s"), "largeImagePath", Data.image("upload-" + id));
            }
            return m("audioPath", StandInServer.BASE_URL + "download/" + id + ".amr");
        });

        // ---- guide (导诊) dialog: one open dialog per account with one of the guide doctors
        a.on("guidance/getGuidDoctorOpenDialog", r -> {
            Map<String, Object> g = openGuide(a, r.uid());
            return g == null ? m("hasUnFinishDialog", false)
                    : m("hasUnFinishDialog", true, "doctorUserId", g.get("userId"), "accid", g.get("accid"), "dialogId", g.get("dialogId"));
        });
        a.on("guidance/getGuideDoctor", r -> guide(a, r.uid()));
        a.on("guidance/getGuideDoctorRecord", r -> guide(a, r.uid()));
        a.on("guidance/closeGuideDialog", r -> {
            Map<String, Object> g = first(where(a.messages, "userId", r.uid()), "dialogId", r.need("dialogId", "会话不存在"));
            if (g == null) {
                throw new ApiError(BAD_REQUEST, "会话不存在");
            }
            return m("status", g.get("status"), "dialogId", g.get("dialogId"));
        });

        a.on("guidance/endGuideDialog", r -> {
            Map<String, Object> g = first(where(a.messages, "userId", r.uid()), "dialogId", r.need("dialogId", "会话不存在"));
            if (g == null) {
                throw new ApiError(BAD_REQUEST, "会话不存在");
            }
            g.put("status", 2);
            return m("status", 2, "dialogId", g.get("dialogId"));
        });

        // ---- doctor chat
        a.on("patientUser/checkIsHasRightToSendMessageToDoctor", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> doc = Visit.doctor(a, r);
            Map<String, Object> active = null;
            Map<String, Object> unAppraised = null;
            for (Map<String, Object> so : where(where(a.serviceOrders, "userId", u.get("userId")), "doctorId", doc.get("doctorId"))) {
                if (Boolean.TRUE.equals(so.get("payed")) && Data.num(so, "status") == 1) {
                    active = so;
                }
                // a paid service may be appraised while it runs (the chat offers it) and after it ended
                if (Boolean.TRUE.equals(so.get("payed")) && Data.num(so, "status") >= 1 && !Boolean.TRUE.equals(so.get("appraised"))) {
                    unAppraised = so;
                }
            }
            int free = Math.max(Data.num(doc, "freeConsult") - freeUsed(a, u, doc), 0);
            List<Object> services = new ArrayList<>();
            Map<?, ?> offered = (Map<?, ?>) doc.get("services");
            if (offered != null) {
                for (Object t : offered.keySet()) {
                    services.add(m("doctorServiceType", Integer.parseInt(s(t)), "open", true));
                }
            }
            return m("hasRight", active != null || free > 0, "bindDoctor", bindStatus(a, s(u.get("userId")), s(doc.get("doctorId"))) == 1,
                    "patientOrderServiceId", active == null ? "" : active.get("patientOrderServiceId"),
                    "serviceType", active == null ? 0 : Integer.parseInt(s(active.get("serviceType"))),
                    "remainFreeConsultTimes", free, "appointmentDoctorId", doc.get("doctorId"), "ticketPoolName", "standin",
                    "patientAccid", u.get("accid"), "doctorServices", services,
                    "unAppraiseConsultant", m("canAppraise", unAppraised != null,
                            "canAppraiseConsultantServiceId", unAppraised == null ? "" : unAppraised.get("patientOrderServiceId")));
        });
        a.on("patientUser/updateFreeConsultantRemainTimes", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> doc = Visit.doctor(a, r);
            int used = freeUsed(a, u, doc) + Math.max(r.i("useTimes", 1), 0);
            if (used > Data.num(doc, "freeConsult")) {
                throw new ApiError(BAD_REQUEST, "免费咨询次数已用完");
            }
            a.freeUsed.put(u.get("userId") + "|" + doc.get("doctorId"), used);
            return m("remainFreeConsultTimes", Data.num(doc, "freeConsult") - used);
        });
        a.on("patientUser/doctorValidatePatientMessage", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> doc = a.data.doctor(r.need("receiverUserId", "医生不存在"));
            if (doc == null) {
                throw new ApiError(BAD_REQUEST, "医生不存在");
            }
            if (!Data.flag(doc, "canBind")) {
                throw new ApiError(BAD_REQUEST, "该医生暂未开通绑定服务");
            }
            if (r.i("contentType", 0) == 0) { // the form; an application with pictures (1) sends no disease
                r.need("doctorDiagnoseDisease", "请填写确诊疾病");
            }
            Map<String, Object> msg = m("messageId", a.id("MSG"), "userId", u.get("userId"), "type", 3,
                    "title", "绑定申请已提交", "content", "您已向" + doc.get("doctorName") + "医生提交绑定申请，请等待医生确认",
                    "doctorId", doc.get("doctorId"), "createDateTime", Api.now());
            a.messages.add(msg);
            return m("objData", msg.get("messageId"));
        });
        a.on("patientUser/directChangePatientUser", r -> {
            Map<String, Object> p = Accounts.ownPatient(a, r);
            for (Map<String, Object> o : where(a.patients, "userId", p.get("userId"))) {
                o.put("isPrimaryAccount", o == p);
            }
            return Accounts.userJson(a, r.user(), false);
        });
    }

    /**
     * The app's binding codes (DoctorInfo): 1 bound (a paid service runs, or the doctor accepted the
     * account's bind application), 2 applied and waiting for the doctor, 3 not bound.
     */
    static int bindStatus(Api a, String uid, String doctorId) {
        for (Map<String, Object> so : where(where(a.serviceOrders, "userId", uid), "doctorId", doctorId)) {
            if (Boolean.TRUE.equals(so.get("payed")) && Data.num(so, "status") == 1) {
                return 1;
            }
        }
        int status = 3;
        for (Map<String, Object> applied : where(where(where(a.messages, "userId", uid), "type", 3), "doctorId", doctorId)) {
            status = Math.min(status, Boolean.TRUE.equals(applied.get("accepted")) ? 1 : 2);
        }
        return status;
    }

    /** Admin: the doctor accepts the phone's account's bind applications, as the doctor's side would. */
    static Object acceptBind(Api a, Map<String, String> q) throws ApiError {
        Map<String, Object> u = Accounts.byPhone(a, s(q.get("phone")));
        List<Map<String, Object>> applied = u == null ? new ArrayList<>()
                : where(where(where(a.messages, "userId", u.get("userId")), "type", 3), "doctorId", s(q.get("doctorId")));
        if (applied.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "no bind application of " + q.get("phone") + " to " + q.get("doctorId"));
        }
        for (Map<String, Object> application : applied) {
            application.put("accepted", true);
        }
        return "ok";
    }

    private static int freeUsed(Api a, Map<String, Object> u, Map<String, Object> doc) {
        return a.freeUsed.getOrDefault(u.get("userId") + "|" + doc.get("doctorId"), 0);
    }

    private static Map<String, Object> openGuide(Api a, String uid) {
        for (Map<String, Object> g : where(where(a.messages, "userId", uid), "type", 4)) {
            if (Data.num(g, "status") == 1) {
                return g;
            }
        }
        return null;
    }

    /** The account's open guide dialog, opened now with the guide doctor who has the fewest dialogs if none. */
    private static Map<String, Object> guide(Api a, String uid) {
        Map<String, Object> g = openGuide(a, uid);
        if (g == null) {
            Map<String, Object> pick = null;
            int least = Integer.MAX_VALUE;
            for (Map<String, Object> gd : a.data.list("guideDoctors")) {
                int n = 0;
                for (Map<String, Object> m : where(a.messages, "guideUserId", gd.get("userId"))) {
                    n += Data.num(m, "status") == 1 ? 1 : 0;
                }
                if (n < least) {
                    least = n;
                    pick = gd;
                }
            }
            g = m("dialogId", a.id("DLG"), "userId", uid, "type", 4, "status", 1, "guideUserId", pick.get("userId"),
                    "createDateTime", Api.now());
            g.put("doctorName", pick.get("doctorName"));
            a.messages.add(g);
        }
        String gid = s(g.get("guideUserId"));
        return m("userId", gid, "accid", "doctor_" + gid, "dialogId", g.get("dialogId"), "doctorName", g.get("doctorName"),
                "largeFaceUrl", Data.image("doctor-" + gid), "smallFaceUrl", Data.image("doctor-" + gid + "-s"));
    }

    /** Admin: a system (1) or hospital (2) message to an account. */
    static Object postMessage(Api a, Map<String, String> q) throws ApiError {
        Map<String, Object> u = Accounts.byPhone(a, s(q.get("phone")));
        if (u == null) {
            throw new ApiError(BAD_REQUEST, "no account for " + q.get("phone"));
        }
        Map<String, Object> msg = m("messageId", a.id("MSG"), "userId", u.get("userId"), "type", Integer.parseInt(s(q.get("type")).isEmpty() ? "1" : q.get("type")),
                "title", s(q.get("title")), "content", s(q.get("content")), "delivered", false, "createDateTime", Api.now());
        a.messages.add(msg);
        return msg.get("messageId");
    }

    /** A small PNG whose colour comes from its name. */
    /** Admin: the report batches received, one body a line. */
    static String reports(Api a) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> r : a.reports) {
            b.append(r.get("body")).append('\n');
        }
        return b.toString();
    }

    static byte[] png(String name) throws ApiError {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = name.hashCode();
        g.setColor(new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.drawString(name.length() > 12 ? name.substring(0, 12) : name, 4, 52);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new ApiError(500, "image: " + e);
        }
        return out.toByteArray();
    }

    /** A QR code of the text (ZXing), black on white, as a PNG. */
    static byte[] qr(String text) throws ApiError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < bits.getWidth(); x++) {
                for (int y = 0; y < bits.getHeight(); y++) {
                    img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ImageIO.write(img, "png", out);
        } catch (WriterException | IOException e) {
            throw new ApiError(500, "qr: " + e);
        }
        return out.toByteArray();
    }

    /** The upgrade package: a zip naming the version (it carries no signature, so the app will not install it). */
    static byte[] apk(String version) throws ApiError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new ApiError(500, "apk: " + e);
        }
        return out.toByteArray();
    }
}
