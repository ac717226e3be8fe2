/*
 * Draws a vertical index of the letters A to Z plus "#", each in an equal slice of the view's
 * height, and maps a touch's y position to one of those slices. Down and move events report a
 * newly touched letter to the listener and highlight it. Lifting the finger clears the highlight
 * and reports the letter under the finger once more with isTouching false, clamping positions
 * above or below the bar to "A" or "#".
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hk515.patient.R;

public class SlideBar extends View {
	
	public static String[] LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z","#"};
	
	private Paint paint = new Paint();
	
	private boolean touching=false;
	
	private OnTouchLetterChangeListener changeListener;
	/**
	 * Index of the highlighted letter, or -1 when none.
	 */
	private int selectedIndex = -1;
	
	public SlideBar(Context context) {
		super(context);
	}
	
	public SlideBar(Context context, AttributeSet attrset) {
		super(context, attrset);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 获取控件宽度和单个字母的高度
		int width = getWidth(); 
		// Integer division: with a height of 540px each slot is 20px and the text is 12px; any
		// leftover pixels stay empty at the bottom.
		int singleHeight = getHeight() / LETTERS.length; 
		
		if(touching){
			canvas.drawColor(Color.parseColor("#55FFFFFF"));
		}
		
		for(int i=0; i<LETTERS.length; i++){
			paint.setColor(getResources().getColor(R.color.av));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize((float) (singleHeight * 0.6));
			if(i==selectedIndex){
				paint.setColor(getResources().getColor(R.color.aw));
				paint.setFakeBoldText(true);
			}
			
			//　获取文字的x坐标
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;

			// The baseline sits at the bottom of slot i, e.g. 20*3+20 = 80 for "D".
			float yPos = singleHeight * i + singleHeight; 
			canvas.drawText(LETTERS[i], xPos, yPos, paint); 
			// reset drops the highlight colour and fake bold, so the next letter starts from the
			// default style.
			paint.reset();// 画笔复位
		}
	}
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent event) { 

		float y = event.getY(); 
		int oldSelectedIndex=selectedIndex;
		// Example: height 540 and y=110 give 110/540*27 = 5.5, which truncates to 5, "F".
		int c = (int) (y/getHeight()*LETTERS.length);
		
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			touching = false;
			selectedIndex = -1;
			
			if(changeListener!=null){
				if(c<=0){
					changeListener.onLetterChanged(touching,"A");
				}else if(c > 0 && c < LETTERS.length) {
					changeListener.onLetterChanged(touching,LETTERS[c]);
				}else if(c>=LETTERS.length){
					changeListener.onLetterChanged(touching,"#");
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// Skips repeat reports of the same letter and touches outside the bar.
			if(oldSelectedIndex==c || 
					changeListener==null||
					c<0||
					c>=LETTERS.length){
				break;
			}
			selectedIndex = c;
			changeListener.onLetterChanged(touching,LETTERS[c]);
			
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:

			if(oldSelectedIndex==c || 
					changeListener==null||
					c<0||
					c>=LETTERS.length){
				break;
			}
			selectedIndex = c;
			changeListener.onLetterChanged(touching,LETTERS[c]);
			
			invalidate();
			break;
		}
		// Always returns true, so the whole gesture keeps being delivered to this view.
		return true; 
	}
	
	public void setOnTouchLetterChangeListener(
			OnTouchLetterChangeListener listener){
		changeListener = listener;
	}
	
	public interface OnTouchLetterChangeListener{
		public void onLetterChanged(boolean isTouching, String letter);
	}
	
}
