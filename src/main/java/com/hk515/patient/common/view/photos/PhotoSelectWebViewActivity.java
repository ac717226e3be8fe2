/*
 * Serves a web page with photos: it takes a selection from a picker or preview activity, shrinks
 * each photo, encodes it as Base64 and sends the joined strings to the page through jsbCallBack.
 * Results from requests 10 and 2002 bring a selection to process. A 1001 capture result wraps the
 * file at photoPath, which a PathEvent on the EventBus sets, into a one-item list and sends it to
 * PreViewPhotoActivity as request 10. Processing runs as work message 13 between UI message 11,
 * which shows loading, and UI message 14, which sends the result; message 12 then dismisses
 * loading and sets isCanCallBack back to true. The photo path and selection are kept across
 * recreation.
 */
package com.hk515.patient.common.view.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSelectWebViewActivity extends BaseWorkWebViewActivity {

    /**
     * Capture path from the latest PathEvent; onDestroy resets it to "".
     */
    private String photoPath;
    private List<PhotoInfo> selectedPhotos;
    /**
     * One Base64 string for each photo processed successfully, in selection order; cleared before
     * each run and after a send.
     */
    private List<String> base64Images;
    /**
     * Screen size that bounds both decodes.
     */
    private DisplayMetrics metrics;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("photoPath", photoPath);
        outState.putParcelableArrayList("photoSelectList", (ArrayList<? extends Parcelable>) selectedPhotos);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        photoPath = savedInstanceState.getString("photoPath");
        selectedPhotos = savedInstanceState.getParcelableArrayList("photoSelectList");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy; onEventMainThread receives the PathEvent.
        EventBus.getDefault().register(this);
        // onCreate runs before onRestoreInstanceState, so a restored list replaces this empty one.
        selectedPhotos = new ArrayList<>();
        base64Images = new ArrayList<>();
        metrics = DeviceUtil.getDisplayMetrics(this);
    }

    private void startCompress() {

        // Cleared so strings from an earlier run do not mix into this one.
        if (base64Images != null){
            base64Images.clear();
        }

        if (FileUtils.isSdCardAvailable()) {
            sendEmptyUiMessage(11);
            sendEmptyWorkMessage(13);
        } else {
            // In this branch nothing is sent and isCanCallBack stays false, because both callers
            // set it to false before calling here.
            ToastUtils.show("当前内存不足，请前往清理");
        }
    }

    @Override
    protected void onWorkMessage(Message msg) {
        super.onWorkMessage(msg);
        switch (msg.what) {
            case 13: {
                // Photos with an empty path or a missing or zero-length file are skipped, so the
                // result may hold fewer strings than the selection.
                for (PhotoInfo photoInfo : selectedPhotos) {
                    if (!StringUtils.isEmpty(photoInfo.getPhotoPath())) {
                        File oldFile = new File(photoInfo.getPhotoPath());
                        if (oldFile.exists() && oldFile.length() > 0) {
                            try {
                                Bitmap oldBitmap = null;
                                boolean useOldFileUrl = FileUtils.isCompressedFileReady(photoInfo);
                                String newFileUrl = FileUtils.getCompressedPath(photoInfo);
                                // When isCompressedFileReady is false, the photo is decoded down to
                                // screen size and written to newFileUrl through NativeUtil.a;
                                // otherwise nothing is written here, and the next step reads
                                // whatever file is already at newFileUrl.
                                if (!useOldFileUrl) {
                                    oldBitmap = FileUtils.decodeSampledFile(this, photoInfo.getPhotoPath(), metrics.widthPixels, metrics.heightPixels);
                                    if (oldBitmap != null && !StringUtils.isEmpty(newFileUrl)) {
                                        NativeUtil.a(oldFile, oldBitmap, newFileUrl);
                                    }
                                }
                                // The decoded source is freed once it has been written to
                                // newFileUrl.
                                if (oldBitmap != null) {
                                    oldBitmap.recycle();
                                }

                                File newFile = new File(newFileUrl);
                                // Only a non-empty output file adds an entry to base64Images.
                                if (newFile.exists() && newFile.length() > 0) {
                                    Bitmap finalBitmap = FileUtils.decodeSampledFile(this, newFileUrl, metrics.widthPixels, metrics.heightPixels);
                                    base64Images.add(ChatImManager.bitmapToBase64(finalBitmap));

                                    if (finalBitmap != null){
                                        finalBitmap.recycle();
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                // An IOException drops only this photo; the loop goes on with the
                                // rest.
                                DataReportManager.getInstance().reportDeveloperTag("PHOTO_COMPRESS", "图片压缩异常" +  e.getMessage().toString());
                            }
                        }
                    }
                }
                // Sent after the loop whatever the outcome, so the page always gets a reply,
                // possibly with an empty list.
                sendEmptyUiMessage(14);
                break;
            }
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 14: {
                try {
                    callBackJson.put("code", 0);
                    StringBuilder builder = new StringBuilder();
                    for (String item : base64Images) {
                        builder.append(item).append(",");
                    }
                    JSONObject result = new JSONObject();
                    // drop the trailing separator, if any
                    result.put("base64Imagview", builder.length() > 0 ? builder.toString().substring(0, builder.toString().length() - 1) : "");
                    // data holds the JSON as a string, e.g. {"base64Imagview":"A,B"}, not as a
                    // nested object.
                    callBackJson.put("data", result.toString());
                    if (jsbCallBack != null) {
                        jsbCallBack.sendResult(callBackJson);
                        base64Images.clear();
                        // After sending, the shared callback JSON is reset to code -1 with empty
                        // data; with no callback the strings stay until the next startCompress.
                        callBackJson.put("code", -1);
                        callBackJson.put("data", new JSONObject());
                    }
                } catch (JSONException e) {
                    AppLogger.e(e.getMessage());
                    DataReportManager.getInstance().reportDeveloperTag("PHOTO_JSON", "转Json失败" +  e.getMessage().toString());
                }

                // Message 12 follows even after a JSON failure, so the loading view is always
                // dismissed.
                sendEmptyUiMessage(12);
                break;
            }
            case 11: {
                StatusViewUtils.showLoading(this, "正在处理图片中");
                break;
            }
            case 12: {
                StatusViewUtils.dismissLoading();
                // Callers set isCanCallBack to false before processing, and it becomes true again
                // here.
                isCanCallBack = true;
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10: {
                if (resultCode == RESULT_OK && data != null) {
                    // The returned list replaces the selection; a null list leaves processing
                    // unstarted.
                    selectedPhotos = data.getParcelableArrayListExtra("photoSelectList");
                    if (selectedPhotos != null) {
                        isCanCallBack = false;
                        startCompress();
                    }
                }
                break;
            }
            case 1001: {
                if (resultCode == RESULT_OK) {
                    // Needs a PathEvent to have set photoPath before the capture result arrives.
                    if (photoPath != null && new File(photoPath).exists()){
                        Intent intent = new Intent(this,PreViewPhotoActivity.class);
                        PhotoInfo info = new PhotoInfo();
                        info.setPhotoPath(photoPath);
                        if (selectedPhotos != null){
                            selectedPhotos.clear();
                        } else {
                            selectedPhotos = new ArrayList<>();
                        }
                        // The list is normally set in onCreate or by a restore, and is created
                        // here when an earlier result left it null.
                        selectedPhotos.add(info);
                        // Set before the preview starts; its result comes back as request 10 and
                        // is processed there.
                        isCanCallBack = false;
                        intent.putParcelableArrayListExtra("photoSelectList", (ArrayList<? extends Parcelable>) selectedPhotos);
                        startActivityForResult(intent,10);
                    }
                }
                break;
            }
            case 2002: {
                if (resultCode == RESULT_OK && data != null) {
                    // Handled in the same way as request 10.
                    selectedPhotos = data.getParcelableArrayListExtra("photoSelectList");
                    if (selectedPhotos != null) {
                        isCanCallBack = false;
                        startCompress();
                    }

                }
                break;
            }
        }
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread name.
     */
    public void onEventMainThread(PathEvent event) {
        photoPath = event.getPath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared along with pending strings before unregistering from the EventBus.
        photoPath = "";
        if (base64Images != null){
            base64Images.clear();
        }
        EventBus.getDefault().unregister(this);
    }
}
