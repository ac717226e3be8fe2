/*
 * Describes one photo (media id, image path, thumbnail path) that can be sent in a Parcel.
 * Equality and hash code depend only on the image path, so list lookups and hash sets treat two
 * instances with the same path as one photo, whatever their id or thumbnail.
 */
package com.hk515.patient.common.view.photos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 一张照片：媒体库id、原图路径、缩略图路径。两张照片路径相同即视为同一张。
 */
public class PhotoInfo implements Parcelable {

    private int photoId;
    private String photoPath;
    private String thumbPath;

    public PhotoInfo() {
    }

    protected PhotoInfo(Parcel in) {
        photoId = in.readInt();
        photoPath = in.readString();
        thumbPath = in.readString();
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoInfo)) {
            return false;
        }
        // TextUtils.equals treats two null paths as equal, so two photos without a path compare
        // equal.
        return TextUtils.equals(photoPath, ((PhotoInfo) o).photoPath);
    }

    @Override
    public int hashCode() {
        // Uses the same path as equals, keeping the equals/hashCode contract; a null path hashes
        // to 0.
        return photoPath != null ? photoPath.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: id, image path, then thumbnail path.
        dest.writeInt(photoId);
        dest.writeString(photoPath);
        dest.writeString(thumbPath);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
