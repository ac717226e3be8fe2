/*
 * Holds one encoder, toByteArray, built on a helper that JPEG-compresses a bitmap in memory.
 */
package com.hk515.patient.common.utils.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片编码
 */
public class BitmapUtil {

    /**
     * 把图片编码为不超过 maxKb KB 的 JPEG：先逐步降低质量，仍然过大时按比例缩小再试。
     *
     * @param bitmap 原图，不会被回收
     * @param maxKb  上限（KB），如微信分享缩略图须小于 32KB
     * @return JPEG 数据；bitmap 为 null 时为 null
     */
    public static byte[] toByteArray(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        // The long multiply avoids int overflow; maxKb 32 gives 32768 bytes. A maxKb of 0 or less
        // is never met, so the loop shrinks until a side reaches 16 and returns that data.
        long limit = maxKb * 1024L;
        Bitmap current = bitmap;
        byte[] data;
        while (true) {
            int quality = 90;
            data = compress(current, quality);
            // Qualities 90, 80 … 10 are tried, at most nine per size. Each shrink then cuts both
            // sides to three quarters, e.g. 400x300 to 300x225.
            while (data.length > limit && quality > 10) {
                quality -= 10;
                data = compress(current, quality);
            }
            if (data.length <= limit || current.getWidth() <= 16 || current.getHeight() <= 16) {
                break;
            }
            Bitmap smaller = Bitmap.createScaledBitmap(current, current.getWidth() * 3 / 4,
                    current.getHeight() * 3 / 4, true);
            // Only intermediate scaled copies are recycled, never the caller's bitmap.
            if (current != bitmap) {
                current.recycle();
            }
            current = smaller;
        }
        if (current != bitmap) {
            current.recycle();
        }
        return data;
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
