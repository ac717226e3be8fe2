/*
 * Lets the user pick up to a caller-given number of photos from device folders, or take a new one
 * with the camera, and returns the picks to the caller. The folder scan runs as work message 1 and
 * posts its result back as UI message 2, which builds the folder list and photo grid; UI message 3
 * shows the loading view first. Clicks are routed by whether the folder panel is visible: a folder
 * pick swaps the grid's data, grid cell 0 starts the camera, and other cells toggle entries in
 * selectedPhotos, which the grid adapter, count badge and confirm button all reflect. Folders,
 * folder index, camera Uri and selection are kept across recreation through the saved-state
 * bundle, and the restored flag makes the later scan result be ignored.
 */
package com.hk515.patient.common.view.photos;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends BaseWorkPhotoActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView photoGrid;
    private RelativeLayout confirmLayout;
    private ListView folderList;
    private PhotoGridViewAdapter photoAdapter;
    private LinearLayout folderPanel;
    private FrameLayout photoContainer;
    /**
     * Folders from the scan or from saved state; index 0 is special, since choosing it clears
     * targetFolder and addToFolders always puts a new camera photo at its head.
     */
    private List<PhotoFolderInfo> folderInfos;
    private DisplayMetrics screenMetrics;
    /**
     * Parent directory of the chosen folder's cover photo, handed to FileUtils.createPhotoUri;
     * null when folder 0 is chosen or the cover has no path.
     */
    private String targetFolder;
    /**
     * Selection in click order; the same list is handed to photoAdapter through setSelectList and
     * returned to the caller on confirm.
     */
    private List<PhotoInfo> selectedPhotos;
    private ScannerHelper scannerHelper;
    /**
     * Uri handed to the camera; it is kept in saved state because the activity may be recreated
     * before the capture result arrives.
     */
    private Uri takePhotoUri;
    private PhotoFolderAdapter folderAdapter;
    private TextView folderNameView;
    /**
     * Selection limit from the "count" extra; with the default 0, every add hits the limit because
     * size >= 0 is always true.
     */
    private int photoCount;
    private TextView countView;
    private TextView cancelView;
    /**
     * Index into folderInfos of the folder on screen; addToFolders and refreshGrid read it.
     */
    private int currentFolderIndex;
    private PhotoConfig photoConfig;
    private LinearLayout folderButton;
    private ImageLoadingController scrollListener;
    private boolean firstPosition = true;
    /**
     * Set only in onRestoreInstanceState; it makes UI message 2 keep the restored folders instead
     * of the new scan.
     */
    private boolean restored;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onRestoreInstanceState; the casts need both lists to be
        // ArrayList instances with Parcelable elements.
        outState.putParcelableArrayList("photoFolderInfoList", (ArrayList<? extends Parcelable>) folderInfos);
        outState.putString("photoTargetFolder", targetFolder);
        outState.putBoolean("isFirstPosition", firstPosition);
        outState.putInt("position", currentFolderIndex);
        outState.putInt("photoCount", photoCount);
        outState.putParcelable("takePhotoUri", takePhotoUri);
        outState.putParcelableArrayList("photoSelectList", (ArrayList<? extends Parcelable>) selectedPhotos);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Set first so that the scan result arriving later as UI message 2 takes the restore
        // branch.
        restored = true;
        folderInfos = savedInstanceState.getParcelableArrayList("photoFolderInfoList");
        targetFolder = savedInstanceState.getString("photoTargetFolder");
        // Defaults mean folder 0, which is also the starting state.
        currentFolderIndex = savedInstanceState.getInt("position", 0);
        photoCount = savedInstanceState.getInt("photoCount", 0);
        firstPosition = savedInstanceState.getBoolean("isFirstPosition", true);
        takePhotoUri = savedInstanceState.getParcelable("takePhotoUri");
        selectedPhotos = savedInstanceState.getParcelableArrayList("photoSelectList");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.fl);
    }

    @Override
    protected void findViewById() {
        photoGrid = (GridView) findViewById(R.id.a7h);
        folderList = (ListView) findViewById(R.id.a7j);
        folderPanel = (LinearLayout) findViewById(R.id.a7i);
        photoContainer = (FrameLayout) findViewById(R.id.a7g);
        folderButton = (LinearLayout) findViewById(R.id.a7d);

        folderNameView = (TextView) findViewById(R.id.a7e);
        countView = (TextView) findViewById(R.id.a7b);
        cancelView = (TextView) findViewById(R.id.a7f);
        confirmLayout = (RelativeLayout) findViewById(R.id.a7_);

        // Starts empty; if state is restored, onRestoreInstanceState replaces this list with the
        // saved one.
        selectedPhotos = new ArrayList<>();

        bindListeners();

        photoCount = getIntent().getIntExtra("count", 0);

        scannerHelper = new ScannerHelper(this);

        // The configured maximum is the limit that toggleSelect and handleCameraItem compare
        // against.
        photoConfig = new PhotoConfig.Builder(this)
                .setMaxPhotoCount(photoCount)
                .build();
    }

    private void bindListeners() {
        folderList.setOnItemClickListener(this);
        photoGrid.setOnItemClickListener(this);
        folderButton.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        countView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Badge hidden and confirm disabled until the first selection; updateCountView turns them
        // on.
        countView.setVisibility(View.GONE);
        confirmLayout.setEnabled(false);
        screenMetrics = DeviceUtil.getDisplayMetrics(this);
        // One scroll listener instance is shared by the folder list and the grid.
        scrollListener = new ImageLoadingController(false, true);
        // Loading view first (UI 3), then the folder scan (work 1), whose result comes back as UI
        // message 2.
        sendEmptyUiMessage(3);
        sendEmptyWorkMessage(1);
    }

    @Override
    protected void onWorkMessage(Message msg) {
        super.onWorkMessage(msg);

        switch (msg.what) {
            case 1: {
                // The scan result travels in obj; a null result makes handleUiMessage show the
                // empty view.
                List<PhotoFolderInfo> folderInfos = PhotoHelper.getPhotoFolders(this);
                Message message = Message.obtain();
                message.what = 2;
                message.obj = folderInfos;
                sendUiMessage(message);
                break;
            }
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 3: {
                StatusViewUtils.showLoadingView(findViewById(R.id.a2c));
                break;
            }
            case 2: {
                // After a restore the saved folders and selection are kept and the fresh scan
                // result is ignored; the grid is rebuilt from the restored folders.
                if (!restored) {
                    if (msg.obj != null) {
                        StatusViewUtils.hideStatusView(findViewById(R.id.a2c));
                        folderInfos = (List<PhotoFolderInfo>) msg.obj;
                        // A non-null but empty list hides the loading view and disables the folder
                        // button, but leaves the grid hidden.
                        if (folderInfos != null && folderInfos.size() > 0) {
                            photoContainer.setVisibility(View.VISIBLE);
                            folderAdapter = new PhotoFolderAdapter(this, folderInfos, R.layout.gm);
                            folderList.setAdapter(folderAdapter);
                            folderList.setOnScrollListener(scrollListener);
                            // The grid starts on folder 0's photos, matching the default
                            // currentFolderIndex of 0.
                            photoAdapter = new PhotoGridViewAdapter(this, folderInfos.get(0).getPhotoList(), R.layout.gn);
                            photoGrid.setOnScrollListener(scrollListener);
                            photoGrid.setAdapter(photoAdapter);
                            // The adapter receives the same list instance that later clicks
                            // modify.
                            photoAdapter.setSelectList(selectedPhotos);
                        } else {
                            folderButton.setClickable(false);
                        }
                    } else {
                        StatusViewUtils.showEmptyView(findViewById(R.id.a2c));
                        folderButton.setClickable(false);
                    }
                } else {
                    StatusViewUtils.hideStatusView(findViewById(R.id.a2c));
                    if (folderInfos != null && folderInfos.size() > 0) {
                        // In a recreated instance photoAdapter is still null, so refreshGrid
                        // builds both adapters on the restored folder index.
                        refreshGrid();
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the folder panel is shown, clicks pick a folder; otherwise they hit the photo grid
        if (folderPanel.getVisibility() == View.VISIBLE) {
            currentFolderIndex = position;
            PhotoFolderInfo info = folderInfos.get(position);
            if (info != null) {
                // Runs before showFolder so that targetFolder already matches the shown folder
                // when the camera cell is tapped next.
                updateFolderState(position, info);
                showFolder(info);
            }
        } else if (!handleCameraItem(position)) {
            toggleSelect(position);
        }
    }

    private void showFolder(PhotoFolderInfo info) {
        // The panel is hidden only when folderAdapter exists, but the grid container is shown in
        // any case.
        folderNameView.setText(info.getFolderName());
        if (folderAdapter != null) {
            folderAdapter.refleshPhotoFolder(info);
            folderPanel.setVisibility(View.GONE);
        }
        if (photoAdapter != null) {
            photoAdapter.setData(info.getPhotoList());
            photoAdapter.setSelectList(selectedPhotos);
        }
        photoContainer.setVisibility(View.VISIBLE);
    }

    private void updateFolderState(int position, PhotoFolderInfo info) {
        // Folder 0 gives no target folder, so createPhotoUri receives null.
        if (position == 0) {
            firstPosition = true;
            targetFolder = null;
        } else {
            firstPosition = false;
            PhotoInfo photo = info.getCoverPhoto();
            if (photo != null && !StringUtils.isEmpty(photo.getPhotoPath())) {
                File coverFile = new File(photo.getPhotoPath());
                // A cover at "/a/b/c.jpg" gives targetFolder "/a/b".
                targetFolder = coverFile.getParent();
            } else {
                targetFolder = null;
            }
        }
    }

    private void toggleSelect(int position) {
        // contains and remove use PhotoInfo.equals to find an existing pick.
        PhotoInfo info = photoAdapter.getItem(position);
        if (selectedPhotos.contains(info)) {
            selectedPhotos.remove(info);
        } else {
            // The limit is checked only when adding, so removal always works; with a maximum of 9
            // and 9 picked, the dialog shows and nothing changes.
            if (selectedPhotos.size() >= photoConfig.getMaxPhotoCount()) {
                DialogUtils.showActionDialog(this,
                        new MessageDialog.ActionListener()
                                .setGravity(Gravity.CENTER)
                                .setCancelable(false)
                                .setShowCancel(false)
                                .setMessage("你最多只能选择" + photoConfig.getMaxPhotoCount() + "张照片"));
                return;
            }
            selectedPhotos.add(info);
        }
        updateCountView();
        photoAdapter.setSelectList(selectedPhotos);
    }

    /**
     * With 3 picks the badge reads "3" and confirm is enabled. When the list is empty, confirm is
     * disabled only if the badge was visible; initData has already disabled it at the start.
     */
    private void updateCountView() {
        if (selectedPhotos != null) {
            if (selectedPhotos.size() > 0) {
                if (countView.getVisibility() == View.GONE) {
                    countView.setVisibility(View.VISIBLE);
                }
                countView.setText(selectedPhotos.size() + "");
                confirmLayout.setEnabled(true);
            } else {
                if (countView.getVisibility() == View.VISIBLE) {
                    countView.setVisibility(View.GONE);
                    confirmLayout.setEnabled(false);
                }
            }
        }
    }

    /**
     * Returns true when position 0 was handled as the camera cell, and false for photo cells. When
     * the camera permission is missing it shows the settings dialog and returns true, so
     * position 0 does not go on to toggleSelect.
     */
    private boolean handleCameraItem(int position) {
        if (position == 0) {
            // The SD card check comes before the permission check, so with no card the permission
            // is never examined.
            if (!FileUtils.isSdCardAvailable()) {
                ToastUtils.show("当前SD卡不可用");
                return true;
            }

            if (PermissionHelper.hasPermissions(this,
                    new String[]{Manifest.permission.CAMERA})) {
                // The limit is checked before capture because onActivityResult adds the new photo
                // with no further check.
                if (selectedPhotos.size() >= photoConfig.getMaxPhotoCount()) {
                    DialogUtils.showActionDialog(this,
                            new MessageDialog.ActionListener()
                                    .setGravity(Gravity.CENTER)
                                    .setCancelable(false)
                                    .setShowCancel(false)
                                    .setMessage("你最多只能选择" + photoConfig.getMaxPhotoCount() + "张照片"));
                    return true;
                }
                // Stored in the field, which is also saved state, so the 1001 result handler can
                // find the captured file.
                takePhotoUri = FileUtils.createPhotoUri(targetFolder, photoConfig);
                takePhoto(takePhotoUri);
                return true;
            } else {
                if (!PermissionHelper.hasPermissions(this,
                        new String[]{Manifest.permission.CAMERA})) {
                    DialogUtils.showActionDialog(this,
                            new MessageDialog.ActionListener().setCancelable(false).setShowCancel(false).setTitle("无法访问相机").setMessage("请在“设置->应用->就医宝->相机”开启权限以允许就医宝访问相机"));
                }
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: {
                if (resultCode == RESULT_OK) {
                    if (takePhotoUri != null) {
                        // The path goes to the media scanner before the existence check below.
                        String filePath = takePhotoUri.getPath();
                        scanNewPhoto(filePath);

                        File file = new File(filePath);
                        if (file.exists()) {
                            PhotoInfo photoInfo = createPhotoInfo(filePath);
                            // A captured photo is selected automatically.
                            selectedPhotos.add(photoInfo);

                            if (folderInfos != null) {
                                addToFolders(photoInfo);
                                refreshGrid();
                            }
                        }
                    }
                } else {
                    // Also runs on a cancelled capture, so adapters get built even if the activity
                    // was recreated while the camera was open.
                    if (folderInfos != null) {
                        refreshGrid();
                    }
                }
                break;
            }
        }
    }

    @NonNull
    private PhotoInfo createPhotoInfo(String filePath) {
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setPhotoPath(filePath);
        // The thumbnail path is the photo itself.
        photoInfo.setThumbPath(filePath);
        return photoInfo;
    }

    private void addToFolders(PhotoInfo photoInfo) {
        // With currentFolderIndex 2 the photo goes to the head of folders 2 and 0 and becomes
        // their cover; with index 0 it is added once.
        if (currentFolderIndex != 0 && folderInfos.get(currentFolderIndex) != null) {
            folderInfos.get(currentFolderIndex).getPhotoList().add(0, photoInfo);
            folderInfos.get(currentFolderIndex).setCoverPhoto(photoInfo);
        }
        folderInfos.get(0).getPhotoList().add(0, photoInfo);
        folderInfos.get(0).setCoverPhoto(photoInfo);
    }

    /**
     * With existing adapters only the selection, folder highlight, badge and title are refreshed;
     * otherwise both adapters are built on the current folder.
     */
    private void refreshGrid() {
        if (photoAdapter != null) {
            photoAdapter.setSelectList(selectedPhotos);
            folderAdapter.refleshPhotoFolder(folderInfos.get(currentFolderIndex));
        } else {
            photoAdapter = new PhotoGridViewAdapter(PhotoSelectActivity.this, folderInfos.get(currentFolderIndex).getPhotoList(), R.layout.gn);
            photoGrid.setAdapter(photoAdapter);
            photoAdapter.setSelectList(selectedPhotos);
            folderAdapter = new PhotoFolderAdapter(PhotoSelectActivity.this, folderInfos, R.layout.gm);
            folderList.setAdapter(folderAdapter);
            folderAdapter.refleshPhotoFolder(folderInfos.get(currentFolderIndex));
        }
        updateCountView();
        folderNameView.setText(folderInfos.get(currentFolderIndex).getFolderName());
        photoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fields are cleared and the scanner released after super.onDestroy.
        targetFolder = null;
        takePhotoUri = null;
        if (scannerHelper != null) {
            scannerHelper.release();
            scannerHelper = null;
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The folder button toggles between the folder panel and the grid.
            case R.id.a7d: {
                toggleFolderPanel();
                break;
            }
            case R.id.a7_: {
                // The selection is returned under "photoSelectList", the key
                // PhotoSelectWebViewActivity reads for requests 10 and 2002.
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("photoSelectList", (ArrayList<? extends Parcelable>) selectedPhotos);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                } else {
                    ToastUtils.show("至少要选择一张照片");
                }
                break;
            }
            case R.id.a7f: {
                // Cancel finishes without setResult, so the caller receives RESULT_CANCELED.
                finish();
                break;
            }
        }
    }

    /**
     * The panel and the photo container are shown alternately, never both.
     */
    private void toggleFolderPanel() {
        if (folderPanel.getVisibility() == View.VISIBLE) {
            folderPanel.setVisibility(View.GONE);
            photoContainer.setVisibility(View.VISIBLE);
        } else {
            folderPanel.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        }
    }

    private void scanNewPhoto(String photoPath) {
        if (scannerHelper != null) {
            // The MIME type passed to the scanner is always image/jpeg.
            scannerHelper.scan(photoPath, "image/jpeg");
        }
    }
}
