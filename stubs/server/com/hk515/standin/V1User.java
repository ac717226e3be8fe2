/*
 * Server stand-in: the oldest app version's account paths (login, Alipay fast login and bind,
 * password recovery, real-name details) and its basic-data lists (certificate types, provinces,
 * cities). Replies carry the old keys the screens read: "ReturnData", and "ReturnMessage" where a
 * screen shows the server's reason. Accounts, codes and sessions are the ones Accounts keeps.
 */
package com.hk515.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class V1User {

    private static final Random RANDOM = new Random();

    private V1User() {
    }

    static void register(Api a) {
        a.on("PatientUser/PatientUserLogin", r -> {
            r.p.put("loginName", r.s("LoginName"));
            r.p.put("password", r.s("PassWord"));
            @SuppressWarnings("unchecked")
            Map<String, Object> user = (Map<String, Object>) a.handler("userLogin/userLogin").handle(r);
            user.put("PasswordDecrypt", r.s("PassWord")); // the old session keeps it for the password page
            return Api.m("ReturnData", user);
        });
        a.on("ThirdPartyUser/GetSignString", r -> {
            Map<?, ?> sign = (Map<?, ?>) a.handler("third/getSignString").handle(r);
            return Api.m("ReturnData", Api.m("SignString", sign.get("objData")));
        });
        // Alipay (type 2): a bound user logs in; otherwise the reply names the third-party user to
        // bind. The stand-in has no Alipay profile, so the account fields of FastLoginUserInfo are empty.
        a.on("ThirdPartyUser/ThirdPartyUserLogin", r -> {
            r.p.put("code", r.need("AuthCode", "授权失败"));
            r.p.put("thirdPartyType", 2);
            @SuppressWarnings("unchecked")
            Map<String, Object> out = (Map<String, Object>) a.handler("third/thirdPartyUserLogin").handle(r);
            if (out.containsKey("token")) {
                return Api.m("ReturnData", out);
            }
            return Api.m("ThirdPartUserId", out.get("openId"), "FastLoginUserInfo", Api.m("UserId", out.get("openId"),
                    "RealName", "", "IdentificationNumber", "", "MobileNumber", "", "Email", "", "IdentificationType", ""));
        });
        // the account (by UserId, else by login name) and its password; the third-party user is bound to it
        a.on("ThirdPartyUser/BindThirdPartyUser", r -> {
            Map<String, Object> u = account(a, r.s("UserId"));
            if (u == null) {
                u = account(a, r.s("LoginName"));
            }
            if (u == null || !r.s("PassWord").equals(u.get("password"))) {
                throw new Api.ApiError(Api.BAD_REQUEST, "账号或密码错误");
            }
            String openId = r.need("ThirdPartUserId", "授权失败");
            a.thirdParty.put(a.thirdParty.getOrDefault("pending:" + openId, "2") + ":" + openId, Api.s(u.get("userId")));
            u.put("isBindAccount", true);
            return Api.m("ReturnData", Accounts.userJson(a, u, true));
        });
        a.on("PatientUser/CheckLoginName", r -> account(a, r.s("LoginName")) != null ? Api.m("ReturnData", true)
                : Api.m("ReturnData", false, "ReturnMessage", "该账号不存在"));
        // a new password, sent by SMS to the account's mobile number (StandInServer.lastCode reads it)
        a.on("PatientUser/RetrievePassword", r -> {
            Map<String, Object> u = account(a, r.s("LoginName"));
            if (u == null || !r.s("MobileNumber").equals(u.get("mobilePhone"))) {
                return Api.m("ReturnData", false, "ReturnMessage", "手机号与账号不符");
            }
            String password = String.format("%06d", RANDOM.nextInt(1000000));
            u.put("password", password);
            a.codes.put(Api.s(u.get("mobilePhone")), password);
            String uid = Api.s(u.get("userId"));
            a.sessions.values().removeIf(v -> v.equals(uid) || v.equals("!" + uid));
            return Api.m("ReturnData", true, "ReturnMessage", "新密码已发到您的手机，请注意查收！");
        });
        // real-name details of the logged-in user (old sex 0 male / 1 female)
        a.on("PatientUser/UpdateRealNameInfo", r -> {
            r.p.put("realName", r.s("RealName"));
            r.p.put("sex", r.i("Sex", 0) + 1);
            r.p.put("birthday", r.s("BirthDate"));
            r.p.put("identityCardType", r.s("CertificateTypeId"));
            r.p.put("identityCardNumber", r.s("CertificateNumber"));
            r.p.put("provinceId", r.s("ProvinceId"));
            r.p.put("cityId", r.s("CityId"));
            return Api.m("ReturnData", a.handler("patientUser/updateUserCertification").handle(r));
        });
        a.on("BasicData/GetCardName", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : a.data.list("certificateTypes")) {
                out.add(Api.m("TypeID", Long.parseLong(Api.s(c.get("identityCardValue"))), "Name", c.get("identityCardName")));
            }
            return Api.m("ReturnData", out);
        });
        a.on("BasicData/GetProvince", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : a.data.list("areas")) {
                out.add(Api.m("Id", Long.parseLong(Api.s(p.get("areaId"))), "Name", p.get("areaName")));
            }
            return Api.m("ReturnData", out);
        });
        a.on("BasicData/GetCity", r -> Api.m("ReturnData", cities(Api.where(a.data.cities(), "parentId", r.s("ProvinceId")))));
        a.on("QuickRegister/GetCityList", r -> Api.m("ReturnData", cities(Api.where(a.data.cities(), "open", true))));
    }

    private static Map<String, Object> account(Api a, String name) {
        for (Map<String, Object> u : a.accounts.values()) {
            if (!name.isEmpty() && (name.equals(u.get("userId")) || name.equals(u.get("loginName")) || name.equals(u.get("mobilePhone")))) {
                return u;
            }
        }
        return null;
    }

    private static List<Object> cities(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list) {
            out.add(Api.m("CityId", Long.parseLong(Api.s(c.get("areaId"))), "CityName", c.get("areaName")));
        }
        return out;
    }
}
