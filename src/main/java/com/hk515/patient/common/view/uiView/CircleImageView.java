/*
 * Crops bitmaps to a circle as they are set on an ImageView. While circular is true,
 * setImageBitmap passes each non-null bitmap through toCircleBitmap; other ways of setting an
 * image are left unchanged.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    /**
     * Only read when a bitmap is set, so changing it does not redraw an image that is already
     * shown.
     */
    private boolean circular = true;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(circular && bm != null ? toCircleBitmap(bm) : bm);
    }

    public void setIsFunction(boolean isFunction) {
        this.circular = isFunction;
    }

    /**
     * Keeps a square from the source: the top square when the bitmap is square or taller than
     * wide, and the horizontally centered square when it is wider. A 100x60 bitmap gives radius
     * 30, a source rect spanning 20..80 by 0..60, and a 60x60 output.
     */
    public static Bitmap toCircleBitmap(Bitmap source) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float x = 0;
        float y = 0;
        float x2 = 0;
        float y2 = 0;
        float radius = 0;
        if (sourceWidth <= sourceHeight) {
            // Integer division, so a 101 px wide image gets radius 50.
            radius = sourceWidth / 2;
            x = 0;
            y = 0;
            x2 = sourceWidth;
            y2 = sourceWidth;
            sourceHeight = sourceWidth;
        } else {
            radius = sourceHeight / 2;
            x = (sourceWidth - sourceHeight) / 2;
            x2 = sourceWidth - x;
            y2 = sourceHeight;
            sourceWidth = sourceHeight;
        }

        Bitmap output = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect srcRect = new Rect((int) x, (int) y, (int) x2, (int) y2);
        final Rect destRect = new Rect(0, 0, sourceWidth, sourceHeight);
        final RectF destRectF = new RectF(destRect);

        paint.setAntiAlias(true);

        // Clears the output to transparent and draws an opaque disc (a rounded rect whose radius
        // is half its side). SRC_IN then keeps source pixels only where the disc was drawn.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(destRectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, srcRect, destRect, paint);
        return output;
    }
}
