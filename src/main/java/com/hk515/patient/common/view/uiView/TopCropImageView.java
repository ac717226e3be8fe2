/*
 * Scales its drawable to cover the whole view while keeping the top edge, so cropping happens at
 * the bottom, or on both sides when the image is relatively wider. The image matrix is rebuilt
 * whenever the frame is set.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {
    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return super.setFrame(l, t, r, b);
        }

        final Matrix matrix = getImageMatrix();
        final float scaleFactor;
        // getWidth and getHeight still return the old size before super.setFrame runs, so the
        // matrix is computed from the new frame bounds instead.
        final float width = r - l;
        final float height = b - t;
        final float widthScaleFactor = width / drawable.getIntrinsicWidth();
        final float heightScaleFactor = height / drawable.getIntrinsicHeight();

        // The larger factor makes the image cover both dimensions. A 100x100 drawable in a 200x100
        // view gets 2 against 1, becomes 200x200, and loses 100 at the bottom.
        if (widthScaleFactor > heightScaleFactor) {
            scaleFactor = widthScaleFactor;
        } else {
            scaleFactor = heightScaleFactor;
        }

        // Scaling around the origin keeps the top-left corner fixed, which keeps the top edge
        // visible.
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);

        // 按高度缩放时水平居中
        if (scaleFactor == heightScaleFactor) {
            // A 400x100 drawable in a 200x100 view uses height factor 1, so it is shifted left by
            // (400 - 200) / 2 = 100. Equal factors also take this branch but shift by 0.
            matrix.postTranslate(-(scaleFactor * drawable.getIntrinsicWidth() - width) / 2, 0);
        }

        setImageMatrix(matrix);

        return super.setFrame(l, t, r, b);
    }
}
