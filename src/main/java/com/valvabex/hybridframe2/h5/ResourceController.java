/*
 * Downloads, verifies and installs hybrid plugin packages over HTTP, and deletes superseded plugin
 * versions from local storage. A fresh install fetches a manifest, parses it into a HybridAppInfo,
 * then fetches the full package. An update fetches a new manifest, compares it with the installed
 * one, then fetches an incremental package. Each network step is an OkHttp enqueue whose callback
 * starts the next step, so the chain runs on background threads and sends at most one listener
 * callback, posted to the UI thread.
 */
package com.valvabex.hybridframe2.h5;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.io.Files;
import com.valvabex.hybridframe.base.Tools;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.ManifestController;
import com.valvabex.hybridframe_support.tools.NetCheckTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ResourceController {

    /**
     * Set when a remove thread starts and never cleared in this class, so after the first call to
     * startRemoveThread, later calls start no thread.
     */
    private static boolean removeAppOnGoing = false;
    public static boolean needCheckVersionMd5 = false;

    /**
     * The manifest URL is the configured base, a slash, the app id and manifest.mf; for example,
     * base B and id demo give B/demo/manifest.mf. The install continues asynchronously, so this
     * returns before any listener call.
     */
    static void installPlugin(Activity activity, String appid, ResourceFacade.Listener listener) {
        downloadManifestFromNet(activity, appid, ConfigManager.getInstance().getUrlBase() + "/" + appid + "/manifest.mf", listener);
    }

    /**
     * Checks for and applies an update to an installed plugin; the manifest path comes from the
     * installed appInfo and is joined to the configured base with a slash.
     */
    static void updatePlugin(final Activity activity, final ManifestController.HybridAppInfo appInfo, final ResourceFacade.Listener listener) {
        final String pluginId = appInfo.getAppId();
        String manifestUrl = ConfigManager.getInstance().getUrlBase() + "/" + appInfo.getManifestUrl();
        new OkHttpClient().newCall(new Request.Builder().url(manifestUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleFailure(activity, pluginId, "failed >> download manifest file", listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    handleFailure(activity, pluginId, "failed >> download manifest file", listener);
                } else {
                    // The new manifest overwrites any earlier pluginId.config in the download
                    // directory and is then read back from that file by getInstance.
                    File file = new File(PafFileManager.getDownLoadDir(activity), pluginId + ".config");
                    try {
                        Files.asByteSink(file).writeFrom(response.body().byteStream());
                    } catch (IOException e) {
                        handleFailure(activity, pluginId, "failed >> write input stream to " + file, listener);
                        return;
                    }
                    ManifestController.HybridAppInfo hybridAppInfo = ManifestController.HybridAppInfo.getInstance(file);
                    if (hybridAppInfo == null) {
                        handleFailure(activity, pluginId, "failed >> get HybridAppInfo from " + file, listener);
                    } else if (!hybridAppInfo.isCanUpdate()) {
                        handleFailure(activity, pluginId, "failed >> frame version too high", listener);
                    } else if (hybridAppInfo.getVersionsNow().equals(appInfo.getVersionsNow())) {
                        handleFailure(activity, pluginId, "failed >> current version is latest", listener);
                    } else {
                        boolean forceUpgrade = hybridAppInfo.isCompulsivelyUpgrade();
                        // The force flag is stored per app id before the download starts and is
                        // removed only after an incremental update succeeds, so a failed forced
                        // update leaves it set.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(ResourceFacade.SPF_FORCE_UPGRADE + appInfo.getAppId(), forceUpgrade).apply();
                        // Downloads only when the manifest allows upgrading at any time, Wi-Fi is
                        // active, or the upgrade is forced; otherwise the method ends without
                        // calling the listener.
                        if (hybridAppInfo.upgradeInAnytime() || NetCheckTools.isWifiActive(activity) || forceUpgrade) {
                            downloadIncrementalPacket(activity, appInfo, hybridAppInfo, listener);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches and parses a manifest for a fresh install; when reached through
     * installLastVersionPlugin, manifestUrl is the lastVersion value used as given, without the
     * configured base.
     */
    private static void downloadManifestFromNet(final Activity activity, final String appid, String manifestUrl, final ResourceFacade.Listener listener) {
        new OkHttpClient().newCall(new Request.Builder().url(manifestUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleFailure(activity, appid, "failed >> download manifest file", listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    handleFailure(activity, appid, "failed >> download manifest file", listener);
                } else {
                    File file = new File(PafFileManager.getDownLoadDir(activity), appid + ".config");
                    ManifestController.HybridAppInfo hybridAppInfo;
                    try {
                        // The body is read fully into memory once, so the same bytes feed both the
                        // parser and the file, because an OkHttp body can be consumed only once.
                        // Parsing happens before writing, so the file is written even when parsing
                        // yields null.
                        byte[] bytes = response.body().bytes();
                        hybridAppInfo = ManifestController.HybridAppInfo.createFromResponse(new String(bytes, PafFileUtils.charset));
                        Files.asByteSink(file).write(bytes);
                    } catch (IOException e) {
                        handleFailure(activity, appid, "failed >> write input stream to " + file, listener);
                        return;
                    }
                    if (hybridAppInfo == null) {
                        handleFailure(activity, appid, "failed >> get HybridAppInfo from " + file, listener);
                    } else if (!hybridAppInfo.isCanUpdate()) {
                        installLastVersionPlugin(activity, appid, hybridAppInfo, listener);
                    } else {
                        downloadFullPacket(activity, hybridAppInfo, listener);
                    }
                }
            }
        });
    }

    private static void installLastVersionPlugin(Activity activity, String appid, ManifestController.HybridAppInfo appInfo, ResourceFacade.Listener listener) {
        // A null or empty lastVersion ends the chain with a failure.
        if (!TextUtils.isEmpty(appInfo.getLastVersion())) {
            downloadManifestFromNet(activity, appid, appInfo.getLastVersion(), listener);
        } else {
            handleFailure(activity, appid, "failed >> no last version url", listener);
        }
    }

    /**
     * Downloads the full package named by the manifest, checks its MD5 and installs it. Success is
     * reported only when installFile returns true; installFile reports its own failures, so no
     * second failure is sent.
     */
    private static void downloadFullPacket(final Activity activity, final ManifestController.HybridAppInfo appInfo, final ResourceFacade.Listener listener) {
        final String appid = appInfo.getAppId();
        String installationPackageUrl = appInfo.getInstallationPackageURL();
        new OkHttpClient().newCall(new Request.Builder().url(installationPackageUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleFailure(activity, appid, "failed >> download installation package", listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    handleFailure(activity, appid, "failed >> download manifest file", listener);
                } else {
                    File file;
                    try {
                        // The install file name comes from the downloaded manifest, so it goes
                        // through resolveInside; a name such as ../x.zip that lands outside the
                        // download directory fails here before anything is written.
                        file = resolveInside(PafFileManager.getDownLoadDir(activity), appInfo.getInstallFileName());
                    } catch (IOException e) {
                        handleFailure(activity, appid, "failed >> resolve installation package file", listener);
                        return;
                    }
                    try {
                        Files.asByteSink(file).writeFrom(response.body().byteStream());
                    } catch (IOException e) {
                        handleFailure(activity, appid, "failed >> write input stream to " + file, listener);
                        return;
                    }
                    // The computed hash is compared with equals to the manifest value, so the two
                    // strings must match exactly.
                    if (!Tools.getFileMD5(file).equals(appInfo.getInstallationPackageMD5())) {
                        handleFailure(activity, appid, "failed >> check installation package md5", listener);
                    } else if (installFile(activity, appInfo, listener)) {
                        handleSuccess(activity, appid, listener);
                    }
                }
            }
        });
    }

    /**
     * Installs a downloaded full package in four ordered steps: unzip into the plugin directory,
     * verify hashes against the MD5 list, unpack cordova.zip in that directory, then copy the
     * manifest. Each step runs only if the one before it succeeded, and the first failure reports
     * its message and returns false.
     */
    private static boolean installFile(Activity activity, ManifestController.HybridAppInfo appInfo, ResourceFacade.Listener listener) {
        String appid = appInfo.getAppId();
        File packageFile;
        File md5ListFile;
        try {
            packageFile = resolveInside(PafFileManager.getDownLoadDir(activity), appInfo.getInstallFileName());
            // The MD5 list is resolved under the apps directory, not the download directory, and
            // is read only after the package has been unzipped.
            md5ListFile = resolveInside(PafFileManager.getAppsDir(activity), appInfo.getMd5ListPath());
        } catch (IOException e) {
            handleFailure(activity, appid, "failed >> resolve package files", listener);
            return false;
        }
        File unpackDir = PafFileUtils.getPluginDir(activity, appInfo);
        if (!PafFileUtils.unzip(packageFile, unpackDir)) {
            handleFailure(activity, appid, "failed >> unpack installation package", listener);
            return false;
        }
        if (!PafFileUtils.checkVersionMd5(activity, appInfo, PafFileUtils.readTxtFileToList(md5ListFile))) {
            handleFailure(activity, appid, "failed >> check version md5", listener);
            return false;
        }
        if (!PafFileUtils.unpackCordovaZip(activity, unpackDir)) {
            handleFailure(activity, appid, "failed >> unpack cordova.zip", listener);
            return false;
        }
        if (!PafFileUtils.copyManifest(activity, appInfo)) {
            handleFailure(activity, appid, "failed >> copy manifest file", listener);
            return false;
        }
        return true;
    }

    /**
     * Downloads the incremental package for the new manifest appInfo, with old being the installed
     * version. The file is named after the new app directory name plus .zip, the same name that
     * updateFile reads and removeOldPlugin deletes.
     */
    private static void downloadIncrementalPacket(final Activity activity, final ManifestController.HybridAppInfo old, final ManifestController.HybridAppInfo appInfo, final ResourceFacade.Listener listener) {
        final String appid = appInfo.getAppId();
        String incrementalPacketUrl = appInfo.getIncrementalPacketURL();
        new OkHttpClient().newCall(new Request.Builder().url(incrementalPacketUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleFailure(activity, appid, "failed >> download update package", listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file;
                try {
                    file = resolveInside(PafFileManager.getDownLoadDir(activity), appInfo.getAppDirName() + ".zip");
                } catch (IOException e) {
                    handleFailure(activity, appid, "failed >> resolve update package file", listener);
                    return;
                }
                try {
                    Files.asByteSink(file).writeFrom(response.body().byteStream());
                } catch (IOException e) {
                    handleFailure(activity, appid, "failed >> write input stream to " + file, listener);
                    return;
                }
                if (!Tools.getFileMD5(file).equals(appInfo.getIncrementalPacketMD5())) {
                    handleFailure(activity, appid, "failed >> check update package md5", listener);
                } else if (updateFile(activity, old, appInfo, listener)) {
                    handleSuccess(activity, appid, listener);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().remove(ResourceFacade.SPF_FORCE_UPGRADE + old.getAppId()).apply();
                }
            }
        });
    }

    /**
     * Applies an incremental package: unzip it into the new plugin directory, call
     * copyOriginalFile with the MD5 list and both versions, verify against that same list, unpack
     * cordova.zip, then copy the manifest. Failures are reported under the old app id, and the
     * first failure stops the sequence.
     */
    private static boolean updateFile(Activity activity, ManifestController.HybridAppInfo old, ManifestController.HybridAppInfo appInfo, ResourceFacade.Listener listener) {
        String appid = old.getAppId();
        File packageFile;
        File md5ListFile;
        try {
            packageFile = resolveInside(PafFileManager.getDownLoadDir(activity), appInfo.getAppDirName() + ".zip");
            md5ListFile = resolveInside(PafFileManager.getAppsDir(activity), appInfo.getMd5ListPath());
        } catch (IOException e) {
            handleFailure(activity, appid, "failed >> resolve package files", listener);
            return false;
        }
        File unpackDir = PafFileUtils.getPluginDir(activity, appInfo);
        if (!PafFileUtils.unzip(packageFile, unpackDir)) {
            handleFailure(activity, appid, "failed >> unpack update package", listener);
            return false;
        }

        // The list is read once and passed to both the copy and the check, so both see the same
        // entries.
        List<String> md5List = PafFileUtils.readTxtFileToList(md5ListFile);

        if (!PafFileUtils.copyOriginalFile(activity, md5List, old, appInfo)) {
            handleFailure(activity, appid, "failed >> copy original file", listener);
            return false;
        }
        if (!PafFileUtils.checkVersionMd5(activity, appInfo, md5List)) {
            handleFailure(activity, appid, "failed >> check version md5", listener);
            return false;
        }
        if (!PafFileUtils.unpackCordovaZip(activity, unpackDir)) {
            handleFailure(activity, appid, "failed >> unpack cordova.zip", listener);
            return false;
        }
        if (!PafFileUtils.copyManifest(activity, appInfo)) {
            handleFailure(activity, appid, "failed >> copy manifest file", listener);
            return false;
        }
        return true;
    }

    /**
     * Joins name to baseDir and throws unless the canonical result lies under the canonical base.
     * A separator is added to the prefix so that a sibling such as /data/dl2 does not match base
     * /data/dl. With base /data/dl, a/b.zip passes, while ../b.zip becomes /data/b.zip and throws
     * IOException. The returned File is the plain join, not the canonical path.
     */
    private static File resolveInside(File baseDir, String name) throws IOException {
        File file = new File(baseDir, name);
        String basePath = baseDir.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("path outside " + baseDir + ": " + name);
        }
        return file;
    }

    /**
     * OkHttp runs callbacks on background threads, so the listener is called through
     * runOnUiThread. A null listener makes this a no-op, but the calling step still stops.
     */
    private static void handleFailure(final Activity activity, final String appid, final String string, final ResourceFacade.Listener listener) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.failure(appid, string);
                }
            });
        }
    }

    private static void handleSuccess(final Activity activity, final String appid, final ResourceFacade.Listener listener) {
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.success(appid);
                }
            });
        }
    }

    /**
     * Returns at once; the pruning runs on a new thread with the given context.
     */
    static void startRemoveThread(final Context context) {
        if (!removeAppOnGoing) {
            removeAppOnGoing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    removeOldPlugin(context);
                }
            }).start();
        }
    }

    private static void removeOldPlugin(Context context) {
        // Groups the parsed manifests by app id, keeps the one that isNew ranks highest and queues
        // the others for removal; files that do not parse are skipped. For example, if app A has
        // v1 and then v2 listed, v2 is kept and v1 queued when v2.isNew(v1) is true; otherwise v2
        // is queued.
        Map<String, ManifestController.HybridAppInfo> map = new HashMap<>();
        List<ManifestController.HybridAppInfo> pluginsNeedRemove = new ArrayList<>();
        File[] plugins = PafFileManager.getManifestDir(context).listFiles();
        for (File file : plugins) {
            ManifestController.HybridAppInfo hybridAppInfo = ManifestController.HybridAppInfo.getInstance(file);
            if (hybridAppInfo != null) {
                ManifestController.HybridAppInfo hybridApp = map.get(hybridAppInfo.getAppId());
                if (hybridApp == null) {
                    map.put(hybridAppInfo.getAppId(), hybridAppInfo);
                } else if (hybridAppInfo.isNew(hybridApp)) {
                    pluginsNeedRemove.add(hybridApp);
                    map.put(hybridAppInfo.getAppId(), hybridAppInfo);
                } else {
                    pluginsNeedRemove.add(hybridAppInfo);
                }
            }
        }
        // For each queued version, its plugin directory, manifest file and downloaded .zip are
        // deleted if present; the kept version's files are not touched.
        for (ManifestController.HybridAppInfo hybridAppInfo : pluginsNeedRemove) {
            File pluginFile = PafFileUtils.getPluginDir(context, hybridAppInfo);
            File manifestFile = new File(PafFileManager.getManifestDir(context), hybridAppInfo.getFileName());
            File downloadFile = new File(PafFileManager.getDownLoadDir(context), hybridAppInfo.getAppDirName() + ".zip");
            if (pluginFile.exists()) {
                PafFileUtils.delete(pluginFile);
            }
            if (manifestFile.exists()) {
                PafFileUtils.delete(manifestFile);
            }
            if (downloadFile.exists()) {
                PafFileUtils.delete(downloadFile);
            }
        }
    }
}
