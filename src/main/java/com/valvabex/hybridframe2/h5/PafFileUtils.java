/*
 * Helpers for a hybrid app's local files: locating and creating each app version's plugin
 * directory, reading and writing text, extracting zip archives, copying and deleting files, and
 * checking a version against file hashes. Plugin directories are named appId_version under
 * PafFileManager's apps directory. Methods that take a manifest file list read each relative path
 * from the text before the entry's first '='. The unzip overloads all lead into the InputStream
 * version, which rejects entries that would land outside the target directory. Most methods report
 * I/O errors by printing the stack trace and returning null, false or nothing.
 */
package com.valvabex.hybridframe2.h5;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.io.Files;
import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe.base.Tools;
import com.valvabex.hybridframe_support.ManifestController;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PafFileUtils {

    /**
     * UTF-8 is used by the Guava-based read and write helpers; readAsString does not use it.
     */
    final static Charset charset = Charset.forName("UTF-8");

    /**
     * Creates the directory when it is missing; for example, app id "demo" at version "1.0" gives
     * a folder named demo_1.0 under PafFileManager.getAppsDir. A failed mkdirs is not reported.
     */
    public static File getPluginDir(Context context, ManifestController.HybridAppInfo mHybridAppInfo) {
        String appName = getPluginDirName(mHybridAppInfo.getAppId(), mHybridAppInfo.getVersionsNow());
        File file = new File(PafFileManager.getAppsDir(context), appName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 插件目录结构
     *
     * @return appId_versionName
     */
    public static String getPluginDirName(String appId, String versionName) {
        return appId + "_" + versionName;
    }

    public static List<String> readTxtFileToList(File txtFile) {
        List<String> result = null;
        try {
            // Returns null, not an empty list, when reading fails.
            result = Files.readLines(txtFile, charset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取单个文本文件
     *
     * @return 文件内容
     */
    public static String readTxtFile(File txtFile) {
        String result = null;
        // Returns null for a missing file, a directory or a read error.
        if (txtFile != null && txtFile.exists()) {
            if (!txtFile.isDirectory()) {
                try {
                    result = Files.asCharSource(txtFile, charset).read();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static String readAsString(InputStream is) {
        BufferedReader br = null;
        InputStreamReader isr = null;
        StringBuilder builder = new StringBuilder();
        try {
            if (is != null) {
                // Decodes with the platform default charset, and readLine strips line terminators,
                // so lines are joined with nothing between them.
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed here as well.
            close(is,isr,br);
        }
        return builder.toString();
    }

    /**
     * 获取指定路径下 以"extension"为后缀的文件
     *
     * @param parentPath 指定路径
     * @return 文件集合
     */
    public static List<File> getFilesWithExtension(String parentPath) {
        // The extension to match is derived from the path passed in, and each recursive call
        // derives it again from the subdirectory's path.
        String extension = PafFileManager.getExtension(parentPath);
        List<File> files = new ArrayList<File>();
        File f = new File(parentPath);
        // listFiles returns null when the path is not a readable directory, which leads to an
        // empty list.
        File[] file = f.listFiles();
        if (null != file) {
            LOG.i("files log", "files number : " + file.length + ", Extension : " + extension);
            for (File f1 : file) {
                if (f1.isFile()) {
                    if (f1.getName().endsWith(extension)) {
                        files.add(f1);
                    }
                } else if (f1.isDirectory()) {
                    if (!f1.getName().contains("/.")) {
                        // Subdirectories are searched recursively, so matching files at any depth
                        // are collected.
                        files.addAll(getFilesWithExtension(f1.getPath()));
                    }
                }
            }
        } else {
            LOG.i("files log", "files == null , Extension : " + extension);
        }
        return files;
    }

    public static boolean unzip(String locationName, String targetName) {
        // Empty or null paths return false without touching the file system.
        if (TextUtils.isEmpty(locationName) || TextUtils.isEmpty(targetName)) {
            return false;
        }
        return unzip(new File(locationName), new File(targetName));
    }

    public static boolean unzip(InputStream is, File targetfile) {
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            zis = new ZipInputStream(is);
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                if (ze.isDirectory()) {
                    // Directory entry names end with '/', which is dropped here; for example,
                    // "www/js/" becomes "www/js".
                    String dir = filename.substring(0, filename.length() - 1);
                    File f = new File(targetfile, dir);
                    // Each entry's resolved path is checked before anything is created, so a name
                    // such as "../x" aborts the whole extraction with false, while entries already
                    // written stay on disk.
                    if (!isInsideDir(targetfile, f)) {
                        throw new IOException("Zip entry outside target directory: " + filename);
                    }

                    if (!f.exists())
                        f.mkdirs();
                } else {
                    File unzipFile = new File(targetfile, filename);
                    if (!isInsideDir(targetfile, unzipFile)) {
                        throw new IOException("Zip entry outside target directory: " + filename);
                    }
                    // Missing parent directories are created because an archive may list a file
                    // before its directory entry, or without one.
                    if (!unzipFile.exists()) {
                        File parent = unzipFile.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        unzipFile.createNewFile();
                    }
                    fos = new FileOutputStream(unzipFile);
                    int count = 0;
                    // Reading from the ZipInputStream stops at the end of the current entry, not
                    // at the end of the whole archive.
                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.flush();
                    // Each entry's output stream is closed before the next one is opened; the
                    // finally block closes whatever is still open.
                    close(fos);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Closing the ZipInputStream also closes the stream it wraps.
            close(fos,zis);
        }
        return true;
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Canonical paths resolve '..' and symbolic links; appending the separator keeps a sibling
        // such as /data/app2 from passing as inside /data/app.
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    public static boolean unzip(File zipFile, File targetfile) {
        InputStream is = null;
        try {
            is = new FileInputStream(zipFile);
            // The FileInputStream is closed by the other overload's finally block through the
            // ZipInputStream that wraps it.
            return unzip(is, targetfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void close(Closeable... closeables) {
        // Null entries are skipped, and a failing close does not stop the remaining ones.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 删除 文件或文件夹
     *
     * @param file 文件或文件夹的文件名（路径）
     */
    public static void delete(File file) {
        // A path that does not exist is neither a file nor a directory, so it is left alone.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                // Children are deleted first because File.delete cannot remove a non-empty
                // directory.
                for (File f : files) {
                    delete(f);  //递规的方式删除文件夹
                }
            }
            file.delete();//删除目录本身
        }
    }

    /**
     * 保证文件存在
     *
     * @param file 目标文件
     * @return 返回目标文件是否存才
     */

    public static boolean ensureFileExist(File file) {
        boolean result = false;
        File parentFile = file.getParentFile();
        // Returns true when the file already exists or was just created; returns false if the
        // parent cannot be made or creation fails.
        if (parentFile.exists() || parentFile.mkdirs()) {
            if (!file.exists()) {
                try {
                    result = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    public static boolean copyOriginalFile(Context context, List<String> fileList,
                                           ManifestController.HybridAppInfo appInfo, ManifestController.HybridAppInfo copyAppInfo) {
        File toPath = PafFileUtils.getPluginDir(context, copyAppInfo);
        File formPath = PafFileUtils.getPluginDir(context, appInfo);
        for (String name : fileList) {
            // Each entry has the form "relativePath=..."; only the part before the first '=' is
            // used, and an entry without '=' throws from substring.
            name = name.substring(0, name.indexOf("="));
            File toFile = new File(toPath, name);
            // Files already present in the target version are kept, so only missing ones are
            // copied from the source version.
            if (toFile.exists()) {
                continue;
            }
            File formFile = new File(formPath, name);
            if (!formFile.exists()) {
                // Stops at the first missing source file; files copied before that point remain.
                return false;
            }
            ensureFileExist(toFile);
            try {
                // Guava's Files.copy overwrites the target, which ensureFileExist has just created
                // empty.
                Files.copy(formFile, toFile);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static boolean unpackCordovaZip(Context context, File file) {
        InputStream is = null;
        try {
            is = context.getAssets().open("cordova.zip");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns false only when the bundled asset "cordova.zip" cannot be opened; the unzip
        // result is not passed back.
        if (is == null) {
            return false;
        }
        unzip(is, file);
        return true;
    }

    /**
     * 校验Var参数里面的Md5值
     *
     * @param info
     * @return false 版本有改动
     */
    public static boolean checkVersionMd5(Context context, ManifestController.HybridAppInfo info, List<String> files) {
        // When this flag is set, the check is skipped and the version counts as matching.
        if (ResourceController.needCheckVersionMd5) {
            return true;
        }
        if (files == null) {
            // A null file list counts as a mismatch.
            return false;
        }
        StringBuilder finalMd5Builder = new StringBuilder();
        File rootPath = getPluginDir(context, info);
        // Hashes each listed file in list order, then hashes the concatenation of those digests;
        // the version string must equal that final digest, so reordering the list changes the
        // result.
        for (String mainfestKey : files) {
            File innerFile = new File(rootPath, mainfestKey.substring(0, mainfestKey.indexOf("=")));
            if (!innerFile.exists()) { // 子资源校验
                return false;
            }
            String tempMd5 = Tools.getFileMD5(innerFile);
            finalMd5Builder.append(tempMd5);
        }
        String md5Finish = Tools.getStringMD5(finalMd5Builder.toString());
        return info.getVersionsNow().equals(md5Finish);
    }

    public static boolean copyManifest(Context context, ManifestController.HybridAppInfo info) {
        File downFile = new File(PafFileManager.getDownLoadDir(context), info.getAppId() + ".config");
        // The downloaded config is copied to a name that joins app id and version with no
        // separator; for example, "demo" and "1.0" give demo1.0.config.
        File manifestFile = new File(PafFileManager.getManifestDir(context), info.getAppId() + info.getVersionsNow() + ".config");
        try {
            Files.copy(downFile, manifestFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void copy(File fromFile, File toFile) {
        try {
            // Errors are printed and otherwise ignored, so callers cannot tell whether the copy
            // happened.
            Files.copy(fromFile, toFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(String content, File toFile) {
        try {
            // Replaces any existing content of the file.
            Files.asCharSink(toFile, charset).write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
