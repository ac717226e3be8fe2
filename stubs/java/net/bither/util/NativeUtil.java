// Stand-in for the bither libjpeg wrapper net.bither.util.NativeUtil (a native library, not on
// Maven Central; the call keeps its ProGuard name a). The JPEG is written with Bitmap.compress
// instead of libjpeg.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;

public class NativeUtil {

    /**
     * Writes bitmap as a JPEG to outPath, lowering the quality from 90 in steps of 10 (not below
     * 20) while the result is still larger than the original file src.
     */
    public static void a(File src, Bitmap bitmap, String outPath) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (src != null && src.length() > 0 && out.size() > src.length() && quality > 20) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File outFile = new File(outPath);
        if (outFile.getParentFile() != null) {
            outFile.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(outFile);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
    }
}
