/*
 * ImageView that, while circleEnabled is true (the default), replaces each non-null bitmap given
 * to setImageBitmap with a circular crop made by toCircle. Other ways of setting an image are not
 * overridden, and setIsFunction affects only later setImageBitmap calls.
 */
package com.hk515.patient.view;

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

	private boolean circleEnabled = true;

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
		super.setImageBitmap(circleEnabled && bm != null ? toCircle(bm) : bm);
	}

	public void setIsFunction(boolean b) {
		circleEnabled = b;
	}

	public static Bitmap toCircle(Bitmap bitmap) {
		int bitWidth = bitmap.getWidth();
		int bitHeight = bitmap.getHeight();
		float roundPx;
		float left;
		float top;
		float right;
		float bottom;
		float dstLeft;
		float dstTop;
		float dstRight;
		float dstBottom;
		int width;
		int height;
		// Crops a square whose side is the shorter edge: a tall bitmap keeps its top square, a
		// wide one its horizontally centred square; e.g. 200x100 gives src (50,0,150,100), a
		// 100x100 output and radius 50.
		if (bitWidth <= bitHeight) {
			roundPx = bitWidth / 2;
			left = 0;
			top = 0;
			right = bitWidth;
			bottom = bitWidth;
			dstLeft = 0;
			dstTop = 0;
			dstRight = bitWidth;
			dstBottom = bitWidth;
			width = bitWidth;
			height = width;
		} else {
			roundPx = bitHeight / 2;
			left = (bitWidth - bitHeight) / 2;
			top = 0;
			right = bitWidth - left;
			bottom = bitHeight;
			dstLeft = 0;
			dstTop = 0;
			dstRight = bitHeight;
			dstBottom = bitHeight;
			width = bitHeight;
			height = bitHeight;
		}

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dstLeft, (int) dstTop, (int) dstRight, (int) dstBottom);
		final RectF oval = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the output to transparent, then draws a rounded rect whose radius is half the
		// side, which makes a filled circle; SRC_IN then draws the bitmap only inside that circle.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(oval, roundPx, roundPx, paint);

		// 只在已绘制的圆形区域内绘制图片
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

}
