/*
 * Returns a rounded-corner copy by drawing the source through a BitmapShader into a same-sized
 * ARGB_8888 bitmap, leaving the corners transparent.
 */
package com.valvabex.pluginboard.downLoadImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片圆角处理
 */
public class ImageTransform {

    /**
     * @param radius 圆角半径（dp）
     * @return 新的圆角位图；原图不变
     */
    public static Bitmap transform(Context context, Bitmap bitmap, int radius) {
        if (bitmap == null || radius <= 0) {
            // A null bitmap or a non-positive radius returns the same object, not a copy.
            return bitmap;
        }
        // Converts dp to pixels: radius 8 at density 2.0 gives a 16-pixel corner radius.
        float r = radius * context.getResources().getDisplayMetrics().density;
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), r, r, paint);
        return out;
    }
}
