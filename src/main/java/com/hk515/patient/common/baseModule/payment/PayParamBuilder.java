/*
 * Builds the maps and JSON strings that PayManager hands to the HKPay plugin, from the logged-in
 * user in LoginManager and the merchant values in PayConfig. getSignatureParams gives
 * signatureInfo and buildAccountJson gives accRelationInfo. buildWalletJson gives the binding
 * dataInfo, withPafStage the extraData, and buildProtocolParams the cashier protocolInfo. Missing
 * user data is handled differently: getSignatureParams returns null and buildAccountJson returns
 * "", while buildWalletJson needs a user and throws without one.
 */
package com.hk515.patient.common.baseModule.payment;

import android.text.TextUtils;

import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平安支付插SDK 各种参数Builder
 */
public abstract class PayParamBuilder {

    /**
     * 获取验签所需的所有参数的MAP
     */
    public HashMap<String, String> getSignatureParams() {
        // Stays null unless a user is logged in and every step succeeds; any exception is logged
        // and also yields null.
        HashMap<String, String> params = null;
        try {
            //获取患者信息
            UserInfo userInfo = LoginManager.getInstance().getUserInfo();
            if (null != userInfo) {
                String mid = userInfo.getUserID();//会员id
                String realName = userInfo.getRealUserName(); //姓名
                String certificateType = userInfo.getCertificateType();
                String certificateNumber = userInfo.getCertificateNumber();//证件号码
                String mobilePhone = userInfo.getMobileNumber(); //手机号码
                HashMap<String, String> signParams = new HashMap<>();
                // state joins app id, merchant number and DateUtils.getTimestamp(0.0) with no
                // separator.
                signParams.put("state", PayConfig.getAppId() + PayConfig.getMerchantNo() + DateUtils.getTimestamp(0.0));//appId+商户号+时间戳
                signParams.put("redirect_url", "https://oauth.1qianbao.com");//固定值 https://oauth.1qianbao.com
                signParams.put("scope", "scope");//固定值:scope
                // mid, identity_number and mp are only added when non-empty, while real_name is
                // put even if null.
                if (!StringUtils.isEmpty(mid)) {
                    signParams.put("mid", mid);
                }
                signParams.put("app_id", PayConfig.getAppId());
                signParams.put("merchant_no", PayConfig.getMerchantNo());
                //产品标识
                signParams.put("product_id", "P0000001");
                signParams.put("real_name", realName);
                signParams.put("identity_type", "ID");//固定值:"ID"
                if (!StringUtils.isEmpty(certificateNumber)) {
                    signParams.put("identity_number", certificateNumber);
                }
                if (!StringUtils.isEmpty(mobilePhone)) {
                    signParams.put("mp", mobilePhone);
                }
                // timestamp is the current local time as 14 digits in yyyyMMddHHmmss, formatted
                // with the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String dateStr = dateFormat.format(new Date());
                signParams.put("timestamp", dateStr);
                signParams.put("uid", "");//固定值：""
                signParams.put("sign_type", "RSA");//固定值：RSA
                params = signParams;
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }
        return params;
    }

    /**
     * 构建跳转钱包所需的实名信息参数
     */
    protected static String buildWalletJson() {
        // No null check: getUserInfo must return a user, or this throws NullPointerException
        // outside the try.
        String ctf = LoginManager.getInstance().getUserInfo().getCertificateNumber();
        JSONObject wallet = new JSONObject();
        try {
            wallet.put("dest", "wallet");
            wallet.put("idCardType", "A");
            wallet.put("idCardNo", ctf);
            wallet.put("realName", LoginManager.getInstance().getUserInfo().getRealUserName());
            wallet.put("locationNo", "440300");
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
        }
        return wallet.toString();
    }

    /**
     * Returns "" when no user is logged in. JSONObject.put with a null value removes the key, so a
     * null token leaves only mid in the object.
     */
    protected String buildAccountJson() {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (null != userInfo) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("mid", userInfo.getUserID());
                jo.put("token", userInfo.getPafAccountToken());
                return jo.toString();
            } catch (JSONException e) {
                AppLogger.e(e.getMessage());
            }
        }
        return "";
    }

    /**
     * Parses headerStyleId as a JSON object, {} when empty, and adds PAF_STAGE. Each branch
     * compares a literal with "stable", so only the last matches and PAF_STAGE is always 8; null
     * gives {"PAF_STAGE":8}. Text that is not a JSON object returns "".
     */
    protected String withPafStage(String headerStyleId) {
        JSONObject headerStyleIdJo;
        try {
            headerStyleIdJo = TextUtils.isEmpty(headerStyleId) ? new JSONObject("{}") : new JSONObject(headerStyleId);
            // 打包环境固定为 stable
            if ("stg1".equalsIgnoreCase("stable"))
                headerStyleIdJo.put("PAF_STAGE", 1);
            else if ("stg2".equalsIgnoreCase("stable"))
                headerStyleIdJo.put("PAF_STAGE", 2);
            else if ("stg3".equalsIgnoreCase("stable"))
                headerStyleIdJo.put("PAF_STAGE", 3);
            else if ("stg4".equalsIgnoreCase("stable"))
                headerStyleIdJo.put("PAF_STAGE", 4);
            else if ("stg5".equalsIgnoreCase("stable"))
                headerStyleIdJo.put("PAF_STAGE", 5);
            else if ("uat".equalsIgnoreCase("stable"))
                headerStyleIdJo.put("PAF_STAGE", 6);
            else if ("prd".equalsIgnoreCase("stable"))
                headerStyleIdJo.put("PAF_STAGE", 7);
            else if ("stable".equalsIgnoreCase("stable"))
                headerStyleIdJo.put("PAF_STAGE", 8);
            return headerStyleIdJo.toString();
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
            return "";
        }
    }


    /**
     * Adds each non-empty argument under its key, with protocolCode stored as protocolNo and
     * singOrderNo as orderId; all empty gives {}. A JSONException is printed and the partly filled
     * object is still returned.
     */
    protected JSONObject buildProtocolParams(String payToken, String accessToken, String protocolCode, String singOrderNo) {
        JSONObject protocolInfoJo = new JSONObject();
        try {
            if (!TextUtils.isEmpty(payToken))
                protocolInfoJo.put("payToken", payToken);
            if (!(TextUtils.isEmpty(accessToken)))
                protocolInfoJo.put("accessToken", accessToken);
            if (!TextUtils.isEmpty(protocolCode))
                protocolInfoJo.put("protocolNo", protocolCode);
            if (!TextUtils.isEmpty(singOrderNo))
                protocolInfoJo.put("orderId", singOrderNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return protocolInfoJo;
    }
}
