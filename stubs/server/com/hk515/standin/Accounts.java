/*
 * Server stand-in: accounts (SMS codes, register, login, third-party login, passwords, mobile),
 * patients (list/add/update/delete, real-name certification), treatment cards and addresses.
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.hk515.standin.Api.BAD_REQUEST;
import static com.hk515.standin.Api.ApiError;
import static com.hk515.standin.Api.Reply;
import static com.hk515.standin.Api.first;
import static com.hk515.standin.Api.m;
import static com.hk515.standin.Api.s;
import static com.hk515.standin.Api.where;

/**
 * Registers the account, patient, treatment-card and address endpoints on an Api, each as a lambda
 * that takes an Api.Req and returns a map or list, or throws ApiError with the message the app
 * shows. All state lives in the Api's shared collections (accounts keyed by user id, codes keyed
 * by phone, captchaTickets, sessions, thirdParty, patients, cards, addresses, collects), so a
 * change made by one handler is seen by the next. The helpers below check input (phone, password,
 * name, ID card), find records that belong to the caller through r.uid() or r.user(), and build
 * the maps the app reads.
 */
final class Accounts {

    /**
     * Shared by the SMS codes and the generated card numbers; it is not seeded, so each run gives
     * different values.
     */
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(final Api a) {
        // ---- SMS codes: operationType 1 register, 2 reset password, 3 change mobile, 4 bind third party
        a.on("userLogin/getMobilePhoneCaptcha", r -> {
            String phone = phone(r, "mobilePhone");
            int op = r.i("operationType", 1);
            boolean known = byPhone(a, phone) != null;
            // Operation 4 (bind third party) passes whether or not the phone is known, because the
            // bind handler either reuses the account or creates one.
            if ((op == 1 || op == 3) && known) {
                throw new ApiError(BAD_REQUEST, "该手机号已注册");
            }
            if (op == 2 && !known) {
                throw new ApiError(BAD_REQUEST, "该手机号尚未注册");
            }
            // Always six digits, zero-padded: a draw of 4821 gives "004821".
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            // A new request overwrites the earlier code for the phone, so only the latest code
            // passes checkCode. The reply masks the fourth to seventh digits: 13812345678 shows as
            // 138****5678.
            a.codes.put(phone, code);
            // objData: ChangeMobilePhoneNumberActivity reads it from the data object (shown in debug builds only)
            return new Reply(m("objData", ""), "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7) + "，请注意查收");
        });
        a.on("userLogin/validateMobilePhoneCaptcha", r -> {
            String phone = phone(r, "phone");
            // Passes spend=false so the code stays valid. The ticket issued next maps to the phone
            // and is what resetUserPassword redeems.
            checkCode(a, phone, r.need("captcha", "请输入验证码"), false);
            String ticket = Api.token();
            a.captchaTickets.put(ticket, phone);
            return m("objData", ticket);
        });
        a.on("userLogin/addUserLoginRegister", r -> {
            String phone = phone(r, "mobilePhone");
            String password = password(r, "password");
            // The phone is checked for a prior registration before the code, so a phone that is
            // already registered keeps its pending code.
            if (byPhone(a, phone) != null) {
                throw new ApiError(BAD_REQUEST, "该手机号已注册");
            }
            checkCode(a, phone, r.need("captcha", "请输入验证码"), true);
            // Returns a fresh token as well, so the client is logged in as soon as it registers.
            return userJson(a, newAccount(a, phone, password), true);
        });
        a.on("userLogin/resetUserPassword", r -> {
            // remove makes the ticket single-use. An unknown or already used ticket yields null
            // and falls into the error below.
            String phone = a.captchaTickets.remove(r.need("mobilePhoneCaptchaID", "验证码已失效，请重新获取"));
            if (phone == null || byPhone(a, phone) == null) {
                throw new ApiError(BAD_REQUEST, "验证码已失效，请重新获取");
            }
            Map<String, Object> u = byPhone(a, phone);
            u.put("password", password(r, "newPassword"));
            // Ends every session of the account, the caller's included, so each device must log in
            // again with the new password.
            logoutAll(a, s(u.get("userId")));
            return m("objData", true);
        });
        a.on("userLogin/userLogin", r -> {
            String name = r.need("loginName", "请输入手机号");
            String password = r.need("password", "请输入密码");
            // Accounts are found only by mobilePhone, so the login name must be the phone number.
            // Unknown accounts and wrong passwords get the same message.
            Map<String, Object> u = byPhone(a, name);
            if (u == null || !password.equals(u.get("password"))) {
                throw new ApiError(BAD_REQUEST, "账号或密码错误");
            }
            return userJson(a, u, true);
        });
        a.on("userLogin/laoutToken", r -> {
            // Only the caller's own token is dropped. Other sessions of the same account stay
            // valid, and the reply has no body.
            if (r.token != null) {
                a.sessions.remove(r.token);
            }
            return null;
        });
        a.on("userLogin/updatePassword", r -> {
            Map<String, Object> u = r.user();
            if (!r.s("oldPassword").equals(u.get("password"))) {
                throw new ApiError(BAD_REQUEST, "原密码不正确");
            }
            u.put("password", password(r, "newPassword"));
            // As in resetUserPassword, all sessions end, including the one making this call.
            logoutAll(a, s(u.get("userId")));
            return m("objData", true);
        });
        a.on("userLogin/validatePassword", r -> {
            if (!r.s("passWord").equals(r.user().get("password"))) {
                throw new ApiError(BAD_REQUEST, "密码不正确");
            }
            return m("objData", true);
        });
        a.on("userLogin/updateMobilePhone", r -> {
            Map<String, Object> u = r.user();
            String phone = phone(r, "phone");
            if (byPhone(a, phone) != null) {
                throw new ApiError(BAD_REQUEST, "该手机号已注册");
            }
            // The new phone must be unused, and its code is spent here.
            checkCode(a, phone, r.need("captcha", "请输入验证码"), true);
            u.put("mobilePhone", phone);
            // loginName follows the phone, so later logins use the new number. The main patient's
            // copy is updated too when one exists.
            u.put("loginName", phone);
            Map<String, Object> self = primary(a, s(u.get("userId")));
            if (self != null) {
                self.put("mobilePhone", phone);
            }
            // No new token is issued, so the current session stays valid.
            return userJson(a, u, false);
        });
        a.on("patientUser/updateInviteCode", r -> {
            String code = r.need("inviteCode", "请输入邀请码");
            // Accepts exactly four digits, such as "0427".
            if (!code.matches("\\d{4}")) {
                throw new ApiError(BAD_REQUEST, "邀请码不正确");
            }
            r.user().put("inviteCode", code);
            return m("objData", true);
        });

        // ---- third party (WeChat = 1, Alipay = 2): the openId is derived from the auth code
        a.on("third/getSignString", r -> m("objData", "apiname=com.alipay.account.auth&app_id=standin&biz_type=openservice"
                + "&method=alipay.open.auth.sdk.code.get&pid=standin&product_id=APP_FAST_LOGIN&scope=kuaijie"
                + "&sign_type=RSA&target_id=" + Api.token()));
        a.on("third/thirdPartyUserLogin", r -> {
            // Key is "type:openId". For type 1 and code "abc", the hashCode 96354 is 0x17862, so
            // the key is "1:o17862". The same code always gives the same key.
            String key = r.i("thirdPartyType", 1) + ":" + openId(r.need("code", "授权失败"));
            String uid = a.thirdParty.get(key);
            if (uid == null) {
                // not bound yet: the app binds a phone next (the bind call does not repeat the type)
                a.thirdParty.put("pending:" + openId(r.s("code")), String.valueOf(r.i("thirdPartyType", 1)));
                return m("openId", openId(r.s("code")), "thirdPartyType", r.i("thirdPartyType", 1));
            }
            // A bound key logs straight into the account it points to.
            return userJson(a, a.accounts.get(uid), true);
        });
        a.on("third/addOrBindUserByThirdPartyUser", r -> {
            String phone = phone(r, "phone");
            checkCode(a, phone, r.need("phoneCaptcha", "请输入验证码"), true);
            Map<String, Object> u = byPhone(a, phone);
            if (u == null) {
                // An unknown phone gets a new account with an empty password, bound below.
                u = newAccount(a, phone, "");
            }
            String openId = r.has("openId") ? r.s("openId") : openId(r.s("code"));
            // The type comes from the pending entry and falls back to "1" (WeChat) when there is
            // none. With pending "2" the binding key becomes "2:o17862". The pending entry is left
            // in place.
            a.thirdParty.put(a.thirdParty.getOrDefault("pending:" + openId, "1") + ":" + openId, s(u.get("userId")));
            u.put("isBindAccount", true);
            return userJson(a, u, true);
        });

        // ---- user detail and IM ids
        a.on("patientUser/getPatientUserDetail", r -> userJson(a, r.user(), false));
        a.on("token/IM/imSessionToken", r -> {
            // With userId, any account can be looked up; without it, the caller's own account is
            // used.
            Map<String, Object> u = r.has("userId") ? a.accounts.get(r.s("userId")) : r.user();
            if (u == null) {
                throw new ApiError(BAD_REQUEST, "用户不存在");
            }
            return m("accid", u.get("accid"), "imToken", u.get("imToken"), "patientChatId", u.get("accid"));
        });
        a.on("token/IM/getIMID", r -> {
            // the chat id of a user (sendUserType 2: a doctor) or of the caller
            Map<String, Object> u = r.user();
            String id = r.s("userId");
            // A doctor (in the doctor data or in guideDoctors) gets "doctor_" plus the id. A known
            // account gets its own accid. Any other id falls back to the caller's accid.
            String accid = a.data.doctor(id) != null || first(a.data.list("guideDoctors"), "userId", id) != null ? "doctor_" + id
                    : a.accounts.containsKey(id) ? s(a.accounts.get(id).get("accid")) : s(u.get("accid"));
            return m("accid", accid, "objData", accid);
        });
        a.on("token/IM/getIMIDList", r -> {
            List<Object> out = new ArrayList<>();
            for (Object id : r.list("userIds")) {
                Map<String, Object> u = a.accounts.get(s(id));
                Map<String, Object> d = a.data.doctor(s(id));
                // Ids that match neither an account nor a doctor are left out. When an id matches
                // both, the account's accid wins.
                if (u != null || d != null) {
                    out.add(m("userId", id, "accid", u != null ? u.get("accid") : "doctor_" + id));
                }
            }
            return out;
        });

        // ---- patients
        a.on("patientUser/getCertificateType", r -> a.data.list("certificateTypes"));
        a.on("patientUser/queryPatientMember", r -> patientList(a, r.uid()));
        a.on("patientUser/updateUserCertification", r -> {
            Map<String, Object> u = r.user();
            String uid = s(u.get("userId"));
            Map<String, Object> p = primary(a, uid);
            // The first certification creates the main patient, marked isPrimaryAccount.
            if (p == null) {
                p = m("ofPatientRelationId", a.id("P"), "userId", uid, "isPrimaryAccount", true, "createDateTime", Api.now());
                a.patients.add(p);
            }
            fillPatient(a, p, r);
            p.put("mobilePhone", u.get("mobilePhone"));
            // Copies the checked name and ID to the account and sets isRealNameAuth.
            syncUser(u, p);
            return userJson(a, u, false);
        });
        a.on("patientUser/addPatientMember", r -> {
            String uid = r.uid();
            // A main patient must exist before family members can be added.
            if (primary(a, uid) == null) {
                throw new ApiError(BAD_REQUEST, "请先完善您本人的实名信息");
            }
            // Five patients per account, the main one included. This is the same limit patientList
            // reports as allowPeopleCount.
            if (where(a.patients, "userId", uid).size() >= 5) {
                throw new ApiError(BAD_REQUEST, "就诊人数量已达上限");
            }
            Map<String, Object> p = m("ofPatientRelationId", a.id("P"), "userId", uid, "isPrimaryAccount", false, "createDateTime", Api.now());
            fillPatient(a, p, r);
            // Runs before p is added, so p is never compared with itself. A patient with an empty
            // ID number, such as a minor, skips the duplicate check.
            for (Map<String, Object> o : where(a.patients, "userId", uid)) {
                if (!s(p.get("identityCardNumber")).isEmpty() && s(o.get("identityCardNumber")).equals(p.get("identityCardNumber"))) {
                    throw new ApiError(BAD_REQUEST, "该就诊人已存在");
                }
            }
            a.patients.add(p);
            return patientJson(a, p);
        });
        a.on("patientUser/updatePatientMember", r -> {
            Map<String, Object> p = ownPatient(a, r);
            fillPatient(a, p, r);
            return patientJson(a, p);
        });
        a.on("patientUser/updatePrimaryAccount", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> p = ownPatient(a, r);
            fillPatient(a, p, r);
            // Only edits to the main patient are copied back to the account.
            if (Boolean.TRUE.equals(p.get("isPrimaryAccount"))) {
                syncUser(u, p);
            }
            return userJson(a, u, false);
        });
        a.on("patientUser/deletePatientMember", r -> {
            Map<String, Object> p = ownPatient(a, r);
            // The main patient cannot be deleted. A deleted family member's cards go with it.
            if (Boolean.TRUE.equals(p.get("isPrimaryAccount"))) {
                throw new ApiError(BAD_REQUEST, "不能删除本人");
            }
            a.patients.remove(p);
            a.cards.removeAll(where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId")));
            return patientList(a, r.uid());
        });
        a.on("patientUser/getOfPatientDetail", r -> patientJson(a, ownPatient(a, r)));
        a.on("patientUser/queryOfPatientInfomation", r -> {
            // every patient of the account with its cards (of one hospital when hospitalId is given)
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : where(a.patients, "userId", r.uid())) {
                Map<String, Object> j = patientJson(a, p);
                List<Object> cards = new ArrayList<>();
                for (Map<String, Object> c : where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId"))) {
                    // With hospitalId, only that hospital's cards are listed. Without it, every
                    // card of the patient is listed.
                    if (!r.has("hospitalId") || r.s("hospitalId").equals(c.get("hospitalId"))) {
                        cards.add(c);
                    }
                }
                j.put("treatmentCardList", cards);
                out.add(j);
            }
            return out;
        });

        // ---- treatment cards
        a.on("preTreatment/findHospitalMedicalCardType", r -> {
            // hospital() throws for an unknown hospitalId, so h is never null here.
            Map<String, Object> h = hospital(a, r);
            return m("medicalCardTypeList", h.get("cardTypes"),
                    "appointmentConfig", m("isSupportCreateTreatmentCard", Data.flag(h, "canCreateCard"),
                            "isNeedTreatmentCard", Data.flag(h, "needCard")));
        });
        a.on("treatmentCard/queryTreatmentCard", r -> {
            Map<String, Object> p = ownPatient(a, r);
            return where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId"));
        });
        a.on("treatmentCard/bindTreatmentCard", r -> {
            Map<String, Object> p = ownPatient(a, r);
            Map<String, Object> h = hospital(a, r);
            String type = r.need("cardTypeId", "请选择就诊卡类型");
            String num = r.need("cardNum", "请输入就诊卡号");
            // Six to twenty letters or digits.
            if (!num.matches("[0-9A-Za-z]{6,20}")) {
                throw new ApiError(BAD_REQUEST, "就诊卡号格式不正确");
            }
            String typeName = null;
            // The type must be one of the hospital's card types. If several share a value, the
            // last one's name is used.
            for (Map<String, Object> t : Data.list(h, "cardTypes")) {
                if (s(t.get("medicalCardTypeValue")).equals(type)) {
                    typeName = s(t.get("displayName"));
                }
            }
            if (typeName == null) {
                throw new ApiError(BAD_REQUEST, "该医院不支持此类就诊卡");
            }
            return addCard(a, p, h, type, typeName, num);
        });
        a.on("treatmentCard/firstAddTreatmentCard", r -> {
            Map<String, Object> p = ownPatient(a, r);
            Map<String, Object> h = hospital(a, r);
            if (!Data.flag(h, "canCreateCard")) {
                throw new ApiError(BAD_REQUEST, "该医院暂不支持在线建卡");
            }
            // Online card creation always uses the hospital's first card type.
            Map<String, Object> t = Data.list(h, "cardTypes").get(0);
            // The number is "9", then the hospital id, then seven random digits: hospital "12"
            // with a draw of 345 gives "9120000345".
            return addCard(a, p, h, s(t.get("medicalCardTypeValue")), s(t.get("displayName")),
                    "9" + s(h.get("hospitalId")) + String.format("%07d", RANDOM.nextInt(10000000)));
        });
        a.on("treatmentCard/removeTreatmentCard", r -> {
            String uid = r.uid();
            Map<String, Object> c = first(a.cards, "treatmentCardId", r.need("treatmentCardId", "就诊卡不存在"));
            // A card of another account gets the same message as a missing one.
            if (c == null || first(where(a.patients, "userId", uid), "ofPatientRelationId", c.get("ofPatientRelationId")) == null) {
                throw new ApiError(BAD_REQUEST, "就诊卡不存在");
            }
            a.cards.remove(c);
            return m("objData", true);
        });

        // ---- addresses
        a.on("address/queryList", r -> where(a.addresses, "userId", r.uid()));
        a.on("address/addAddress", r -> {
            String uid = r.uid();
            // An account's first address becomes its default.
            Map<String, Object> ad = m("addressId", a.id("A"), "userId", uid, "isDefault", where(a.addresses, "userId", uid).isEmpty());
            fillAddress(r, ad);
            a.addresses.add(ad);
            return ad;
        });
        a.on("address/editAddress", r -> {
            Map<String, Object> ad = ownAddress(a, r);
            fillAddress(r, ad);
            return ad;
        });
        a.on("address/setDefault", r -> {
            Map<String, Object> ad = ownAddress(a, r);
            for (Map<String, Object> o : where(a.addresses, "userId", ad.get("userId"))) {
                // Afterwards exactly one of the account's addresses is the default.
                o.put("isDefault", o == ad);
            }
            return ad;
        });
        a.on("address/deleteAddress", r -> {
            Map<String, Object> ad = ownAddress(a, r);
            a.addresses.remove(ad);
            List<Map<String, Object>> rest = where(a.addresses, "userId", ad.get("userId"));
            // Deleting the default promotes the first remaining address, so the account keeps a
            // default while any address is left.
            if (Boolean.TRUE.equals(ad.get("isDefault")) && !rest.isEmpty()) {
                rest.get(0).put("isDefault", true);
            }
            return m("objData", true);
        });
        a.on("area/queryUpdateAreaList", r -> {
            String version = s(a.data.map("version").get("areaUpdateDateTime"));
            // When the client already holds the current version, the reply is null and the tree is
            // not rebuilt.
            if (version.equals(r.s("updateDateTime"))) {
                return null;
            }
            List<Object> provinces = new ArrayList<>();
            for (Map<String, Object> p : a.data.list("areas")) {
                List<Object> cities = new ArrayList<>();
                for (Map<String, Object> c : Data.list(p, "cities")) {
                    // Districts are passed through as stored. Only provinces and cities are
                    // reshaped.
                    cities.add(m("areaId", c.get("areaId"), "areaName", c.get("areaName"), "districtList", c.get("districts")));
                }
                provinces.add(m("areaId", p.get("areaId"), "areaName", p.get("areaName"), "cityList", cities));
            }
            return m("updateDateTime", version, "provinceList", provinces);
        });
    }

