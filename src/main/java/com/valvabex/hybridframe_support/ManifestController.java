/*
 * Downloads and parses the manifests of hybrid apps, then reports the results to a
 * ManifestObserver. getAllAppInfo fetches an encoded list of apps, decodes it and hands the
 * observer ManifestInfo entries, each holding an id, a name and a description. getAppInfoFirst and
 * updateAppInfo download one app's manifest into the download directory and parse it into a
 * HybridAppInfo, which holds versions, package URLs, MD5s and update flags. getNativeManifest
 * builds the nativeAppsInfo cache from the manifest directory and links each entry to any
 * downloaded manifest for the same id and version. getLocalLastAppInfo reads only that cache, so
 * getNativeManifest must run first.
 */
package com.valvabex.hybridframe_support;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe_support.tools.RSAEncrypt;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestController{
    private static final String MANIFESTFILENAME = "manifest.mf";
    public static final String APPLISTFILENAME = "appinfo.list";
    /**
     * The listeners created below read this field when a download finishes, so a replacement made
     * through updateManifestObserver also receives callbacks for downloads that were already
     * started.
     */
    ManifestObserver mManifestObserver;
    /**
     * Cache of installed manifests. It stays null until getNativeManifest runs, and
     * getLocalLastAppInfo searches only this list.
     */
    ArrayList<HybridAppInfo> nativeAppsInfo;

    public ManifestController(ManifestObserver mManifestObserver){
        this.mManifestObserver = mManifestObserver;
    }
    public void updateManifestObserver(ManifestObserver mManifestObserver)
    {
        this.mManifestObserver = mManifestObserver;
    }
    /* 获取所有HybridApp简单信息
       appManifestListFile下载地址，GetAppsFromNetUrl
    */
    public void getAllAppInfo(DownLoadManager downLoadManager,final Context context)
    {
        LOG.d("MC", "download start");
        // The list is saved as appinfo.list in the download directory, and the success callback
        // reads it back from the same path.
        downLoadManager.startDownload(ConfigManager.getInstance().getAppListUrl(), FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.DOWNLOAD)+"/"+APPLISTFILENAME,new DownLoadListener() {
            @Override
            public void downloadSuccess() {
                LOG.d("MC","download over");
                File appsFile = FileController.getFile(context, FileController.LevelTwoEnum.DOWNLOAD, APPLISTFILENAME);
                String manifestInfo = FileController.readTxtFile(appsFile);
                // The list is stored encoded and must be decoded before it is parsed as JSON.
                manifestInfo= new RSAEncrypt().decodeStr(manifestInfo);
                disposeAllManifestInfo(manifestInfo);
            }

            @Override
            public void downloadFailed() {

            }
        });
    }

    /**
     * Returns the newest cached manifest whose id equals appId and whose required framework
     * version is no higher than 20150630. It returns null when the cache is empty, when no id
     * matches, or when every match needs a newer framework.
     */
    public HybridAppInfo getLocalLastAppInfo(String appId)
    {
        HybridAppInfo lastApp = null;
        if(nativeAppsInfo == null||nativeAppsInfo.size() == 0)
            return lastApp;
        for(HybridAppInfo app: nativeAppsInfo)
        {
            if(app.getAppId().equals(appId))
            {
                // 20150630 为当前框架版本
                if(app.RequiredFrameVersion > 20150630L)
                {
                    continue;
                }
                // isNew returns true for equal versions, so among entries with the same version
                // the one found last wins.
                if(lastApp == null) {
                    lastApp = app;
                }else
                {
                    if(app.isNew(lastApp)){
                        lastApp = app;
                    }
                }
            }
        }
        return lastApp;
    }
    /*
       解对所有HybridApp简单信息Json文件做处理
       appInfoJson从文件中读取的原始所有简单HybridApp信息
    */
    private void disposeAllManifestInfo(String appInfoJson) {
        LOG.d("MC","manifestInfo"+appInfoJson);
        ArrayList<ManifestInfo> appsInfo = new ArrayList<ManifestInfo>();
        try {
            JSONArray jsonArray = new JSONArray(appInfoJson);
            // Walking backwards means the list the observer receives is in reverse order from the
            // JSON array.
            for(int i =jsonArray.length() -1;i>=0;i--)
            {
                JSONObject app = jsonArray.optJSONObject(i);
                ManifestInfo sapp = new ManifestInfo(app);
                // The app id later becomes a file name and a URL segment, so an id holding a slash
                // or backslash, or equal to "." or "..", is dropped here.
                if (!isPathSegment(sapp.getAppId())) continue;
                appsInfo.add(sapp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mManifestObserver.appsInfoReady(appsInfo);
    }

    /**
     * Returns true only for a non-null name with no '/' or '\\' that is neither "." nor "..". Such
     * a name cannot climb out of, or reach into, another directory when joined into a path.
     */
    private static boolean isPathSegment(String name) {
        return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Links each local app to the first network entry with the same id and returns the same list,
     * changed in place. A local app with no match keeps whatever NetAppInfo it already had.
     */
    public ArrayList<HybridAppInfo> checkNativeAppUpdateCompareWithAllApp(ArrayList<HybridAppInfo>  apps ,ArrayList<HybridAppInfo> netApps)
    {
        for(HybridAppInfo nApp :apps){
            for(HybridAppInfo netApp:netApps)
            {
               if(nApp.isSameApp(netApp)) {
                       nApp.linkUpdateInfo(netApp);
                   break;
               }
            }
        }
        return apps;
    }


    public ArrayList<HybridAppInfo> getNativeManifest(Context context,Boolean isNeedRefresh)
    {
        // Rebuilds the cache when it is missing or empty, or when a refresh is asked for.
        // Otherwise the earlier list object is returned unchanged.
        if(nativeAppsInfo == null||nativeAppsInfo.size() == 0||isNeedRefresh) {
            ArrayList<File> files = (ArrayList<File>) FileController.getLevelThreeFiles(context, FileController.LevelTwoEnum.MANIFEST);
            nativeAppsInfo = new ArrayList<HybridAppInfo>();
            for (File f : files) {
                HybridAppInfo app = HybridAppInfo.getInstance(f);
                // Files that are missing or do not parse are skipped and do not enter the cache.
                if (app == null) continue;
                // The downloaded copy is looked up under the name AppId+VersionsNow+".config". If
                // no such file exists, getInstance returns null and the app is linked to null, so
                // isNeedUpdate is false for it.
                File net = FileController.getFile(context, FileController.LevelTwoEnum.DOWNLOAD, app.getFileName());
                HybridAppInfo netInfo = HybridAppInfo.getInstance(net);
                app.linkUpdateInfo(netInfo);
                LOG.d("ManifestController", "app : " + app.getJson().toString());
                nativeAppsInfo.add(app);
            }
        }
        return nativeAppsInfo;
    }

    public void ckeckNativeApps(Context context,DownLoadManager downLoadManager) {
    }



    /**
     * Downloads the manifest for the app's current version, at base/AppId/VersionsNow/manifest.mf,
     * into the download directory and links the result to appInfo.
     */
    public void updateAppInfo(final Context context, final HybridAppInfo appInfo, DownLoadManager manager) {
        String url = getManifestUrl(appInfo);
        String targetFileName = getManifestLocalPath(context, appInfo);
        manager.startDownload(url, targetFileName, new DownLoadListener() {
            @Override
            public void downloadSuccess() {
                // getManifestLocalPath uses appInfo.getFileName(), so this reads back the exact
                // file that was just saved.
                HybridAppInfo app = HybridAppInfo.getInstance(FileController.getFile(context, FileController.LevelTwoEnum.DOWNLOAD, appInfo.getFileName()));

                // A file that does not parse is treated like a failed download and reported
                // through downloadManifestError.
                if(app==null) downloadFailed();
                else{
                    // The link is made only when the ids match, but nativeAppInfoUpdated is called
                    // for every parsed file.
                    if(appInfo.isSameApp(app))
                    {
                        appInfo.linkUpdateInfo(app);
                    }
                    mManifestObserver.nativeAppInfoUpdated(appInfo);
                }
            }

            @Override
            public void downloadFailed() {
                mManifestObserver.downloadManifestError(appInfo);
            }
        });
    }
    /**
     * Fetches the unversioned manifest of an app from the list, at base/AppId/manifest.mf, unless
     * porxyUrl is non-empty, in which case that URL is used as given. The file is saved as
     * AppId.config.
     */
    public void getAppInfoFirst(final Context context,final ManifestInfo app,DownLoadManager manager,final Handler handler,String porxyUrl){
        String url = null;
        if(TextUtils.isEmpty(porxyUrl)){
            url = getManifestUrl(app);
        }else{
            url = porxyUrl;
        }
        String targetFileName = getManifestLocalPath(context,app);
        manager.startDownload(url, targetFileName, new DownLoadListener() {
                    @Override
                    public void downloadSuccess() {

                        HybridAppInfo appInfo = HybridAppInfo.getInstance(FileController.getFile(context, FileController.LevelTwoEnum.DOWNLOAD, app.getFileName()));
                        if(appInfo==null) downloadFailed();
                        else{
                            mManifestObserver.downloadManifestFirstSuccess(appInfo,handler);
                        }
                    }

                    @Override
                    public void downloadFailed() {
                        // Failure, including a file that does not parse, is reported as message
                        // 103 on the caller's handler with the app id, not through the observer.
                        OverController.sendMsg(handler, 103, app.AppId);
                    }
                }

        );

    }
    /**
     * Versioned path, for example download dir + "/demov1.0.2.config" for AppId "demo" and
     * VersionsNow "v1.0.2".
     */
    public static String getManifestLocalPath(Context context,HybridAppInfo app) {
       return FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.DOWNLOAD) + "/" + app.getFileName();
    }
    /**
     * Unversioned path, for example download dir + "/demo.config". It matches
     * HybridAppInfo.getFileNameFirst, so both kinds of copy can exist side by side.
     */
    private String getManifestLocalPath(Context context, ManifestInfo sapp) {
       return FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.DOWNLOAD) + "/" + sapp.getFileName();
    }

    /**
     * For AppId "demo" and VersionsNow "v1.0.2" this gives base + "/demo/v1.0.2/manifest.mf".
     */
    public static String getManifestUrl(HybridAppInfo app)
    {
        return ConfigManager.getInstance().getUrlBase()+"/"+app.getManifestUrl();
    }
    /**
     * Unversioned form, base + "/demo/manifest.mf", the same URL that ManifestInfo builds.
     */
    protected static String getLastManifestUrl(HybridAppInfo app){
        return ConfigManager.getInstance().getUrlBase()+"/"+app.getLastManifestUrl();
    }
    private String getManifestUrl(ManifestInfo sapp) {
        return ConfigManager.getInstance().getUrlBase()+"/"+sapp.getManifestUrl();
    }
    /**
     * One entry of the downloaded app list. getJson writes the same three keys that the JSON
     * constructor reads.
     */
    public static class ManifestInfo
    {
        private static String APPID_DEF = "";
        private static String APPDESCRIBE_DEF = "";
        private static String APPNAME_DEF = "";
        //应用ID
        private String AppId = APPID_DEF;
        //应用描述
        private String AppDescribe = APPDESCRIBE_DEF;
        //应用名称
        private String AppName = APPNAME_DEF;
        public ManifestInfo(String appId, String appDescribe, String appName)
        {
            this.AppId = appId;
            this.AppDescribe = appDescribe;
            this.AppName = appName;
        }
        public ManifestInfo(JSONObject simpleApp)
        {
            // Missing keys fall back to the empty defaults, so no field is left null when it is
            // built from JSON.
            this.AppId = simpleApp.optString("appId",APPID_DEF);
            this.AppDescribe = simpleApp.optString("appDescribe",APPDESCRIBE_DEF);
            this.AppName = simpleApp.optString("appName",APPNAME_DEF);
        }
        public String getFileName(){
            return AppId+".config";
        }
        public String getAppId() {
            return AppId;
        }

        public void setAppId(String appId) {
            AppId = appId;
        }

        public String getAppDescribe() {
            return AppDescribe;
        }

        public void setAppDescribe(String appDescribe) {
            AppDescribe = appDescribe;
        }

        public String getAppName() {
            return AppName;
        }

        public void setAppName(String appName) {
            AppName = appName;
        }
        public String getManifestUrl()
        {
            return AppId+"/"+MANIFESTFILENAME;
        }
        public JSONObject getJson()
        {
            JSONObject json = new JSONObject();

            try {
                json.put("appId",AppId);
                json.put("appDescribe",AppDescribe);
                json.put("appName",AppName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
    /**
     * Full manifest of one app version, parsed from a decoded JSON file. NetAppInfo holds the
     * downloaded manifest used to decide on updates.
     */
    public static class HybridAppInfo
    {
        private static final int FLAG_ONLINE = 1;
        private static final int FLAG_OFFLINE = 0;
        private static final int FLAG_COMPULSIVELY = 1;
        private static final int FLAG_UNCONSTRAINED = 0;
        private static final int FLAG_UPGRADEINSTART = 1;
        private static final int FLAG_NOTUPGRADEINSTART = 0;
        private static final int FLAG_ONLYUPGRADEINWIFI = 1;
        private static final int FLAG_UPGRADEINANYTIME = 0;
        private static String VERSIONSNOW_DEF = "";
        private static String VERSIONSMD5_DEF = "";
        private static String INSTALLATIONPACKAGEMD5_DEF = "";
        private static String INSTALLATIONPACKAGEURL_DEF = "";
        private static String INCREMENTALPACKETMD5_DEF = "";
        private static String INCREMENTALPACKETURL_DEF = "";
        private static String MESSAGE_DEF = "";
        private static String APPNAME_DEF = "";
        private static String APPDESCRIBE_DEF = "";
        /**
         * Unlike the other defaults this one is an instance field, but it is read the same way as
         * a fallback for APPID.
         */
        private String APPID_DEF = "";

        // 1--在线 0--离线
        private int IsOnLine = FLAG_ONLINE;
        // 1--强制升级,0--不强制
        private int IsCompulsivelyUpgrade = FLAG_NOTUPGRADEINSTART;
        // 1--启动时检测  0--业务发起检测
        private int IsUpgradeInStart = FLAG_NOTUPGRADEINSTART;
        // 1--仅在Wifi环境更新  0--任何环境更新
        private int OnlyUpgradeInWifi = FLAG_UPGRADEINANYTIME;
        // 更新时间
        private long UpdateTime = 0;
        // 应用当前版本
        private String VersionsNow = VERSIONSNOW_DEF;
        // 应用当前版本MD5
        private String VersionsMD5 = VERSIONSMD5_DEF;
        // 应用最新安装包的MD5
        private String InstallationPackageMD5 = INSTALLATIONPACKAGEMD5_DEF;
        // 应用最新安装包下载地址
        private String InstallationPackageURL = INSTALLATIONPACKAGEURL_DEF;
        // 应用更新包MD5
        private String IncrementalPacketMD5 = INCREMENTALPACKETMD5_DEF;
        // 应用更新包下载地址
        private String IncrementalPacketURL = INCREMENTALPACKETURL_DEF;
        // 更新消息
        private String Message = MESSAGE_DEF;
        // 应用名
        private String AppName = APPNAME_DEF;
        // 应用描述
        private String AppDescribe = APPDESCRIBE_DEF;
        // 应用id
        private String AppId = APPID_DEF;
        //压缩文件版本
        private Long RequiredFrameVersion =  0L;
        /**
         * Map built from FW_VER_LIST, keyed by framework version. If a key repeats, the later pair
         * replaces the earlier one.
         */
        private Map<String,String> versionList;
        public Object plugin;
        /**
         * Set only through linkUpdateInfo. When it is null, isNeedUpdate and isUpdateManifest
         * return false and getUpdateUrl returns null.
         */
        public HybridAppInfo NetAppInfo;
        public boolean isFileDowning;
        public int downloadFailTimes = 0;
        public Object tag;
        private HybridAppInfo() {
        }

        /**
         * Returns null when the stream's text does not decode and parse into a valid manifest.
         */
        public static HybridAppInfo getInstance(InputStream inputStream){
            String jsonStr = FileController.readTxtFile(inputStream);

            HybridAppInfo app = new HybridAppInfo();
            if(!app.initHybirdAppInfo(jsonStr))
                return null;
            return app;
        }
        /**
         * Returns null both when the file does not exist and when it does not parse.
         */
        public static HybridAppInfo getInstance(File file)
        {
            HybridAppInfo appInfo = null;
            if(file.exists())
            {
                String jsonStr = FileController.readTxtFile(file);
                HybridAppInfo app = new HybridAppInfo();
                if(app.initHybirdAppInfo(jsonStr))
                    appInfo = app;
            }
            return appInfo;
        }
        /**
         * Runs the same decoding as the file readers, so the response text must be in the same
         * encoded form.
         */
        public static HybridAppInfo createFromResponse(String jsonStr)
        {
            HybridAppInfo appInfo = null;

            HybridAppInfo app = new HybridAppInfo();
            if(app.initHybirdAppInfo(jsonStr))
                appInfo = app;
            return appInfo;
        }

        /**
         * Compares versions such as "v1.2.3". The first character is dropped, and then the major,
         * minor and patch numbers are compared in turn; an absent or empty part counts as 0. Equal
         * versions count as new. When this version is empty it is new only if the other is empty
         * too, and when only the other is empty it is new. Example: "v1.2.3" against "v1.10.0"
         * gives parts [1,2,3] and [1,10,0]; the majors are equal, then 2<10, so the result is
         * false. A part that is not numeric throws NumberFormatException, which is not caught
         * here.
         */
        public boolean isNew(HybridAppInfo oldInfo)
        {
            boolean isNew = true;
            LOG.i("isNew Log", "VersionsNow:" + VersionsNow+",otherVersion:" + oldInfo.VersionsNow);
            String[] versionParts = VersionsNow.length() > 0 ? VersionsNow.substring(1).split("\\.") : new String[0];
            String[] oldVersionParts = oldInfo.VersionsNow.length() > 0 ? oldInfo.VersionsNow.substring(1).split("\\.") : new String[0];
            if(versionParts.length != 0&&oldVersionParts.length != 0) {
                if (versionPart(versionParts, 0) <= versionPart(oldVersionParts, 0)) {
                    if (versionPart(versionParts, 0) == versionPart(oldVersionParts, 0)) {
                        if (versionPart(versionParts, 1) <= versionPart(oldVersionParts, 1)) {
                            if (versionPart(versionParts, 1) == versionPart(oldVersionParts, 1)) {
                                if (versionPart(versionParts, 2) < versionPart(oldVersionParts, 2)) {
                                    isNew = false;
                                }
                            } else {
                                isNew = false;
                            }
                        }
                    } else {
                        isNew = false;
                    }
                }
            }else if(versionParts.length == 0&&oldVersionParts.length!=0) {
                isNew = false;
            }else if((versionParts.length == 0||oldVersionParts.length!=0)&&(versionParts.length != 0||oldVersionParts.length!=0)) {
                isNew = false;
            }
            return isNew;
        }

        private static int versionPart(String[] parts, int index) {
            if (index >= parts.length || parts[index].length() == 0) return 0;
            return Integer.valueOf(parts[index]);
        }
        /**
         * Decodes, then parses the manifest into this object. It returns false on invalid JSON, or
         * when the app id or version is not a single path segment, because both are joined into
         * file names, directory names and URLs. Callers discard the object when it returns false.
         */
        private boolean initHybirdAppInfo(String jsonStr) {
            jsonStr = new RSAEncrypt().decodeStr(jsonStr);
            try {
                JSONObject manifest = new JSONObject(jsonStr);
                this.IsOnLine = manifest.optInt("FLAG_ONLINE",FLAG_ONLINE);
                this.IsCompulsivelyUpgrade = manifest.optInt("FLAG_COMPULSIVELYUPDATE",FLAG_NOTUPGRADEINSTART);
                this.IsUpgradeInStart = manifest.optInt("FLAG_UPDATEINSTART",FLAG_NOTUPGRADEINSTART);
                this.OnlyUpgradeInWifi = manifest.optInt("FLAG_ONLYUPDATEINWIFI",FLAG_UPGRADEINANYTIME);
                this.UpdateTime = manifest.optLong("TIMESTAMP",0);
                this.VersionsNow = manifest.optString("NEWEST_VERSION",VERSIONSNOW_DEF);
                this.VersionsMD5 = manifest.optString("NEWEST_ADD_MD5",VERSIONSMD5_DEF);
                this.InstallationPackageMD5 = manifest.optString("NEWEST_FULL_ZIPMD5",INSTALLATIONPACKAGEMD5_DEF);
                this.InstallationPackageURL = manifest.optString("NEWEST_ZIPURL", INSTALLATIONPACKAGEURL_DEF);
                this.IncrementalPacketMD5 = manifest.optString("INCREASE_ZIPMD5",INCREMENTALPACKETMD5_DEF);
                this.IncrementalPacketURL = manifest.optString("INCREASE_ZIPURL",INCREMENTALPACKETURL_DEF);
                this.Message = manifest.optString("MESSAGE",MESSAGE_DEF);
                this.AppName = manifest.optString("APPNAME",APPNAME_DEF);
                this.AppDescribe = manifest.optString("APPDESCRIBE",APPDESCRIBE_DEF);
                this.AppId = manifest.optString("APPID",APPID_DEF);
                // Having no default means a missing key reads as 0, which always passes the
                // framework check in isCanUpdate.
                this.RequiredFrameVersion = manifest.optLong("REQUIREDFRAMEVERSION");
                if (!isPathSegment(this.AppId) || !isPathSegment(this.VersionsNow)) {
                    return false;
                }
                JSONArray versionList = manifest.optJSONArray("FW_VER_LIST");
                this.versionList = new HashMap<String, String>();
                if(versionList!=null){
                    for(int i = 0; i < versionList.length(); i++){
                        // Each entry is expected to be a two-element array of [framework version,
                        // value].
                        JSONArray item = versionList.optJSONArray(i);
                        this.versionList.put(item.optString(0), item.optString(1));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        /**
         * Returns null when no version map exists, or when it has no entry for the framework
         * version.
         */
        public String getLastVersion(){
            if(versionList == null){
                return null;
            }
            // 以当前框架版本 20150630 为键查找
            return versionList.get(String.valueOf(20150630L));
        }

            /**
            * 得到最新版本manifest的相对地址
            */
            public String getManifestUrl(){

               // Example: "demo/v1.0.2/manifest.mf".
               return AppId+"/"+VersionsNow+"/"+MANIFESTFILENAME;
            }
            public String getLastManifestUrl(){
               return AppId+"/"+MANIFESTFILENAME;
            }
            /**
             * For AppId "demo" and VersionsNow "v1.0.2" this gives "demov1.0.2.config", with no
             * separator between id and version.
             */
            public String getFileName(){
                return AppId+VersionsNow+".config";
            }

            public Long getRequiredFrameVersion() {
                return RequiredFrameVersion;
            }

            public void setRequiredFrameVersion(Long requiredFrameVersion) {
                RequiredFrameVersion = requiredFrameVersion;
            }

            public void linkUpdateInfo(HybridAppInfo netAppInfo) {
                this.NetAppInfo = netAppInfo;
            }

            public int getIsOnLine() {
                return IsOnLine;
            }

            public void setIsOnLine(int isOnLine) {
                IsOnLine = isOnLine;
            }

            public boolean isOnLine() {
                return IsOnLine == FLAG_ONLINE;
            }

            public int getIsCompulsivelyUpgrade() {
                return IsCompulsivelyUpgrade;
            }

            public void setIsCompulsivelyUpgrade(int isCompulsivelyUpgrade) {
                IsCompulsivelyUpgrade = isCompulsivelyUpgrade;
            }

            public boolean isCompulsivelyUpgrade() {
                return IsCompulsivelyUpgrade == FLAG_COMPULSIVELY;
            }

            public int getIsUpgradeInStart() {
                return IsUpgradeInStart;
            }

            public void setIsUpgradeInStart(int isUpgradeInStart) {
                IsUpgradeInStart = isUpgradeInStart;
            }

            public boolean isUpgradeInStart() {
                return IsUpgradeInStart == FLAG_UPGRADEINSTART;
            }

            public int getOnlyUpgradeInWifi() {
                return OnlyUpgradeInWifi;
            }

            public void setOnlyUpgradeInWifi(int onlyUpgradeInWifi) {
                OnlyUpgradeInWifi = onlyUpgradeInWifi;
            }

            public boolean upgradeInAnytime() {
                return OnlyUpgradeInWifi == FLAG_UPGRADEINANYTIME;
            }

            public long getUpdateTime() {
                return UpdateTime;
            }

            public void setUpdateTime(long updateTime) {
                UpdateTime = updateTime;
            }

            public String getVersionsNow() {
                return VersionsNow;
            }

            public void setVersionsNow(String versionsNow) {
                VersionsNow = versionsNow;
            }

            public String getVersionsMD5() {
                return VersionsMD5;
            }

            public void setVersionsMD5(String versionsMD5) {
                VersionsMD5 = versionsMD5;
            }

            public String getInstallationPackageMD5() {
                return InstallationPackageMD5;
            }

            public void setInstallationPackageMD5(String installationPackageMD5) {
                InstallationPackageMD5 = installationPackageMD5;
            }

            public String getInstallationPackageURL() {
                return InstallationPackageURL;
            }

            public void setInstallationPackageURL(String installationPackageURL) {
                InstallationPackageURL = installationPackageURL;
            }

            public String getIncrementalPacketMD5() {
                return IncrementalPacketMD5;
            }

            public void setIncrementalPacketMD5(String incrementalPacketMD5) {
                IncrementalPacketMD5 = incrementalPacketMD5;
            }

            public String getIncrementalPacketURL() {
                return IncrementalPacketURL;
            }

            public void setIncrementalPacketURL(String incrementalPacketURL) {
                IncrementalPacketURL = incrementalPacketURL;
            }

            public String getMessage() {
                return Message;
            }

            public void setMessage(String message) {
                Message = message;
            }

            public String getAppName() {
                return AppName;
            }

            public void setAppName(String appName) {
                AppName = appName;
            }

            public String getAppDescribe() {
                return AppDescribe;
            }

            public void setAppDescribe(String appDescribe) {
                AppDescribe = appDescribe;
            }

            public String getAppId() {
                return AppId;
            }

            public void setAppId(String appId) {
                AppId = appId;
            }
        /**
         * Two entries are the same app when their ids are equal. The versions are not compared.
         */
        public boolean isSameApp(HybridAppInfo manifestInfo)
        {
            return this.AppId.equals(manifestInfo.AppId);
        }
       /**
        * Any difference in version string counts, so a linked manifest with an older version also
        * reports that an update is needed.
        */
       public boolean isNeedUpdate()
       {
           return NetAppInfo != null&&!NetAppInfo.VersionsNow.equals(VersionsNow);
       }

        /**
         * The URL comes from the linked manifest, not from this one.
         */
        public String getUpdateUrl() {
            return NetAppInfo == null?null:NetAppInfo.IncrementalPacketURL;
        }
        /**
         * Takes the text after the last '/' of this manifest's own incremental URL. For example,
         * ".../pkg/a.zip" gives "a.zip".
         */
        public String getUpdateFileName(){
            String[] urlList = IncrementalPacketURL.split("/");
            return urlList[urlList.length - 1];
        }
        public String getUpdateListUrl(){
            return null;
        }
        public String getUpdateFileListName(){
            return null;
        }
        /**
         * Same rule as getUpdateFileName, applied to the full installation package URL.
         */
        public String getInstallFileName(){
            LOG.d("manifest","InstallationPackageURL:"+InstallationPackageURL);
            String[] urlList = InstallationPackageURL.split("/");
            return urlList[urlList.length - 1];
        }
        /**
         * For example "demo_v1.0.2/md5.list", placed inside the app's version directory.
         */
        public String getMd5ListPath(){
            return getAppDirName()+"/md5.list";
        }
        public String getAppDirName(){
            return AppId+"_"+VersionsNow;
        }

        /**
         * True only when a linked manifest exists and carries a non-empty id.
         */
        public boolean isUpdateManifest() {
            return NetAppInfo!=null&&NetAppInfo.getAppId()!=null&&!"".equals(NetAppInfo.getAppId());
        }

        public JSONObject getJson()
        {
            return new JSONObject();
        }

        /**
         * The same cutoff that getLocalLastAppInfo uses to skip entries.
         */
        public boolean isCanUpdate() {
            return RequiredFrameVersion <= 20150630L;
        }
        public String getFileNameFirst(){
            return AppId+".config";
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        /**
         * Returns the same text as getAppDirName, for example "demo_v1.0.2".
         */
        @Override
        public String toString() {
            return AppId+"_"+VersionsNow;
        }
    }

    /**
     * Callbacks that ManifestController invokes from its download listeners once a list or
     * manifest has been saved and parsed, or has failed.
     */
    public interface ManifestObserver {
        void appsInfoReady(ArrayList<ManifestInfo> nativeAppsInfo);
        void allAppsInfoReady(ArrayList<HybridAppInfo> nativeAppsInfo);
        void nativeAppInfoUpdated(HybridAppInfo appInfo);
        void downloadManifestFirstSuccess(HybridAppInfo appInfo,Handler handler);
        void downloadManifestError(HybridAppInfo appInfo);
    }

}
