/*
 * Installs, silently updates and gates the start of hybrid web apps kept under the app's file
 * directories, and reports every step as an Android Handler message. One OverController instance
 * comes from getInstace and owns three parts: a ManifestController, a DownLoadManager and an
 * UpdateManager, which is either one stored in Cache or DefaultUpdateManager. ManifestController
 * calls the UpdateManager back as its observer, and the manager then runs download, MD5
 * comparison, unzip, file check and manifest copy through the outer class's protected methods.
 * Progress goes out with a what of HFAPPSERVICESTATUS_* and an obj that is the app info or the app
 * id. The obviousApps id list is shared state: updateAppObvious fills it, and disposeAppManifest
 * and downloadManifestError remove from it.
 */
package com.valvabex.hybridframe_support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.common.io.Files;
import com.valvabex.hybridframe.base.Cache;
import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe.base.Tools;
import com.valvabex.hybridframe2.h5.PafFileUtils;
import com.valvabex.hybridframe_support.tools.NetCheckTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Constructor is private; callers get the shared instance through getInstace, and UpdateManager
 * implementations reach its protected steps through OverControllerShadow.
 */
public final class OverController {

    /**
     *启动控制的具体实现, 如果要自定义启动控制， 继承此类实现
     * 类介绍：
     * 1.实现ManifestObserver接口。
     * 2.自动维护一个appInfo列表。
     * 3.新的管理器类，只需传入OverController.OverControllerShadow对象，就可以维护appInfo.
     * @see ManifestObserver
     */
    public static abstract class UpdateManager implements ManifestController.ManifestObserver{
        /**
         * Called once from the constructor's background thread, after getAppsInfoFromServer has
         * returned.
         */
        protected abstract void checkAppsUpdate();
        /**
         * OverController.installApp forwards here unchanged.
         */
        public abstract void installApp(ManifestController.ManifestInfo appinfo);
        public abstract ArrayList<ManifestController.ManifestInfo> getAppinfos();
        /**
         * Called by the constructor and by updateUpdateManager before the manager is registered
         * with a ManifestController, so an implementation receives the controller and its shadow
         * before any observer callback can arrive.
         */
        public abstract void setOverController(OverController oc, OverControllerShadow ocs);
    }
    /**
     * Non-static inner class, so it reads the outer controller's mMC, context, mDownLoadManager
     * and obviousApps directly. The constructor uses it when Cache holds nothing under
     * CACHE_UPDATEMANAGER.
     */
    private class DefaultUpdateManager extends UpdateManager{
        /**
         * Latest list delivered by appsInfoReady. It starts empty, so reInstallApp finds nothing
         * until that first callback.
         */
        ArrayList<ManifestController.ManifestInfo> manifestInfos = new ArrayList<>();
        @Override
        public ArrayList<ManifestController.ManifestInfo> getAppinfos() {
            return manifestInfos;
        }

        @Override
        protected void checkAppsUpdate() {
            mMC.ckeckNativeApps(context, mDownLoadManager);
        }

        //ManifestObserver接口
        @Override
        public void appsInfoReady(ArrayList<ManifestController.ManifestInfo> maninfos) {
            // Replaces the reference instead of copying, so getAppinfos hands out the list that
            // ManifestController delivered.
            this.manifestInfos = maninfos;
        }

        //OberController
        OverController oc;
        @Override
        public void setOverController(OverController oc, OverControllerShadow ocs){
            this.oc = oc;
        }

        //ManifestObserver接口
        @Override
        public void allAppsInfoReady(ArrayList<ManifestController.HybridAppInfo> appInfos) {
        }

        /**
         * Decides what to do for one app after its native info is refreshed. The steps run in a
         * fixed order: an id found in obviousApps forces a silent update whatever the network
         * state, and the id is removed; after that an app with no server info, or one marked
         * offline, goes to offLineApp; last, an app that needs an update is updated only when
         * upgradeInAnytime is set or Wi-Fi is active.
         */
        private void disposeAppManifest(final ManifestController.HybridAppInfo appInfo){
            // Walks backwards by index, so removing entry i cannot shift an entry that has not
            // been visited yet. The method returns after the first match anyway.
            for(int i = obviousApps.size() -1; i >= 0; --i) {
                if (obviousApps.get(i).equals(appInfo.getAppId())) {
                    updateAppSilent(appInfo);
                    obviousApps.remove(i);
                    return;
                }
            }
            //如果网络管理器为空，或者网络管理器不在线
            if(appInfo.NetAppInfo == null || appInfo.NetAppInfo.isOnLine() == false){
                offLineApp(appInfo);
                return;
            }

            if(appInfo.isNeedUpdate() == true){
                LOG.d("OC", "upgradeInAnytime" + ((Boolean)appInfo.NetAppInfo.upgradeInAnytime()).toString());
                LOG.d("OC", "WIFI" + ((Boolean)NetCheckTools.isWifiActive(context)).toString());
                //允许随时更新或处于wifi环境时静默更新
                if(appInfo.NetAppInfo.upgradeInAnytime() || NetCheckTools.isWifiActive(context)==true){
                    updateAppSilent(appInfo);
                }
            }
        }
        @Override
        public void nativeAppInfoUpdated(ManifestController.HybridAppInfo appInfo) {
            // Refreshes nativeAppsInfo first. The APPINFOUPDATE notice is sent after
            // disposeAppManifest, even when that call has just started a download.
            nativeAppsInfo = mMC.getNativeManifest(context, false);
            disposeAppManifest(appInfo);
            //更新
            if(appInfoUpdateHandler != null) {
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_APPINFOUPDATE, appInfo);
            }
        }


