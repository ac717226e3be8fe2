/*
 * Runs on a background thread to prepare plugins: it initializes the network session, picks a
 * storage directory for plugins and, in the PRD environment only, copies bundled plugins from the
 * app's assets into it. Each bundled plugin is unpacked from its asset zip, plus the shared
 * cordova.zip for plugins other than the core one and RN ones, and its config is then written as a
 * manifest file. After installation the manifests are loaded, and each installed manifest gets
 * remote plugin info fetched over HTTP and stored as its fallback. The context is cleared after
 * the last step.
 */
package com.valvabex.pluginboard.portals;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.hybridframe_support.content.ContentTransformer;
import com.valvabex.pluginboard.AppInfo;
import com.valvabex.support.FrameworkVersion;
import com.valvabex.manifest.ManifestManager;
import com.valvabex.manifest.PluginManifest;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

class PluginInitThread extends Thread {

    /**
     * Not final because run clears it once work is done.
     */
    private Context context;

    private final Charset charset = Charset.forName("UTF-8");

    PluginInitThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        // Must come before fetchPluginInfo, which takes its HTTP client from this session.
        NetworkSession.getInstance().initialize(context);
        // plugin local dir
        File pluginDir = getPluginDir(context);
        // Publishes the resolved plugin directory in the session's attributes under sdkInfoKey.
        NetworkSession.getInstance().putAttribute(NetworkSession.sdkInfoKey, pluginDir);

        // get built-in plugins;
        List<String> bundledPlugins = readPluginList();
        // The core plugin is always installed even when the list omits it; the contains check
        // keeps it from being listed twice.
        if (!bundledPlugins.contains("C9999999")) {
            bundledPlugins.add("C9999999");
        }
        // In other environments nothing is copied from assets here and only manifests already
        // present are loaded.
        if (ConfigManager.getInstance().getAppEnv() == Env.PRD) {
            for (String pluginId : bundledPlugins) {
                installPlugin(context, pluginId, pluginDir);
            }
        }

