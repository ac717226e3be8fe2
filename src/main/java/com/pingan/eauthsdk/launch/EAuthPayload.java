/*
 * Carries the face image from a successful liveness check across activity or process boundaries as
 * a Parcelable. writeToParcel stores the bitmap as a nested Parcelable, and CREATOR rebuilds the
 * object through the protected constructor.
 */
package com.pingan.eauthsdk.launch;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活体检测成功时带回的人脸图片
 */
public class EAuthPayload implements Parcelable {
    private Bitmap bitmap;

    public EAuthPayload() {
    }

    public EAuthPayload(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    protected EAuthPayload(Parcel in) {
        // This must read exactly what writeToParcel writes. A null bitmap is read back as null.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are flattened here.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(bitmap, flags);
    }

    public static final Parcelable.Creator<EAuthPayload> CREATOR = new Parcelable.Creator<EAuthPayload>() {
        public EAuthPayload createFromParcel(Parcel in) {
            return new EAuthPayload(in);
        }

        public EAuthPayload[] newArray(int size) {
            return new EAuthPayload[size];
        }
    };
}
