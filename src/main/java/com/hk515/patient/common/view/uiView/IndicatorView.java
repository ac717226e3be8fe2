/*
 * Draws a horizontal row of count copies of one drawable, centred within the padding, with the
 * item at selection drawn in the selected state. Each setter stores its value only when it changes
 * (the drawable setter always does), then requests layout and a redraw in a way that works from
 * any thread. onMeasure derives a wrap-content size from the drawable's intrinsic size, count and
 * interval.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.hk515.patient.common.utils.tools.UiUtil;

public class IndicatorView extends View {

	private int count;
	private int selection;
	private int interval;
	private Drawable indicatorDrawable;

	public IndicatorView(Context context) {
		super(context);
		init();
	}

	private void init() {

		// -1 leaves every item unselected until setSelection is called.
		selection = -1;
	}

	public void setCount(int count) {
		// Negative counts are treated as zero, which onDraw skips entirely.
		if (count <= 0) {
			count = 0;
		}
		if (count != this.count) {
			this.count = count;
			requestLayoutSafely();
			invalidateView();
		}
	}

	public void setSelection(int selection) {
		if (selection != this.selection) {
			this.selection = selection;
			invalidateView();
		}
	}

	public void setIndicatorDrawable(Drawable indicatorDrawable) {
		this.indicatorDrawable = indicatorDrawable;
		requestLayoutSafely();
		invalidateView();
	}

	public void setInterval(int interval) {
		if (interval != this.interval) {
			this.interval = interval;
			requestLayoutSafely();
			invalidateView();
		}
	}

	private void invalidateView() {
		// invalidate must run on the main thread; from other threads postInvalidate queues the
		// redraw instead.
		if (UiUtil.isMainThread()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	private void requestLayoutSafely() {
		// requestLayout is handed to UiUtil.runOnUiThread so the setters can be called off the
		// main thread.
		UiUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = widthSize;
		int height = heightSize;

		if (widthMode != MeasureSpec.EXACTLY) {
			// Natural width is the drawables plus the gaps between them plus padding. For example,
			// a 10px drawable, count 3 and interval 5 with no padding gives 30 + 10 = 40.
			int defaultWidth = (indicatorDrawable == null ? 0 : indicatorDrawable.getIntrinsicWidth()) * count
					+ (interval * (count - 1))
					+ getPaddingLeft()
					+ getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(defaultWidth, widthSize);
			} else {
				width = defaultWidth;
			}
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			int defaultHeight = indicatorDrawable == null ? 0 : indicatorDrawable.getIntrinsicHeight();
			height = getPaddingTop() + defaultHeight + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (indicatorDrawable == null || count == 0) {
			return;
		}

		int width = indicatorDrawable.getIntrinsicWidth();
		int height = indicatorDrawable.getIntrinsicHeight();
		// Centres the row in the padded area. For example, a 100px width with 40px of content and
		// no padding starts at 30.
		int left = (getWidth() - getPaddingLeft() - getPaddingRight() - width * count - interval * (count - 1)) / 2;
		int top = (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
		left += getPaddingLeft();
		top += getPaddingTop();
		int right = getRight() - getPaddingRight();
		int bottom = getBottom() - getPaddingBottom();

		for (int i = 0; i < count; i++) {
			// Bounds are clipped at the right and bottom limits. The state array switches the
			// drawable between its selected and default appearance.
			indicatorDrawable.setBounds(left, top, Math.min(left + width, right), Math.min(top + height, bottom));
			if (i == selection) {
				indicatorDrawable.setState(new int[] { android.R.attr.state_selected });
			} else {
				indicatorDrawable.setState(null);
			}
			indicatorDrawable.draw(canvas);
			left += width + interval;
		}
	}

}
