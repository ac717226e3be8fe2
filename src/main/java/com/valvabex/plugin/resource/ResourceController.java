/*
 * Downloads, verifies and installs plugin packages over HTTP, with every step after the first
 * request running in OkHttp enqueue callbacks rather than on the caller's thread. A fresh install
 * fetches a manifest and, while the frame version is unsupported, follows extra-value links to
 * older manifests; it then downloads the full zip, checks its hash and unpacks it. An update
 * fetches the remote manifest, compares versions and applies an incremental zip on top of the
 * installed version's files. Each failure path calls notifyFailure once and stops, while success
 * calls notifySuccess; both post to the main looper. Removal of superseded versions runs at most
 * once a day on a background thread, guarded by a static flag.
 */
package com.valvabex.plugin.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.common.io.Files;
import com.valvabex.hybridframe.log.HashUtils;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.network.NetworkUtils;
import com.valvabex.support.EventRecorder;
import com.valvabex.support.FailureMessages;
import com.valvabex.manifest.ManifestManager;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.pluginboard.AppInfo;
import com.valvabex.pluginboard.portals.NetworkSession;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ResourceController {

    // When set, the version md5 check of installed files is skipped
    public static boolean bypassCheck = true;

    /**
     * Static guard that makes overlapping cleanupOldPlugins calls return early; it is set before
     * the daily-interval check and cleared only at the end of removeOldPlugins.
     */
    private static boolean cleanupRunning = false;

    /**
     * Builds the manifest URL as base + "/" + id + "/" + config name, e.g. base B, id news and
     * config name cfg give B/news/cfg.
     */
    static void installPlugin(Context context, final String pluginId,
                              final PluginManager.PluginCallback callback) {
        String url = ConfigManager.getInstance().getUrlBase() + "/"
                + pluginId + "/" + AppInfo.getConfigName();
        downloadManifestFromUrl(context, pluginId, url, callback);
    }

    /**
     * Checks an installed plugin for an incremental update. It downloads the manifest at base +
     * "/" + manifest.getPath() and saves it over the plugin's manifest file, then proceeds only
     * when the remote manifest parses, its frame version is supported and its newestVersion
     * differs from the installed one.
     */
    static void updatePlugin(final Context context,
                             final PluginManifest manifest,
                             final PluginManager.PluginCallback callback) {
        final String pluginId = manifest.appId;
        String url =
                ConfigManager.getInstance().getUrlBase() + "/" + manifest.getPath();
        Logger.debug("ResourceController", "updatePlugin " + url);
        OkHttpClient httpClient = NetworkSession.getInstance().getHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once and the code below runs later, so the outcome of updatePlugin
        // reaches the caller only through the callback.
        httpClient.newCall(request).enqueue(new RedirectingCallback(httpClient) {
            @Override
            public void onFailure(Call call, IOException ex) {
                Logger.errorWithThrowable("ResourceController", "updatePlugin failed",
                        ex);
                final String message =
                        FailureMessages.describeFailure("download manifest",
                                call.request().url(), ex);
                notifyFailure(context, pluginId, message, callback);
            }

            @Override
            public void handleResponse(Call call, Response response) {
                // A non-2xx response has its unread body closed so the connection is released
                // before the failure is reported.
                if (!response.isSuccessful()) {
                    response.body().close();
                    final String message = "updatePlugin failed, code " +
                            response.code();
                    Logger.debug("ResourceController", message);
                    notifyFailure(context, pluginId,
                            FailureMessages.describeFailure("download manifest",
                                    call.request().url(), response), callback);
                    return;
                }
                // The remote manifest is streamed straight into the plugin's manifest file,
                // replacing the current file before it has been parsed or checked.
                File config = ResourcePaths.getManifestFile(context, pluginId);
                try {
                    Files.asByteSink(config).writeFrom(response.body().byteStream());
                } catch (IOException e) {
                    final String message =
                            FailureMessages.describeFailure("write stream", config, e);
                    notifyFailure(context, pluginId, message, callback);
                    return;
                }

                PluginManifest remote = PluginManifest.fromFile(config);
                if (remote == null) {
                    notifyFailure(context, pluginId, "parse HybridAppInfo failed",
                            callback);
                    return;
                }
                // The remote manifest is attached before the version checks, so the caller's
                // manifest carries it even when the update stops below.
                manifest.fallback = remote;
                if (!remote.isFrameVersionSupported()) {
                    notifyFailure(context, pluginId, "failed >> " +
                                    "frame version too high",
                            callback);
                    return;
                }
                // This is plain string equality, so any difference counts as an update, including
                // a lower remote version; equal strings such as 1.2.0 and 1.2.0 end here with a
                // failure.
                if (remote.newestVersion.equals(manifest.newestVersion)) {
                    notifyFailure(context, pluginId, "failed >> " +
                                    "current version is latest",
                            callback);
                    return;
                }
                // The update proceeds when the remote manifest allows mobile-data updates, the
                // device is on Wi-Fi, or the update is compulsory; if none holds, the handler
                // returns without calling the callback.
                final boolean forceUpdate = remote.isCompulsivelyUpdate();
                if (remote.allowsMobileUpdate()
                        || NetworkUtils.isWifiConnected(context)
                        || forceUpdate) {
                    downloadIncrementalPackage(context, manifest, remote, callback);
                }
            }
        });
    }

    /**
     * Fetches a manifest for a fresh install. The whole body is buffered so the same bytes can be
     * parsed as UTF-8 and then written to the plugin's manifest file. Because the file is written
     * before the parse result is checked, a manifest that fails to parse is still saved.
     */
    private static void downloadManifestFromUrl(final Context context,
                                                final String pluginId, final String url,
                                                final PluginManager.PluginCallback callback) {
        OkHttpClient httpClient = NetworkSession.getInstance().getHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Logger.debug("ResourceController", "downloadManifestFromNet " + url);
        httpClient.newCall(request).enqueue(new RedirectingCallback(httpClient) {
            @Override
            public void onFailure(Call call, IOException ex) {
                Logger.errorWithThrowable("ResourceController", "downloadManifestFromNet failed ", ex);
                final String message =
                        FailureMessages.describeFailure("download manifest",
                                call.request().url(), ex);
                notifyFailure(context, pluginId, message, callback);
            }

            @Override
            public void handleResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.body().close();
                    final String message = "downloadManifestFromNet failed, code " +
                            response.code();
                    Logger.debug("ResourceController", message);
                    notifyFailure(context, pluginId,
                            FailureMessages.describeFailure("download manifest",
                                    call.request().url(), response), callback);
                    return;
                }
                final File config = ResourcePaths.getManifestFile(context, pluginId);
                PluginManifest data;
                try {
                    byte[] bytes = response.body().bytes();
                    data = PluginManifest.fromString(new String(bytes, ResourceFiles.UTF8));
                    Files.asByteSink(config).write(bytes);
                } catch (IOException e) {
                    Logger.errorWithThrowable("ResourceController", "downloadManifestFromNet save config failed ",
                            e);
                    final String message =
                            FailureMessages.describeFailure("write stream", config, e);
                    notifyFailure(context, pluginId, message, callback);
                    return;
                }

                if (data == null) {
                    notifyFailure(context, pluginId, "parse HybridAppInfo failed",
                            callback);
                    return;
                }
                // An unsupported frame version does not fail at once: downloadLastVersionManifest
                // follows the manifest's extra value to an older manifest, and this method runs
                // again with the same callback for each step of that chain.
                if (!data.isFrameVersionSupported()) {
                    downloadLastVersionManifest(context, pluginId, data, callback);
                    return;
                }
                downloadFullPackage(context, data, callback);
            }
        });
    }

    /**
     * Resolves the extra value against the base URL; an empty or null extra value
     * (TextUtils.isEmpty) ends the install with a failure.
     */
    private static void downloadLastVersionManifest(Context context,
                                                    String pluginId, PluginManifest manifest, PluginManager.PluginCallback callback) {
        if (!TextUtils.isEmpty(manifest.getExtraValue())) {
            String url = ConfigManager.getInstance().getUrlBase() + "/"
                    + manifest.getExtraValue();
            downloadManifestFromUrl(context, pluginId, url, callback);
        } else {
            notifyFailure(context, pluginId, "failed >> no last version url", callback);
        }
    }

    /**
     * Downloads the full zip from the URL returned by getSecretA() and saves it under the package
     * path for appId and newestVersion. It installs the zip only if HashUtils.hashFile of the
     * saved file equals newestFullZipMd5.
     */
    private static void downloadFullPackage(final Context context,
                                            final PluginManifest manifest,
                                            final PluginManager.PluginCallback callback) {
        final String pluginId = manifest.appId;
        String actual = manifest.getSecretA();
        Logger.debug("ResourceController", "downloadFullPacket " + actual);
        OkHttpClient httpClient = NetworkSession.getInstance().getHttpClient();
        Request request = new Request.Builder().url(actual).get().build();
        httpClient.newCall(request).enqueue(new RedirectingCallback(httpClient) {
            @Override
            public void onFailure(Call call, IOException ex) {
                Logger.errorWithThrowable("ResourceController", "downloadFullPacket failed", ex);
                final String message =
                        FailureMessages.describeFailure("download installation package",
                                call.request().url(), ex);
                notifyFailure(context, pluginId, message, callback);
            }

            @Override
            public void handleResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.body().close();
                    final String message = "downloadFullPacket failed, code " +
                            response.code();
                    Logger.debug("ResourceController", message);
                    notifyFailure(context, pluginId,
                            FailureMessages.describeFailure("download install package",
                                    call.request().url(), response), callback);
                    return;
                }

                File zipFile = ResourcePaths.getPackageFile(context, manifest.appId, manifest.newestVersion);
                try {
                    Files.asByteSink(zipFile).writeFrom(response.body().byteStream());
                } catch (IOException e) {
                    Logger.errorWithThrowable("ResourceController", "downloadFullPacket save config failed", e);
                    final String message =
                            FailureMessages.describeFailure("write stream", zipFile, e);
                    notifyFailure(context, pluginId, message, callback);
                    return;
                }

                String zipMd5 = HashUtils.hashFile(zipFile);
                if (!zipMd5.equals(manifest.newestFullZipMd5)) {
                    final String message =
                            FailureMessages.describeFailure("check installation package md5",
                                    call.request().url(), zipMd5, manifest.newestFullZipMd5);
                    notifyFailure(context, pluginId, message, callback);
                    return;
                }

                // installFullPackage reports its own failures, so success is notified only when it
                // returns true.
                if (installFullPackage(context, manifest, callback)) {
                    notifySuccess(context, manifest, callback);
                }

            }
        });
    }

    /**
     * Runs synchronously on the thread of the response handler. The package is unzipped into the
     * version's install directory and the listed files are hash-checked. Then the bundled
     * cordova.zip asset is unpacked into the same directory, and the current manifest file is
     * copied to the versioned manifest path. Each step that fails notifies the callback and
     * returns false, leaving the files of earlier steps in place.
     */
    private static boolean installFullPackage(final Context context,
                                              final PluginManifest manifest,
                                              final PluginManager.PluginCallback callback) {
        final String pluginId = manifest.appId;
        File zipFile = ResourcePaths.getPackageFile(context, manifest.appId, manifest.newestVersion);
        File dir = ResourcePaths.getInstallDir(context, manifest);
        try {
            ResourceFiles.unzip(zipFile, dir);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(context, pluginId,
                    FailureMessages.describeFailure("unzip installation package",
                            e), callback);
            return false;
        }

        // The list path is relative to the apps directory; readLines yields an empty list if the
        // file cannot be read.
        List lines = ResourceFiles.readLines(
                new File(ResourcePaths.getAppsDir(context), manifest.getMd5ListPath()));
        if (!ResourceFiles.checkVersionMd5(context, manifest, lines)) {
            notifyFailure(context, pluginId, "failed >> check version md5",
                    callback);
            return false;
        }

        try {
            // The assets are added after the hash check, so they are unpacked only into a
            // directory that has already passed verification.
            ResourceFiles.unzipAssets(context, dir);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(context, pluginId,
                    FailureMessages.describeFailure("unzip cordova.zip", e),
                    callback);
            return false;
        }

        try {
            ResourceFiles.copyManifest(context, manifest);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(context, pluginId,
                    FailureMessages.describeFailure("copy manifest", e),
                    callback);
            return false;
        }
        return true;
    }

    /**
     * Downloads the incremental zip named by getSecretB(). If HttpUrl.parse rejects that value,
     * the method reports a stats event carrying both versions and returns without calling the
     * callback.
     */
    private static void downloadIncrementalPackage(final Context context,
                                                   final PluginManifest oldOne,
                                                   final PluginManifest newOne,
                                                   final PluginManager.PluginCallback callback) {
        final String pluginId = newOne.appId;
        String actual = newOne.getSecretB();
        if (HttpUrl.parse(actual) == null) {
            Map params = new HashMap();
            params.put("errorUrl", actual);
            params.put("pluginId", pluginId);
            params.put("newVersion", newOne.newestVersion);
            params.put("oldVersion", oldOne.newestVersion);
            StatsReporter.reportWithParams("invalid_incrementalPacketURL",
                    0L, 0L, params, "sdk_spileboard");
            return;
        }
        Logger.debug("ResourceController", "downloadIncrementalPacket " + actual);
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(actual).get().build();
        httpClient.newCall(request).enqueue(new RedirectingCallback(httpClient) {
            @Override
            public void onFailure(Call call, IOException ex) {
                Logger.errorWithThrowable("ResourceController", "downloadIncrementalPacket failed", ex);
                final String message =
                        FailureMessages.describeFailure("download update package",
                                call.request().url(), ex);
                notifyFailure(context, pluginId, message, callback);
            }

            @Override
            public void handleResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.body().close();
                    final String message = "downloadIncrementalPacket failed, code " +
                            response.code();
                    Logger.debug("ResourceController", message);
                    notifyFailure(context, pluginId,
                            FailureMessages.describeFailure("download update package",
                                    call.request().url(), response), callback);
                    return;
                }

                // The incremental zip is saved under the package path keyed by the old version,
                // and applyIncrementalPackage reads it back from that same path.
                File zipFile = ResourcePaths.getPackageFile(context, oldOne.appId, oldOne.newestVersion);
                try {
                    Files.asByteSink(zipFile).writeFrom(response.body().byteStream());
                } catch (IOException e) {
                    Logger.errorWithThrowable("ResourceController", "downloadIncrementalPacket failed", e);
                    final String message =
                            FailureMessages.describeFailure("write stream", zipFile, e);
                    notifyFailure(context, pluginId, message, callback);
                    return;
                }
                String zipMd5 = HashUtils.hashFile(zipFile);
                // The zip is verified against increaseZipMd5 of the new manifest, not against the
                // full-package hash.
                if (!zipMd5.equals(newOne.increaseZipMd5)) {
                    final String message =
                            FailureMessages.describeFailure("check update package md5",
                                    call.request().url(), zipMd5, newOne.increaseZipMd5);
                    notifyFailure(context, pluginId, message, callback);
                    return;
                }
                if (applyIncrementalPackage(context, oldOne, newOne, callback)) {
                    notifySuccess(context, newOne, callback);
                }
            }
        });
    }

    /**
     * Unzips the incremental package into the new version's install directory, then copies from
     * the old version's directory every listed file that the package did not contain. The restore
     * must come before checkVersionMd5, because that check fails on any listed file that is
     * missing. As in installFullPackage, each failure notifies the callback and returns false.
     */
    private static boolean applyIncrementalPackage(Context context,
                                                   PluginManifest oldOne,
                                                   PluginManifest newOne,
                                                   PluginManager.PluginCallback callback) {
        final String pluginId = oldOne.appId;
        File zipFile = ResourcePaths.getPackageFile(context, oldOne.appId, oldOne.newestVersion);
        File dir = ResourcePaths.getInstallDir(context, newOne);
        try {
            ResourceFiles.unzip(zipFile, dir);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(context, pluginId,
                    FailureMessages.describeFailure("unzip update package",
                            e), callback);
            return false;
        }

        List lines = ResourceFiles.readLines(
                new File(ResourcePaths.getAppsDir(context), newOne.getMd5ListPath()));
        try {
            ResourceFiles.restoreOriginalFiles(context, lines, oldOne, newOne);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(context, pluginId,
                    FailureMessages.describeFailure("copy original file", e),
                    callback);
            return false;
        }

        if (!ResourceFiles.checkVersionMd5(context, newOne, lines)) {
            notifyFailure(context, pluginId, "failed >> check version md5",
                    callback);
            return false;
        }

        try {
            ResourceFiles.unzipAssets(context, dir);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(context, pluginId, FailureMessages.describeFailure("unzip cordova.zip", e),
                    callback);
            return false;
        }

        try {
            ResourceFiles.copyManifest(context, oldOne);
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure(context, pluginId,
                    FailureMessages.describeFailure("copy manifest", e),
                    callback);
            return false;
        }
        return true;
    }

    /**
     * Posts onFailure to the main looper so callers may touch the UI; with a null callback the
     * failure is not delivered.
     */
    private static void notifyFailure(final Context context,
                                      final String pluginId, final String message,
                                      final PluginManager.PluginCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(pluginId, message);
                }
            });
        }
    }

    /**
     * Reloads all manifests on the calling thread before posting onSuccess to the main looper, so
     * the reload has finished by the time the callback runs.
     */
    private static void notifySuccess(final Context context,
                                      final PluginManifest manifest,
                                      final PluginManager.PluginCallback callback) {
        ManifestManager.getInstance().loadManifests(context);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(manifest);
                }
            });
        }
    }

    /**
     * Runs removal at most once per 24 hours (24 * 60 * 60 * 1000 = 86,400,000 ms), across app
     * restarts, through the removeTaskLastTime preference. A missing preference reads as 0, so the
     * first call always qualifies. E.g. with the last run at T, a call at T + 23 h skips and a
     * call at T + 24 h runs.
     */
    static void cleanupOldPlugins(final Context context) {
        if (cleanupRunning) {
            return;
        }
        cleanupRunning = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final long time = System.currentTimeMillis();
        long lastTime = prefs.getLong("removeTaskLastTime", 0);
        if (lastTime + 24 * 60 * 60 * 1000 <= time) {
            // The new timestamp is saved before removal starts, so a removal that fails or is cut
            // short is not retried until the interval passes again.
            prefs.edit().putLong("removeTaskLastTime", time).apply();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    removeOldPlugins(context);
                }
            }).start();
        }
    }

    /**
     * Runs on its own thread. For each superseded manifest it deletes the plugin directory, the
     * versioned manifest file and the package zip, emptying the list as it goes.
     */
    private static void removeOldPlugins(final Context context) {
        List list =
                ManifestManager.getInstance().getSuperseded();
        Map info = new HashMap();
        info.put("oldPluginList", list.toString());
        EventRecorder.record(EventRecorder.EventType.REMOVE_OLD_PLUGIN,
                info);
        while (!list.isEmpty()) {
            PluginManifest old = (PluginManifest) list.remove(0);
            File oldDir = ResourceFiles.getPluginDir(context, old);
            File oldConfig = ResourcePaths.getVersionedManifestFile(context, old.appId, old.newestVersion);
            File oldZip = ResourcePaths.getPackageFile(context, old.appId, old.newestVersion);
            if (oldDir.exists()) {
                ResourceFiles.deleteRecursively(oldDir);
            }
            if (oldConfig.exists()) {
                ResourceFiles.deleteRecursively(oldConfig);
            }
            if (oldZip.exists()) {
                ResourceFiles.deleteRecursively(oldZip);
            }
        }
        // Cleared only after the loop has finished with every entry.
        cleanupRunning = false;
    }
}
