/*
 * Reads a marker group from JSON: index, type, reason, and a list of BillMarker objects built from
 * the "marker" array. Each marker is stamped with the group's type. The group also round-trips
 * through a Parcel, and writeToParcel and the Parcel constructor must keep the same field order:
 * index, type, reason, markers.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单项（包含标记）
 */

public class BillMarkerInfo extends BillBase implements Parcelable {

    public int index;
    public String type;             // 类型
    public String reason;           // 提示说明
    public List markers;            // 标记列表

    public BillMarkerInfo(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null) {
            // A null or missing index is 0, and null or missing strings are "".
            index = (jsonObject.isNull("index") ? 0 : jsonObject.optInt("index"));
            type = (jsonObject.isNull("type") ? "" : jsonObject.optString("type"));
            reason = (jsonObject.isNull("reason") ? "" : jsonObject.optString("reason"));

            JSONArray ja = jsonObject.isNull("marker") ? null : jsonObject.optJSONArray("marker");

            // markers stays null when the array is missing or empty. getJSONObject throws
            // JSONException for an element that is not an object, which ends the constructor.
            if (ja != null && ja.length() > 0) {

                markers = new ArrayList();

                int size = ja.length();
                for (int i = 0; i < size; i++) {
                    BillMarker billMarker = new BillMarker(ja.getJSONObject(i));
                    // Markers carry no type in their own JSON, so the group's type is copied into
                    // each one.
                    billMarker.type = type;
                    markers.add(billMarker);
                }
            }
        }
    }

    /**
     * Leaves every field at its default, so markers stays null.
     */
    public BillMarkerInfo() {

    }

    public static final Creator CREATOR = new Creator() {

        public BillMarkerInfo createFromParcel(Parcel parcel) {
            return new BillMarkerInfo(parcel);
        }

        public BillMarkerInfo[] newArray(int size) {
            return new BillMarkerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(index);
        dest.writeString(type);
        dest.writeString(reason);
        dest.writeList(markers);
    }

    protected BillMarkerInfo(Parcel in) {
        index = in.readInt();
        type = in.readString();
        reason = in.readString();
        // After reading from a parcel, markers is never null, even if it was null when written.
        markers = new ArrayList();
        in.readList(markers, BillMarker.class.getClassLoader());
    }
}
