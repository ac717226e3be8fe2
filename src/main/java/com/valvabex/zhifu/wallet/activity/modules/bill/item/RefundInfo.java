/*
 * Reads a refund entry from JSON: name, text, state, amount, and a list of RefundDetailItem
 * objects from the "refundDetail" array. The entry also round-trips through a Parcel, and
 * writeToParcel and the Parcel constructor must handle the fields in the same order: name, text,
 * state, amount, then the typed list.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundInfo extends BillBase implements Parcelable {

    public String name;
    public String text;
    public String state;            // 状态
    public long amount;             // 退款金额
    public List refundDetails;

    public RefundInfo(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {

            name = (jsonObject.isNull("name") ? "" : jsonObject.optString("name"));
            text = (jsonObject.isNull("text") ? "" : jsonObject.optString("text"));
            state = (jsonObject.isNull("state") ? "" : jsonObject.optString("state"));
            // A null or missing amount is 0.
            amount = (jsonObject.isNull("amount") ? 0 : jsonObject.optLong("amount"));

            JSONArray ja = jsonObject.isNull("refundDetail") ? null : jsonObject.optJSONArray("refundDetail");

            // refundDetails stays null when the array is missing or empty. A non-object element
            // makes getJSONObject throw JSONException.
            if (ja != null && ja.length() > 0) {

                refundDetails = new ArrayList();

                int size = ja.length();
                for (int i = 0; i < size; i++) {
                    RefundDetailItem refundDetailItem = new RefundDetailItem(ja.getJSONObject(i));
                    refundDetails.add(refundDetailItem);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(state);
        dest.writeLong(amount);
        // The list is written as a typed list, so it must be read back with
        // RefundDetailItem.CREATOR; a null list is written as null and read back as null.
        dest.writeTypedList(refundDetails);
    }

    public static final Creator CREATOR = new Creator() {

        public RefundInfo createFromParcel(Parcel parcel) {
            return new RefundInfo(parcel);
        }

        public RefundInfo[] newArray(int size) {
            return new RefundInfo[size];
        }
    };

    protected RefundInfo(Parcel in) {
        name = in.readString();
        text = in.readString();
        state = in.readString();
        amount = in.readLong();
        refundDetails = in.createTypedArrayList(RefundDetailItem.CREATOR);
    }
}