        // Loading follows installation, so manifest files written above already exist when it
        // runs.
        ManifestManager.getInstance().loadManifests(context);
        for (PluginManifest m : ManifestManager.getInstance().getInstalled()) {
            fetchPluginInfo(m);
        }
        // Drops the context reference; this is not reached if an earlier step throws.
        context = null;
    }

    private List<String> readPluginList() {
        List<String> list;

        try {
            // Only the first line is read, split on semicolons; for example "A1;B2" gives [A1,
            // B2]. A missing asset, or an empty file where readLine returns null, ends in the
            // catch and yields an empty list.
            InputStream is = context.getAssets().open("pafPlugins.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            String[] res = line.split(";");
            br.close();
            is.close();
            // Copied into an ArrayList because Arrays.asList is fixed-size and run adds to this
            // list.
            list = new ArrayList<String>(Arrays.asList(res));
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<String>();
        }
        return list;
    }

    private void installPlugin(Context context, String pluginId, File buildInDir) {
        // Layout is buildInDir/Apps for unpacked plugins and buildInDir/Manifest for config files.
        File appDir = new File(buildInDir, "Apps");
        if (!appDir.exists()) {
            // The isDirectory check accepts a directory that appeared since exists() was called; a
            // real failure is only logged and installation still proceeds.
            if (!appDir.mkdirs() && !appDir.isDirectory()) {
                Logger.error("Zygote", "create directory failed: " + appDir.getAbsolutePath());
            }
        }
        File manifestDir = new File(buildInDir, "Manifest");
        if (!manifestDir.exists()) {
            if (!manifestDir.mkdirs() && !manifestDir.isDirectory()) {
                Logger.error("Zygote", "create directory failed: " + manifestDir.getAbsolutePath());
            }
        }
        // A manifest named plugin id + version + ".config" whose plugin directory exists counts as
        // installed, so this skips reinstall.
        String[] files = manifestDir.list();
        if (files != null) {
            for (String fileName : files) {
                // The length guard keeps the substring end from falling before its start. For
                // example, id "A1" and file "A12.0.config" give version "2.0", and the skip
                // applies only if Apps/A1_2.0 exists.
                if (fileName.startsWith(pluginId) && fileName.endsWith(".config")
                        && fileName.length() >= pluginId.length() + ".config".length()) {
                    String installedVersion = fileName.substring(pluginId.length(),
                            fileName.length() - ".config".length());
                    // The core plugin lives in an unversioned directory, so its presence alone
                    // counts as installed.
                    if (new File(appDir, pluginId + "_" + installedVersion).exists()
                            || "C9999999".equals(pluginId) && new File(appDir, pluginId).exists()) {
                        return;
                    }
                }
            }
        }
        InputStream configInputStream = null;
        InputStream zipInputStream = null;
        InputStream cordovaInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        FileInputStream jc = null;
        String content;

        try {
            String configFileName = pluginId + ".config";
            String zipFileName = pluginId + ".zip";
            // All three assets are opened before anything is unpacked, so a missing one aborts
            // this plugin before its plugin directory is created.
            configInputStream = context.getAssets().open(configFileName);
            zipInputStream = context.getAssets().open(zipFileName);
            cordovaInputStream = context.getAssets().open("cordova.zip");
            // read config file;
            inputStreamReader = new InputStreamReader(configInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, so line breaks are lost from the stored
            // content.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            content = sb.toString();

            ContentTransformer transformer = new ContentTransformer();
            // Only the parsed copy is transformed; the raw content is what gets written as the
            // manifest.
            JSONObject jsonObject = new JSONObject(transformer.transform(content));
            // optString yields "" when the key is absent, giving a directory such as "A1_" and a
            // manifest named "A1.config".
            String newestVersion = jsonObject.optString("NEWEST_VERSION");
            // create files
            File localPluginDir;
            if ("C9999999".equals(pluginId)) {
                localPluginDir = new File(appDir, pluginId);
            } else {
                localPluginDir = new File(appDir, pluginId + "_" + newestVersion);
            }
            if (!localPluginDir.exists()) {
                if (!localPluginDir.mkdirs() && !localPluginDir.isDirectory()) {
                    Logger.error("Zygote", "create directory failed: " + localPluginDir.getAbsolutePath());
                }
            }

            // plugin package
            unzip(zipInputStream, localPluginDir);
            // cordova plugin
            if (!"C9999999".equals(pluginId) && !pluginId.startsWith("RN")) {
                unzip(cordovaInputStream, localPluginDir);
            }
            // RN plugins must carry jsbundle.zip inside their package; if it is absent the open
            // throws and no manifest is written.
            if (pluginId.startsWith("RN")) {
                File jbZip = new File(localPluginDir, "jsbundle.zip");
                jc = new FileInputStream(jbZip);
                unzip(jc, localPluginDir);

            }
            File localManifest;
            if ("C9999999".equals(pluginId)) {
                localManifest = new File(manifestDir, pluginId + ".config");
            } else {
                localManifest = new File(manifestDir, pluginId + newestVersion + ".config");
            }
            // The manifest is written last, so an install that fails earlier leaves no manifest
            // and is attempted again next run.
            com.google.common.io.Files.asCharSink(localManifest, Charset.forName("UTF-8")).write(
                    content
            );
        } catch (Exception e) {

            // Failures are only logged at debug level; run moves on to the next plugin.
            Logger.debug("Zygote", e.toString());
        } finally {
            closeQuietly(configInputStream, zipInputStream, cordovaInputStream, inputStreamReader, bufferedReader, jc);
        }
    }

    /**
     * Null entries are skipped and a failing close is printed without stopping the rest from being
     * closed.
     */
    private void closeQuietly(Closeable... toCloses) {
        for (Closeable ic : toCloses) {
            try {
                if (ic != null)
                    ic.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Extracts every entry of the stream under destFile, creating parent directories as needed.
     */
    private static void unzip(InputStream zipInputStream, File destFile) throws IOException {
        java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(zipInputStream);
        java.util.zip.ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            String fullName = entry.getName();
            if (entry.isDirectory()) {
                // Directory entry names end in a slash, which is removed before resolving.
                fullName = fullName.substring(0, fullName.length() - 1);
                File fullDir = resolveEntry(destFile, fullName);
                if (!fullDir.exists())
                    fullDir.mkdirs();
            } else {
                // An entry that resolves outside destFile throws, aborting the whole extraction.
                File fullDir = resolveEntry(destFile, fullName);
                if (!fullDir.exists()) {
                    File parentFile = fullDir.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    fullDir.createNewFile();
                }
                // Writes just the current entry's bytes, replacing any existing file content.
                com.google.common.io.Files.asByteSink(
                        fullDir).writeFrom(zin);
            }
        }
        zin.close();
    }

    /**
     * Compares canonical paths: with destDir /d, entry "../x" resolves to /x and is rejected.
     * Appending the separator stops a sibling such as /d2 from passing as inside /d.
     */
    private static File resolveEntry(File destDir, String entryName) throws IOException {
        File target = new File(destDir, entryName);
        String basePath = destDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("zip entry outside target directory: " + entryName);
        }
        return target;
    }

    private void fetchPluginInfo(PluginManifest manifest) {

        // The request runs synchronously on this thread.
        OkHttpClient httpClient = NetworkSession.getInstance().getHttpClient();
        String pluginInfoUrl;
        // The core plugin's info comes from a fixed path; others use the manifest's own path.
        if ("C9999999".equals(manifest.appId)) {
            pluginInfoUrl = ConfigManager.getInstance().getUrlBase() + "/C9999999/" + AppInfo.getCorePluginPath();
        } else {
            pluginInfoUrl = ConfigManager.getInstance().getUrlBase() + "/" + manifest.getPath();
        }
        Request pluginRequest = new Request.Builder()
                .url(pluginInfoUrl)
                .get()
                .build();
        Response pluginResponse = null;
        try {
            pluginResponse = httpClient.newCall(pluginRequest).execute();
            // A non-success response leaves the existing fallback unchanged; network errors are
            // only printed.
            if (pluginResponse.isSuccessful()) {
                String fallback = pluginResponse.body().string();
                manifest.fallback = PluginManifest.fromString(fallback);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取插件目录
     *
     * @param context 上下文
     * @return 插件目录
     */
    public File getPluginDir(Context context) {
        // Resolves storageBase/HF-Support/appModel/VERSION.
        ConfigManager configManager = ConfigManager.getInstance();
        File baseDir = getStorageDir(context, "HF-Support");
        // An empty .nomedia file tells Android's media scanner to skip this tree.
        File mediaDir = new File(baseDir, ".nomedia");
        if (!mediaDir.exists()) {
            try {
                mediaDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File modelDir = new File(baseDir, configManager.getAppModel());
        File pluginDir = new File(modelDir, FrameworkVersion.VERSION);
        if (!pluginDir.exists()) {
            if (!modelDir.mkdirs() && !pluginDir.isDirectory()) {
                Logger.error("Zygote", "create directory failed: " + pluginDir.getAbsolutePath());
            }
        }
        return pluginDir;
    }

    /**
     * Prefers the app's external files directory when storage is mounted and it exists, has more
     * than 100 MiB free and passes a write test; otherwise falls back to internal files.
     */
    private File getStorageDir(Context context, String model) {
        File baseDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                // An exception here leaves baseDir null, which triggers the internal fallback.
                baseDir = context.getExternalFilesDir(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (baseDir == null || !baseDir.exists() || !hasEnoughSpace(baseDir) || !isWritable(baseDir)) {
            baseDir = context.getFilesDir();
        }
        baseDir = new File(baseDir, model);
        if (!baseDir.mkdirs() && !baseDir.isDirectory()) {
            Log.e("Zygote", "Directory not created");
        }
        return baseDir;
    }

    private boolean hasEnoughSpace(File baseDir) {
        boolean hasEnoughSpace = true;
        try {
            StatFs stat = new StatFs(baseDir.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            long availableExternalMemorySize = availableBlocks * blockSize;
            Log.d("Zygote", "getAvailableExternalMemorySize " + availableExternalMemorySize);

            // 100 * 1024 * 1024 is 104857600 bytes; for example 25600 free blocks of 4096 bytes
            // equal exactly that and count as not enough.
            if (availableExternalMemorySize <= 100 * 1024 * 1024) {
                hasEnoughSpace = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasEnoughSpace;
    }

    /**
     * Writes a small file and reads it back; only success of both marks the directory writable,
     * and the test file stays in place.
     */
    private boolean isWritable(File baseDir) {
        boolean isWritable = false;
        File file = new File(baseDir, "testFile");
        try {
            com.google.common.io.Files.asByteSink(file).write("This is a test file!".getBytes(Charset.forName("UTF-8")));
            com.google.common.io.Files.asCharSource(file, charset).read();
            isWritable = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isWritable;
    }
}