        /**
         * First-install path; ManifestController passes in the handler that tracks this one
         * installation.
         */
        @Override
        public void downloadManifestFirstSuccess(ManifestController.HybridAppInfo appInfo, Handler installHandler) {
            installAppAction(appInfo, installHandler);
        }

        private void installAppAction(final ManifestController.HybridAppInfo appInfo, Handler handler){
            //下载安装文件
            if(appInfo.isCanUpdate()){
                downloadAppSilentFirst(appInfo, handler);
            }
        }

        private void downloadAppSilentFirst(final ManifestController.HybridAppInfo appInfo, final Handler installHandler){
            // isFileDowning becomes false again only after the MD5 check passes.
            appInfo.isFileDowning = true;
            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADSTARTED, appInfo);
            // Target is the DOWNLOAD directory plus getInstallFileName(), the same path that
            // checkInstallFileMD5 and installFiles read.
            mDownLoadManager.startDownload(appInfo.getInstallationPackageURL(),
                    FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.DOWNLOAD) + "/" + appInfo.getInstallFileName(), new DownLoadListener() {
                        @Override
                        public void downloadSuccess() {
                            // On an MD5 mismatch, DOWNLOADFAILED and then INSTALLATIONFAILED both
                            // go to the global handler, not to installHandler.
                            if(!checkInstallFileMD5(appInfo)){
                                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADFAILED, appInfo);
                                appError(appInfo, appInfoUpdateHandler);
                                return;
                            }
                           //启动解压并且安装
                            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADCOMPLETED, appInfo);
                            appInfo.isFileDowning = false;
                            // installFiles posts its step codes to the global handler, but a
                            // failure's INSTALLATIONFAILED goes to the per-install handler.
                            if(!installFiles(appInfo, appInfoUpdateHandler)){
                                appError(appInfo, installHandler);
                            }
                        }
                        @Override
                        public void downloadFailed() {
                            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADFAILED, appInfo);
                        }
                    });
        }

        /**
         * Empty body: an offline app's files and manifest are left as they are.
         */
        private void offLineApp(ManifestController.HybridAppInfo appInfo) {
        }

        /**
         * Number of failed MD5 checks of an update package after which reUpdateAppSilent stops
         * retrying.
         */
        public final static int UPDATETIMES = 2;
        /**
         * Counts one more failure and either downloads again or gives up. Example: on the first
         * mismatch downloadFailTimes goes 0→1, 1 < 2, so the same URL and path are fetched again
         * with the same listener. On the second mismatch it goes to 2, 2 >= 2, so isFileDowning is
         * cleared, both failure codes are sent, and a compulsory app falls back to a full
         * reinstall.
         */
        private void reUpdateAppSilent(ManifestController.HybridAppInfo appInfo, String urlStr, String filePath, DownLoadListener downloadListener) {
            appInfo.downloadFailTimes++;
            LOG.d("TAG", "reUpdateAppSilent" + appInfo.downloadFailTimes + ", max : " + UPDATETIMES + "," + appInfo.isCompulsivelyUpgrade());
            if(appInfo.downloadFailTimes >= UPDATETIMES){
                appInfo.isFileDowning = false;
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADFAILED, appInfo);
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEATIONFAILED, appInfo);
                if(appInfo.NetAppInfo.isCompulsivelyUpgrade() == true){
                    // Passes the server-side info; reInstallApp only needs its app id to find the
                    // matching ManifestInfo.
                    reInstallApp(appInfo.NetAppInfo);
                }
            }else{
                mDownLoadManager.startDownload(urlStr, filePath, downloadListener);
            }
        }

        //应用静默更新
        private void updateAppSilent(final ManifestController.HybridAppInfo appInfo){
            // The server info must allow updating; otherwise UPDATEATIONFAILED is posted at once
            // and nothing is downloaded.
            if(appInfo.NetAppInfo.isCanUpdate() == true){
                appInfo.isFileDowning = true;
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADSTARTED, appInfo);
                // Incremental package path: the DOWNLOAD directory plus
                // NetAppInfo.getUpdateFileName(), the same file that checkUpdateFileMD5 hashes and
                // updateFiles unzips.
                mDownLoadManager.startDownload(appInfo.getUpdateUrl(),
                        FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.DOWNLOAD) + "/" + appInfo.NetAppInfo.getUpdateFileName(), new DownLoadListener() {
                            @Override
                            public void downloadSuccess() {
                                if(!checkUpdateFileMD5(appInfo)){
                                    reUpdateAppSilent(appInfo, appInfo.getUpdateUrl(),
                                            FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.DOWNLOAD) + "/" + appInfo.NetAppInfo.getUpdateFileName(), this);
                                    return;
                                }
                                appInfo.isFileDowning = false;
                                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADCOMPLETED, appInfo);
                                // A failed updateFiles posts UPDATEFILESFAILED only;
                                // UPDATEATIONCOMPLETED is sent from addNewManifest on the success
                                // path.
                                if(updateFiles(appInfo) == false){
                                    sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEFILESFAILED, appInfo);
                                }
                                // Native manifests are reloaded with reget true whether or not
                                // updateFiles succeeded.
                                mMC.getNativeManifest(context, true);
                            }
                            @Override
                            public void downloadFailed() {
                                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADFAILED, appInfo);
                                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEATIONFAILED, appInfo);
                            }
                        });
            }else{
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEATIONFAILED, appInfo);
            }
        }

        @Override
        public void downloadManifestError(ManifestController.HybridAppInfo appInfo) {
            // The break after remove is required: going on with a for-each loop after removing
            // from an ArrayList would throw ConcurrentModificationException. Only a pending update
            // requested through updateAppObvious gets the two failure messages.
            for(String appId : obviousApps){
                if(appId.equals(appInfo.getAppId())){
                    obviousApps.remove(appId);
                    sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_DOWNLOADFAILED, appInfo);
                    sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEATIONFAILED, appInfo);
                    break;
                }
            }
            // Runs for every manifest download error, whether or not the app was in obviousApps.
            reInstallApp(appInfo);
        }

        /**
         * Linear search by app id over the latest ManifestInfo list. The first match is installed;
         * with no match nothing happens.
         */
        protected void reInstallApp(ManifestController.HybridAppInfo appInfo){
            // Reads the field once, so a list delivered by appsInfoReady during the loop is used
            // only on a later call.
            ArrayList<ManifestController.ManifestInfo> manifestInfos = this.manifestInfos;
            for(ManifestController.ManifestInfo manifestInfo: manifestInfos){
                if(appInfo.getAppId().equals(manifestInfo.getAppId())){
                    installApp(manifestInfo);
                    return;
                }
            }
        }

        @Override
        public void installApp(ManifestController.ManifestInfo appinfo){
            // INSTALLATIONSTARTED carries the app id string, not an info object, so listeners must
            // check the obj type per status code.
            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_INSTALLATIONSTARTED, appinfo.getAppId());
            // The global handler is used as the install handler for this installation.
            mMC.getAppInfoFirst(context, appinfo, mDownLoadManager, appInfoUpdateHandler, null);
        }

    }

    /**
     * 启动控制扩展显示类
     */
    public class OverControllerShadow {
        public ManifestController getManifestController() {
            return mMC;
        }

        public DownLoadManager getDownLoadManager() {
            return mDownLoadManager;
        }

        public void startDownload(String urlStr, String filePath, DownLoadListener downloadListener){
            mDownLoadManager.startDownload(urlStr, filePath, downloadListener);
        }
        public Handler getAppInfoUpdateHandler() {
            return appInfoUpdateHandler;
        }
        public void appError(ManifestController.HybridAppInfo appInfo, Handler installHandlerDisPose){
            OverController.this.appError(appInfo, installHandlerDisPose);
        }
        public boolean checkInstallFileMD5(ManifestController.HybridAppInfo appInfo){
            return  OverController.this.checkInstallFileMD5(appInfo);
        }
        public boolean installFiles(ManifestController.HybridAppInfo appInfo, Handler installHandler){
            return OverController.this.installFiles(appInfo, installHandler);
        }
        public boolean checkUpdateFileMD5(ManifestController.HybridAppInfo appInfo){
            return  OverController.this.checkUpdateFileMD5(appInfo);
        }
        public boolean updateFiles(ManifestController.HybridAppInfo appInfo){
            return  OverController.this.updateFiles(appInfo);
        }
    }
    /**
     * Created once in the constructor and passed to every update manager that is set.
     */
    OverControllerShadow ocs;
    /**
     * 更新管理器
     */
    UpdateManager mUpdateManager;
    ManifestController mMC;
    DownLoadManager mDownLoadManager;
    /**
     * Shared instance built lazily by getInstace.
     */
    static OverController mOverController;
    /**
     * Counter read by getInstace's wait loop and reset to 0 once construction is done.
     */
    static int initNumber = 0;
    /**
     * A null context returns null only while no instance exists; once one exists it is returned
     * whatever context is passed. Before building, the method increments initNumber and sleeps in
     * 300 ms steps while the counter is above 1. It then checks for an instance again, constructs
     * one and resets the counter to 0.
     */
    public static synchronized OverController getInstace(Context context){
        if(mOverController == null){
            if(context != null) {
                initNumber += 1;
                while (initNumber > 1) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Re-checks after the wait, so an instance built in the meantime is returned
                // instead of a second one.
                if(mOverController != null){
                    return mOverController;
                }
                mOverController = new OverController(context);
                initNumber = 0;
                return mOverController;
            }else{
                return null;
            }
        }else{
            return mOverController;
        }
    }
    /**
     * Order matters here. The shadow exists before the update manager receives it,
     * setOverController runs before ManifestController is built with that manager as observer, and
     * the background thread starts before nativeAppsInfo is loaded. So fetching server info and
     * checkAppsUpdate overlap with the local manifest read on the calling thread.
     */
    private OverController(Context context) {
        this.context = context;
        ocs = new OverControllerShadow();
        // Whatever is stored under CACHE_UPDATEMANAGER is cast to UpdateManager; any other type
        // throws ClassCastException here.
        if(Cache.getCache_object(CACHE_UPDATEMANAGER) != null){
            mUpdateManager = (UpdateManager) Cache.getCache_object(CACHE_UPDATEMANAGER);
        }else{
            mUpdateManager = new DefaultUpdateManager();
        }
        mUpdateManager.setOverController(this, ocs);
        mMC = new ManifestController(mUpdateManager);
        // The download manager gets true when the log level is below 6.
        mDownLoadManager = new DownLoadManager(LOG.getLogLevel() < 6);
        //默认处理方式
        mPrompter = new Prompter() {
            @Override
            public void appOffline(Context context, ManifestController.HybridAppInfo app) {
                Toast.makeText(context, app.NetAppInfo.getMessage(), Toast.LENGTH_LONG).show();
            }
            @Override
            public void compulsivelyUpdate(final Context context, final ManifestController.HybridAppInfo info) {
                if(info.NetAppInfo.upgradeInAnytime() == false && NetCheckTools.isWifiActive(context) == false){
                    if(context instanceof Activity) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateAppObvious(info);
                            }
                        };

                        // Argument order is message, title, button: the title is a fixed prefix
                        // plus the server message. The cancel listener is null, so dismissing the
                        // dialog starts nothing.
                        showDialog((Activity) context, "当前不在wifi环境下，是否更新", "启动失败，" + info.NetAppInfo.getMessage(), "更新",
                                dialogClickListener, null);
                    }
                }else{
                    updateAppObvious(info);
                }
            }
        };
        // Server info is fetched before checkAppsUpdate runs, because both calls sit in the same
        // thread body.
        Thread thread = new Thread() {
            @Override
            public void run() {
                getAppsInfoFromServer();
                mUpdateManager.checkAppsUpdate();
            }
        };
        thread.start();
        nativeAppsInfo = mMC.getNativeManifest(this.context, true);
    }

    /**
     * A null manager, or one equal to the current one, is ignored. Otherwise the new manager is
     * wired to this controller and its shadow and registered as mMC's observer, and getAppinfos
     * then reads the new manager's list.
     */
    public void updateUpdateManager(UpdateManager um){
        if(um != null && !um.equals(mUpdateManager)) {
            mUpdateManager = um;
            mUpdateManager.setOverController(this, ocs);
            mMC.updateManifestObserver(um);
        }
    }

    /**
     * Posts to the Activity's UI thread, so Prompter callbacks may call it from any thread.
     */
    private void showDialog(final Activity activity,
                            final String message,
                            final String title,
                            final String button,
                            final DialogInterface.OnClickListener ok, final DialogInterface.OnCancelListener cancel){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setTitle(title);
                builder.setCancelable(true);
                builder.setPositiveButton(button, ok);
                builder.setOnCancelListener(cancel);
                builder.create();
                builder.show();
            }
        });
    }

    /**
     * Full install from the downloaded package. The steps are: delete the app directory, unzip the
     * package into it, confirm every listed file exists, unzip the bundled cordova.zip over it,
     * then copy the manifest. The result is true only when every step passes, and each step's
     * start, end or failure code goes to installHandler.
     */
    protected boolean installFiles(final ManifestController.HybridAppInfo appInfo, final Handler installHandler) {
        boolean isInstallSuccess = false;
        String zipFileStr = FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.DOWNLOAD) + "/" +appInfo.getInstallFileName();
        String unzipDirStr = FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.APPS) + "/" +appInfo.getAppDirName();
        sendMsg(installHandler, HFAPPSERVICESTATUS_INSTALLFILESSTART, appInfo);
        File unzipDirFile = new File(unzipDirStr);
        // Deleting first keeps files from an earlier version out of the fresh install.
        FileController.delete(unzipDirFile);
        if (!PafFileUtils.unzip(new File(zipFileStr), new File(unzipDirStr))) {
            sendMsg(installHandler, HFAPPSERVICESTATUS_INSTALLFILESFAILED, appInfo);
        } else {
            sendMsg(installHandler, HFAPPSERVICESTATUS_INSTALLFILESCOMPLETED, appInfo);
            sendMsg(installHandler, HFAPPSERVICESTATUS_MD5CHECKINGSTARTED, appInfo);
            // With no old info there is nothing to copy missing files from, so any missing listed
            // file fails the install.
            if (!checkVersionMd5(appInfo, null)) {
                sendMsg(installHandler, HFAPPSERVICESTATUS_MD5CHECKINGFAILED, appInfo);
            } else {
                sendMsg(installHandler, HFAPPSERVICESTATUS_MD5CHECKINGCOMPLETED, appInfo);
                if (!installCordova(unzipDirStr)) {
                    // A cordova unzip failure is reported with the same MD5CHECKINGFAILED code as
                    // a missing file.
                    sendMsg(installHandler, HFAPPSERVICESTATUS_MD5CHECKINGFAILED, appInfo);
                } else {
                    // installManifest returns before its thread finishes, so INSTALLATIONCOMPLETED
                    // can arrive after this method has already returned true.
                    installManifest(appInfo, installHandler);
                    isInstallSuccess = true;
                }
            }
        }
        return isInstallSuccess;
    }

    /**
     * Applies an incremental package. Unlike installFiles, it unzips over the existing directory
     * without deleting it first, and the listed-file check copies missing files from the current
     * version's directory. Failures return false without a message of their own; the caller posts
     * UPDATEFILESFAILED.
     */
    protected boolean updateFiles(final ManifestController.HybridAppInfo appInfo) {
        String zipFileStr = "";
        String unzipDirStr = "";
        boolean isInstallSuccess = false;
        sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEFILESSTART, appInfo);
        // Paths come from NetAppInfo, the server-side version, not from the installed one.
        zipFileStr = FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.DOWNLOAD) + "/" +appInfo.NetAppInfo.getUpdateFileName();
        unzipDirStr = FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.APPS) + "/" +appInfo.NetAppInfo.getAppDirName();
        if (!PafFileUtils.unzip(new File(zipFileStr), new File(unzipDirStr))) {
            return false;
        } else {
            if(!checkVersionMd5(appInfo.NetAppInfo, appInfo)) {
                return false;
            }else{
                //安装cordova
                //更新清单
                if(!installCordova(unzipDirStr)){
                    return false;
                }else{
                    // UPDATEFILESCOMPLETED carries NetAppInfo as its obj.
                    sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEFILESCOMPLETED, appInfo.NetAppInfo);
                    // Argument order: the new info names the target manifest, and the installed
                    // info names the downloaded manifest file that is copied.
                    addNewManifest(appInfo.NetAppInfo, appInfo);
                    isInstallSuccess = true;
                }
            }
        }
        return isInstallSuccess;
    }

    /**
     * Hashes the downloaded incremental package and compares it, as an exact string match, with
     * the MD5 that the server info gives.
     */
    protected boolean checkUpdateFileMD5(ManifestController.HybridAppInfo appInfo){
        String fileMd5 = Tools.getFileMD5(FileController.getFile(context, FileController.LevelTwoEnum.DOWNLOAD, appInfo.NetAppInfo.getUpdateFileName()));
        LOG.d("md5", "fileMd5" + fileMd5);
        LOG.d("md5", "zipMd5" + appInfo.NetAppInfo.getIncrementalPacketMD5());
        return fileMd5.equals(appInfo.NetAppInfo.getIncrementalPacketMD5());
    }
    /**
     * Same comparison for the full installation package against getInstallationPackageMD5().
     */
    protected boolean checkInstallFileMD5(ManifestController.HybridAppInfo appInfo){
        String fileMd5 = Tools.getFileMD5(FileController.getFile(context, FileController.LevelTwoEnum.DOWNLOAD, appInfo.getInstallFileName()));
        LOG.d("md5", "fileMd5" + fileMd5);
        LOG.d("md5", "zipMd5" + appInfo.getInstallationPackageMD5());
        return fileMd5.equals(appInfo.getInstallationPackageMD5());
    }

    /**
     * Copies the manifest file named by recordAppInfo from DOWNLOAD into MANIFEST under appInfo's
     * file name, deletes the downloaded copy, reloads native manifests and posts
     * UPDATEATIONCOMPLETED with the new info.
     */
    private void addNewManifest(ManifestController.HybridAppInfo appInfo, ManifestController.HybridAppInfo recordAppInfo ){
        File downloadFile = FileController.getFile(context, FileController.LevelTwoEnum.DOWNLOAD,
                recordAppInfo.getFileName());
        FileController.copyFile(downloadFile, FileController.getFile(context, FileController.LevelTwoEnum.MANIFEST,
                appInfo.getFileName()));
        downloadFile.delete();
        nativeAppsInfo = mMC.getNativeManifest(this.context, true);
        sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEATIONCOMPLETED, appInfo);
    }

    //获取服务器上的appInfo
    private void getAppsInfoFromServer(){
        // Runs only on the constructor's background thread, before checkAppsUpdate.
        mMC.getAllAppInfo(mDownLoadManager, context);
    }

    /**
     * Install from a bundled zip, given as a raw resource id, and a manifest taken from assets.
     * Each failure posts its stage code followed by INSTALLATIONFAILED with the app id. The result
     * is true only when the manifest copy also succeeds.
     */
    protected boolean installFilesFromRes(String configFileName, int zipFileID, ManifestController.HybridAppInfo appInfo) {
        boolean isInstallSuccess = false;
        InputStream zipIn = context.getResources().openRawResource(zipFileID);
        String unzipDirStr = FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.APPS) + "/" +appInfo.getAppDirName();
        sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_INSTALLFILESSTART, appInfo);
        File unzipDirFile = new File(unzipDirStr);
        FileController.delete(unzipDirFile);
        // The unzip result is not read; success is judged by the listed-file check that follows.
        PafFileUtils.unzip(zipIn, new File(unzipDirStr));
        if (checkVersionMd5(appInfo, null)) {
            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_INSTALLFILESCOMPLETED, appInfo);
            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_MD5CHECKINGSTARTED, appInfo);
            //安装Cordova
            if(!installCordova(unzipDirStr)){
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_MD5CHECKINGFAILED, appInfo);
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_INSTALLATIONFAILED, appInfo.getAppId());
            }else {
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_MD5CHECKINGCOMPLETED, appInfo);
                if (installManifestFromRes(configFileName, appInfo, appInfoUpdateHandler)) {
                    isInstallSuccess = true;
                } /* 安装成功 引导文件 or 注册文件 */
            }
        } else {
            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_INSTALLFILESFAILED, appInfo);
            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_INSTALLATIONFAILED, appInfo.getAppId());
        }
        return isInstallSuccess;
    }


    /**
     * appError   当app出错时，统一处理
     */
    protected void appError(ManifestController.HybridAppInfo appInfo, Handler installHandler){
        // Sends INSTALLATIONFAILED with the app id string; a null handler makes this a no-op.
        sendMsg(installHandler, HFAPPSERVICESTATUS_INSTALLATIONFAILED, appInfo.getAppId());
    }

    /**
     * Ids whose update was asked for through updateAppObvious, held until disposeAppManifest or
     * downloadManifestError handles that app.
     */
    ArrayList<String> obviousApps = new ArrayList<String>();
    Context context;
    /**
     * Store an UpdateManager in Cache under this key before the first getInstace call to replace
     * DefaultUpdateManager.
     */
    public static final String CACHE_UPDATEMANAGER = "CACHE_UPDATEMANAGER";

    /**
     * Handler push  appInfoUpdate
     */
    static Handler appInfoUpdateHandler;
    public void setAppInfoUpdateHandler(Handler appInfoUpdateHandler) {
        OverController.appInfoUpdateHandler = appInfoUpdateHandler;
    }

    /**
     * Posts UPDATEATIONSTARTED and asks ManifestController to refresh this app's info. Install
     * paths call it right after copying a manifest, which compares the new install with the
     * server.
     */
    public void checkAndUpdate(final ManifestController.HybridAppInfo appInfo) {
        sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEATIONSTARTED, appInfo);
        mMC.updateAppInfo(context, appInfo, mDownLoadManager);

    }

    //获取版本列表判断文件是不完整
    public ArrayList<String> getFileList_NewVersion(ManifestController.HybridAppInfo appInfo){
        String configPath = appInfo.getMd5ListPath();
        return FileController.readInList_TxtFile(FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.APPS) + "/" + configPath);
    }

    /**
     *  public validation
     */
    private boolean checkVersionMd5(ManifestController.HybridAppInfo appInfo, ManifestController.HybridAppInfo oldAppInfo){
        return nonecheckVersionMd5(appInfo, oldAppInfo);
    }

    /**
     * 只检查文件是否存在，缺少的文件从旧版本目录中复制
     */
    private boolean nonecheckVersionMd5(ManifestController.HybridAppInfo appInfo, ManifestController.HybridAppInfo oldAppInfo){
        ArrayList<String> fileList_new = getFileList_NewVersion(appInfo);
        StringBuilder errorFileList = new StringBuilder("");
        for ( String fileInfo : fileList_new){
            File file = FileController.getFile(context, FileController.LevelTwoEnum.APPS, appInfo.getAppDirName() + "/" + fileInfo.split("=")[0]);
            LOG.d("MD5","downFile : " + fileInfo);
            if(!file.exists()){
                if(oldAppInfo != null){
                    File oldFile = FileController.getFile(context, FileController.LevelTwoEnum.APPS, oldAppInfo.getAppDirName() + "/" + fileInfo.split("=")[0]);
                    if(!oldFile.exists()){
                        LOG.d("MD5","file is not exists:" + oldFile.getAbsolutePath());
                        return false;
                    }else{
                        FileController.copyFile(oldFile, file);
                    }
                }else{
                    LOG.d("MD5","file is not exists:" + file.getAbsolutePath());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Last result of getNativeManifest, refreshed after each install, update and native-info
     * callback.
     */
    private ArrayList<ManifestController.HybridAppInfo> nativeAppsInfo;

    /**
     * Copies the asset config to MANIFEST as appId + versionsNow + ".config". On success it runs
     * checkAndUpdate, reloads manifests and posts INSTALLATIONCOMPLETED to the global handler. If
     * the asset cannot be opened it returns false.
     */
    private boolean installManifestFromRes(String fileName, ManifestController.HybridAppInfo appInfo, Handler installHandlerDisPose){
        boolean isInstallSuccess = false;
        InputStream configIn = null;
        try {
            configIn = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        File targetFile = FileController.getFile(context, FileController.LevelTwoEnum.MANIFEST,
                appInfo.getAppId() + appInfo.getVersionsNow() + ".config");
        if (FileController.copyFile(configIn, targetFile)) {
            checkAndUpdate(appInfo);
            nativeAppsInfo = mMC.getNativeManifest(this.context, true);
            sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_INSTALLATIONCOMPLETED, appInfo);
            isInstallSuccess = true;
        }
        return isInstallSuccess;
    }

    /**
     * Unzips the bundled cordova.zip asset into the app directory. It makes up to four attempts (i
     * runs 0 to 3) and stops at the first success; a fresh stream is opened each attempt, and
     * exceptions are printed and retried.
     */
    public boolean installCordova(String unzipDirStr){
        boolean ishandled = false;
        for(int i = 0; i <= 3; i++) {
            try {
                File unzipDirFile = new File(unzipDirStr);
                InputStream zipIn = context.getAssets().open("cordova.zip");
                if(PafFileUtils.unzip(zipIn, unzipDirFile)){
                    ishandled = true;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ishandled;

    }


    /**
     * Copies the downloaded first manifest (getFileNameFirst) to MANIFEST as appId + versionsNow +
     * ".config", creating parent directories first. A copy IOException is only printed. Then, on a
     * new thread, it runs checkAndUpdate, reloads manifests and posts INSTALLATIONCOMPLETED to the
     * given handler.
     */
    private void installManifest(ManifestController.HybridAppInfo appInfo, Handler installHandlerDisPose) {
        File downFile = FileController.getFile(context, FileController.LevelTwoEnum.DOWNLOAD,
                appInfo.getFileNameFirst());
        File targetFile = FileController.getFile(context, FileController.LevelTwoEnum.MANIFEST,
                appInfo.getAppId() + appInfo.getVersionsNow() + ".config");
        try {
            Files.createParentDirs(targetFile);
            Files.copy(downFile, targetFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                checkAndUpdate(appInfo);
                nativeAppsInfo = mMC.getNativeManifest(context, true);
                sendMsg(installHandlerDisPose, HFAPPSERVICESTATUS_INSTALLATIONCOMPLETED, appInfo);
            }
        });
        thread.start();
    }

    //Statu status
    public final static int HFAPPSERVICESTATUS_NONE = 0;                     /** 初始化**/
    public final static int HFAPPSERVICESTATUS_APPINFOUPDATE = 1;            /** 配置信息刷新 **/
    public final static int HFAPPSERVICESTATUS_INSTALLATIONSTARTED = 101;    /** 安装开始
     * 安装文件由cordova文件组成。
     * 首先下载manifest。
     * 当下载失败或没有配置文件时，就需要下载安装文件
     * **/
    public final static int HFAPPSERVICESTATUS_INSTALLATIONCOMPLETED = 102;  /** 安装完成 **/
    public final static int HFAPPSERVICESTATUS_INSTALLATIONFAILED = 103;     /***安装失败，主要是文件解压失败，md5校验失败。*/
    public final static int HFAPPSERVICESTATUS_DOWNLOADSTARTED = 104;        /**下载开始**/
    public final static int HFAPPSERVICESTATUS_DOWNLOADCOMPLETED = 105;      /**下载完成**/
    public final static int HFAPPSERVICESTATUS_DOWNLOADFAILED = 106;         /**下载失败**/
    public final static int HFAPPSERVICESTATUS_INSTALLFILESSTART = 107;      /**安装文件解压开始**/
    public final static int HFAPPSERVICESTATUS_INSTALLFILESCOMPLETED = 108;  /**安装文件解压完成**/
    public final static int HFAPPSERVICESTATUS_INSTALLFILESFAILED = 109;     /**安装文件解压失败**/
    public final static int HFAPPSERVICESTATUS_LAUNCHCOMPLETED = 110;        /*启动成功*/
    public final static int HFAPPSERVICESTATUS_LAUNCHFAILED = 111;           /*启动失败*/
    public final static int HFAPPSERVICESTATUS_MD5CHECKINGSTARTED = 112;     /*md5检查开始*/
    public final static int HFAPPSERVICESTATUS_MD5CHECKINGCOMPLETED = 113;   /*md5检查完成*/
    public final static int HFAPPSERVICESTATUS_MD5CHECKINGFAILED = 114;      /*md5检查失败*/
    public final static int HFAPPSERVICESTATUS_UPDATEATIONSTARTED = 121;     /*更新开始*/
    public final static int HFAPPSERVICESTATUS_UPDATEATIONCOMPLETED = 122;   /*更新完成*/
    public final static int HFAPPSERVICESTATUS_UPDATEATIONFAILED = 123;      /*更新失败*/
    public final static int HFAPPSERVICESTATUS_UPDATEFILESSTART = 127;       /*更新文件*/
    public final static int HFAPPSERVICESTATUS_UPDATEFILESCOMPLETED = 128;       /*更新文件*/
    public final static int HFAPPSERVICESTATUS_UPDATEFILESFAILED = 129;   /*更新文件失败*/

    //startStatu
    public final static int STARTSUCCESS = 0;  //可以直接启动
    public final static int STARTFAIL_OFFLINE = 1; //下线了
    public final static int STARTFAIL_COMPULSIVELY_UPDATE = 2; //需要强制更新

    /**
     * An app with no server info may start. Offline is checked before the forced update. Example:
     * online, compulsory, local "1.0" and server "1.1" give 2; the same version strings give 0.
     */
    public int isCanStart(ManifestController.HybridAppInfo appInfo){
    //需要先获取最新的APPInfo，再判断。
        int result = 0;
        if(appInfo.NetAppInfo != null){
            if(!appInfo.NetAppInfo.isOnLine()){
                result = STARTFAIL_OFFLINE;
            }else{
                if(appInfo.NetAppInfo.isCompulsivelyUpgrade()){
                    if(!appInfo.getVersionsNow().equals(appInfo.NetAppInfo.getVersionsNow())) {
                        result = STARTFAIL_COMPULSIVELY_UPDATE;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only the two failure codes reach the prompter; STARTSUCCESS and any other value do nothing.
     * The context given here, not the stored one, goes to the prompter, and the default dialog
     * needs an Activity.
     */
    public void fixApp(Context context, ManifestController.HybridAppInfo appInfo, int startStatus){
        switch (startStatus){
            case STARTFAIL_OFFLINE:
                mPrompter.appOffline(context, appInfo);
                break;
            case STARTFAIL_COMPULSIVELY_UPDATE:
                mPrompter.compulsivelyUpdate(context, appInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to getNativeManifest with the caller's reget flag.
     */
    public ArrayList<ManifestController.HybridAppInfo> getNativeAppsInfo(boolean reget){
        return mMC.getNativeManifest(this.context, reget);
    }

    public String getAppIndex(String appId){
        return "";
    }

    /**
     *
     * @param appInfo 通过getNativeManifest获得
     * @param page 应用内的页面，比如index.html
     * @return 绝对地址
     */
    public String getAppPage(ManifestController.HybridAppInfo appInfo, String page){
        return "file://" + FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.APPS) + "/" +appInfo.getAppDirName() + "/" + page;
    }

    /*
    初始化一个  ，一定是一个内置的程序
     */
    public void initApp(int manifestID, String configPath){
        try {
            ManifestController.HybridAppInfo appInfo = ManifestController.HybridAppInfo.getInstance(context.getAssets().open(configPath));
            if(appInfo!=null) {
                sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_INSTALLATIONSTARTED, appInfo.getAppId());
                installFilesFromRes(configPath, manifestID, appInfo);
            }else{
                // A config that parses to null is logged, and nothing is installed.
                LOG.c(OverController.class.getSimpleName(), "HybridAppInfo init error " + configPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current update manager's list; it changes after updateUpdateManager.
     */
    public ArrayList<ManifestController.ManifestInfo> getAppinfos(){
        return mUpdateManager.getAppinfos();
    }

    public void installApp(ManifestController.ManifestInfo appinfo){
        mUpdateManager.installApp(appinfo);
    }

    /**
     * Records the id, so the next native-info callback for this app forces a silent update
     * whatever the network state, or, if the manifest download fails, posts failure messages
     * before the reinstall.
     */
    public void updateAppObvious(ManifestController.HybridAppInfo appInfo) {
        sendMsg(appInfoUpdateHandler, HFAPPSERVICESTATUS_UPDATEATIONSTARTED, appInfo);
        obviousApps.add(appInfo.getAppId());
        mMC.updateAppInfo(context, appInfo, mDownLoadManager);
    }

    /**
     * Replaces the default prompter; a null prompter makes fixApp throw NullPointerException for
     * either failure code.
     */
    public void setOfflinePrompter(Prompter prompter) {
        mPrompter = prompter;
    }
    Prompter mPrompter;
    public interface Prompter{
        /**
         * app offline
         * @param context
         * @param app
         */
        void appOffline(Context context, ManifestController.HybridAppInfo app);

        /**
         * app 需要强制更新
         * @param context
         * @param app app info
         */
        void compulsivelyUpdate(Context context, ManifestController.HybridAppInfo app);
    }


    /**
     * One-shot handoff: getStartApp returns the stored app and clears it, so a second call returns
     * null.
     */
    ManifestController.HybridAppInfo startApp;
    public void setStartApp(ManifestController.HybridAppInfo _startApp){
        startApp = _startApp;
    }
    public ManifestController.HybridAppInfo getStartApp() {
        ManifestController.HybridAppInfo tmpApp = startApp;
        startApp = null;
        return tmpApp;
    }

    public ManifestController.HybridAppInfo getLocalLastAppInfo(String appId){
        return mMC.getLocalLastAppInfo(appId);
    }

    /**
     * Uses the shared handler and a pooled Message; it does nothing while no handler is set.
     */
    public static void sendMsg(int was, Object obj){
        if(appInfoUpdateHandler != null) {
            Message msg = Message.obtain();
            msg.what = was;
            msg.obj = obj;
            appInfoUpdateHandler.sendMessage(msg);
        }
    }

    /**
     * Same as the two-argument form, but posts to the handler given, and a null handler is
     * skipped.
     */
    public static void sendMsg(Handler handler, int was, Object obj){
        if(handler != null) {
            Message msg = Message.obtain();
            msg.what = was;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    public static final long FRAMEWORKVERSION = 20150630L;
    public static final String KEY = "deleteList";
    public static final String DELETEFILENAME = "deleteList";
    private static final boolean NEED_CHECK_MD5_INSTALL = false;

}
