/*
 * Server stand-in: the oldest app version's doctor-chat service paths ("DoctorService/
 * GetChatServiceState", "DoctorService/ContinueChatService", keys "DoctorUserId", "MyGrade"). The
 * state is worked out by the current path's handler (patientUser/checkIsHasRightToSendMessageToDoctor:
 * a paid running service order, free consultations left); going on with the chat without an order
 * uses one free consultation (patientUser/updateFreeConsultantRemainTimes).
 */
package com.hk515.standin;

import java.util.List;
import java.util.Map;

import static com.hk515.standin.Api.m;

final class V1Xmpp {

    private V1Xmpp() {
    }

    @SuppressWarnings("unchecked")
    static void register(Api a) {
        a.on("DoctorService/GetChatServiceState", r -> {
            r.p.put("doctorUserId", r.p.get("DoctorUserId"));
            Map<String, Object> right = (Map<String, Object>) a.handler("patientUser/checkIsHasRightToSendMessageToDoctor").handle(r);
            boolean bound = Boolean.TRUE.equals(right.get("bindDoctor"));
            int free = ((Number) right.get("remainFreeConsultTimes")).intValue();
            int doctorType = 0;
            for (Object s : (List<Object>) right.get("doctorServices")) {
                doctorType = Math.max(doctorType, ((Number) ((Map<String, Object>) s).get("doctorServiceType")).intValue());
            }
            String prompt = bound ? "" : free > 0 ? "您还有" + free + "次免费咨询机会，是否使用一次向医生提问？" : "";
            return m("CanSendMessage", bound, "PromptMessageType", !bound && free > 0 ? 2 : 1, "PromptMessage", prompt,
                    "ShowGradeDialog", ((Map<String, Object>) right.get("unAppraiseConsultant")).get("canAppraise"),
                    "ShowOrderLink", !bound && free == 0, "DoctorServiceType", doctorType,
                    "DoctorPatientRelationship", bound ? 1 : 0, "LastBoughtServiceType", right.get("serviceType"));
        });
        a.on("DoctorService/ContinueChatService", r -> {
            r.p.put("doctorUserId", r.p.get("DoctorUserId"));
            Map<String, Object> right = (Map<String, Object>) a.handler("patientUser/checkIsHasRightToSendMessageToDoctor").handle(r);
            if (Boolean.TRUE.equals(right.get("bindDoctor"))) {
                return m("IsValid", true);
            }
            r.p.put("useTimes", 1);
            a.handler("patientUser/updateFreeConsultantRemainTimes").handle(r);
            return m("IsValid", true);
        });
    }
}
