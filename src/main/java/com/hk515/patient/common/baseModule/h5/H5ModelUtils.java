/*
 * Converts order JSON from web pages into PayInfo and builds the two reply shapes sent back to
 * JavaScript. One is a failure placeholder with code -1 and an empty data object. The other is a
 * success wrapper with code 0 around a result. H5WebViewAcitivty seeds its pending reply from
 * initJsonCallBack, and HKBridgeBaseFun uses both shapes.
 */
package com.hk515.patient.common.baseModule.h5;

import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.entity.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ModelUtils {


    /**
     * Which extra fields are copied depends on the mapped service type. Type 3 (order type 1) gets
     * only the take-number flag. Type 5 (order type 7) gets only the card and patient ids. Every
     * other type gets all three. Missing booleans read as false. shopInfo must be non-null.
     */
    public static PayInfo getPayInfoFromJson(JSONObject shopInfo) {
        PayInfo mPayInfo = new PayInfo();
        mPayInfo.setAppointmentOrderId( shopInfo.optString("orderId"));
        mPayInfo.setServiceType(getServiceType(shopInfo));
        mPayInfo.setProductName(shopInfo.optString("orderName"));
        mPayInfo.setPrice(shopInfo.optDouble("orderPrice"));
        mPayInfo.setHospitalId(shopInfo.optString("hospitalId"));
        mPayInfo.setInsurancePay(shopInfo.optBoolean("isInsurance"));
        if (mPayInfo.getServiceType() == 3){
            mPayInfo.setSupportTakeNumber(shopInfo.optBoolean("isCanTakeNo"));

        }else if(mPayInfo.getServiceType() == 5){

            mPayInfo.setCardId(shopInfo.optString("medicalCardId"));
            mPayInfo.setPatientID(shopInfo.optString("patientRelationId"));

        }else {
            mPayInfo.setSupportTakeNumber(shopInfo.optBoolean("isCanTakeNo"));
            mPayInfo.setCardId(shopInfo.optString("medicalCardId"));
            mPayInfo.setPatientID(shopInfo.optString("patientRelationId"));
        }
        return mPayInfo;
    }

    /**
     * Same mapping as in H5MarketUtils, plus an explicit case for 8, which the default would also
     * pass through as 8. For example, orderType 7 maps to 5, which sends getPayInfoFromJson into
     * its card-and-patient branch.
     */
    private static int getServiceType(JSONObject shopInfo){
        int payServiceType = 0;
        int orderType = 0;
        if (shopInfo != null) {
            orderType = shopInfo.optInt("orderType");
            switch (orderType) {
                case 1:
                    payServiceType = 3;
                    break;
                case 2:
                    payServiceType = 4;
                    break;
                case 4:
                    payServiceType = 1;
                    break;
                case 5:
                    payServiceType = 2;
                    break;
                case 6:
                    payServiceType = 6;
                    break;
                case 7:
                    payServiceType = 5;
                    break;
                case 8:
                    payServiceType = 8;
                    break;
                default:
                    // unmapped order types are passed through unchanged
                    payServiceType = orderType;
                    break;
            }
        }
        return payServiceType;
    }

    /**
     * Default failure reply, sent as is when nothing has replaced it, for example on resume in
     * H5WebViewAcitivty or after a parse error in HKBridgeBaseFun. A JSONException is only logged,
     * so an object is still returned.
     */
    public static JSONObject initJsonCallBack() {
        JSONObject callBackJson = new JSONObject();
        try {
            callBackJson.put(H5Consts.JSON_KEY_CODE, -1);
            callBackJson.put(H5Consts.JSON_KEY_DATA, new JSONObject());
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
        }
        return callBackJson;
    }


    /**
     * Success reply: code 0 with resultJson under the data key. With org.json, putting a null
     * value removes the key, so a null resultJson leaves only the code.
     */
    public static JSONObject wrapCallBackJson(JSONObject resultJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(H5Consts.JSON_KEY_CODE, 0);
            jsonObject.put(H5Consts.JSON_KEY_DATA, resultJson);
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
        }
        return jsonObject;
    }
}
