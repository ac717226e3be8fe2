/*
 * File helpers for plugin storage: locating and creating per-version plugin directories named
 * appId_version under the apps directory, reading and writing UTF-8 text, unpacking zip streams
 * while rejecting entries that resolve outside the target, and recursive deletion. When applying
 * an incremental update, ResourceController uses unzip, restoreOriginalFiles, checkVersionMd5 and
 * copyManifest in that order. The readers print I/O errors and return an empty or null value,
 * while unzip, restoreOriginalFiles, copyManifest and writeString throw.
 */
package com.valvabex.plugin.resource;

import android.content.Context;

import com.google.common.io.Files;
import com.valvabex.hybridframe.log.HashUtils;
import com.valvabex.manifest.PluginManifest;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceFiles {
    static final Charset UTF8 = Charset.forName("UTF-8");

    public static File getPluginRootDir(Context context) {
        return PluginStorage.getRootDir(context);
    }

    /**
     * Each of the four plugin locators creates the plugin directory as a side effect when it does
     * not exist, so calling one for a manifest that was never installed leaves an empty directory.
     */
    public static File getPluginDir(Context context, PluginManifest manifest) {
        String dirName = buildPluginDirName(manifest.appId, manifest.newestVersion);
        File appsDir = ResourcePaths.getAppsDir(context);
        File pluginDir = new File(appsDir, dirName);
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }
        return pluginDir;
    }

    public static File getPluginFile(Context context, PluginManifest manifest, String relativePath) {
        String dirName = buildPluginDirName(manifest.appId, manifest.newestVersion);
        File appsDir = ResourcePaths.getAppsDir(context);
        File pluginDir = new File(appsDir, dirName);
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }
        return new File(pluginDir, relativePath);
    }

    public static String getPluginDirUrl(Context context, PluginManifest manifest) {
        String dirName = buildPluginDirName(manifest.appId, manifest.newestVersion);
        File appsDir = ResourcePaths.getAppsDir(context);
        File pluginDir = new File(appsDir, dirName);
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }
        return "file://" + pluginDir.getAbsolutePath() + "/";
    }

    public static String getPluginFileUrl(Context context, PluginManifest manifest, String relativePath) {
        String dirName = buildPluginDirName(manifest.appId, manifest.newestVersion);
        File appsDir = ResourcePaths.getAppsDir(context);
        File pluginDir = new File(appsDir, dirName);
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }
        return "file://" + new File(pluginDir, relativePath).getAbsolutePath();
    }

    /**
     * E.g. id news and version 2.1 give news_2.1; neither part is escaped, so the name is used
     * as-is in paths.
     */
    public static String buildPluginDirName(String id, String version) {
        return id + "_" + version;
    }

    /**
     * Returns an empty list instead of throwing when the file is missing or unreadable; the list
     * from Collections.emptyList cannot be modified.
     */
    public static List readLines(File file) {
        List lines;
        try {
            lines = Files.readLines(file, UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            lines = Collections.emptyList();
        }
        return lines;
    }

    /**
     * Returns null for a null, missing or directory path, or when reading fails.
     */
    public static String readFileText(File file) {
        String text = null;
        if (file != null && file.exists() && !file.isDirectory()) {
            try {
                text = Files.asCharSource(file, UTF8).read();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Line separators are dropped, so the lines "a" and "b" become "ab". Bytes are decoded with
     * the platform default charset, not UTF8, and the stream is closed in every case.
     */
    public static String readStreamAsString(InputStream inputStream) {
        StringBuilder buffer = new StringBuilder();
        if (inputStream != null) {
            InputStreamReader isr = null;
            BufferedReader reader = null;
            try {
                isr = new InputStreamReader(inputStream);
                reader = new BufferedReader(isr);
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(inputStream, isr, reader);
            }
        }
        return buffer.toString();
    }

    /**
     * Extracts every entry of the stream into outputDir, overwriting existing files. Directory
     * entry names end with "/", which is stripped before resolving. Closing the ZipInputStream
     * also closes inputStream, and unzip(File, File) and unzipAssets rely on that to release their
     * streams.
     */
    public static void unzip(InputStream inputStream, File outputDir)
            throws IOException {
        ZipInputStream zis = null;
        ZipEntry entry;
        try {
            zis = new ZipInputStream(inputStream);
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();

                if (entry.isDirectory()) {
                    name = name.substring(0, name.length() - 1);
                    File dir = resolveInside(outputDir, name);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    File file = resolveInside(outputDir, name);
                    if (!file.exists()) {
                        File dir = file.getParentFile();
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        file.createNewFile();
                    }
                    // writeFrom copies only the current entry, because ZipInputStream reports end
                    // of stream at each entry boundary.
                    Files.asByteSink(file).writeFrom(zis);
                }
            }
        } finally {
            closeQuietly(zis);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the separator suffix stops a sibling
     * such as apps2 from matching the base apps. E.g. the entry ../x under base /d/apps resolves
     * to /d/x and throws.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File file = new File(base, name);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return file;
    }

    public static void unzip(File zip, File dir) throws IOException {
        FileInputStream in = new FileInputStream(zip);
        unzip(in, dir);
    }

    public static void unzipAssets(Context context, File dir) throws IOException {
        unzip(context.getAssets().open("cordova.zip"), dir);
    }

    /**
     * Null entries are skipped and close errors are printed, so every non-null closeable gets a
     * close attempt.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable obj : closeables) {
            if (obj != null) {
                try {
                    obj.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing for a path that does not exist; the results of delete are ignored, so a partly
     * deleted tree gives no signal.
     */
    public static void deleteRecursively(File input) {
        if (input.isFile()) {
            input.delete();
        } else if (input.isDirectory()) {
            File[] subFiles = input.listFiles();
            if (subFiles == null || subFiles.length == 0) {
                input.delete();
                return;
            }
            for (File file : subFiles) {
                deleteRecursively(file);
            }
            input.delete();
        }
    }

    /**
     * Returns true when the file already exists or was created, and false if the parent
     * directories cannot be made or creation fails.
     */
    public static boolean ensureFile(File input) {
        File dir = input.getParentFile();
        if (dir.exists() || dir.mkdirs()) {
            if (!input.exists()) {
                try {
                    return input.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    // Copies every listed file that the new version lacks from the original version's directory
    public static void restoreOriginalFiles(Context context,
                                            List lines, PluginManifest originalOne,
                                            PluginManifest newOne)
            throws IOException {
        File dest = ResourcePaths.getInstallDir(context, newOne);
        File src = ResourcePaths.getInstallDir(context, originalOne);
        for (Object obj : lines) {
            String line = (String) obj;
            // Each line has the form path=value and only the part before the first "=" is used, so
            // every line must contain "="; e.g. js/app.js=abc gives js/app.js.
            final String path =
                    line.substring(0, line.indexOf("="));
            File target = resolveInside(dest, path);
            // Files the incremental package already wrote are kept; only missing ones are taken
            // from the original version.
            if (target.exists()) {
                continue;
            }
            // Creates the parent directories and an empty file, which Files.copy then overwrites.
            ensureFile(target);
            File source = resolveInside(src, path);
            if (source.exists()) {
                Files.copy(source, target);
            } else {
                throw new FileNotFoundException("File does not exist: " + source);
            }
        }
    }

    /**
     * While ResourceController.bypassCheck is true, the check passes without reading any file.
     * Otherwise it hashes every listed file in list order, joins the hash strings, hashes the
     * result and compares it with newestAddMd5. E.g. lines for a.js and b.js give
     * hashString(hashFile(a.js) + hashFile(b.js)). A listed file that is missing fails the check.
     */
    public static boolean checkVersionMd5(Context context, PluginManifest manifest,
                                          List lines) {
        if (ResourceController.bypassCheck) {
            return true;
        }
        if (lines == null) {
            return false;
        }
        StringBuilder md5Builder = new StringBuilder();
        File dir = new File(ResourcePaths.getAppsDir(context), manifest.getIdentifier());
        for (Object obj : lines) {
            String line = (String) obj;
            File file = new File(dir, line.substring(0, line.indexOf("=")));
            if (!file.exists()) {
                return false;
            }
            md5Builder.append(HashUtils.hashFile(file));
        }
        String md5 = HashUtils.hashString(md5Builder.toString());
        return manifest.newestAddMd5.equals(md5);
    }

    /**
     * Copies the plugin's current manifest file to the versioned manifest path for
     * manifest.newestVersion, overwriting any existing copy.
     */
    public static void copyManifest(Context context, PluginManifest manifest)
            throws IOException {
        Files.copy(ResourcePaths.getManifestFile(context, manifest.appId), ResourcePaths.getVersionedManifestFile(
                context, manifest.appId, manifest.newestVersion));
    }

    /**
     * Replaces the file's contents with value encoded as UTF-8.
     */
    public static void writeString(String value, File file) throws IOException {
        Files.asCharSink(file, UTF8).write(value);
    }
}
