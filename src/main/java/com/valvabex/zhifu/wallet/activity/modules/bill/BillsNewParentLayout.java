/*
 * Animates a sheet child sliding out from behind an anchor child while a mask child fades in, and
 * reverses both on collapse. arrangeChildren picks the three children by index and parks the
 * sheet. startExpandAnimation sets the direction and runs one shared animator. The update listener
 * moves the sheet's top margin and the mask's alpha on each frame. The end listener hides the
 * views after a collapse and notifies the optional listener.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 父布局
 *
 */
public class BillsNewParentLayout extends RelativeLayout {
	private View maskView;
	private View sheetView;
	private View anchorView;
	private boolean expanding = false; // 展开或收缩状态
	/**
	 * Set when the animation starts and cleared when it ends; while true, startExpandAnimation
	 * ignores calls.
	 */
	public boolean animating; // 动画状态
	private ValueAnimator animator;
	private OnAnimationChangeListener listener;
	
	public BillsNewParentLayout(Context context) {
		super(context);
		initAnimator(context);
	}

	public BillsNewParentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimator(context);
	}

	public BillsNewParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAnimator(context);
	}
	
	private void initAnimator(Context context){
		// The single value is the end point, so each run's progress rises to 100 over 200 ms in
		// both directions; the expanding flag sets the direction.
		animator = ValueAnimator.ofInt(100);
		animator.setDuration(200);
		animator.addUpdateListener(new HeightUpdateListener());
		animator.addListener(new AnimationEndListener());
	}

	
	/**
	 * 初始化视图
	 * @param anchorIndex  锚点子View的索引
	 * @param sheetIndex  滑出子View的索引
	 * @param maskIndex  遮罩子View的索引
	 */
	public void arrangeChildren(int anchorIndex,int sheetIndex,int maskIndex) { 
		anchorView = getChildAt(anchorIndex);
		sheetView = getChildAt(sheetIndex);
		maskView = getChildAt(maskIndex);
		
		RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) sheetView.getLayoutParams();
		parmas.topMargin = anchorView.getHeight() - sheetView.getHeight();
		sheetView.setLayoutParams(parmas);
	}

	/**
	 * 开始动画
	 * @param expand   展开或收缩，true为展开
	 */
	public void startExpandAnimation(boolean expand) {
		if (!animating) {
			expanding = expand;
			animator.start();
		}
	}

	/**
	 * Moves the sheet and fades the mask on each animation frame
	 */
	
	private class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int progress = (Integer) animation.getAnimatedValue();
			RelativeLayout.LayoutParams parmas = (LayoutParams) sheetView
					.getLayoutParams();
			// With an anchor of 120 and a sheet of 300, expanding at progress 50 gives -180 + 150
			// = -30 and ends at 120, just below the anchor. Collapsing runs from 120 down to -180.
			// Integer division truncates each step.
			if (expanding) {
				parmas.topMargin = anchorView.getHeight()
						- sheetView.getHeight() + sheetView.getHeight() * progress
						/ 100;
				maskView.setAlpha(progress * 1.0f / 100);
			} else {
				parmas.topMargin = anchorView.getHeight() - sheetView.getHeight()
						* progress / 100;
				maskView.setAlpha(1 - progress * 1.0f / 100);
			}
			sheetView.setLayoutParams(parmas);
			if (listener != null) {
				// The maximum passed is always 100.
				listener.onAnimationProgress(100, progress);
			}
		}
	}

	/**
	 * Create the animation listener for showing and hiding transition
	 */
	private class AnimationEndListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationStart(Animator animator) {
			if (expanding) {
				sheetView.setVisibility(View.VISIBLE);
				maskView.setVisibility(View.VISIBLE);
			}
			animating = true;
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			
			// After a collapse, the sheet keeps its layout space but is invisible, while the mask
			// leaves the layout entirely.
			if (!expanding) {
				sheetView.setVisibility(View.INVISIBLE);
				maskView.setVisibility(View.GONE);
			}
			animator.cancel();
			animating = false;
			
			if (listener != null) {
				listener.onAnimationFinished();
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	}
	
	
	public void setOnAnimationChangeListener(OnAnimationChangeListener listener) {
		// Once a non-null listener is set, later calls are ignored.
		if (this.listener == null) {
			this.listener = listener;
		}
	}

	
	public interface OnAnimationChangeListener {
		public void onAnimationProgress(int maxFrame, int currFrame);
		public void onAnimationFinished();
	}

}
