/*
 * Loading view that sweeps a change of image through eight rectangles, the outer four and then the
 * inner four. onMeasure scales two drawable resources to the view size, creates an offscreen
 * bitmap and canvas, and starts a repeating ValueAnimator from 0 to the path length of 2274 design
 * units every 750 ms. Each update invalidates. onDraw then copies the front image, clipped to the
 * finished segments and part of the current one, onto the offscreen bitmap and draws that bitmap.
 * At every repeat the two images swap roles, so the next sweep paints the other image over the
 * last.
 */
package com.valvabex.hybridframe.bridge;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.valvabex.spileboard.R;

public class PALoadingView extends View {

	/**
	 * Segment lengths in the 550x476 design space, used in path order H1, W1, H2, W2, H3, W3, H4,
	 * W4 by R1 to R8.
	 */
	private static final int W1 = 466;
	private static final int W2 = 340;
	private static final int W3 = 214;
	private static final int W4 = 124;
	private static final int H1 = 330;
	private static final int H2 = 394;
	private static final int H3 = 268;
	private static final int H4 = 138;

	private static final int WIDTH = 550;
	private static final int HEIGHT = 476;

	/**
	 * 330+466+394+340+268+214+138+124 = 2274, the animator's end value.
	 */
	private static final int TOTAL = W1 + W2 + W3 + W4 + H1 + H2 + H3 + H4;// 周长

	/**
	 * Design-space rectangles filled in path order: R1 grows upward, R2 rightward, R3 downward, R4
	 * leftward, and R5 to R8 repeat those directions further in.
	 */
	private static final Rect R1 = new Rect(0, 0, 116, 334);// left,top,right,bottom
	private static final Rect R2 = new Rect(116, 0, 550, WIDTH - 442);
	private static final Rect R3 = new Rect(442, 108, WIDTH, HEIGHT);
	private static final Rect R4 = new Rect(124, 372, WIDTH - 108, HEIGHT);
	private static final Rect R5 = new Rect(124, 120, 221, 372);
	private static final Rect R6 = new Rect(221, 120, 435, 224);
	private static final Rect R7 = new Rect(330, 208, 435, 430);
	private static final Rect R8 = new Rect(216, 225, 336, 373);

	private static final int ANIMATION_DURATION = 750;
	private static final int DEFAULT_SIZE = 46;
	/**
	 * True while attached to a window; the update listener cancels the animator once it turns
	 * false.
	 */
	private boolean running;

	private Bitmap back, front;
	private int width, height;

	private Paint paint;
	private Context context;
	private Bitmap bitmap1, bitmap2, bitmapCanvas;
	private Canvas myCanvas;
	private Rect rect = new Rect();
	private ValueAnimator valueAnimator;

	protected Integer animationValue;

	public PALoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PALoadingView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		paint = new Paint();
		// SRC replaces destination pixels, alpha included, instead of blending, so clipped copies
		// of the front image overwrite the previous image completely.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	@Override
	protected void onAttachedToWindow() {
		running = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startAnimation() {
		// A running animator is left alone, so repeated onMeasure calls do not restart it;
		// resetting the offscreen bitmap to bitmap1 makes each start begin from the first image,
		// which needs the bitmaps and canvas onMeasure creates.
		if (valueAnimator == null || !valueAnimator.isRunning()) {
			myCanvas.drawBitmap(bitmap1, 0, 0, null);

			// The animator and its listeners are built once and reused on later starts.
			if (valueAnimator == null) {
				valueAnimator = ValueAnimator.ofInt(TOTAL);
				valueAnimator.setDuration(ANIMATION_DURATION);
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Detaching stops the loop here on the next frame; this frame still stores
						// its value and invalidates.
						if (!running) {
							valueAnimator.cancel();
						}
						animationValue = Integer.valueOf(animation.getAnimatedValue().toString());
						invalidate();
					}
				});
				valueAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						// The first sweep paints bitmap2 over the bitmap1 already drawn into the
						// offscreen canvas.
						back = bitmap1;
						front = bitmap2;
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
						// Swapping at each repeat makes the next sweep paint the other image over
						// the fully filled result of the last one.
						switchColor();
					}

