/*
 * Holds photo-picking settings built through Builder: the folder where camera shots are stored and
 * the maximum number of photos that may be picked. The constructor fills in defaults and creates
 * the folder on disk. Only maxPhotoCount is written to and read from a Parcel. An instance
 * recreated from a parcel therefore has a null folder and a null context.
 */
package com.hk515.patient.common.view.photos;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 配置选取照片参数的类。如相册目录、最大可选的图片数等等
 */
public class PhotoConfig implements Parcelable {

    private Context context;

    /** 拍照的图片存放目录 */
    private File takePhotoFolder;

    /** 最大可以选择图片数 */
    private int maxPhotoCount;

    private PhotoConfig(Builder builder) {
        this.context = builder.context;
        this.takePhotoFolder = builder.takePhotoFolder;
        this.maxPhotoCount = builder.maxPhotoCount;

        // With no folder set on the builder, it falls back to HK/HKPhoto under external storage.
        if (takePhotoFolder == null) {
            takePhotoFolder = new File(Environment.getExternalStorageDirectory(), "/HK/HKPhoto/");
        }
        // The folder is created at build time, before any photo is taken.
        if (!takePhotoFolder.exists()) {
            takePhotoFolder.mkdirs();
        }

        // Zero becomes 5, which includes a builder where setMaxPhotoCount was never called;
        // negative values pass through unchanged.
        if (maxPhotoCount == 0) {
            maxPhotoCount = 5;
        }
    }

    public File getTakePhotoFolder() {
        return takePhotoFolder;
    }

    public int getMaxPhotoCount() {
        return maxPhotoCount;
    }

    /**
     * Restores only the count; takePhotoFolder and context stay null on this path.
     */
    protected PhotoConfig(Parcel in) {
        this.maxPhotoCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads exactly one int.
        dest.writeInt(this.maxPhotoCount);
    }

    public static final Creator<PhotoConfig> CREATOR = new Creator<PhotoConfig>() {
        @Override
        public PhotoConfig createFromParcel(Parcel source) {
            return new PhotoConfig(source);
        }

        @Override
        public PhotoConfig[] newArray(int size) {
            return new PhotoConfig[size];
        }
    };


    public static class Builder {
        private Context context;

        private File takePhotoFolder;
        private int maxPhotoCount;

        public Builder(Context context) {
            // Keeps the application context rather than the caller's context.
            this.context = context.getApplicationContext();
        }

        public Builder setMaxPhotoCount(int maxPhotoCount) {
            this.maxPhotoCount = maxPhotoCount;
            return this;
        }


        public PhotoConfig build() {
            return new PhotoConfig(this);
        }

    }
}
