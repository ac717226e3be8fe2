/*
 * Builds a PayInfo from an order JSON object sent by a web page. It reads the order id, product
 * name, price and sub-type directly. getServiceType translates the page's order type code into the
 * payment service type code.
 */
package com.hk515.patient.common.baseModule.h5;

import com.hk515.patient.entity.PayInfo;

import org.json.JSONObject;

public class H5MarketUtils {

    /**
     * orderInfo must not be null, because the opt calls run on it directly even though
     * getServiceType checks for null. A missing string key gives an empty string, and a missing
     * productPrice gives NaN.
     */
    public static PayInfo getPayInfoFromJson(JSONObject orderInfo){
        PayInfo mPayInfo = new PayInfo();
        mPayInfo.setAppointmentOrderId( orderInfo.optString("orderId"));
        mPayInfo.setServiceType(getServiceType(orderInfo));
        mPayInfo.setProductName(orderInfo.optString("productName"));
        mPayInfo.setPrice(orderInfo.optDouble("productPrice"));
        mPayInfo.setOrderSubType(orderInfo.optString("orderSubType"));


        return mPayInfo;
    }

    /**
     * Examples: orderType 1 gives 3, 5 gives 2 and 7 gives 5. A missing or non-numeric orderType
     * reads as 0 and falls to the default, so it returns 0.
     */
    private static int getServiceType(JSONObject orderInfo){
        int payServiceType = 0;
        int orderType = 0;
        if (orderInfo != null) {
            orderType = orderInfo.optInt("orderType");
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
                case 6:
                    payServiceType = 6;
                    break;
                case 5:
                    payServiceType = 2;
                    break;
                case 7:
                    payServiceType = 5;
                    break;
                default:
                    // unmapped order types are passed through unchanged
                    payServiceType = orderType;
                    break;
            }
        }
        return payServiceType;
    }
}
