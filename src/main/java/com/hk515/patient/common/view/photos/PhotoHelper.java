/*
 * Builds photo-picker data from the device's MediaStore and starts camera capture. getPhotoFolders
 * reads external images newest first, keeps rows whose file exists and is non-empty, and groups
 * them into an all-photos folder at index 0 followed by one folder per bucket, in order of each
 * bucket's first appearance. The same PhotoInfo object goes into both the all-photos list and its
 * bucket's list. takePhoto makes a directory on external storage, gets a file Uri from FileUtils,
 * posts its path on the default EventBus as a PathEvent, then launches the camera with that Uri as
 * output under request code 1001.
 */
package com.hk515.patient.common.view.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.hk515.patient.R;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.tools.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoHelper {

    /**
     * 获取相册列表
     *
     * @param context application
     * @return List<PhotoFolderInfo>
     */
    public static List<PhotoFolderInfo> getPhotoFolders(Context context){
        List<PhotoFolderInfo> mBaseFolders = new ArrayList<PhotoFolderInfo>();
        String[] thumbColumns = {
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DATA,
        };
        List<PhotoFolderInfo> folders = new ArrayList<PhotoFolderInfo>();
        HashMap<Integer, PhotoFolderInfo> dirPhotoMap = new HashMap<Integer, PhotoFolderInfo>();
        // The combined folder gets id 0 and a name from resources, and is inserted before any
        // bucket folder so it always sits first in the result.
        PhotoFolderInfo allPhotoFolder = new PhotoFolderInfo();
        allPhotoFolder.setFolderId(0);
        allPhotoFolder.setFolderName(context.getResources().getString(R.string.m1));
        allPhotoFolder.setPhotoList(new ArrayList<PhotoInfo>());
        folders.add(0, allPhotoFolder);
        Cursor cursor = null;
        try {
            cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    thumbColumns, "", null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            if (cursor != null) {
                int folderNamePos = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int bucketPos = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                while (cursor.moveToNext()) {
                    int bucket = cursor.getInt(bucketPos);
                    String folderName = cursor.getString(folderNamePos);
                    // DATA is read twice here, so thumbPath is set to the same value as photoPath.
                    int imageDataPos = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int idPos = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int imageThumbnailPos = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int id = cursor.getInt(idPos);
                    String srcFilePath = cursor.getString(imageDataPos);
                    String thumbNail = cursor.getString(imageThumbnailPos);
                    File f = new File(srcFilePath);
                    // Rows whose file is missing or zero bytes are skipped entirely, so they
                    // appear in no folder and never become a cover.
                    if (f.exists() && f.length() > 0) {
                        PhotoInfo info = new PhotoInfo();
                        info.setPhotoId(id);
                        info.setPhotoPath(srcFilePath);
                        info.setThumbPath(thumbNail);
                        // Only the first kept photo becomes the combined cover; with newest-first
                        // order that is the most recent photo overall.
                        if (allPhotoFolder.getCoverPhoto() == null) {
                            allPhotoFolder.setCoverPhoto(info);
                        }
                        allPhotoFolder.getPhotoList().add(info);
                        // dirPhotoMap ensures one folder per bucket id: e.g. three photos in
                        // bucket 42 create the folder on the first and append the next two to it,
                        // and that first photo stays its cover.
                        PhotoFolderInfo bf = dirPhotoMap.get(bucket);
                        if (bf == null) {
                            bf = new PhotoFolderInfo();
                            bf.setPhotoList(new ArrayList<PhotoInfo>());
                            bf.setFolderId(bucket);
                            bf.setFolderName(folderName);
                            bf.setCoverPhoto(info);
                            dirPhotoMap.put(bucket, bf);
                            folders.add(bf);
                        }
                        bf.getPhotoList().add(info);
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed whether or not the loop throws, and whatever folders were built
            // before an exception are still returned.
            if (cursor != null)
                cursor.close();
        }
        mBaseFolders.addAll(folders);
        return mBaseFolders;
    }


    /**
     * 从相机获取图片
     */
    public static void takePhoto(Activity mAct) {
        try {
            String path = "/HK/HKPhoto/";
            // The path is resolved under the external storage root; mkdirs also creates any
            // missing parent directories.
            File mFilePath = new File(Environment.getExternalStorageDirectory(), path);
            if (!mFilePath.exists()) {
                mFilePath.mkdirs();
            }
            Uri mUri;
            mUri = FileUtils.createPhotoUriInDir(mFilePath);
            PathEvent pathEvent = new PathEvent();
            pathEvent.setPath(mUri.getPath());
            // Subscribers receive the target file path before the camera starts, so they can later
            // locate the captured image.
            EventBus.getDefault().post(pathEvent);

            if (mUri != null){
                Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // If no app can handle the capture intent, nothing is launched and no error is
                // reported.
                if (mIntent.resolveActivity(mAct.getPackageManager()) != null) {
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                    // The caller's onActivityResult must check for request code 1001 to recognise
                    // the camera result.
                    mAct.startActivityForResult(mIntent, 1001);}
            }
        }catch (Exception e){
            // Failures are only reported, never rethrown. getMessage() may return null, which
            // string concatenation renders as "null".
            DataReportManager.getInstance().reportDeveloperTag("TAKE_PHONE","拍照异常"+e.getMessage());
        }


    }
}
