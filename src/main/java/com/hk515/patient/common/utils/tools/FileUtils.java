/*
 * Static helpers for external-storage checks, directory creation, saving bitmaps as JPEG, decoding
 * images at reduced size with EXIF rotation, Base64 encoding, and launching camera or gallery
 * pickers. Saving runs saveDrawableAsJpeg to drawableToBitmap, then saveImageToAppDir, which
 * builds the app image folder and calls saveBitmapAsJpeg. Both decode methods make two passes: one
 * reads only the bounds, calculateInSampleSize picks a step from them, and the second pass decodes
 * the pixels. The class holds no state. The camera and gallery launchers return before any image
 * exists, and their results arrive later through the activity's result callback. The block at the
 * end forwards alternate method names to the main methods.
 */
package com.hk515.patient.common.utils.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Base64;

import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.view.photos.PhotoConfig;
import com.hk515.patient.common.view.photos.PhotoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * 文件操作帮助类
 */
public class FileUtils {
    /**
     * 确保外部存储可用
     *
     * @return {@code true}：可用；{@code false}：不可用
     */
    public static boolean isStorageAvailable() {
        // All three conditions must hold: the state must be mounted, it must not be read-only, and
        // free space as computed by getAvailableStorageBytes must exceed 20 bytes.
        return isExternalMounted() && !isExternalReadOnly() && getAvailableStorageBytes() > 20;
    }

    /**
     * 确保文件夹路径可用，如果不存在，则创建
     */
    public static File ensureDirectoryPath(String directoryPath) {
        // The mkdirs result is ignored, so the returned File may still not exist if creation
        // failed; callers that need certainty should use ensureDirectory instead.
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 外部存储器是否可写
     */
    private static boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 外部存储器是否只读
     */
    private static boolean isExternalReadOnly() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }


