/*
 * Returns the outcome of the check as a ResultCode status plus an optional EAuthPayload. It
 * travels through a Parcel as the status ordinal followed by the payload.
 */
package com.pingan.eauthsdk.launch;

import android.os.Parcel;
import android.os.Parcelable;

public class EAuthResult implements Parcelable {
    private EAuthPayload payload;
    private ResultCode status;

    public EAuthResult(){}
    public EAuthResult(Parcel in){
        // The status is found by ordinal, so reordering ResultCode values changes how written
        // numbers are read back; an out-of-range number throws.
        status = ResultCode.values()[in.readInt()];
        payload = (EAuthPayload)in.readParcelable(EAuthPayload.class.getClassLoader());
    }

    public ResultCode getStatus() {
        return status;
    }

    public void setPayload(EAuthPayload payload) {
        this.payload = payload;
    }

    public void setStatus(ResultCode status) {
        this.status = status;
    }

    public EAuthPayload getPayload() {
        return payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The status must be set before writing, since ordinal() is called on it.
        out.writeInt(status.ordinal());
        out.writeParcelable(payload, flags);
    }

    public static final Parcelable.Creator CREATOR = new EAuthResultCreator();
}
