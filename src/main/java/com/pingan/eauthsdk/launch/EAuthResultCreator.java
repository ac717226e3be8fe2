/*
 * Rebuilds EAuthResult objects from a Parcel through the EAuthResult(Parcel) constructor, and
 * makes typed arrays of a given size.
 */
package com.pingan.eauthsdk.launch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EAuthResult.CREATOR
 */
class EAuthResultCreator implements Parcelable.Creator<EAuthResult> {
    public EAuthResult createFromParcel(Parcel in) {
        return new EAuthResult(in);
    }

    public EAuthResult[] newArray(int size) {
        return new EAuthResult[size];
    }
}