					@Override
					public void onAnimationEnd(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
			}
			valueAnimator.start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until the animator has started and assigned back and front.
		if (back == null || front == null) {
			return;
		}

		// Picks the segment holding animationValue: earlier ones are copied whole, the current one
		// partly. E.g. 500 lies in [330, 796), so R1 is full and R2 reaches 500 - 330 = 170 units
		// right of its left edge 116, to 286.
		if (animationValue < H1) {
			drawRect1(myCanvas, true);
		} else if (animationValue < H1 + W1) {
			drawRect1(myCanvas, false);
			drawRect2(myCanvas, true);
		} else if (animationValue < H1 + W1 + H2) {
			drawRect1(myCanvas, false);
			drawRect2(myCanvas, false);
			drawRect3(myCanvas, true);
		} else if (animationValue < H1 + W1 + H2 + W2) {
			drawRect1(myCanvas, false);
			drawRect2(myCanvas, false);
			drawRect3(myCanvas, false);
			drawRect4(myCanvas, true);
		} else if (animationValue < H1 + W1 + H2 + W2 + H3) {
			drawRect1(myCanvas, false);
			drawRect2(myCanvas, false);
			drawRect3(myCanvas, false);
			drawRect4(myCanvas, false);
			drawRect5(myCanvas, true);
		} else if (animationValue < H1 + W1 + H2 + W2 + H3 + W3) {
			drawRect1(myCanvas, false);
			drawRect2(myCanvas, false);
			drawRect3(myCanvas, false);
			drawRect4(myCanvas, false);
			drawRect5(myCanvas, false);
			drawRect6(myCanvas, true);
		} else if (animationValue < H1 + W1 + H2 + W2 + H3 + W3 + H4) {
			drawRect1(myCanvas, false);
			drawRect2(myCanvas, false);
			drawRect3(myCanvas, false);
			drawRect4(myCanvas, false);
			drawRect5(myCanvas, false);
			drawRect6(myCanvas, false);
			drawRect7(myCanvas, true);
		} else if (animationValue < TOTAL) {
			drawRect1(myCanvas, false);
			drawRect2(myCanvas, false);
			drawRect3(myCanvas, false);
			drawRect4(myCanvas, false);
			drawRect5(myCanvas, false);
			drawRect6(myCanvas, false);
			drawRect7(myCanvas, false);
			drawRect8(myCanvas, true);
		}

		// The offscreen bitmap keeps earlier frames' pixels, so the screen shows the accumulated
		// fill.
		canvas.drawBitmap(bitmapCanvas, 0, 0, null);

