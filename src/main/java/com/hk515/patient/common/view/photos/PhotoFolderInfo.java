/*
 * Holds one album folder (its id, name, cover photo and photo list) so it can be passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order (int, string, parcelable, typed list), or every later field is read from the
 * wrong place.
 */
package com.hk515.patient.common.view.photos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一个相册目录：目录id（媒体库BUCKET_ID，0为全部照片）、名称、封面和其中的照片
 */
public class PhotoFolderInfo implements Parcelable {

    private int folderId;
    private String folderName;
    private PhotoInfo coverPhoto;
    private List<PhotoInfo> photoList;

    public PhotoFolderInfo() {
    }

    /**
     * Reached through CREATOR; PhotoInfo's class loader is passed so that the nested cover can be
     * rebuilt.
     */
    protected PhotoFolderInfo(Parcel in) {
        folderId = in.readInt();
        folderName = in.readString();
        coverPhoto = in.readParcelable(PhotoInfo.class.getClassLoader());
        // createTypedArrayList rebuilds each photo with PhotoInfo.CREATOR and returns null when a
        // null list was written, so photoList may be null after unparcelling.
        photoList = in.createTypedArrayList(PhotoInfo.CREATOR);
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public PhotoInfo getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(PhotoInfo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoInfo> photoList) {
        this.photoList = photoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(folderId);
        dest.writeString(folderName);
        dest.writeParcelable(coverPhoto, flags);
        // Each photo is written through its own writeToParcel; the cover is written separately
        // even if it is also in the list, so after unparcelling the two are distinct objects.
        dest.writeTypedList(photoList);
    }

    public static final Creator<PhotoFolderInfo> CREATOR = new Creator<PhotoFolderInfo>() {
        @Override
        public PhotoFolderInfo createFromParcel(Parcel source) {
            return new PhotoFolderInfo(source);
        }

        @Override
        public PhotoFolderInfo[] newArray(int size) {
            return new PhotoFolderInfo[size];
        }
    };
}
