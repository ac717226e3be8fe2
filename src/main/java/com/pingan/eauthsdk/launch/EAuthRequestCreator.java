/*
 * Rebuilds EAuthRequest objects from a Parcel through the EAuthRequest(Parcel) constructor, and
 * makes typed arrays of a given size for array reads.
 */
package com.pingan.eauthsdk.launch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * EAuthRequest.CREATOR
 */
class EAuthRequestCreator implements Parcelable.Creator<EAuthRequest> {
    public EAuthRequest createFromParcel(Parcel in) {
        return new EAuthRequest(in);
    }

    public EAuthRequest[] newArray(int size) {
        return new EAuthRequest[size];
    }
}
