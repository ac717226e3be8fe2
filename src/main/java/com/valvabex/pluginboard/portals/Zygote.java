/*
 * Runs on a background thread to install bundled plugins into an app-model folder under the app's
 * files directory. It gets plugin codes from a remote JSON list, or from the last stored copy of
 * that list when the guard check fails. For each code it skips plugins whose recorded version
 * folder already exists. Otherwise it unzips the plugin's asset zip and the shared cordova.zip
 * into a versioned folder, then writes the plugin's config file.
 */
package com.valvabex.pluginboard.portals;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.common.io.Files;
import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe_support.tools.RSAEncrypt;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class Zygote extends Thread {
    private Context mCtx;
    private String mAppModel;
    private static final String URL = "https://p1.pluginassets.example/plugin/packageList.json";

    public Zygote(Context ctx, String appModel) {
        mCtx = ctx;
        mAppModel = appModel;
    }

    @Override
    public void run() {
        super.run();
        // Any failure while fetching or parsing yields an empty list, so the loop then does
        // nothing rather than throwing on the worker thread.
        List<String> pluginLists = getSupportPlugins();
        for (String item : pluginLists) {
            installPreinstallPlugins(mCtx, item, mAppModel);
        }
        // After every plugin is processed, the fields are nulled so the finished thread object no
        // longer holds the Context.
        mCtx = null;
        mAppModel = null;
    }

    private List<String> getSupportPlugins() {
        List<String> result = null;
        try {
            String mergedResponse = null;
            InitGuard guard = new InitGuard();
            // A passing check fetches a fresh list and stores it through the guard; a failing
            // check reuses the stored copy.
            if (guard.verify(mCtx)) {
                URL url = new URL(URL);

                OkHttpClient client = new OkHttpClient();

                // The same PortalsInternal.TIME_OUT_LENGTH value, in milliseconds, bounds the
                // connect, write and read phases.
                Response response = client.newBuilder()
                        .connectTimeout(PortalsInternal.TIME_OUT_LENGTH, TimeUnit.MILLISECONDS)
                        .writeTimeout(PortalsInternal.TIME_OUT_LENGTH, TimeUnit.MILLISECONDS)
                        .readTimeout(PortalsInternal.TIME_OUT_LENGTH, TimeUnit.MILLISECONDS)
                        .build()
                        .newCall(new Request.Builder()
                                .url(url)
                                .build()).execute();
                // On an unsuccessful response mergedResponse stays null, so the JSONObject
                // constructor below throws and the catch returns an empty list.
                if (response.isSuccessful()) {
                    mergedResponse = response.body().string();
                    LOG.c(PermissionChecker.class.getSimpleName(), "Support plugin list Response : " + mergedResponse);
                    guard.storeLast(mCtx, mergedResponse);
                }
            } else {
                mergedResponse = guard.getLast(mCtx);
            }
            // A missing "plugin" array makes plugins null; the resulting exception is caught the
            // same way.
            JSONArray plugins = new JSONObject(mergedResponse).optJSONArray("plugin");
            int size = plugins.length();
            result = new ArrayList<>();
            for (int i = 0; i < size; ++i) {
                JSONObject json = plugins.optJSONObject(i);
                String code = json.optString("code");
                // Entries with no or empty "code" are dropped instead of being installed under a
                // blank id.
                if (!TextUtils.isEmpty(code)) {
                    result.add(code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = Collections.emptyList();
        }

        return result;
    }

    private void installPreinstallPlugins(Context ctx, String pluginId, String appModel) {

        File rootDir = getRootDir(ctx, appModel);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        // "Manifest" is created and used as a directory holding one "<pluginId><version>.config"
        // file per installed version.
        File configFile = new File(rootDir, "Manifest");
        if (!configFile.exists()) {
            configFile.mkdirs();
        }
        File unzipDir = new File(rootDir, "Apps");
        if (!unzipDir.exists()) {
            unzipDir.mkdirs();
        }

        String[] configs = configFile.list();
        if (null != configs) {
            for (String controllerString : configs) {
                // The length test keeps the substring bounds valid. For pluginId "pay" and file
                // "pay1.2.config", installedVersion is "1.2", and Apps/pay_1.2 is then checked.
                if (controllerString.startsWith(pluginId) && controllerString.endsWith(".config")
                        && controllerString.length() >= pluginId.length() + ".config".length()) {
                    String installedVersion = controllerString.substring(pluginId.length(),
                            controllerString.length() - ".config".length());
                    // Both the config file and its version folder must exist to count as
                    // installed. If an earlier unzip failed, the config was never written, so the
                    // install runs again.
                    if (new File(unzipDir, pluginId + "_" + installedVersion).exists()) {
                        return;
                    }
                }
            }
        }

        String configInputName = pluginId + ".config";
        String zipInputName = pluginId + ".zip";
        String cordovaZip = "cordova.zip";
        InputStream is = null;
        InputStream zipInputStream = null;
        InputStream cordovaZipStream = null;
        try {
            is = ctx.getAssets().open(configInputName);
            zipInputStream = ctx.getAssets().open(zipInputName);
            cordovaZipStream = ctx.getAssets().open(cordovaZip);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String encodedStr = sb.toString();
            RSAEncrypt encrypt = new RSAEncrypt();
            // The config asset is decoded only to read NEWEST_VERSION. The still-encoded text is
            // what gets stored on disk.
            String decodedStr = encrypt.decodeStr(encodedStr);
            JSONObject json = new JSONObject(decodedStr);
            String version = json.optString("NEWEST_VERSION");

            File dir = new File(unzipDir, pluginId + "_" + version);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            unzip(zipInputStream, dir);
            // cordova.zip is unpacked after the plugin zip into the same folder, so entries with
            // identical paths end up with the cordova.zip content.
            unzip(cordovaZipStream, dir);
            File file = new File(configFile, pluginId + version + ".config");
            if (!file.exists()) {
                file.createNewFile();
            }
            // The config is written last because its presence marks the install as complete for
            // the check above.
            Files.asCharSink(file, Charset.forName("UTF-8")).write(encodedStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(is, zipInputStream, cordovaZipStream);
        }
    }

    /**
     * Each stream is closed independently, and an IOException is only logged, so one failing close
     * does not skip the rest.
     */
    private void close(Closeable... cs) {
        for (Closeable c : cs) {
            if (null != c) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File getRootDir(Context context, String appModel) {
        File rootFile;
        String status = Environment.getExternalStorageState();

        File internalDir = context.getFilesDir();
        File externalDir;
        // External app storage is used when mounted, otherwise internal storage. Either way the
        // result is <root>/HF-Support/<appModel>.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            externalDir = context.getExternalFilesDir(null);
            rootFile = externalDir;
        } else {
            rootFile = internalDir;
        }
        File appRootDir = new File(rootFile, "HF-Support" + File.separator + appModel);
        return appRootDir;
    }

    /**
     * Unpacks each zip entry relative to target. Parent folders are created as needed, and
     * existing files are overwritten. The caller's stream is closed at the end through the
     * ZipInputStream.
     */
    public static void unzip(InputStream is, File target) throws IOException {
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry zientry;
        while ((zientry = zis.getNextEntry()) != null) {
            String parentDir = zientry.getName();
            if (zientry.isDirectory()) {
                // Directory entry names end with "/", which is trimmed, so "www/" becomes the
                // folder "www".
                String name = parentDir.substring(0, parentDir.length() - 1);
                File dir = new File(target, name);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                File file = new File(target, parentDir);
                if (!file.exists()) {
                    File dir = file.getParentFile();
                    if (!dir.exists())
                        dir.mkdirs();
                    file.createNewFile();
                }
                // writeFrom reads zis only up to the end of the current entry, so the next
                // getNextEntry call continues with the following entry.
                Files.asByteSink(file).writeFrom(zis);
            }
        }

        zis.close();
    }
}
