/*
 * Draws a circular progress ring on a SurfaceView from a background thread. The constructor
 * resolves the ring color, progress color, background color and stroke width through resource
 * lookups by name, then configures two stroke paints once. When the surface is created, the ring
 * geometry is computed from the view width and a DrawLoop thread starts. That thread repeatedly
 * clears to the background color, draws the full ring and draws a clockwise arc from the top whose
 * sweep is proportional to progress/max. surfaceDestroyed clears the volatile run flag to end the
 * loop. The color and width setters only change stored fields, because the paints keep the values
 * they were given in the constructor.
 */
package com.dravelin.facelivedetection.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dravelin.facelivedetection.utils.FileUtils;

public class RoundProgressBar extends SurfaceView implements SurfaceHolder.Callback{

	private int roundColor;     //环形的颜色
	private int roundProgressColor;     //进度的颜色
	private float roundWidth;   //环形的宽度
	private int max;            //进度的最大值
	private int progress;       //当前进度
	/**
	 * Written from the surface callbacks on the UI thread and read by the draw thread on each
	 * pass, hence volatile.
	 */
	private volatile boolean isProgressRunnable;
	private int colorForBg;


	public static final int STROKE = 0;
	public static final int FILL = 1;
	private Paint paintOut;      // 声明画笔 ,它是用来画各种线的
	private Paint paintProgress;      // 声明画笔 ,它是用来画各种线的
	/**
	 * Field initializers run before the constructor body, so the holder is ready for addCallback.
	 */
	private SurfaceHolder mSurfaceHolder = getHolder();
	private int centre;// 获取view中心

	private int radius ;//半径
	private RectF rect;// 定义的圆弧的形状和大小的界限

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		mSurfaceHolder.addCallback(this);
		// Places this surface above another SurfaceView in the same window, such as a camera
		// preview.
		setZOrderMediaOverlay(true);
		paintOut = new Paint();
		paintProgress = new Paint();
		Resources mResources = context.getResources();
		roundColor = mResources.getColor(FileUtils.getResIdByTypeAndName("color","htjc_round_color"));
		roundProgressColor = mResources.getColor(FileUtils.getResIdByTypeAndName("color","htjc_progress_color"));

		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Converts the integer resource to pixels, for example 4 at density 2.0 gives an 8-pixel
		// stroke.
		roundWidth = mResources.getInteger(FileUtils.getResIdByTypeAndName("integer","htjc_round_width")) * mDisplayMetrics.density;

		// Default scale: progress 400 draws a full circle.
		max = 400;
		colorForBg = mResources.getColor(FileUtils.getResIdByTypeAndName("color","htjc_main_bg"));


		paintOut.setStyle(Paint.Style.STROKE);
		paintOut.setStrokeWidth(roundWidth);
		paintOut.setColor(roundColor);
		paintOut.setAntiAlias(true);  // 消除锯齿

		paintProgress.setStyle(Paint.Style.STROKE);
		paintProgress.setStrokeWidth(roundWidth);
		paintProgress.setColor(roundProgressColor);
		paintProgress.setAntiAlias(true);  // 消除锯齿

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setProgressRunnable(true);

		// Geometry uses only the width and assumes a square view. For width 300 and stroke 8:
		// centre 150, radius 146, rect 4..296, so the stroke's outer edge touches the view edges.
		centre = getWidth() / 2; // 获取view中心
		radius = (int) (centre - roundWidth / 2);// 半径
		rect = new RectF(centre - radius, centre - radius, centre + radius,centre + radius);
		// A new draw thread starts each time the surface is created; the loop only ends when
		// isProgressRunnable is cleared, and surfaceDestroyed clears it.
		new Thread(new DrawLoop()).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		setProgressRunnable(false);
	}

	class DrawLoop implements Runnable {
		public void run() {
			// Redraws continuously with no sleep, as fast as lockCanvas allows, until the flag is
			// cleared.
			while(isProgressRunnable()) {
				try {
					// Sweep is 360 * progress / max in integer math, starting at -90 degrees (top)
					// and going clockwise; progress 100 of max 400 gives 90 degrees. Multiplying
					// first keeps small ratios from truncating to 0.
					Canvas canvas = mSurfaceHolder.lockCanvas();
					// 清屏
					canvas.drawColor(colorForBg);
					// 画圆环
					canvas.drawCircle(centre, centre, radius,paintOut);
					// 画圆弧 ，画圆环的进度
					canvas.drawArc(rect, -90, 360 * progress / max, false,paintProgress); // 根据进度画圆弧
					// Any exception, such as one from a null canvas after the surface is gone, is
					// swallowed and the loop keeps polling the flag.
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}catch (Exception e){
				}
			}
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Thread.currentThread().getName();
	}
	

	
	public   synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted; only negative values are rejected.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，需要同步
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped, so setProgress(500) with max 400 stores 400.
		if (progress > max) {
			progress=max;
		}
		if (progress <= max) {
			this.progress = progress;
		}

	}

	/**
	 * 获取圆环的颜色
	 */
	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * Changes only the field; paintOut keeps the color it was given in the constructor.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	/**
	 * 获取圆形进度条的颜色
	 */
	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}



	/**
	 * 获取当前进度条的宽度
	 */
	public float getRoundWidth() {
		return roundWidth;
	}

	/**
	 * 设置当前进度条的宽度
	 */
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}


	public boolean isProgressRunnable() {
		return isProgressRunnable;
	}

	/**
	 * Setting true alone starts no thread; only surfaceCreated starts a DrawLoop.
	 */
	public void setProgressRunnable(boolean progressRunnable) {
		isProgressRunnable = progressRunnable;
	}
}
