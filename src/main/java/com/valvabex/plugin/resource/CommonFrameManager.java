/*
 * Installs and updates the shared framework plugin identified by FRAME_ID. ensureInstalled checks
 * the installed manifest and either reports it straight away or starts a chain of asynchronous
 * steps: downloadManifest fetches and saves the manifest, downloadInstallPack fetches the zip and
 * checks its hash, and installFromPackage unzips it, checks the listed files against the
 * manifest's aggregate hash and copies the manifest. Failure paths report through notifyFailure
 * and a completed chain ends in notifySuccess; both post the callback to the activity's UI thread
 * because the network steps run on OkHttp's background callback threads. Both requests use
 * RedirectingCallback, so a failed HTTP response is retried once at the backup address before the
 * handlers here see it.
 */
package com.valvabex.plugin.resource;

import android.app.Activity;
import android.content.Context;

import com.google.common.io.ByteSink;
import com.google.common.io.Files;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe.log.HashUtils;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.pluginboard.AppInfo;
import com.valvabex.pluginboard.portals.NetworkSession;
import com.valvabex.support.FailureMessages;
import com.valvabex.manifest.ManifestManager;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.plugin.resource.PluginManager.PluginCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Java类描述：公共框架插件管理
 */
public class CommonFrameManager {
    /**
     * Eagerly created single instance; the class keeps no instance fields, so every caller shares
     * one stateless manager.
     */
    private static CommonFrameManager INSTANCE = new CommonFrameManager();

    private CommonFrameManager() {
    }

    public static CommonFrameManager getInstance() {
        return INSTANCE;
    }


    /**
     * Install folder of the framework: the FRAME_ID folder under the apps directory, which
     * getAppsDir creates if missing; installFromPackage unzips into it.
     */
    public static File getFrameFile(Context context) {
        return new File(PafFileManager.getAppsDir(context), FRAME_ID);
    }

    /**
     * Matches on the id as a whole path segment, so ".../C9999999/js/a.js" matches while a url
     * that merely ends in the id does not; url must be non-null.
     */
    public static boolean isFrameUrl(String url) {
        return url.contains("/" + FRAME_ID + "/");
    }

    public static String getFrameId() {
        return FRAME_ID;
    }

    /**
     * A null installed manifest means nothing is installed; a non-null fallback whose
     * newestVersion differs from the installed newestVersion counts as an update. Otherwise the
     * callback fires synchronously on the caller's thread, unlike the asynchronous paths, and
     * callback must be non-null here because this branch calls it directly.
     */
    public void ensureInstalled(final Activity activity, final PluginCallback callback) {
        PluginManifest frameManifest = ManifestManager.getInstance().findInstalled(FRAME_ID);

        // 本地还没安装公共框架插件，执行安装
        if (frameManifest == null) {
            logError("安装公共框架插件");
            downloadAndInstall(activity, callback);
        }
        // 有新的公共框架插件版本更新
        else if (frameManifest.fallback != null && !frameManifest.fallback.newestVersion.equals(frameManifest.newestVersion)) {
            logError("公共框架插件有更新");
            downloadAndInstall(activity, callback);
        }
        // 本地安装的是最新的公共框架插件，回调成功接口
        else {
            logError("本地已安装最新的公共框架插件" + frameManifest.newestVersion + ",并回调成功接口");
            callback.onSuccess(frameManifest);
        }
    }

    /**
     * Always goes to the network; install does the same. Uses the shared NetworkSession client so
     * the retry callback can reissue requests on that same client.
     */
    public void downloadAndInstall(Activity activity, PluginCallback callback) {
        downloadManifest(activity, NetworkSession.getInstance().getHttpClient(), callback);
    }

