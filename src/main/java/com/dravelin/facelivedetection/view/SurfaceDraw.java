/*
 * Provides a transparent overlay SurfaceView kept on top of the window, used to draw
 * face-detection feedback. Every drawing method except clearDraw holds the holder's monitor while
 * it locks the canvas, draws and posts. The frame-based methods scale detector-frame coordinates
 * by widthScaleRatio. They also shift x by nW_offset so the scaled frame is centred horizontally
 * in the canvas. Those methods erase the surface with a CLEAR paint and then draw four corner
 * brackets around a centred square guide window. On top of that they draw face rectangles, a
 * marker circle or text. The surface callbacks do nothing, so drawing works only while the surface
 * exists, and a null canvas is skipped.
 */
package com.dravelin.facelivedetection.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.utils.LogUtil;

public class SurfaceDraw extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Also serves as the lock object, so lock/draw/post sequences from different threads do not
	 * interleave.
	 */
	protected SurfaceHolder surfacehldr_ ;
	private static final String TAG = "SurfaceDraw";

	public SurfaceDraw(Context context, AttributeSet attrs) {
		super(context, attrs);

		surfacehldr_ = getHolder();
		surfacehldr_.addCallback(this);
		surfacehldr_.setFormat(PixelFormat.TRANSLUCENT);//设置透明
		// Together with the translucent format, cleared pixels let whatever lies beneath this view
		// show through.
		setZOrderOnTop(true);//置于顶层
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}
	/**
	 * Erases the whole surface with a CLEAR paint and posts it; unlike the draw methods it takes
	 * no holder lock.
	 */
	void clearDraw(){
		Canvas canvas = surfacehldr_.lockCanvas();

		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(p);
		//恢复SRC模式
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		surfacehldr_.unlockCanvasAndPost(canvas);
	}



	public void drawRectSurfaceView(Bitmap bload,FaceDetect.THIDFaceRect[] faceRectList, int mFaceNumber, int frameWidth,int frameHeight,float widthScaleRatio)
	{
		synchronized(surfacehldr_)
		{
			try
			{
				int can_width = 0,can_height = 0;
				int nW_offset = 0;
				Canvas canvas = surfacehldr_.lockCanvas();
				if(null!=canvas)
				{
					// Example: a 640x480 frame at ratio 1.5 gives can_width 960 and can_height
					// 720; on a 1080-wide canvas nW_offset is (1080-960)/2 = 60.
					can_width = Math.round(frameWidth*widthScaleRatio);
					can_height = Math.round(frameHeight*widthScaleRatio);
					nW_offset = (canvas.getWidth()- can_width)/2;
					//SurfaceView透明
					canvas.drawColor(0);
					// drawColor(0) uses the default SRC_OVER mode and leaves old pixels, so this
					// CLEAR paint is what actually erases the previous frame.
					Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					canvas.drawPaint(p);
					//恢复SRC模式
					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));


					p.setAntiAlias(true);
					p.setStyle(Paint.Style.STROKE);
					p.setColor(0xFF33FF33);
					p.setTextSize(15);
					p.setStrokeWidth(3);

					// Half-side of the guide square. At ratio 1.5 it is 192, so in the example
					// above WinRect is 348,168 to 732,552.
					int finalSizeLen = Math.round(128*widthScaleRatio);
					Rect WinRect = new Rect(can_width/2-finalSizeLen+nW_offset,can_height/2-finalSizeLen,can_width/2+finalSizeLen+nW_offset,can_height/2+finalSizeLen);
					// The eight lines form four L-shaped corner brackets, each arm 30 pixels long,
					// instead of a full square.
					canvas.drawLine(WinRect.left, WinRect.top, WinRect.left+30, WinRect.top, p);
					canvas.drawLine(WinRect.left, WinRect.top, WinRect.left, WinRect.top+30, p);
					canvas.drawLine(WinRect.right, WinRect.top, WinRect.right-30, WinRect.top, p);
					canvas.drawLine(WinRect.right, WinRect.top, WinRect.right, WinRect.top+30, p);
					canvas.drawLine(WinRect.right, WinRect.bottom, WinRect.right, WinRect.bottom-30, p);
					canvas.drawLine(WinRect.right, WinRect.bottom, WinRect.right-30, WinRect.bottom, p);
					canvas.drawLine(WinRect.left, WinRect.bottom, WinRect.left, WinRect.bottom-30, p);
					canvas.drawLine(WinRect.left, WinRect.bottom, WinRect.left+30, WinRect.bottom, p);

					// Faces are drawn only for 1 to 5 detections; faceRectList must hold at least
					// mFaceNumber entries.
					if(mFaceNumber <=5 && mFaceNumber >0){
						if(null != bload)
						{
							int offset = 100;
							// The bitmap is scaled into a 70x20 box 100 pixels left of the scaled
							// frame's right edge, without the nW_offset shift.
							Rect rect = new Rect(can_width - offset, 10, can_width - offset + 70, 30);
							canvas.drawBitmap(bload, null, rect, p);
						}
						for (int i = 0; i < mFaceNumber; ++i) {
							int nLeft = faceRectList[i].left;
							int nTop = faceRectList[i].top;
							int nRight = faceRectList[i].right;
							int nBottom = faceRectList[i].bottom;

							p.setColor(0xFF00FF00);
							// Face x coordinates are scaled and shifted, while y is only scaled; a
							// left of 100 at ratio 1.5 with offset 60 lands at x 210.
							canvas.drawRect((float)nLeft*widthScaleRatio+nW_offset, (float)nTop*widthScaleRatio, (float)nRight*widthScaleRatio+nW_offset, (float)nBottom*widthScaleRatio, p);
						}
					}


					surfacehldr_.unlockCanvasAndPost(canvas);
				}
			}
			catch ( Exception e)
			{
				// Errors are logged and that frame is not redrawn.
				Log.e(TAG, "Exception:" + e);
			}
		}
	}
	/**
	 * Draws a marker dot and text on an otherwise transparent frame, with no CLEAR pass.
	 */
	public void drawText(String text,int x, int y, int colorARGB, int TextSize, int radius){
		synchronized(surfacehldr_)
		{
			try
			{
				Canvas canvas = surfacehldr_.lockCanvas();
				if(null!=canvas)
				{
					//SurfaceView透明
					canvas.drawColor(0);
					Paint p   = new Paint(Paint.ANTI_ALIAS_FLAG);
					// 去除锯齿
					p.setAntiAlias(true);
					// The paint still has its default FILL style, so this is a filled red dot
					// centred half a text size right of x, on baseline y.
					if(radius > 0 ){
						p.setColor(0xFFFF3333);
						p.setStrokeWidth(10);
						canvas.drawCircle(x+TextSize/2,y, radius, p);
					}

					if(text != ""){
						p.setTextSize(TextSize);
						p.setColor(colorARGB);
						p.setStyle(Paint.Style.FILL);
						p.setStrokeWidth(2);
						canvas.drawText(text, x, y, p);
					}

				}
				surfacehldr_.unlockCanvasAndPost(canvas);
			}
			catch ( Exception e)
			{
				Log.e(TAG, "drawText Exception:" + e);
			}
		}
	}
	/**
	 * Same frame as drawRectSurfaceView, plus a red box from the postlt_ arguments, an outlined
	 * circle and text in the caller's color.
	 */
	public void drawSurfaceView(FaceDetect.THIDFaceRect[] faceRectList, int mFaceNumber,
								PointF[]ptList, int frameWidth,int frameHeight,float widthScaleRatio, String text,
								int x,int y,int colorARGB, int TextSize, int radius,
								int postlt_Lx,int postlt_Ly,int postlt_Rx,int postlt_Ry)
	{
		synchronized(surfacehldr_)
		{
			try
			{
				int can_width = 0,can_height = 0;
				int nW_offset = 0,nLeft = 0,nTop = 0,nRight = 0,nBottom = 0;
				Canvas canvas = surfacehldr_.lockCanvas();
				if(null!=canvas)
				{
					can_width = Math.round(frameWidth*widthScaleRatio);
					can_height = Math.round(frameHeight*widthScaleRatio);
					nW_offset = (canvas.getWidth()- can_width)/2;
					//SurfaceView透明
					canvas.drawColor(0);
					Paint p   = new Paint(Paint.ANTI_ALIAS_FLAG);
					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					canvas.drawPaint(p);
					//恢复SRC模式
					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

					p.setAntiAlias(true);
					p.setStyle(Paint.Style.STROKE);
					p.setColor(0xFF33FF33);
					p.setStrokeWidth(2);


					int finalSizeLen = Math.round(128*widthScaleRatio);
					Rect WinRect = new Rect(can_width/2-finalSizeLen+nW_offset,can_height/2-finalSizeLen,can_width/2+finalSizeLen+nW_offset,can_height/2+finalSizeLen);

					canvas.drawLine(WinRect.left, WinRect.top, WinRect.left+30, WinRect.top, p);
					canvas.drawLine(WinRect.left, WinRect.top, WinRect.left, WinRect.top+30, p);
					canvas.drawLine(WinRect.right, WinRect.top, WinRect.right-30, WinRect.top, p);
					canvas.drawLine(WinRect.right, WinRect.top, WinRect.right, WinRect.top+30, p);
					canvas.drawLine(WinRect.right, WinRect.bottom, WinRect.right, WinRect.bottom-30, p);
					canvas.drawLine(WinRect.right, WinRect.bottom, WinRect.right-30, WinRect.bottom, p);
					canvas.drawLine(WinRect.left, WinRect.bottom, WinRect.left, WinRect.bottom-30, p);
					canvas.drawLine(WinRect.left, WinRect.bottom, WinRect.left+30, WinRect.bottom, p);

					Log.d(TAG, "drawSurfaceView mFaceNumber:" + mFaceNumber);

					if(mFaceNumber <=5 && mFaceNumber >0){

						for (int i = 0; i < mFaceNumber; ++i) {

							nLeft   = faceRectList[i].left;
							nTop    = faceRectList[i].top;
							nRight  = faceRectList[i].right;
							nBottom = faceRectList[i].bottom;

							p.setColor(0xFF00FF00);
							canvas.drawRect((float)nLeft*widthScaleRatio+(float)nW_offset, (float)nTop*widthScaleRatio, (float)nRight*widthScaleRatio+(float)nW_offset, (float)nBottom*widthScaleRatio, p);

							LogUtil.i(TAG, "208 left = " + nLeft + " top = " + nTop + " right = " + nRight + " bottom = " + nBottom);

							// The red box comes from the same four arguments on each iteration, so
							// it is identical for every face and scaled like the face boxes.
							nLeft   = postlt_Lx;
							nTop    = postlt_Ly;
							nRight  = postlt_Rx;
							nBottom = postlt_Ry;
							p.setColor(0xFFFF0000);
							canvas.drawRect(nLeft*widthScaleRatio+(float)nW_offset, nTop*widthScaleRatio, nRight*widthScaleRatio+(float)nW_offset, nBottom*widthScaleRatio, p);

							LogUtil.i(TAG, "208 fLeft = " + postlt_Lx + " fTop = " + postlt_Ly + " fRight = " + postlt_Rx + " fBottom = " + postlt_Ry);


						}
					}
					// The circle uses the STROKE style set above: width 10 when text is given, 20
					// when not. With x 100, y 200 and TextSize 40 it is centred at (120, 180).
					if(radius > 0 ){
						p.setColor(colorARGB);
						if(text != null){
							p.setStrokeWidth(10);
						}else{
							p.setStrokeWidth(20);
						}
						canvas.drawCircle(x+TextSize/2,y-TextSize/2, radius, p);
					}

					// Switches to FILL for glyphs; text is drawn with its baseline at y.
					if(text != null){
						p.setTextSize(TextSize);
						p.setColor(colorARGB);
						p.setStyle(Paint.Style.FILL);
						p.setStrokeWidth(2);
						canvas.drawText(text, x, y, p);
					}
					surfacehldr_.unlockCanvasAndPost(canvas);
				}
			}
			catch ( Exception e)
			{
				Log.e(TAG, "Exception:" + e);
			}
		}
	}
	/**
	 * Draws up to two red outlines in raw canvas coordinates, with no scaling or offset; a null
	 * rect is skipped.
	 */
	public void drawSurfaceView(FaceDetect.THIDFaceRect rect1, FaceDetect.THIDFaceRect rect2)
	{
		synchronized(surfacehldr_)
		{
			try
			{

				Canvas canvas = surfacehldr_.lockCanvas();
				if(null!=canvas)
				{
					//SurfaceView透明
					canvas.drawColor(0);
					Paint p   = new Paint(Paint.ANTI_ALIAS_FLAG);
					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					canvas.drawPaint(p);
					//恢复SRC模式
					p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

					p.setAntiAlias(true);
					p.setStyle(Paint.Style.STROKE);
					p.setColor(0xFFFF0000);
					p.setStrokeWidth(2);
					if(null != rect1){
						canvas.drawRect(new Rect( rect1.left, rect1.top, rect1.right, rect1.bottom), p);
					}
					if(null != rect2){
						canvas.drawRect(new Rect( rect2.left, rect2.top, rect2.right, rect2.bottom), p);
					}
					surfacehldr_.unlockCanvasAndPost(canvas);
				}
			}
			catch ( Exception e)
			{
				Log.e(TAG, "Exception:" + e);
			}
		}
	}
}
