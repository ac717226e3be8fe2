/*
 * Converts between the JSON that H5 pages send and native objects. getPayInfoFromJson builds a
 * PayInfo from an order message and maps the page's orderType to a local service type through
 * getServiceType. The two callback builders produce the {code, data} replies sent back to the
 * page: code -1 for the default failure reply and 0 for success.
 */
package com.hk515.patient.h5;

import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ModelUtils {

    /**
     * 根据h5传入的json获取PayInfo对象
     */
    public static PayInfo getPayInfoFromJson(JSONObject jsonObject) {
        // Every field is read with opt calls, so absent keys give defaults (NaN for the price,
        // false for flags) rather than exceptions; the caller must pass a non-null object.
        PayInfo payInfo = new PayInfo();
        payInfo.setAppointmentOrderId(jsonObject.optString("orderId"));
        payInfo.setServiceType(getServiceType(jsonObject));
        payInfo.setProductName(jsonObject.optString("orderName"));
        payInfo.setPrice(jsonObject.optDouble("orderPrice"));
        payInfo.setHospitalId(jsonObject.optString("hospitalId"));
        payInfo.setInsurancePay(jsonObject.optBoolean("isInsurance"));
        // This branches on the mapped local type, not the raw orderType. Local 3 (orderType 1)
        // reads the take-number flag, and local 5 (orderType 7) reads the card and patient ids;
        // other types leave those fields unset.
        if(payInfo.getServiceType() == 3) {
            payInfo.setSupportTakeNumber(jsonObject.optBoolean("isCanTakeNo"));
        } else if(payInfo.getServiceType() == 5) {
            payInfo.setCardId(jsonObject.optString("medicalCardId"));
            payInfo.setPatientID(jsonObject.optString("patientRelationId"));
        }
        return payInfo;
    }

    /**
     * 获取服务类型：把h5的orderType转换为本地的服务类型
     */
    private static int getServiceType(JSONObject jsonObject) {
        // A null object, a missing orderType or an unmapped orderType all yield 0.
        int serviceType = 0;
        if (jsonObject != null) {
            int oldType = jsonObject.optInt("orderType");
            // For example, orderType 4 maps to local 1 and orderType 7 to local 5; only 6 keeps
            // the same number.
            switch (oldType) {
                case 1:
                    serviceType = 3;
                    break;
                case 4:
                    serviceType = 1;
                    break;
                case 5:
                    serviceType = 2;
                    break;
                case 2:
                    serviceType = 4;
                    break;
                case 7:
                    serviceType = 5;
                    break;
                case 6:
                    serviceType = 6;
                    break;
                default:
                    break;
            }
        }
        return serviceType;

    }

    /**
     * 初始化h5回调json
     */
    public static JSONObject initJsonCallBack() {
        // Both puts use non-null keys and values, so the catch only logs. The result carries code
        // -1 with an empty data object and serves as the default failure reply.
        JSONObject callBackJson = new JSONObject();
        try {
            callBackJson.put(H5Consts.JSON_KEY_CODE, -1);
            callBackJson.put(H5Consts.JSON_KEY_DATA, new JSONObject());
        } catch (JSONException e) {
            LogUtils.error(e.getMessage());
        }
        return callBackJson;
    }

    /**
     * 包装回调成功的json
     */
    public static JSONObject wrapCallBackJson(JSONObject data) {
        // A null data argument leaves the object without a data key, because JSONObject.put with a
        // null value removes the mapping.
        JSONObject callBackJson = new JSONObject();
        try {
            callBackJson.put(H5Consts.JSON_KEY_CODE, 0);
            callBackJson.put(H5Consts.JSON_KEY_DATA, data);
        } catch (JSONException e) {
            LogUtils.error(e.getMessage());
        }
        return callBackJson;
    }

}
