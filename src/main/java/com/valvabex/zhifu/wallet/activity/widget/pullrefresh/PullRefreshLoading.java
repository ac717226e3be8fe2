/*
 * Header animation for the pull-down refresh: a money view falling between front and back
 * background views, and a front and back face that flip. While the user drags, moveHeader cancels
 * any running animation, and moveViews moves the money view down and the backgrounds up by the
 * pull distance until targetY. When a refresh starts, startRefreshAnim plays a drop-and-return of
 * the money view, then a scaleX flip that swaps faces near zero scale; with -1 repeats the flip
 * loops until cancelled. startRefreshingHeight is half of pullRefreshHeight and is the layout's
 * trigger threshold.
 */
package com.valvabex.zhifu.wallet.activity.widget.pullrefresh;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvabex.spileboard.R;

public class PullRefreshLoading extends RelativeLayout {

    private int pullRefreshHeight;
    private int startRefreshingHeight;
    private View moneyView;

    private View bgBackView;
    private View bgFrontView;
    private View frontView;
    private View backView;
    /**
     * The face being scaled now; scaleUpdateListener swaps it between frontView and backView.
     */
    private View currentView;
    /**
     * Latch so the faces swap once per trip toward zero scale, not on every frame below the
     * cutoff.
     */
    private boolean isSwitching;

    private AnimatorSet animatorSet;

    /**
     * Negative offset from the baseTop dimension; moveViews never lets the header sit above it.
     */
    private float initialY;
    /**
     * Y at which the money and background views stop following the pull: the header's vertical
     * middle minus half the background height.
     */
    private float targetY;

    public PullRefreshLoading(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public PullRefreshLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public PullRefreshLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {

        inflate(context, R.layout.paf_pull_refresh_anim, this);

        pullRefreshHeight = getResources().getDimensionPixelOffset(R.dimen.paf_pull_refresh_height);
        // Example: a 200 px pull height gives a trigger threshold of 100 px.
        startRefreshingHeight = pullRefreshHeight/2;

        frontView = findViewById(R.id.wallet_front);
        backView = findViewById(R.id.wallet_behind);
        // 默认显示正面
        currentView = frontView;
        backView.setVisibility(GONE);

        moneyView = findViewById(R.id.wallet_money);
        bgBackView = findViewById(R.id.wallet_bg_back);
        bgFrontView = findViewById(R.id.wallet_bg_front);

        initialY = -getResources().getDimensionPixelOffset(R.dimen.paf_pull_refresh_baseTop);
        // 移动到初始位置
        setY(initialY);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // bgBackView's height here comes from the last layout and is 0 before the first one, so
        // startRefreshAnim computes targetY again.
        targetY = getPullRefreshHeight()*0.5f - bgBackView.getHeight()*0.5f;

    }

    /**
     * 开启动画
     * @param currentCount 翻转动画重复次数
     */
    public void startRefreshAnim(final int currentCount){

        // Posted so the view sizes from layout are in place before the positions and pivots are
        // read.
        post(new Runnable() {
            @Override
            public void run() {

                targetY = getPullRefreshHeight()*0.5f - bgBackView.getHeight()*0.5f;
                moneyView.setY(targetY);
                bgBackView.setY(targetY);
                bgFrontView.setY(targetY);

                currentView.setPivotX(currentView.getWidth() / 2f);
                currentView.setPivotY(currentView.getHeight() / 2f);
                currentView.setScaleY(1f);

                animatorSet = new AnimatorSet();

                // The money drop plays fully before the flip starts.
                animatorSet.play(getMoneAnim()).before(createScaleAnim(currentCount));

                animatorSet.start();

            }
        });



    }

    /**
     * 钱币下落再回到原位的动画
     */
    public ValueAnimator getMoneAnim(){

        // Three keyframes move the money view down 20 px and back to its current Y over 700 ms.
        ValueAnimator moneyAnim = ValueAnimator.ofFloat(moneyView.getY(), moneyView.getY() + 20.0f, moneyView.getY());
        moneyAnim.setDuration(700);
        moneyAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (float) animation.getAnimatedValue();
                moneyView.setY(distance);
            }
        });

        return moneyAnim;

    }

    /**
     * 正反面翻转的缩放动画
     */
    public ValueAnimator createScaleAnim(final int currentCount){

        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
        scaleAnim.addUpdateListener(scaleUpdateListener);
        scaleAnim.setDuration(800);
        // Each cycle scales 1 → 0 → 1 over 800 ms; a count of -1 is ValueAnimator.INFINITE.
        scaleAnim.setRepeatCount(currentCount);

        return scaleAnim;
    }

    public void cancelAnim(){
        if ( animatorSet != null ){
            animatorSet.cancel();
        }

    }

    // 缩放到接近0时切换正反面
    private ValueAnimator.AnimatorUpdateListener scaleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            currentView.setScaleX(scale);

            // Re-arms the latch once the face is almost full width again.
            if ( scale > 0.98) {
                isSwitching = false;
            }

            // Below 0.04 the hidden face takes over at the same scale, so it grows back without a
            // jump.
            if (!isSwitching && scale < 0.04) {
                isSwitching = true;
                currentView.setVisibility(GONE);
                if ( currentView.getId() == frontView.getId() )
                    currentView = backView;
                else
                    currentView = frontView;
                currentView.setScaleX(scale);
                currentView.setVisibility(VISIBLE);
            }
        }
    };

    public int getPullRefreshHeight() {
        return pullRefreshHeight;
    }

    public int getStartRefreshingHeight() {
        return startRefreshingHeight;
    }

    /**
     * 移动头部
     * @param refreshAbstractMoveY 下拉距离
     */
    public void moveHeader(float refreshAbstractMoveY) {

        if ( isAnimating() ) {
            cancelAnim();
        }

        moveViews(refreshAbstractMoveY);
    }

    /**
     * 开始刷新动画
     */
    public void resetHead(float refreshAbstractMoveY) {
        startRefreshAnim(-1);
    }

    public void cancelLoading(){
        cancelAnim();
    }

    public boolean isAnimating() {
        return animatorSet != null && animatorSet.isRunning();
    }

    private void moveViews(float refreshAbstractMoveY) {

        // Restores full width after a flip was cancelled partway.
        if ( frontView.getScaleX() != 1.0f ) {
            frontView.setScaleX(1.0f);
            backView.setScaleY(1.0f);
        }

        if ( getY() < initialY ){
            setY(initialY);
        }

        if ( frontView.getVisibility() != VISIBLE ) {
            frontView.setVisibility(VISIBLE);
            backView.setVisibility(GONE);
            currentView = frontView;
        }

        // Example: targetY 70, pull 50 gives the money view translationY 50 and the backgrounds
        // -50; a pull of 90 pins all three at Y 70.
        if ( refreshAbstractMoveY > targetY ) {
            moneyView.setY(targetY);
            bgBackView.setY(targetY);
            bgFrontView.setY(targetY);
        } else {
            moneyView.setTranslationY(refreshAbstractMoveY);
            bgBackView.setTranslationY(-refreshAbstractMoveY);
            bgFrontView.setTranslationY(-refreshAbstractMoveY);

        }

    }
}
