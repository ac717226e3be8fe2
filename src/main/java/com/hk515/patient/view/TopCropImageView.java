/*
 * Scales the drawable uniformly to cover the whole view, pinning its top edge so extra height is
 * cropped at the bottom and extra width is trimmed equally on both sides; setFrame rebuilds the
 * matrix whenever the bounds change.
 */
package com.hk515.patient.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {

	public TopCropImageView(Context context) {
		super(context);
		// MATRIX mode makes the view apply the matrix built in setFrame.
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
		if (getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		}

		Matrix matrix = getImageMatrix();
		float scaleFactor, scaleFactorX, scaleFactorY;
		scaleFactorX = (float) (r - l) / (float) getDrawable()
				.getIntrinsicWidth();
		scaleFactorY = (float) (b - t) / (float) getDrawable()
				.getIntrinsicHeight();

		// Taking the larger ratio covers both axes: a 200x100 view with a 100x100 image gives
		// scale 2, cropping the image's lower half.
		if (scaleFactorX > scaleFactorY) {
			scaleFactor = scaleFactorX;
		} else {
			scaleFactor = scaleFactorY;

		}

		// Pivot at the origin keeps the top-left corner fixed.
		matrix.setScale(scaleFactor, scaleFactor, 0, 0);

		// Scaled to fit the height: center horizontally
		if (scaleFactor == scaleFactorY) {
			// A 100x200 view with a 100x100 image gives scale 2, width 200, dx 50; on a tie dx is
			// 0.
			float dx = (scaleFactor
					* getDrawable().getIntrinsicWidth() - (r - l)) / 2;
			matrix.postTranslate(-dx, 0); 
		}

		setImageMatrix(matrix);

		return super.setFrame(l, t, r, b);
	}
}
