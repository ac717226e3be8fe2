/*
 * Converts an order object sent by the H5 market page into a PayInfo, mapping its numeric
 * orderType onto the local service type, e.g. 4 becomes 1 while an unmatched 3 becomes 0.
 */
package com.hk515.patient.utils.jsbridge;

import com.hk515.patient.entity.PayInfo;

import org.json.JSONObject;

public class H5MarketUtils {
	public static PayInfo getPayInfoFromJson(JSONObject o) {
		PayInfo payInfo = new PayInfo();
		payInfo.setAppointmentOrderId(o.optString("orderId"));
		payInfo.setServiceType(getServiceType(o));
		payInfo.setProductName(o.optString("productName"));
		// optDouble yields NaN when productPrice is missing or not numeric.
		payInfo.setPrice(o.optDouble("productPrice"));
		payInfo.setOrderSubType(o.optString("orderSubType"));
		return payInfo;
	}

	/**
	 * 将H5传入的订单类型(orderType)转换为本地的服务类型，未知类型返回0
	 */
	private static int getServiceType(JSONObject j) {
		int type = 0;
		if (j != null)
			switch (j.optInt("orderType")) {
			case 1:
				type = 3;
				break;
			case 2:
				type = 4;
				break;
			case 4:
				type = 1;
				break;
			case 5:
				type = 2;
				break;
			case 6:
				type = 6;
				break;
			case 7:
				type = 5;
				break;
			}
		return type;
	}
}