    /**
     * 获取外部存储可用空间，单位：字节
     */
    private static long getAvailableStorageBytes() {
        File storageFile = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(storageFile.getPath());
        // Both values are widened to long before multiplying, so large volumes do not overflow:
        // 4096-byte blocks × 1,000,000 free blocks gives 4,096,000,000 bytes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    private static String getAppImageDir(String prefix) {
        // The prefix is appended directly and saveImageToAppDir then appends the file name with no
        // separator, so a prefix must end in "/" (as "images/" does).
        String path = Environment.getExternalStorageDirectory()
                + "/_hk515Patient/" + prefix;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 将bitmap保存成jpeg文件到应用专有文件夹
     *
     * @param bitmap   位图
     * @param fileName 文件名
     * @return 保存的jpeg文件路径
     */
    public static String saveImageToAppDir(Bitmap bitmap, String fileName) {
        // Quality is fixed at 100, the highest JPEG quality accepted by Bitmap.compress.
        return saveBitmapAsJpeg(bitmap, getAppImageDir("images/") + fileName, 100);
    }

    /**
     * @param bitmap  位图
     * @param quality 图片压缩的质量（0-100）
     * @return 保存的jpeg文件路径
     */
    public static String saveBitmapAsJpeg(Bitmap bitmap, String filePath,
                                          int quality) {
        // 文件目录不存在则创建目录
        String fileDir = filePath.substring(0,
                filePath.lastIndexOf("/") + 1);
        // The parent is everything up to and including the last "/": "/x/y/a.jpg" gives "/x/y/",
        // which is created if missing before the stream is opened.
        ensureDirectoryPath(fileDir);
        File file = new File(filePath);
        try {
            // Open or write failures are logged and turn into a null return, so callers must
            // null-check the path instead of catching exceptions.
            FileOutputStream out = new FileOutputStream(file);
            if (out != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            LogUtils.AppLogger.e(e.getMessage());
            return null;
        } catch (IOException e) {
            LogUtils.AppLogger.e(e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Only BitmapDrawable is supported; passing any other Drawable type throws
        // ClassCastException from this cast.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap;
    }

    /**
     * @param fileName 文件名
     * @return 保存的jpeg文件路径
     */
    public static String saveDrawableAsJpeg(Drawable drawable, String fileName) {
        return saveImageToAppDir(drawableToBitmap(drawable), fileName);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The image is only reduced when at least one side exceeds its target; otherwise the
        // factor stays 1, meaning full size.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Taking the larger of the two rounded ratios shrinks the image by the side that
            // overshoots most. Example: a 1000×500 image with a 400×400 target gives heightRatio
            // round(1.25)=1 and widthRatio round(2.5)=3, so the result is 3.
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledUri(Context context, Uri uri,
                                          int reqWidth, int reqHeight) throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
        // allocates no pixels, so the sample size can be computed cheaply.
        options.inJustDecodeBounds = true;
        // openInputStream throws FileNotFoundException for an unresolvable uri, and that exception
        // propagates to the caller.
        InputStream boundsStream = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // The flag must be cleared or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        // The first stream is consumed and closed by the bounds pass, and content streams cannot
        // be rewound, so the uri is opened a second time.
        InputStream bitmapStream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(bitmapStream, null, options);
        } finally {
            closeQuietly(bitmapStream);
        }
    }

    public static Bitmap decodeSampledFile(Context context, String path,
                                           int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass on the path; outWidth and outHeight feed the sample size computed next.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        options.inJustDecodeBounds = false;
        int exifRotation = getExifRotation(path);
        Bitmap bitmap = null;
        // Only the three right-angle rotations reported by getExifRotation trigger the matrix
        // path; 0 decodes the file unchanged.
        if (exifRotation == 90 || exifRotation == 180 || exifRotation == 270) {
            Matrix m = new Matrix();
            m.postRotate(exifRotation);
            bitmap = BitmapFactory.decodeFile(path, options);
            // After a full decode, outWidth and outHeight hold the size of the sampled bitmap, so
            // the whole decoded image is redrawn through the rotation matrix with filtering on.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth,
                    options.outHeight, m, true);
        } else {
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * 读取图片EXIF中记录的旋转角度，读取失败时返回0
     */
    public static int getExifRotation(String imgPath) {
        int degrees = 0;
        ExifInterface exif = null;
        try {
            // A failure to open the EXIF data is swallowed, and exif stays null, which yields 0
            // below.
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
        }
        if (exif != null) {
            // A missing orientation tag reads as -1. Normal, flipped and transposed orientations
            // fall through to default, so all of these return 0.
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (exifOrientation != -1) {
                switch (exifOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = (180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = (90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = (270);
                        break;
                    default:
                        break;
                }
            }
        }
        return degrees;
    }

    /**
     * 把图片转换成Base64
     */
    public static String loadImageAsBase64(String fileImageUri) {
        String imageUri = fileImageUri;
        String base64 = "";

        if (!imageUri.contains("file:")) {
            imageUri = "file://" + imageUri;
        }
        // loadImageSync decodes on the calling thread, so this blocks until the image is loaded.
        base64 = ChatImManager.bitmapToBase64(ImageLoader.getInstance()
                .loadImageSync(imageUri));
        return base64;
    }

    /**
     * 把文件转换成Base64
     */
    public static String fileToBase64(String fileImagePath) {
        String str = "";

        try {
            File file = new File(fileImagePath);
            FileInputStream ins = new FileInputStream(file);
            // The buffer is sized from the file length cast to int and filled by a single read
            // call.
            byte[] data = new byte[(int) file.length()];
            ins.read(data);
            ins.close();
            str = Base64.encodeToString(data, Base64.DEFAULT);
            // Base64.DEFAULT wraps output with line breaks; this regex strips whitespace and line
            // breaks so the result is one unbroken string.
            str = str.replaceAll("[\\s*\t\n\r]", "");
        } catch (Exception e) {
            LogUtils.AppLogger.logThrowable(e);
            // Any failure, including a missing file, is logged and yields an empty string rather
            // than null.
            str = "";
        }

        return str;
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, the
        // same set startActivity would resolve, so a non-empty list means launching will succeed.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 拍照（注意在Activity的onActivityResult()中接收返回值）
     *
     * @return 保持拍照的临时文件
     */
    public static File takePhotoWithCamera(Activity acti,
                                           String photoTakenFolder) {
        final String action = MediaStore.ACTION_IMAGE_CAPTURE;
        if (!isIntentAvailable(acti, action)) {
            // Without a camera app, the user sees a toast and the method returns null.
            ToastUtils.show("\u6ca1\u6709\u627e\u5230\u76f8\u673a\uff0c\u4e0d\u80fd\u62cd\u7167");
            return null;
        }

        // The file name is the current time in milliseconds plus ".jpg". The file is only reserved
        // here; the camera app writes it later through EXTRA_OUTPUT.
        File photoFile = new File(ensureDirectoryPath(photoTakenFolder),
                System.currentTimeMillis() + ".jpg");
        Intent takePictureIntent = new Intent(action);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(photoFile));
        // 151 is the request code that onActivityResult receives. The caller must keep the
        // returned File, because this result intent is the only way to learn the write has
        // finished.
        acti.startActivityForResult(takePictureIntent, 151);
        return photoFile;
    }

    public static void pickImageFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Results come back under request code 152 with the chosen content uri in the result data.
        // decodeSampledUri can read that uri.
        activity.startActivityForResult(intent, 152);
    }

    public static boolean copyStreamToFile(InputStream inputStream,
                                           String targetPath) {
        // A null stream returns false without creating the target directory.
        if (inputStream == null) {
            return false;
        }

        boolean b = false;
        OutputStream outputStream = null;
        try {
            // 文件目录不存在则创建目录
            String pathParent = targetPath.substring(0,
                    targetPath.lastIndexOf("/") + 1);
            ensureDirectoryPath(pathParent);
            File file = new File(targetPath);
            outputStream = new FileOutputStream(file);
            copyStream(inputStream, outputStream);
            b = true;
        } catch (Throwable e) {
            LogUtils.AppLogger.logError("copy file error", e);
        } finally {
            // Both streams are closed here, so the caller hands over ownership of inputStream. On
            // failure a partly written target file may remain.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return b;
    }

    /**
     * Null is ignored and close failures are logged, never rethrown, so this is usable inside
     * finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                LogUtils.AppLogger.logThrowable(e);
            }
        }
    }

    public static void copyStream(InputStream is, OutputStream os)
            throws IOException {
        if (!(is instanceof BufferedInputStream)) {
            is = new BufferedInputStream(is);
        }
        if (!(os instanceof BufferedOutputStream)) {
            // Wrapping ensures 1024-byte chunk copies do not hit the underlying stream one call
            // per chunk.
            os = new BufferedOutputStream(os);
        }
        byte[] buffer = new byte[1024];
        int n;
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
        }

        // Neither stream is closed here, so this flush is what pushes the last buffered bytes from
        // the wrapper into the caller's stream.
        os.flush();
    }

    /**
     * Converts the exception from mkdirsOrThrow into a boolean: true means the directory exists on
     * return.
     */
    public static boolean ensureDirectory(File directory) {
        try {
            mkdirsOrThrow(directory);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void mkdirsOrThrow(File dir) throws IOException {
        if (dir.exists()) {
            // An existing plain file at the path is an error rather than being treated as success.
            if (!dir.isDirectory()) {
                throw new IOException("File " + dir
                        + " exists and is not a directory. Unable to create directory.");
            }
        } else if (!dir.mkdirs()) {
            // Double-check that some other thread or process hasn't made
            // the directory in the background
            if (!dir.isDirectory()) {
                throw new IOException("Unable to create directory " + dir);
            }
        }
    }

    /**
     * A non-empty saveFolder takes priority over the config's folder. It returns null when both
     * are absent or the folder cannot be created.
     */
    public static Uri createPhotoUri(String saveFolder, PhotoConfig cfg) {
        File targetFolder;
        if (StringUtils.isEmpty(saveFolder)) {
            if (cfg == null) {
                return null;
            }
            targetFolder = cfg.getTakePhotoFolder();
        } else {
            targetFolder = new File(saveFolder);
        }

        if (ensureDirectory(targetFolder)) {
            // Names are "IMG", then a timestamp accurate to the second, then ".jpg", so two calls
            // within the same second produce the same uri.
            final File targetFile = new File(targetFolder, "IMG"
                    + DateUtil.formatDate(new Date(), "yyyyMMddHHmmss") + ".jpg");
            return Uri.fromFile(targetFile);
        }
        return null;
    }

    public static Uri createPhotoUriInDir(File directory) {
        // Same naming as createPhotoUri, but uses the given directory directly.
        if (ensureDirectory(directory)) {
            final File targetFile = new File(directory, "IMG"
                    + DateUtil.formatDate(new Date(), "yyyyMMddHHmmss") + ".jpg");
            return Uri.fromFile(targetFile);
        }
        return null;
    }

    public static float fileSizeInMb(File file) {
        // Divides by 1024×1024: a 524,288-byte file gives 0.5.
        return (file.length() / 1048576.0f);
    }


    public static String getCompressedPath(PhotoInfo p) {
        File hkDir = new File(Environment.getExternalStorageDirectory(),
                "/HK/HKComPress/");
        if (!hkDir.exists()) {
            // The compression folder is created as a side effect, even when the photo path turns
            // out empty.
            hkDir.mkdirs();
        }
        String imgPath = p.getPhotoPath().trim();
        if (StringUtils.isEmpty(imgPath)) {
            return null;
        } else {
            final int extPos = imgPath.lastIndexOf(".");
            final String extName = ".jpg";
            // Keeps the base name between the last "/" and the last ".", then forces ".jpg":
            // "/dcim/a.png" maps to "HK/HKComPress/a.jpg" under the storage root.
            String compressedFileName = imgPath.substring(
                    imgPath.lastIndexOf("/") + 1, extPos);
            compressedFileName = hkDir.getAbsolutePath() + "/"
                    + compressedFileName + extName;
            return compressedFileName;
        }
    }

    public static boolean isCompressedFileReady(PhotoInfo p) {
        final String compressedFileName = getCompressedPath(p);
        if (StringUtils.isEmpty(compressedFileName)) {
            return false;
        } else {
            final File compressedFile = new File(compressedFileName);
            // A zero-length file counts as not ready, so an interrupted write is not mistaken for
            // a finished compression.
            if (compressedFile.exists() && compressedFile.length() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 从资源选择器返回回来的path前缀可能是"//", "/", "file:///", "file://", "file:/", ""，
     * 处理为前缀"file://"，否则在 ImageLoader 中显示不出来
     */
    public static String toImageUri(String fileRawPath) {
        if (StringUtils.isEmpty(fileRawPath)) {
            return null;
        }
        String retPath = fileRawPath;
        if (retPath.startsWith("//")) {
            retPath = "file:" + retPath;
        } else if (retPath.startsWith("/")) {
            retPath = "file:/" + retPath;
        } else if (retPath.startsWith("file:///")) {
            retPath = retPath.replaceAll("file:///", "file://");
        } else if (retPath.startsWith("file://")) {
            // 已是正确的前缀，无需处理
        } else if (retPath.startsWith("file:/")) {
            retPath = retPath.replaceAll("file:/", "file://");
        } else {
            retPath = "file://" + retPath;
        }
        return retPath;
    }

    /*****
     * 调用方使用的其他写法
     **/

    public static boolean isSdCardAvailable() {
        // Same checks as isStorageAvailable: mounted, writable, and above the free-space
        // threshold.
        return isStorageAvailable();
    }

    public static File createDirectory(String directoryPath) {
        // Like ensureDirectoryPath, this returns the File even when creation fails.
        return ensureDirectoryPath(directoryPath);
    }

    /**
     * 图片文件转Base64（按图片加载后压缩）
     */
    public static String encodeFileBase64(String imagePath) {
        // Goes through ImageLoader decoding, unlike encodeUriBase64, which encodes the raw file
        // bytes.
        return loadImageAsBase64(imagePath);
    }

    /**
     * 文件（如录音）原样转Base64
     */
    public static String encodeUriBase64(String filePath) {
        // Returns an empty string on any read failure.
        return fileToBase64(filePath);
    }

    public static File takePhoto(Activity activity, String photoTakenFolder) {
        // Returns null when no camera app exists; otherwise returns the not-yet-written target
        // file.
        return takePhotoWithCamera(activity, photoTakenFolder);
    }

    public static File openCamera(Activity activity, String photoTakenFolder) {
        return takePhotoWithCamera(activity, photoTakenFolder);
    }

    /**
     * Result arrives under request code 152, like the other gallery aliases.
     */
    public static void pickPhoto(Activity activity) {
        pickImageFromGallery(activity);
    }

    public static void pickFromGallery(Activity activity) {
        pickImageFromGallery(activity);
    }

    public static void openAlbum(Activity activity) {
        pickImageFromGallery(activity);
    }
}
