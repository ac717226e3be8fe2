/*
 * Footer for loading more, made of an icon and a text line. While the user pulls, moveHeader stops
 * any spin and updateHint switches the hint once the pull passes startRefreshingHeight. onRelease
 * shows the loading image and text and spins the icon until cancelLoading. startRefreshingHeight
 * is visibleHeight divided by 1.5, matching the layout's 1.5 factor on content movement.
 */
package com.valvabex.zhifu.wallet.activity.widget.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvabex.spileboard.R;

public class PullRefreshLoadingMore extends RelativeLayout {

    private int loadingMoreHeight;
    private int startRefreshingHeight;
    private int visibleHeight;
    private ImageView imageView;
    private TextView textView;
    private ValueAnimator rotateAnimator;

    public PullRefreshLoadingMore(Context context) {
        super(context);
        initViews(context);
    }

    public PullRefreshLoadingMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PullRefreshLoadingMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){

        inflate(context, R.layout.paf_load_more_anim, this);

        loadingMoreHeight = getResources().getDimensionPixelOffset(R.dimen.paf_load_more_height);
        // Example: a refreshing height of 90 gives a threshold of 60; at that pull the content
        // sits 1.5 × 60 = 90 up, equal to visibleHeight.
        startRefreshingHeight = (int)(getResources().getDimensionPixelOffset(R.dimen.paf_load_more_refreshing_height) / 1.5f);
        visibleHeight = getResources().getDimensionPixelOffset(R.dimen.paf_load_more_refreshing_height);

        imageView = (ImageView) findViewById(R.id.load_more_img);

        textView = (TextView) findViewById(R.id.load_more_txt);


    }

    /**
     * 开始动画
     * @param repeatCount 旋转重复次数
     */
    public void startLoading(final int repeatCount){

        imageView.setImageResource(R.drawable.paf_refresh_loading);

        textView.setText(getResources().getString(R.string.load_more_loading));

        startRotate(repeatCount);

    }

    /**
     * 旋转图像
     * @param repeatCount 旋转重复次数
     */
    public void startRotate(int repeatCount){
        // Built lazily as a 0 → 360 degree turn over 1000 ms; cancel and start restart it from 0.
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0, 360f);
            rotateAnimator.addUpdateListener(rotateUpdateListener);
            rotateAnimator.setDuration(1000);
        }
        rotateAnimator.cancel();
        rotateAnimator.start();
        rotateAnimator.setRepeatCount(repeatCount);
    }

    /**
     * 停止旋转
     */
    public void stopRotate(){
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Cleared so moveHeader can use the null check to see whether a spin is running.
            rotateAnimator = null;
        }
        imageView.setRotation(0);
    }

    private ValueAnimator.AnimatorUpdateListener rotateUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float rotateDistance = (float) animation.getAnimatedValue();
            imageView.setRotation(rotateDistance);
        }
    };

    public int getLoadingMoreHeight() {
        return loadingMoreHeight;
    }

    public int getStartRefreshingHeight() {
        return startRefreshingHeight;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public void moveHeader(float loadingMoveY) {

        if (rotateAnimator != null) {
            stopRotate();
        }

        updateHint(loadingMoveY);
    }

    public void onRelease(float r) {
        startLoading(-1);
    }

    public void cancelLoading() {
        stopRotate();
    }

    private void updateHint(float loadingMoveY) {

        // Pull-up distances are negative, so only the size counts. Example with a threshold of 60:
        // -40 shows the start hint; -70 shows the change hint.
        loadingMoveY = Math.abs(loadingMoveY);

        //未达到上拉加载的高度
        if(loadingMoveY < getStartRefreshingHeight()){
            imageView.setImageResource(R.drawable.paf_refresh_up);
            textView.setText(R.string.load_more_start);
        }else if(loadingMoveY >= getStartRefreshingHeight()){
            imageView.setImageResource(R.drawable.paf_refresh_down);
            textView.setText(R.string.load_more_change);
        }
    }


}