    private void downloadManifest(final Activity activity,
                                  final OkHttpClient client,
                                  final PluginCallback callback) {
        String protocolAndHost = ConfigManager.getInstance().getUrlBase();
        final String url = protocolAndHost + "/C9999999/" + AppInfo.getAppModel();
        logInfo("downloadManifest: " + url);
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new RedirectingCallback(client) {
            @Override
            public void onFailure(Call call, IOException err) {
                String errMsg = FailureMessages.describeFailure("download manifest", call.request().url(), err);
                notifyFailure(activity, FRAME_ID, errMsg, callback);
            }

            @Override
            public void handleResponse(Call call, Response response) throws IOException {
                logInfo("onResponse:" + response.toString());
                // A failed response reaching this handler means the one redirect retry is already
                // spent; closing the body releases the connection before reporting.
                if (!response.isSuccessful()) {
                    response.body().close();
                    String errMsg = FailureMessages.describeFailure("download manifest", call.request().url(), response);
                    notifyFailure(activity, FRAME_ID, errMsg, callback);
                } else {
                    // string() reads the whole body; the raw text is saved to the id's .config
                    // file in the download dir before it is parsed.
                    final String content = response.body().string();
                    File file = PafFileManager.getConfigFile(activity, FRAME_ID);
                    try {
                        ResourceFiles.writeString(content, file);
                    } catch (IOException e) {
                        String errMsg = FailureMessages.describeFailure("write stream", file, e);
                        notifyFailure(activity, FRAME_ID, errMsg, callback);
                    }

                    // A null result means the content could not be parsed and the chain stops; a
                    // parsed manifest supplies the package url and expected hashes for the next
                    // steps.
                    final PluginManifest frameManifest = PluginManifest.fromString(content);

                    if (frameManifest == null) {
                        notifyFailure(activity, FRAME_ID, "parse HybridAppInfo failed", callback);
                    } else {
                        downloadInstallPack(activity, client, frameManifest, callback);
                    }
                }
            }
        });
    }

    private void downloadInstallPack(final Activity activity,
                                     final OkHttpClient client,
                                     final PluginManifest frameManifest,
                                     final PluginCallback callback) {
        // The package url is the manifest's getSecretA value.
        final String url = frameManifest.getSecretA();
        logInfo("downloadInstallPack: " + url);
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new RedirectingCallback(client) {
            @Override
            public void onFailure(Call call, IOException err) {
                String errMsg = FailureMessages.describeFailure("download installation package", call.request().url(), err);
                notifyFailure(activity, FRAME_ID, errMsg, callback);
            }

            @Override
            public void handleResponse(Call call, Response response) {
                logInfo("onResponse:" + response.toString());
                if (!response.isSuccessful()) {
                    response.body().close();
                    String errMsg = FailureMessages.describeFailure("download installation package", call.request().url(), response);
                    notifyFailure(activity, FRAME_ID, errMsg, callback);
                } else {
                    // Zip goes to the download dir as id plus version with no separator, e.g.
                    // version "2.1" gives "C99999992.1.zip"; the body is read fully into memory
                    // before writing.
                    File zipFile = PafFileManager.getZipFile(activity, FRAME_ID, frameManifest.newestVersion);
                    try {
                        ByteSink byteSink = Files.asByteSink(zipFile);
                        byteSink.write(response.body().bytes());
                    } catch (IOException e) {
                        String errMsg = FailureMessages.describeFailure("write stream", zipFile, e);
                        notifyFailure(activity, FRAME_ID, errMsg, callback);
                        // Returning here keeps a partly written zip from being hashed and
                        // unzipped.
                        return;
                    }

                    // The hash of the whole zip must equal newestFullZipMd5 before anything is
                    // unzipped. installFromPackage reports its own failures, so a false return
                    // needs no further notice here.
                    String hashString = HashUtils.hashFile(zipFile);
                    if (!hashString.equals(frameManifest.newestFullZipMd5)) {
                        String errMsg = FailureMessages.describeFailure("check installation package md5", call.request().url(), hashString, frameManifest.newestFullZipMd5);
                        notifyFailure(activity, FRAME_ID, errMsg, callback);
                    } else if (installFromPackage(activity, frameManifest, zipFile, callback)) {
                        notifySuccess(activity, frameManifest, callback);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when unzip, the md5 list check and the manifest copy all succeed; every
     * false return has already called notifyFailure, so the caller acts only on true.
     */
    private boolean installFromPackage(Activity activity, PluginManifest manifest, File zipFile, PluginCallback callback) {
        File targetFile = getFrameFile(activity);
        boolean result = false;
        try {
            ResourceFiles.unzip(zipFile, targetFile);
        } catch (IOException e) {
            e.printStackTrace();
            String errMsg = FailureMessages.describeFailure("unzip installation package", e);
            notifyFailure(activity, FRAME_ID, errMsg, callback);
            return result;
        }

        // md5.list is read from the plugin root dir, not from targetFile; each line names a file
        // relative to that root before its first '='.
        File md5File = new File(ResourceFiles.getPluginRootDir(activity), "md5.list");
        List<String> md5List = ResourceFiles.readLines(md5File);
        if (!checkVersionMd5(activity, manifest.newestAddMd5, md5List)) {
            notifyFailure(activity, FRAME_ID, "failed >> check version md5", callback);
        } else {
            try {
                ResourceFiles.copyManifest(activity, manifest);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                String errMsg = FailureMessages.describeFailure("copy manifest", e);
                notifyFailure(activity, FRAME_ID, errMsg, callback);
            }
        }
        return result;
    }

    /**
     * Builds one aggregate hash: for each line, the text before the first '=' is a path under the
     * plugin root, that file's hash is appended in list order, and the joined text is hashed and
     * compared with expected. Lines "a.js=x" and "b.css=y" give hashString(hash(a.js) +
     * hash(b.css)); the parts after '=' are ignored. A line without '=', a missing file or a null
     * list fails at once; ResourceConfig.bypassCheck skips all of it and returns true.
     */
    private static boolean checkVersionMd5(Context context, String expected, List<String> lines) {
        boolean result = false;

        if (!ResourceConfig.bypassCheck) {
            if (lines != null) {
                StringBuilder hashes = new StringBuilder();
                final File baseDir = ResourceFiles.getPluginRootDir(context);
                for (String text : lines) {
                    if (!text.contains("=")) {
                        return false;
                    } else {
                        File file = new File(baseDir, text.substring(0, text.indexOf("=")));
                        if (!file.exists()) {
                            return false;
                        } else {
                            hashes.append(HashUtils.hashFile(file));
                        }
                    }
                }
                result = expected.equals(HashUtils.hashString(hashes.toString()));
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Logs first, then posts onFailure to the UI thread; with a null callback only the log line is
     * written.
     */
    private void notifyFailure(final Activity activity, final String appId, final String errMsg, final PluginCallback callback) {
        logError("安装公共框架插件失败回调：" + errMsg);
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(appId, errMsg);
                }
            });
        }
    }

    /**
     * Manifests are reloaded before the callback is posted, so ManifestManager lookups inside
     * onSuccess already see the new install.
     */
    private void notifySuccess(final Activity activity, final PluginManifest manifest, final PluginCallback callback) {
        logError("安装公共框架插件成功回调");
        ManifestManager.getInstance().loadManifests(activity);
        if (callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(manifest);
                }
            });
        }
    }

    /**
     * Status messages go out at info level; logInfo below writes at debug level.
     */
    private void logError(String log) {
        Logger.info(TAG, log);
    }

    private void logInfo(String str) {
        Logger.debug(TAG, str);
    }

    /**
     * Unlike ensureInstalled, skips the installed-version check and always downloads.
     */
    public void install(final Activity activity, final PluginCallback callback) {
        downloadAndInstall(activity, callback);
    }

    private static final String TAG = "CommonFrameManager";
    /**
     * Used as the install folder name, the manifest url segment and the prefix of the downloaded
     * .config and .zip file names.
     */
    private static final String FRAME_ID = "C9999999";
}
