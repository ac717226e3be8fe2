/*
 * Hosts one hybrid plugin page in a Cordova-based activity, configured from the plugin's
 * appConfig.config and guarded by digest checks on its files. shouldUseSimpleLayout takes the
 * pending manifest and reads the app config into window ratios and paddings. It also queues, on a
 * single-thread executor, the loading of the md5 lists for the plugin and the common frame.
 * showLoading queues page verification on that same executor, so it runs after those maps are
 * filled. A failed check goes through reportFileError or reportAppConfigError, which set hasError
 * once, notify the plugin handler and close the activity on the UI thread.
 */
package com.valvabex.hybridframe.bridge;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvabex.cordova.CordovaWebView;
import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.cordova.CordovaWebViewClient;
import com.valvabex.cordova.HoneycombWebViewClient;
import com.valvabex.cordova.PageParams;
import com.valvabex.cordova.PageRequestFilter;
import com.valvabex.cordova.PluginCallback;
import com.valvabex.hybridframe.HybridAppLauncher;
import com.valvabex.hybridframe.log.HashUtils;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe.view.LoadingDialog;
import com.valvabex.hybridframe.view.LoadingView;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.hybridframe_support.content.ContentTransformer;
import com.valvabex.support.EventRecorder;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.pluginboard.AppInfo;
import com.valvabex.plugin.resource.CommonFrameManager;
import com.valvabex.plugin.resource.PafFileManager;
import com.valvabex.plugin.resource.ResourceFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PafHybridframeActivity extends LightCordovaActivity{
    private final static String TAG = PafHybridframeActivity.class.getSimpleName();

    /**
     * Expected digests for plugin files, keyed by the full file URL (plugin dir URL plus the path
     * from md5.list) and holding the ContentTransformer output; isEmotionUi fills it and
     * isRealFile reads it for non-frame URLs.
     */
    private Map cachedMd5Map = new HashMap<>();
    private Map fileMd5Map = new HashMap<>();
    PluginManifest pluginConfig;
    BridgeManager bridgeManager;
    RelayBridge relayBridge;
    AppConfig appConfig;
    DependList dependList;
    /**
     * Set by a missing manifest or by the first reported error; once it is true, further error
     * reports are skipped and hideLoading and finish leave the launch view alone.
     */
    boolean hasError = false;
    /**
     * Js handed in through setPendingJs and run on the next onResume.
     */
    private String pendingJs;
    private LoadingDialog loadingDialog;

    /**
     * Single thread, so tasks run in submission order: the md5 loading queued in
     * shouldUseSimpleLayout finishes before any page check that showLoading queues later.
     */
    private ExecutorService executor2 = Executors.newSingleThreadExecutor();

    /**
     * Parsed window and page settings; the opt defaults apply only to keys missing from valid
     * JSON.
     */
    class AppConfig{
        boolean showFloatView;
        boolean onlyLoadFloatView;
        int viewWidth, viewHeight;
        int dockType;
        int windowHeight, windowWidth;
        int paddingTop, paddingLeft, paddingRight, paddingBottom;
        String startPage = null;
        boolean showLoadingForFirstPage;
        boolean transparentPage;

        public AppConfig(String json){
            try {
                if (TextUtils.isEmpty(json)) throw new JSONException("AppConfig is empty");
                JSONObject appConfigJson = new JSONObject(json);
                this.showFloatView = appConfigJson.optBoolean("IsShowFloatView", false);
                this.onlyLoadFloatView = appConfigJson.optBoolean("IsOnlyLoadFloatView_141231", false);
                this.viewWidth  = appConfigJson.optInt("ViewWidth", 0);
                this.viewHeight = appConfigJson.optInt("ViewHeight", 0);
                this.dockType   = appConfigJson.optInt("DockType", 2);
                this.windowHeight = appConfigJson.optInt("WindowHeight", 100);
                this.windowWidth  = appConfigJson.optInt("WindowWidth", 100);
                this.paddingTop   = appConfigJson.optInt("ShowWebviewPadding_Top", 0);
                this.paddingLeft  = appConfigJson.optInt("ShowWebviewPadding_Left", 0);
                this.paddingRight = appConfigJson.optInt("ShowWebviewPadding_Right", 0);
                this.paddingBottom = appConfigJson.optInt("ShowWebviewPadding_Bottom", 0);
                this.startPage = appConfigJson.optString("StartPage", null);
                this.showLoadingForFirstPage = appConfigJson.optBoolean("showLoadingForFirstPage", true);
                this.transparentPage = appConfigJson.optBoolean("isTransparentPage", false);
            } catch (JSONException e) {
                reportAppConfigError(pluginConfig.appId, "AppConfig, content " + json);
                e.printStackTrace();
            }
        }
    }

    /**
     * Dependencies from relation.json: mustHave lists files every page needs, and condition maps a
     * page path relative to the plugin dir to that page's own extra files.
     */
    class DependList{
        JSONObject conditionJson;
        ArrayList mustHaveList = new ArrayList<>();

        public DependList(String json){
            try {
                if (TextUtils.isEmpty(json)) throw new JSONException("Relation.json is empty");
                final JSONObject relationJson = new JSONObject(json);
                JSONArray mustHaveArray = relationJson.optJSONArray("mustHave");
                if(mustHaveArray != null) {
                    // Iterates from the last index, so the list holds the array in reverse order:
                    // ["a","b"] becomes [b, a].
                    for(int i = mustHaveArray.length() - 1; i >= 0; i--)
                        mustHaveList.add(mustHaveArray.getString(i));
                }
                conditionJson = relationJson.optJSONObject("condition");
            } catch (JSONException e) {
                reportFileError(pluginConfig.appId, "DependList content " + json);
                e.printStackTrace();
            }
        }

        /**
         * Returns the page's conditional files followed by mustHave. The list is empty when there
         * is no condition object, the page has no entry or its entry is empty, because mustHave is
         * added only alongside a non-empty entry.
         */
        public ArrayList getRelatedFiles(String js){
            ArrayList<String> relativeFiles;
            if(conditionJson == null)
                relativeFiles = new ArrayList<>();
            else {
                if (js.startsWith("file:///"))
                    js = js.substring(7);
                String pluginDirPath = ResourceFiles.getPluginDir(PafHybridframeActivity.this, pluginConfig).getAbsolutePath();

                js = js.substring(pluginDirPath.length() + 1);
                JSONArray relativeArray = conditionJson.optJSONArray(js);
                relativeFiles = new ArrayList<>();
                if (relativeArray != null) {
                    try {
                        for (int i = relativeArray.length() - 1; i >= 0; i--)
                            relativeFiles.add(relativeArray.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (relativeFiles.size() != 0)
                        relativeFiles.addAll(mustHaveList);
                }
            }
            return relativeFiles;
        }
    }

    @Override
    public boolean shouldUseSimpleLayout(){
        bridgeManager = new BridgeManager();
        //get plugin config
        pluginConfig = HybridAppLauncher.takePendingManifest();
        // A missing pending manifest sets hasError and returns false without building the config;
        // onCreate reports hasError after its super call.
        if(pluginConfig == null){
            hasError = true;
            return false;
        }
        pluginHandler = createPluginHandler();
        // The md5 lists load off the UI thread, queued here so that on the single-thread executor
        // they run ahead of the page checks showLoading queues later.
        if (!executor2.isShutdown()){
        executor2.execute(new Runnable() {
            @Override
            public void run() {
                unregisterReceivers();
            }
        });
        }

        //get app config
        appConfig = new AppConfig(ResourceFiles.readFileText(ResourceFiles.getPluginFile(this, pluginConfig, "appConfig.config")));

        scaleRatio = 1;
        rootPageActive = appConfig.transparentPage;
        backEnabled = appConfig.showLoadingForFirstPage;
        // Window sizes are percentages: WindowHeight 80 gives heightRatio 0.8, and the default 100
        // gives 1.
        heightRatio = appConfig.windowHeight/100f;
        widthRatio = appConfig.windowWidth/100f;
        paddingBottom = appConfig.paddingBottom;
        paddingLeft = appConfig.paddingLeft;
        paddingRight = appConfig.paddingRight;
        paddingTop = appConfig.paddingTop;

        return true;
    }

    private void unregisterReceivers() {
        // load the md5 lists, then verify appConfig.config against them
        isEmotionUi();
        // Runs only after isEmotionUi filled the maps; if md5.list already failed, this check
        // finds no entry and its report is skipped because hasError is set.
        isRealFile(ResourceFiles.getPluginFileUrl(this, pluginConfig, "appConfig.config"));
    }

    /**
     * Checks the bundled cordova files; if they are broken, reports it and tries to reinstall them.
     * @return true if the cordova files are intact
     */
    private boolean needsLayerFix(){
        if (isMiui2()) {
            return true;
        }

        HashMap<String, String> report = new HashMap<>();
        report.put("pluginId", this.pluginConfig.appId + "_" + this.pluginConfig.newestVersion);
        report.put("errorMsg", "Cordova files is broken");
        StatsReporter.reportWithParams("failed_checkCordovaFiles", 0L, 0L, report, "sdk_frame");

        Map extra = new HashMap();
        extra.put("message", "cordova files is broken");
        EventRecorder.record(EventRecorder.EventType.CHECK_FILE_ERROR, extra);

        try {
            ResourceFiles.unzipAssets(this, ResourceFiles.getPluginDir(this, this.pluginConfig));
        } catch (IOException e) {
            e.printStackTrace();
            HashMap<String, String> report2 = new HashMap<>();
            report2.put("pluginId", this.pluginConfig.appId + "_" + this.pluginConfig.newestVersion);
            report2.put("errorMsg", "fix cordova files failure " + e.toString());
            StatsReporter.reportWithParams("failed_reInstallCordovaFiles", 0L, 0L, report2, "sdk_frame");

            Map extra2 = new HashMap();
            extra2.put("message", "fix cordova files failure " + e.toString());
            EventRecorder.record(EventRecorder.EventType.CHECK_FILE_ERROR, extra2);
        }
        // False even when unzipAssets succeeded, so the current launch is still abandoned after a
        // reinstall.
        return false;
    }

    private void isEmotionUi() {
        // check broken md5
        ContentTransformer transformer = new ContentTransformer();
        String pluginDirUrl = ResourceFiles.getPluginDirUrl(this, this.pluginConfig);
        // Each line is split on '=' into a path relative to the plugin dir and an encoded digest,
        // which ContentTransformer turns into the value isRealFile compares with the file hash.
        // index.html=X is stored under pluginDirUrl + index.html.
        List<String> md5List  = ResourceFiles.readLines(ResourceFiles.getPluginFile(this, this.pluginConfig, "md5.list"));

        // An empty list is reported, and the common frame list and relation.json are skipped, so
        // dependList stays null.
        if (md5List.isEmpty()){
            reportFileError(this.pluginConfig.appId, "md5.list is broken");
        } else {
            try {
                for (String line : md5List){
                    Logger.debug(line, pluginDirUrl + line);
                    String[] md5Array = line.split("=");
                    cachedMd5Map.put(pluginDirUrl + md5Array[0], transformer.transform(md5Array[1]));
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportFileError(this.pluginConfig.appId, "md5.list is broken");
            }

            File commonFrameDir = ResourceFiles.getPluginRootDir(this);
            List<String> commonFrameList = ResourceFiles.readLines(new File(commonFrameDir, "md5.list"));
            String commonFrameDirUrl = "file://" + commonFrameDir.getAbsolutePath() + "/";
            if (commonFrameList.isEmpty()) {
                reportFileError(CommonFrameManager.getFrameId(), "md5.list is broken");
            } else {
                try {
                    for (String line : commonFrameList) {
                        String[] ep = line.split("=");
                        fileMd5Map.put(commonFrameDirUrl + ep[0], transformer.transform(ep[1]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportFileError(CommonFrameManager.getFrameId(), "md5.list is broken");
                }

                // relation.json is parsed only if it passes its own digest check; otherwise
                // dependList stays null.
                if (isRealFile(pluginDirUrl + "relation.json"))
                    dependList = new DependList(ResourceFiles.readFileText(ResourceFiles.getPluginFile(this, this.pluginConfig, "relation.json")));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        // A non-null bundle means the activity was recreated from saved state; super.onCreate is
        // still called, as Android requires, before the page is closed and the recreation is
        // reported.
        if (savedInstanceState != null) {
            super.onCreate(savedInstanceState);
            closeActivity(false);
            Logger.debug(TAG, "onCreate savedInstanceState is not null, return...");
            HashMap<String, String> report = new HashMap<>();
            if (pluginConfig != null)
                report.put("pluginId", pluginConfig.appId + "_" + pluginConfig.newestVersion);
            report.put("errorMsg", "onCreate savedInstanceState is not null, return...");
            StatsReporter.reportWithParams("activity_create_error_recreate", 0L, 0L, report, "sdk_frame");
            return;
        }

        super.onCreate(savedInstanceState);

        // Nothing is loaded when hasError is set, for example by a missing manifest in
        // shouldUseSimpleLayout; only a stats report is sent.
        if (this.hasError){
        	HashMap<String, String> report = new HashMap<>();
            if (pluginConfig != null){
        		report.put("pluginId", pluginConfig.appId + "_" + pluginConfig.newestVersion);
			}
            report.put("errorMsg", "onCreate isError is true");
            StatsReporter.reportWithParams("activity_create_error", 0L, 0L, report, "sdk_frame");
            return;
        }

        String startPage;
        // A float-view-only app loads an empty page under the view id blank; otherwise the
        // StartPage from appConfig is resolved to a plugin file URL under the view id root2.
        if (appConfig.onlyLoadFloatView){
            startPage = "";
            currentViewId = "blank";
            startLoad(startPage);
        } else {
            currentViewId = "root2";
            startPage = ResourceFiles.getPluginFileUrl(this, pluginConfig, appConfig.startPage);
            ArrayList<String> jsUrlList = new ArrayList<>();
            jsUrlList.add(startPage);

            // An optional rootJs intent extra is queued for the page at index 0 of a one-item list
            // that holds the start page.
            final String rootJs = this.getIntent().getStringExtra("rootJs");
            if (rootJs != null)
                queueJsForPageList(rootJs, 0, jsUrlList);

            startLoad(startPage);
        }

        if(pluginHandler != null)
            pluginHandler.onActivityStarted(pluginConfig);

        HashMap<String, String> report = new HashMap<>();
        report.put("pluginId", pluginConfig.appId + "_" + pluginConfig.newestVersion);
        StatsReporter.reportWithParams("activityStarted", 0L, 0L, report, "sdk_frame");

        Map extra = new HashMap();
        extra.put("pluginId", pluginConfig.appId + "_" + pluginConfig.newestVersion);
        EventRecorder.record(EventRecorder.EventType.ACTIVITY_STARTED, extra);

        // Outside the PRD environment a long toast shows the loaded app id and version.
        if (!Env.PRD.equals(ConfigManager.getInstance().getAppEnv()))
            Toast.makeText(PafHybridframeActivity.this, pluginConfig.appId + ", " + pluginConfig.newestVersion, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Js queued through setPendingJs runs here once, with the "javascript:" scheme added
        // if it is missing, and then it is cleared.
        if (!TextUtils.isEmpty(pendingJs)){
            // The runnable reads pendingJs when it runs, so a setPendingJs call before then
            // replaces the script that is executed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!pendingJs.startsWith("javascript:"))
                        pendingJs = "javascript:" + pendingJs;

                    PafHybridframeActivity.this.execJs(pendingJs);
                    pendingJs = null;
                }
            });
        }
    }

    @Override
    protected CordovaWebViewClient createWebViewClient(CordovaWebView cordovaWebView) {
        CordovaWebViewClient webViewClient;

        // API levels below 11 get the base client and later ones the Honeycomb client; both are
        // rooted at the plugin dir URL.
        if (Build.VERSION.SDK_INT < 11)
            webViewClient = new CordovaWebViewClient(this, cordovaWebView, ResourceFiles.getPluginDirUrl(this, pluginConfig));
        else
            webViewClient = new HoneycombWebViewClient(this, cordovaWebView, ResourceFiles.getPluginDirUrl(this, pluginConfig));

        return webViewClient;
    }

    @Override
    public void startLoad(String url) {
        Logger.debug(TAG, "load url : " + url);
        // Each load is recorded as a LOAD_URL event with plugin id and url before the superclass
        // loads it.
        Map map = new HashMap();
        map.put("pluginId", this.pluginConfig.appId);
        map.put("url", url);
        EventRecorder.record(EventRecorder.EventType.LOAD_URL, map);

        super.startLoad(url);
    }

    @Override
    protected void showLoading(final String url){
        // Digest checks read files, so they run on executor2 after the md5 maps are loaded; once
        // onDestroy has shut it down they run on the calling thread. The boolean result is not
        // used.
        if (!executor2.isShutdown())
            executor2.submit(new Runnable() {
                @Override
                public void run() {
                    verifyAndLoadPages(url);
                }
            });
        else
            verifyAndLoadPages(url);
    }

    /**
     * 所有得在UI线程中实现的都要放到这里
     */
    public void runPluginOnUi(final PageParams.PageOpenParams openParams, final PluginCallback callback) {
        // Pages the filter ignores return without switching and without calling the callback.
        if (PageRequestFilter.shouldIgnore(openParams.pageId)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PafHybridframeActivity.super.switchToPage(openParams, callback);
            }
        });
    }

    /**
     * 所有得在UI线程中实现的都要放到这里
     */
    @Override
    public void switchPageWithCallback(PageParams.PageSwitchParams switchParams, final PluginCallback callback){
        // As in runPluginOnUi, ignored pages never reach the callback; the switch itself is posted
        // to the UI thread.
        if (PageRequestFilter.shouldIgnore(switchParams.pageId)) return;
        final PageParams.PageSwitchParams pageSwitchParams = switchParams;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PafHybridframeActivity.super.switchPageWithCallback(pageSwitchParams, callback);
            }
        });
    }

    /**
     * Returns true only when the page, the cordova files and every related file pass their digest
     * checks; it loads nothing itself. Each failing isRealFile call has already reported its
     * error.
     */
    private boolean verifyAndLoadPages(String url){
        if(!isRealFile(url))
            return false;

        // Broken cordova files show a short toast and close the page; needsLayerFix has already
        // reported them and tried a reinstall.
        if(!needsLayerFix()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PafHybridframeActivity.this, "文件已损坏，请重新打开", Toast.LENGTH_SHORT).show();
                }
            });
            closeActivity(false);
        } else {
            ArrayList jsUrlList = dependList.getRelatedFiles(url);
            final String pluginDirPath = ResourceFiles.getPluginDir(this, pluginConfig).getAbsolutePath();
            final String commFrameFiles = PafFileManager.getAppsDir(this).getAbsolutePath();
            String sdcardPath;
            for (Object js : jsUrlList){
                sdcardPath = (String) js;
                if (sdcardPath.contains(CommonFrameManager.getFrameId()))
                    sdcardPath = "file://" + commFrameFiles + "/" + js;
                else
                    sdcardPath = "file://" + pluginDirPath + "/" + js;

                if (!isRealFile(sdcardPath))
                    return false;
            }

            return true;
        }

        return false;
    }

    private boolean isMiui2(){
        // Hashes five fixed files under the plugin dir and compares each with a fixed uppercase
        // hex string using exact String.equals. The first mismatch logs the path and hash and
        // returns false; only when all five match is true returned.
        File pluginDir = ResourceFiles.getPluginDir(this, pluginConfig);

        File target = new File(pluginDir, "cordova.js");
        String md5 = HashUtils.hashFile(target);
        if (!"1B9B60B0A7185CE4B4C4AAFC167E0BE1".equals(md5)) {
            Logger.error(TAG, "cordova.js is not real " + md5);
            return false;
        }

        target = new File(pluginDir, "cordova_plugins.js");
        md5 = HashUtils.hashFile(target);
        if (!"F691A9123B8264F956D585F774617E14".equals(md5)) {
            Logger.error(TAG, "cordova_plugins.js is not real " + md5);
            return false;
        }

        target = new File(pluginDir, "plugins/bridge/bridge.js");
        md5 = HashUtils.hashFile(target);
        if (!"12B73FF0BB92123D243C8F04463CAEB0".equals(md5)) {
            Logger.error(TAG, "plugins/bridge/bridge.js is not real " + md5);
            return false;
        }

        target = new File(pluginDir, "plugins/org.apache.cordova.dialogs/www/notification.js");
        md5 = HashUtils.hashFile(target);
        if (!"8A4739806C7E8E819FF9190302DBEB8F".equals(md5)) {
            Logger.error(TAG, "plugins/org.apache.cordova.dialogs/www/notification.js is not real " + md5);
            return false;
        }

        target = new File(pluginDir, "plugins/org.apache.cordova.dialogs/www/android/notification.js");
        md5 = HashUtils.hashFile(target);
        if (!"60CD0833156CEB9B419E1E4198105572".equals(md5)) {
            Logger.error(TAG, "plugins/org.apache.cordova.dialogs/www/android/notification.js is not real " + md5);
            return false;
        }

        return true;
    }

    private boolean isRealFile(String pathToFile){
        Logger.debug("isRealFile", pathToFile);
        // With verification off, or with an empty path, the check passes.
        if (!AppInfo.isVerifyEnabled()){
			return true;
		}
        if (TextUtils.isEmpty(pathToFile))
            return true;
        String tmp = pathToFile.substring("file://".length());
        String fileMD5 = HashUtils.hashFilePath(tmp);

        String listMD5;
        String pluginId;
        // Frame files are checked against fileMd5Map and reported under the frame id; all other
        // files use cachedMd5Map and the plugin's app id.
        if (CommonFrameManager.isFrameUrl(tmp)) {
            listMD5 = (String) fileMd5Map.get(pathToFile);
            pluginId = CommonFrameManager.getFrameId();
        } else {
            listMD5 = (String) cachedMd5Map.get(pathToFile);
            pluginId = pluginConfig.appId;
        }

        // A missing listed digest or a missing file hash counts as a failure, as does a mismatch
        // below; both report the two values.
        if (TextUtils.isEmpty(listMD5) || TextUtils.isEmpty(fileMD5)) {
            reportFileError(pluginId, pathToFile + " fileMD5 " + fileMD5 + ", listMD5 " + listMD5);
            return false;
        }

        if (listMD5.equals(fileMD5)){
            Logger.debug(TAG, pathToFile + " is real , rsa hit");
            return true;
        }

        reportFileError(pluginId, pathToFile + " fileMD5 " + fileMD5 + ", listMD5 " + listMD5);
        return false;
    }

    private void reportFileError(final String pluginId, final String message){
        // Only the first error is handled. It notifies the plugin handler, with a flag telling
        // whether the frame rather than the plugin failed, and closes the activity on the UI
        // thread. The stats and event reports are sent from the calling thread.
        if (hasError)
            return;

        hasError = true;
        Logger.error(TAG, "fileError : " + message + ", " + pluginId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(pluginHandler != null)
                    pluginHandler.onFileError(PafHybridframeActivity.this, pluginId.equals(CommonFrameManager.getFrameId()), "fileError:" + message);
                closeActivity(hasError);
            }
        });

        HashMap<String, String> report = new HashMap<>();
        report.put("pluginId", pluginConfig.appId + "_" + pluginConfig.newestVersion);
        report.put("errorMsg", "fileError " + message);
        StatsReporter.reportWithParams("failed_fileError", 0L, 0L, report, "sdk_frame");

        Map extra = new HashMap();
        extra.put("pluginId", pluginId);
        extra.put("message", message);
        EventRecorder.record(EventRecorder.EventType.CHECK_FILE_ERROR, extra);
    }

    /**
     * Same steps as reportFileError, with the stats event failed_appConfigError; both methods
     * share hasError, so whichever is called first is the only one that reports.
     */
    private void reportAppConfigError(final String pluginId, final String message){
        if (hasError)
            return;

        hasError = true;
        Logger.error(TAG, "fileError : " + message + ", " + pluginId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(pluginHandler != null)
                    pluginHandler.onFileError(PafHybridframeActivity.this, pluginId.equals(CommonFrameManager.getFrameId()),"fileError:" + message);
                closeActivity(hasError);
            }
        });
        HashMap<String, String> report = new HashMap<>();
        report.put("pluginId", pluginConfig.appId + "_" + pluginConfig.newestVersion);
        report.put("errorMsg", "fileError " + message);
        StatsReporter.reportWithParams("failed_appConfigError", 0L, 0L, report, "sdk_frame");

        Map extra = new HashMap();
        extra.put("pluginId", pluginId);
        extra.put("message", message);
        EventRecorder.record(EventRecorder.EventType.CHECK_FILE_ERROR, extra);
    }

    @Override
    public void showPreviousPage(final int index) {
        // Posted with runOnUiThread, which runs at once when already on the UI thread, so bridge
        // code may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PafHybridframeActivity.super.showPreviousPage(index);
            }
        });
    }

    @Override
    public void closePage(final PageParams.PageCloseParams closeParams) {
        // Posted to the UI thread, like showPreviousPage.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PafHybridframeActivity.super.closePage(closeParams);
            }
        });
    }

	@Override
	public PluginHandler createPluginHandler() {
        // The manifest payload is cast to PluginHandler; a null payload gives a null handler,
        // which each caller in this class checks for.
        return (PluginHandler)pluginConfig.payload;
	}

    public PluginManifest getPluginConfig() {
        return this.pluginConfig;
    }

    @Override
    public String getPluginId() {
        // Returns an empty string before a manifest is taken; getAppId below assumes pluginConfig
        // is set.
        return this.pluginConfig != null?this.pluginConfig.appId:"";
    }

    public String getAppId() {
        return this.pluginConfig.appId;
    }

    public BridgeManager getBridgeManager() {
        // Created here only if shouldUseSimpleLayout has not made one yet.
        if(this.bridgeManager == null) {
            this.bridgeManager = new BridgeManager();
        }

        return this.bridgeManager;
    }

    public RelayBridge getRelayBridge() {
        // Built once with this activity's app id and cached for later calls.
        if(this.relayBridge == null) {
            this.relayBridge = new RelayBridge(this.getAppId(), this);
        }

        return this.relayBridge;
    }

    @Override
    protected void setNavBarVisible(boolean show) {
        if (pluginConfig == null)
            return;

        LoadingView loadingView = LaunchLoadingManager.getInstance(pluginConfig.appId);
        // A hide request while this app's launch LoadingView is showing does nothing; in every
        // other case loadingDialog is created once and shown, whatever the value of show.
        if (!show && loadingView != null && loadingView.isShowing())
            return;

        if (loadingDialog==null)
            loadingDialog = new LoadingDialog(this);
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if(!isFinishing() && (Build.VERSION.SDK_INT <= 16 || !isDestroyed()))
            loadingDialog.show();
    }

    @Override
    protected void reloadRootPage() {
        if (pluginConfig == null)
            return;

        if (pluginHandler != null)
            pluginHandler.onReload();
    }

    @Override
    protected void onPageReady(){
        // Dismisses the dialog shown by setNavBarVisible; finish calls this too.
        if (loadingDialog!=null)
            loadingDialog.dismiss();
    }

    @Override
    protected void hideLoading(){
        if(pluginConfig == null)
            return;

        String appId = pluginConfig.appId;
        LoadingView loadingView = LaunchLoadingManager.getInstance(appId);
        // After an error the launch view is kept; otherwise a showing view is dismissed and
        // dropped from LaunchLoadingManager, and a hidden one stays stored.
        if (loadingView!=null && !hasError){
            if (!loadingView.isShowing())
                return;
            loadingView.dismiss();
            LaunchLoadingManager.removeInstance(appId);
        }
    }

    public void setPendingJs(String js) {
        pendingJs = js;
    }

    @Override
    public void finish() {
        // The handler learns of the finish and the error flag before any view is dismissed; the
        // launch view is hidden only when there is no error, while the dialog is dismissed in both
        // cases.
        if(pluginHandler != null)
            pluginHandler.onFinish(pluginConfig, hasError);

        if(!hasError) {
            hideLoading();
        }

        onPageReady();
        super.finish();
    }

    @Override
    public void onDestroy(){
        // shutdownNow drops queued checks and interrupts a running one; after this, showLoading
        // verifies on its calling thread.
        if (executor2!=null)
            executor2.shutdownNow();
        super.onDestroy();
    }
}
