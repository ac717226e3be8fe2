/*
 * Reads one bill's fields from a JSON object into public fields. Null or missing string keys
 * become "" and null or missing numeric keys become 0, while a null object leaves strings null and
 * numbers 0. Unlike the other item types here, it does not extend BillBase.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import org.json.JSONObject;

public class BillInfo {
	public String billId;
	public String utppOrderId;
	public String transId;
	public String billName;
	public String billStatus;
	public String statusDesc;
	public String targetName;
	public String targetAvatarUrl;
	public String orderCurrency;
	public long orderAmount;
	public String orderPointType;
	public long orderPoint;
	public long paymentAmount;
	public long paymentPoint;
	public long discountAmount;
	public long fee;
	public String direction;

	public BillInfo(JSONObject account) {
		if (account != null) {
			billId = account.isNull("billId") ? "" : account.optString("billId");
			utppOrderId = account.isNull("utppOrderId") ? "" : account.optString("utppOrderId");
			transId = account.isNull("transId") ? "" : account.optString("transId");
			billName = account.isNull("billName") ? "" : account.optString("billName");
			billStatus = account.isNull("billStatus") ? "" : account.optString("billStatus");
			statusDesc = account.isNull("statusDesc") ? "" : account.optString("statusDesc");
			targetName = account.isNull("targetName") ? "" : account.optString("targetName");
			// The avatar URL is read from the key "billTargetAvatarUrl".
			targetAvatarUrl = account.isNull("billTargetAvatarUrl") ? "" : account.optString("billTargetAvatarUrl");
			orderCurrency = account.isNull("orderCurrency") ? "" : account.optString("orderCurrency");
			// optLong also converts numeric strings; a value it cannot read as a number gives 0.
			orderAmount = account.isNull("orderAmount") ? 0 : account.optLong("orderAmount");
			orderPointType = account.isNull("orderPointType") ? "" : account.optString("orderPointType");
			orderPoint = account.isNull("orderPoint") ? 0 : account.optLong("orderPoint");
			// paymentAmount is read from the key "pamentAmount".
			paymentAmount = account.isNull("pamentAmount") ? 0 : account.optLong("pamentAmount");
			paymentPoint = account.isNull("paymentPoint") ? 0 : account.optLong("paymentPoint");
			discountAmount = account.isNull("discountAmount") ? 0 : account.optLong("discountAmount");
			fee = account.isNull("fee") ? 0 : account.optLong("fee");
			direction = account.isNull("direction") ? "" : account.optString("direction");
		}
	}

}
