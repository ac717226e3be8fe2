/*
 * Parses one refund-progress step from JSON and carries it across Parcels, writing the text fields
 * and the optional action in a fixed order that the Parcel constructor reads back.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 退款进度中的一步（RefundInfo 的 refundDetail）：名称、金额文字、时间，以及可选的操作按钮。
 * JSON null 或缺项为 ""，没有 action 时 action 为 null。
 */
public class RefundDetailItem extends BillBase implements Parcelable {
    public String name;
    public String amount;
    public String time;
    public OrderLink action;

    public RefundDetailItem(JSONObject jsonObject) {
        // With a null JSON object every field stays null rather than empty.
        if (jsonObject != null) {
            // isNull is true for a missing key as well as for JSON null, so both give "".
            name = jsonObject.isNull("name") ? "" : jsonObject.optString("name");
            amount = jsonObject.isNull("amount") ? "" : jsonObject.optString("amount");
            time = jsonObject.isNull("time") ? "" : jsonObject.optString("time");
            JSONObject a = jsonObject.optJSONObject("action");
            action = a == null ? null : new OrderLink(a);
        }
    }

    protected RefundDetailItem(Parcel in) {
        name = in.readString();
        amount = in.readString();
        time = in.readString();
        // The int flag written by writeToParcel says whether action fields follow; this read order
        // must mirror the write order exactly.
        if (in.readInt() == 1) {
            // The action is rebuilt field by field, so only name, orderNo and main survive a
            // Parcel round trip.
            action = new OrderLink(null);
            action.name = in.readString();
            action.orderNo = in.readString();
            action.main = in.readInt() == 1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(amount);
        dest.writeString(time);
        // A 1 marks an action and is followed by its name, its orderNo and main as 1 or 0.
        dest.writeInt(action == null ? 0 : 1);
        if (action != null) {
            dest.writeString(action.name);
            dest.writeString(action.orderNo);
            dest.writeInt(action.main ? 1 : 0);
        }
    }

    public static final Creator<RefundDetailItem> CREATOR = new Creator<RefundDetailItem>() {
        public RefundDetailItem createFromParcel(Parcel parcel) {
            return new RefundDetailItem(parcel);
        }

        public RefundDetailItem[] newArray(int size) {
            return new RefundDetailItem[size];
        }
    };
}