    // ---- helpers ----

    static Map<String, Object> byPhone(Api a, String phone) {
        // Copies the values because first takes a list. It is a linear scan that returns the first
        // account holding the phone.
        return first(new ArrayList<>(a.accounts.values()), "mobilePhone", phone);
    }

    private static String phone(Api.Req r, String key) throws ApiError {
        String phone = r.need(key, "请输入手机号");
        // Eleven digits starting with 1.
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(BAD_REQUEST, "手机号格式不正确");
        }
        return phone;
    }

    private static String password(Api.Req r, String key) throws ApiError {
        String pw = r.need(key, "请输入密码");
        // Six to twenty characters, both ends included.
        if (pw.length() < 6 || pw.length() > 20) {
            throw new ApiError(BAD_REQUEST, "密码长度应为6-20位");
        }
        return pw;
    }

    /** Checks the last code sent to the phone; a used code is spent. */
    private static void checkCode(Api a, String phone, String code, boolean spend) throws ApiError {
        // When no code was sent, a.codes.get gives null and equals fails, so the request is
        // refused rather than crashing.
        if (!code.equals(a.codes.get(phone))) {
            throw new ApiError(BAD_REQUEST, "验证码错误或已失效");
        }
        if (spend) {
            a.codes.remove(phone);
        }
    }

    private static String openId(String code) {
        // Deterministic, so the same auth code always maps to the same openId within and across
        // runs.
        return "o" + Integer.toHexString(code.hashCode());
    }

    private static Map<String, Object> newAccount(Api a, String phone, String password) {
        // Kept all digits: the oldest version of the app reads the user id as a number.
        String uid = a.id("10000"); // all digits: the oldest version reads a user id as a number
        // The IM account id is "p" plus the lower-cased user id, and every account gets its own IM
        // token.
        Map<String, Object> u = m("userId", uid, "loginName", phone, "mobilePhone", phone, "password", password,
                "isPhoneValidate", true, "realName", "", "sex", 0, "age", 0, "avatarUrl", "",
                "isRealNameAuth", false, "identityCardType", "", "identityCardNumber", "",
                "accid", "p" + uid.toLowerCase(), "imToken", Api.token(), "isBindAccount", false,
                "createDateTime", Api.now());
        a.accounts.put(uid, u);
        return u;
    }

    private static void logoutAll(Api a, String uid) {
        // A session value is either the user id or "!" plus it, and both forms are removed.
        a.sessions.values().removeIf(v -> v.equals(uid) || v.equals("!" + uid));
    }

    /** The account as the app's LoginManager reads it (plus the main patient's fields). */
    static Map<String, Object> userJson(Api a, Map<String, Object> u, boolean newToken) {
        String uid = s(u.get("userId"));
        Map<String, Object> j = m();
        Map<String, Object> self = primary(a, uid);
        if (self != null) {
            // The patient's fields go in first so that the account's own values, such as userId,
            // mobilePhone and createDateTime, overwrite any shared keys.
            j.putAll(patientJson(a, self));
        }
        j.putAll(u);
        // Secrets are stripped from the copy only; the stored account keeps them.
        j.remove("password");
        j.remove("inviteCode");
        j.put("patientChatId", u.get("accid"));
        if (newToken) {
            // a.login issues a fresh token for the user, used after register, login and
            // third-party sign-in.
            j.put("token", a.login(uid));
        }
        int cards = 0;
        for (Map<String, Object> p : where(a.patients, "userId", uid)) {
            // Counts the cards of every patient of the account, not only the main one.
            cards += where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId")).size();
        }
        j.put("patientMemberCount", where(a.patients, "userId", uid).size());
        j.put("treatmentCardCount", cards);
        j.put("collectDoctorCount", where(where(a.collects, "userId", uid), "kind", "doctor").size());
        j.put("collectHospitalCount", where(where(a.collects, "userId", uid), "kind", "hospital").size());
        return j;
    }

    static Map<String, Object> primary(Api a, String uid) {
        // The main patient is the first patient of the user marked isPrimaryAccount. It is null
        // before real-name certification.
        return first(where(a.patients, "userId", uid), "isPrimaryAccount", true);
    }

    private static void syncUser(Map<String, Object> u, Map<String, Object> p) {
        u.put("realName", p.get("realName"));
        u.put("sex", p.get("sex"));
        u.put("age", p.get("age"));
        // The patient stores the type as a number, and the account keeps it as a string.
        u.put("identityCardType", s(p.get("identityCardType")));
        u.put("identityCardNumber", p.get("identityCardNumber"));
        u.put("isRealNameAuth", true);
    }

    private static Map<String, Object> patientList(Api a, String uid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : where(a.patients, "userId", uid)) {
            out.add(patientJson(a, p));
        }
        return m("allowPeopleCount", 5, "ofPatientBasicDtos", out);
    }

    static Map<String, Object> patientJson(Api a, Map<String, Object> p) {
        Map<String, Object> j = m();
        j.putAll(p);
        // Works on a copy, so the added card count never reaches the stored record.
        j.put("treatmentCardCount", where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId")).size());
        return j;
    }

    /** A patient of the caller named by ofPatientRelationId (or patientId); the main patient if none named. */
    static Map<String, Object> ownPatient(Api a, Api.Req r) throws ApiError {
        String uid = r.uid();
        String id = r.has("ofPatientRelationId") ? r.s("ofPatientRelationId") : r.s("patientId");
        // An empty id selects the main patient, which can be null and then gives the error below.
        Map<String, Object> p = id.isEmpty() ? primary(a, uid) : first(where(a.patients, "userId", uid), "ofPatientRelationId", id);
        if (p == null) {
            throw new ApiError(BAD_REQUEST, "就诊人不存在");
        }
        return p;
    }

    private static Map<String, Object> hospital(Api a, Api.Req r) throws ApiError {
        Map<String, Object> h = a.data.hospital(r.s("hospitalId"));
        if (h == null) {
            throw new ApiError(BAD_REQUEST, "医院不存在");
        }
        return h;
    }

    /** Fills a patient from the request, checking the name and the certificate (ID card checksum). */
    private static void fillPatient(Api a, Map<String, Object> p, Api.Req r) throws ApiError {
        String name = r.need("realName", "请输入姓名").trim();
        // Two to thirty characters made of Chinese characters, the middle dot, Latin letters or
        // spaces.
        if (!name.matches("[\\u4e00-\\u9fa5·A-Za-z ]{2,30}")) {
            throw new ApiError(BAD_REQUEST, "姓名格式不正确");
        }
        // A request carrying guardianName marks the patient as a minor.
        boolean adult = !r.has("guardianName");
        int type = r.i("identityCardType", 1);
        // Spaces are removed and the text upper-cased, so a trailing lower-case x still passes the
        // checksum.
        String number = r.s("identityCardNumber").replace(" ", "").toUpperCase();
        if (adult && number.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "请输入证件号码");
        }
        // The checksum is applied only to type 1 (ID card). Other certificate types only need to
        // be non-empty.
        if (adult && type == 1 && !validIdCard(number)) {
            throw new ApiError(BAD_REQUEST, "身份证号码不正确");
        }
        if (!adult) {
            String g = r.s("guardianCardNumber").replace(" ", "").toUpperCase();
            // For a minor, the guardian's number always needs a valid ID-card checksum, whatever
            // guardianCardType says.
            if (!validIdCard(g)) {
                throw new ApiError(BAD_REQUEST, "监护人身份证号码不正确");
            }
            p.put("guardianName", r.s("guardianName"));
            p.put("guardianCardType", r.i("guardianCardType", 1));
            p.put("guardianCardName", certName(a, r.s("guardianCardType")));
            p.put("guardianCardTypeName", certName(a, r.s("guardianCardType")));
            p.put("guardianCardNumber", g);
        }
        String birthday = r.s("birthday");
        if (birthday.isEmpty() && type == 1 && number.length() == 18) {
            // Digits seven to fourteen of an 18-digit ID form the birthday: 19900307 becomes
            // "1990-03-07".
            birthday = number.substring(6, 10) + "-" + number.substring(10, 12) + "-" + number.substring(12, 14);
        }
        // Without an explicit sex, the 17th digit of an 18-digit ID decides it: odd gives 1 and
        // even gives 2, so '3' gives 1. Otherwise the default is 1.
        int sex = r.has("sex") ? r.i("sex", 1) : (type == 1 && number.length() == 18 ? ((number.charAt(16) - '0') % 2 == 1 ? 1 : 2) : 1);
        p.put("realName", name);
        p.put("sex", sex);
        p.put("birthday", birthday);
        p.put("age", age(birthday));
        p.put("isAdult", adult);
        // A minor is stored as type 1 with an empty number, and the guardian fields carry the ID
        // instead.
        p.put("identityCardType", adult ? type : 1);
        p.put("identityCardName", certName(a, String.valueOf(adult ? type : 1)));
        p.put("identityCardNumber", adult ? number : "");
        if (r.has("mobilePhone")) {
            p.put("mobilePhone", r.s("mobilePhone"));
        }
        p.put("provinceId", r.s("provinceId"));
        p.put("cityId", r.s("cityId"));
        p.put("districtId", r.s("districtId"));
        // Names come from the area data for the ids given.
        p.put("provinceName", a.data.areaName(r.s("provinceId")));
        p.put("cityName", a.data.areaName(r.s("cityId")));
        p.put("districtName", a.data.areaName(r.s("districtId")));
    }

    private static String certName(Api a, String type) {
        // Matches the type, as a string, against identityCardValue. An unknown type gives an empty
        // name.
        Map<String, Object> t = first(a.data.list("certificateTypes"), "identityCardValue", type);
        return t == null ? "" : s(t.get("identityCardName"));
    }

    /** GB 11643 check digit. */
    static boolean validIdCard(String n) {
        if (!n.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (n.charAt(i) - '0') * w[i];
        }
        // Seventeen weighted digits are summed, and the sum mod 11 indexes the check characters. A
        // sum of 167 leaves 2, so the last character must be X.
        return "10X98765432".charAt(sum % 11) == n.charAt(17);
    }

    private static int age(String birthday) {
        // A birthday not in yyyy-MM-dd form gives age 0.
        if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        int md = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
        // Compares month*100+day. Someone born on 03-07 has not had a birthday on 03-06 (306 <
        // 307), so one year is taken off. A birthday in the future is clamped to 0.
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < md) {
            age--;
        }
        return Math.max(age, 0);
    }

    private static Map<String, Object> addCard(Api a, Map<String, Object> p, Map<String, Object> h, String type, String typeName,
                                               String num) throws ApiError {
        for (Map<String, Object> c : where(a.cards, "ofPatientRelationId", p.get("ofPatientRelationId"))) {
            // Only this patient's cards at the same hospital count as duplicates, so another
            // patient may bind the same number.
            if (s(c.get("hospitalId")).equals(h.get("hospitalId")) && s(c.get("cardNum")).equals(num)) {
                throw new ApiError(BAD_REQUEST, "该就诊卡已绑定");
            }
        }
        Map<String, Object> c = m("treatmentCardId", a.id("C"), "ofPatientRelationId", p.get("ofPatientRelationId"),
                "patientName", p.get("realName"), "hospitalId", h.get("hospitalId"), "hospitalName", h.get("hospitalName"),
                "cardTypeId", type, "cardTypeName", typeName, "cardNum", num, "imageType", 1,
                "imageUrl", StandInServer.BASE_URL + "image/card-" + num + ".png", "createDateTime", Api.now());
        a.cards.add(c);
        return c;
    }

    private static Map<String, Object> ownAddress(Api a, Api.Req r) throws ApiError {
        // Only addresses of the caller are found, so another account's addressId gets "not found".
        Map<String, Object> ad = first(where(a.addresses, "userId", r.uid()), "addressId", r.need("addressId", "地址不存在"));
        if (ad == null) {
            throw new ApiError(BAD_REQUEST, "地址不存在");
        }
        return ad;
    }

    private static void fillAddress(Api.Req r, Map<String, Object> ad) throws ApiError {
        ad.put("consigneeName", r.need("consigneeName", "请输入收货人姓名"));
        String phone = r.need("mobilePhone", "请输入手机号");
        // Same phone rule as phone(): eleven digits starting with 1.
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(BAD_REQUEST, "手机号格式不正确");
        }
        ad.put("mobilePhone", phone);
        ad.put("areas", r.need("areas", "请选择所在地区"));
        ad.put("detailAddress", r.need("detailAddress", "请输入详细地址"));
    }
}
