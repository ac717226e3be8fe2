/*
 * Keeps the list of plugin manifests installed on the device, built by reading every file in the
 * manifest directory, and deletes or installs plugin files. loadManifests keeps one manifest per
 * appId, choosing the newer by isNewerThan. It moves the others into the superseded list and swaps
 * the installed list while holding a lock on it. getInstalled and findInstalled read under the
 * same lock. installBundled unpacks a plugin shipped in the app's assets, writes its config as a
 * manifest file, and reloads the lists so the new plugin appears. One shared instance holds all
 * this state.
 */
package com.valvabex.manifest;

import android.content.Context;
import android.support.annotation.Nullable;

import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe_support.content.ContentTransformer;
import com.valvabex.support.ResultCallback;
import com.valvabex.plugin.resource.PafFileManager;
import com.valvabex.plugin.resource.ResourceFiles;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ManifestManager {
    private static ManifestManager instance = new ManifestManager();
    private final List<PluginManifest> installed = new ArrayList<>();
    /**
     * Holds the older copies found by the last loadManifests. Unlike installed, it is not guarded
     * by a lock, and getSuperseded hands out the list itself, which the next load clears.
     */
    private final List<PluginManifest> superseded = new ArrayList<>();

    public List<PluginManifest> getSuperseded() {
        return superseded;
    }

    private ManifestManager() {
    }

    public static ManifestManager getInstance() {
        return instance;
    }

    /**
     * Load manifests from local manifests/ directory.
     * All manifests will filtered into{@link #installed}{@link #superseded}
     *
     * @param context used to get manifest directory
     */
    // Notice io
    public void loadManifests(Context context) {
        // The list is cleared first, so when the directory can't be listed, superseded ends up
        // empty while installed keeps its previous contents.
        superseded.clear();
        List<PluginManifest> newInstalled = new ArrayList<>();
        File[] files = PafFileManager.getManifestDir(context).listFiles();
        if (files == null) {
            Logger.error(ManifestManager.class.getName(), "Manifest Directory list is null");
            return;
        }
        for (File file : files) {
            PluginManifest pluginManifest = PluginManifest.fromFile(file);
            if (pluginManifest != null) {
                PluginManifest same = findById(newInstalled, pluginManifest.appId);
                if (same == null) {
                    newInstalled.add(pluginManifest);
                } else if (pluginManifest.isNewerThan(same)) {
                    superseded.add(same);
                    newInstalled.remove(same);
                    newInstalled.add(pluginManifest);
                } else {
                    superseded.add(pluginManifest);
                }
            }
        }
        // A previously installed object that equals a new entry (same appId and version) replaces
        // that entry. This way the same instance, with any payload or fallback already set on it,
        // survives a reload. equals returns false for a null match, so apps no longer on disk drop
        // out.
        synchronized (installed) {
            for (PluginManifest manifest : installed) {
                PluginManifest same = findById(newInstalled, manifest.appId);
                if (manifest.equals(same)) {
                    newInstalled.remove(same);
                    newInstalled.add(manifest);
                }
            }
            // The list is cleared and refilled under the lock, so getInstalled and findInstalled
            // never see it half-filled.
            installed.clear();
            installed.addAll(newInstalled);
        }
    }

    /**
     * Returns a copy, so callers can iterate while a reload replaces the contents.
     */
    public List<PluginManifest> getInstalled() {
        List<PluginManifest> result = new ArrayList<>();
        synchronized (installed) {
            result.addAll(installed);
        }
        return result;
    }

    /**
     * Scans linearly and returns the first match or null; appId must not be null.
     */
    private PluginManifest findById(List<PluginManifest> manifestList, String appId) {
        for (PluginManifest manifest : manifestList) {
            if (appId.equals(manifest.appId))
                return manifest;
        }
        return null;
    }

    public PluginManifest findInstalled(String appId) {
        synchronized (installed) {
            return findById(installed, appId);
        }
    }

    /**
     * Deletes every manifest file whose parsed appId matches, then every apps-directory entry
     * named exactly appId or starting with appId plus an underscore. For "news" this removes
     * "news" and "news_v1.2.3" but keeps "newsfeed". The in-memory lists are untouched until the
     * next loadManifests.
     */
    public static void clearPluginFiles(Context context, String appId) {
        File[] files = PafFileManager.getManifestDir(context).listFiles();
        if (files != null)
            for (File file : files) {
                PluginManifest manifest = PluginManifest.fromFile(file);
                if (manifest != null && appId.equals(manifest.appId)) {
                    ResourceFiles.deleteRecursively(file);
                }
            }

        files = PafFileManager.getAppsDir(context).listFiles();
        if (files != null)
            for (File file : files) {
                if (file.getName().equals(appId) || file.getName().startsWith(appId + "_")) {
                    ResourceFiles.deleteRecursively(file);
                }
            }
    }

    /**
     * 安装内载包
     *
     * @param pluginId 内载包ID
     */
    public static void installBundled(Context context, String pluginId, @Nullable ResultCallback callback) {
        InputStream netStream = null;
        InputStream localStream = null;
        InputStream localZipStream = null;
        try {
            // Needs the config and zip assets named after the plugin, plus cordova.zip, which is
            // unpacked into the same directory. A missing asset throws and ends with a null
            // callback.
            netStream = context.getAssets().open(pluginId + ".config");
            localStream = context.getAssets().open(pluginId + ".zip");
            if (!pluginId.equalsIgnoreCase("")) {
                localZipStream = context.getAssets().open("cordova.zip");
            }
            String fileContent = ResourceFiles.readStreamAsString(netStream);
            String realcontent = new ContentTransformer().transform(fileContent);
            JSONObject json = new JSONObject(realcontent);
            // The version read from the transformed config chooses the target directory; if the
            // key is missing, optString yields an empty string.
            String versionCode = json.optString("NEWEST_VERSION");
            File pluginDir = PafFileManager.getVersionDir(context, pluginId, versionCode);
            if (pluginId.equalsIgnoreCase(""))
                pluginDir = PafFileManager.getFrameDir(context);
            ResourceFiles.unzip(localStream, pluginDir);
            // 把cordova内载包解压到同一目录中
            if (!pluginId.equalsIgnoreCase("")) {
                ResourceFiles.unzip(localZipStream, pluginDir);
            }
            File manifestDir = PafFileManager.getManifestConfigFile(context, pluginId, versionCode);
            // Writes the config as it was read, before the transform, because
            // PluginManifest.parseJson applies the transform itself when the file is loaded.
            ResourceFiles.writeString(fileContent, manifestDir);

            // Reloads so the new plugin is in getInstalled before the callback runs.
            getInstance().loadManifests(context);
            Logger.info("HybridAppManager", "成功安装预置包" + ResourceFiles.buildPluginDirName(pluginId, versionCode));
            if (callback != null) callback.onResult(PluginManifest.fromString(fileContent));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onResult(null);
        } finally {
            // Closes all three streams, any of which may still be null if opening stopped early.
            ResourceFiles.closeQuietly(netStream, localStream, localZipStream);
        }
    }

}