		super.onDraw(canvas);
	}

	/**
	 * 动画出现的区域
	 */
	private void drawRect1(Canvas canvas, boolean isRunning) {
		canvas.save();
		copyRect(rect, R1);
		if (isRunning) {
			// At value 100 the top moves to 334 - 100 = 234, revealing the lowest 100 units of R1.
			rect.top = R1.bottom - animationValue;
		}
		scaleRect(rect);
		canvas.clipRect(rect);
		canvas.drawBitmap(front, 0, 0, paint);
		canvas.restore();
	}

	private void drawRect2(Canvas canvas, boolean isRunning) {
		canvas.save();
		copyRect(rect, R2);
		if (isRunning) {
			// Each later segment subtracts the lengths before it, so its progress starts at 0 just
			// as the previous segment completes.
			rect.right = R2.left + (animationValue - H1);
		}
		scaleRect(rect);
		canvas.clipRect(rect);
		canvas.drawBitmap(front, 0, 0, paint);
		canvas.restore();
	}

	private void drawRect3(Canvas canvas, boolean isRunning) {
		canvas.save();
		copyRect(rect, R3);
		if (isRunning) {
			rect.bottom = R3.top + (animationValue - H1 - W1);
		}
		scaleRect(rect);
		canvas.clipRect(rect);
		canvas.drawBitmap(front, 0, 0, paint);
		canvas.restore();
	}

	private void drawRect4(Canvas canvas, boolean isRunning) {
		canvas.save();
		copyRect(rect, R4);
		if (isRunning) {
			rect.left = R4.right - (animationValue - H1 - W1 - H2);
		}
		scaleRect(rect);
		canvas.clipRect(rect);
		canvas.drawBitmap(front, 0, 0, paint);
		canvas.restore();
	}

	private void drawRect5(Canvas canvas, boolean isRunning) {
		canvas.save();
		copyRect(rect, R5);
		if (isRunning) {
			rect.top = R5.bottom - (animationValue - H1 - W1 - H2 - W2);
		}
		scaleRect(rect);
		canvas.clipRect(rect);
		canvas.drawBitmap(front, 0, 0, paint);
		canvas.restore();
	}

	private void drawRect6(Canvas canvas, boolean isRunning) {
		canvas.save();
		copyRect(rect, R6);
		if (isRunning) {
			rect.right = R6.left + (this.animationValue - H1 - W1 - H2 - W2 - H3);
		}
		scaleRect(rect);
		canvas.clipRect(rect);
		canvas.drawBitmap(front, 0, 0, paint);
		canvas.restore();
	}

	private void drawRect7(Canvas canvas, boolean isRunning) {
		canvas.save();
		copyRect(rect, R7);
		if (isRunning) {
			rect.bottom = R7.top + (this.animationValue - H1 - W1 - H2 - W2 - H3 - W3);
		}
		scaleRect(rect);
		canvas.clipRect(rect);
		canvas.drawBitmap(front, 0, 0, paint);
		canvas.restore();
	}

	private void drawRect8(Canvas canvas, boolean isRunning) {
		canvas.save();
		copyRect(rect, R8);
		if (isRunning) {
			rect.left = R8.right - (this.animationValue - H1 - W1 - H2 - W2 - H3 - W3 - H4);
		}
		scaleRect(rect);
		canvas.clipRect(rect);
		canvas.drawBitmap(front, 0, 0, paint);
		canvas.restore();
	}

	private void switchColor() {
		Bitmap temBitmap = back;
		back = front;
		front = temBitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The given width is used only when both dimensions are exact; otherwise 46 dp, e.g. 138
		// px at density 3. Height keeps the 550:476 ratio: 138 * 476 / 550 = 119 after integer
		// division.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			width = (int) (DEFAULT_SIZE * context.getResources().getDisplayMetrics().density);
		}
		height = width * HEIGHT / WIDTH;
		// Images, offscreen bitmap and canvas are created only on the first measure; later
		// measures keep that first size.
		if (bitmap1 == null) {
			Bitmap tem = BitmapFactory.decodeResource(context.getResources(), R.drawable.paf_visitant_big);
			bitmap1 = Bitmap.createScaledBitmap(tem, width, height, true);
			// createScaledBitmap can return the source itself when no scaling is needed, so the
			// decoded image is recycled only when a copy was made.
			if (bitmap1 != tem) {
				tem.recycle();
			}
		}
		if (bitmap2 == null) {
			Bitmap tem = BitmapFactory.decodeResource(context.getResources(), R.drawable.paf_visitant_big_gray);
			bitmap2 = Bitmap.createScaledBitmap(tem, width, height, true);
			if (bitmap2 != tem) {
				tem.recycle();
			}
		}
		if (bitmapCanvas == null) {
			bitmapCanvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		}
		if (myCanvas == null) {
			myCanvas = new Canvas(bitmapCanvas);
		}
		startAnimation();
		setMeasuredDimension(width, width);
	}

	// Scales a rect from the 550x476 design space to the current view size
	private Rect scaleRect(Rect old) {
		// Integer math in place: with width 138, R1's right edge 116 becomes 116 * 138 / 550 = 29.
		old.set(old.left * width / WIDTH, old.top * height / HEIGHT, old.right * width / WIDTH, old.bottom * height
				/ HEIGHT);
		return old;
	}

	/**
	 * Copies field by field into the shared rect, so each draw reuses one Rect instead of
	 * allocating.
	 */
	private void copyRect(Rect old, Rect template) {
		old.left = template.left;
		old.right = template.right;
		old.top = template.top;
		old.bottom = template.bottom;
	}

	public void showMe() {
		// running is set on attach, so this only starts the animation while the view is not
		// attached.
		if (!running) {
			running = true;
			startAnimation();
		}
	}
}
