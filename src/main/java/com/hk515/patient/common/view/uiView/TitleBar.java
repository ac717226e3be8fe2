/*
 * Title bar that inflates a fixed layout with a back area, a title, a function text, several
 * optional icons, a divider and a bottom shadow, and offers methods to show, hide, recolour and
 * fade them. XML attributes choose which optional parts are visible and whether the background is
 * shown, and the back area finishes the hosting activity. Clicks on the function text and the
 * first two right icons come back through onClick and are passed to the two listener interfaces by
 * view id. showTitleBackground, hideTitleBackground and setBackgroundAlpha share the background
 * state, and the last applied alpha is reapplied whenever the background is shown again.
 */
package com.hk515.patient.common.view.uiView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.AnimRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.attrs.StyleableAttrs;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.common.utils.tools.UiUtil;

/***
 * 自定义的标题栏控件
 *
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private OnFunctionClickListener functionClickListener;
    private OnImageClickListener imageClickListener;
    private TextView titleText;
    private TextView functionText;
    private TextView rightText;
    private RelativeLayout backLayout;
    private RelativeLayout titleBarLayout;
    private RelativeLayout titleLayout;
    private ImageView rightFirstIcon;
    private ImageView rightSecondIcon;
    private ImageView leftIcon;
    private ImageView rightThirdIcon;
    private ImageView bottomShadow;
    private Context context;
    private View divider;
    /**
     * -1 means no alpha has been applied yet; showTitleBackground reapplies any other value.
     */
    private float backgroundAlpha = -1;

    /**
     * Variant for views built in code: it reads no attributes, keeps the layout's default
     * visibilities and height, and sets no long click on the back area.
     */
    public TitleBar(final Context context) {
        super(context);
        this.context = context;
        initViews(context);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(context);
            }
        });
        this.functionText.setOnClickListener(this);
        this.rightFirstIcon.setOnClickListener(this);
        this.rightSecondIcon.setOnClickListener(this);
    }

    public TitleBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
        // Attribute indices are positions in StyleableAttrs.TitleBar. Optional icons and the right
        // text are only switched on here, and the left icon only switched off, so the layout's
        // defaults apply otherwise.
        TypedArray parser = context.obtainStyledAttributes(attrs,
                StyleableAttrs.TitleBar);
        this.titleText.setText(parser.getString(0));
        this.functionText.setText(parser.getString(2));
        boolean enableFirstImage = parser.getBoolean(3, false);
        if (enableFirstImage) {
            this.rightFirstIcon.setVisibility(View.VISIBLE);
        }
        boolean enableSecondImage = parser.getBoolean(4, false);
        if (enableSecondImage) {
            this.rightSecondIcon.setVisibility(View.VISIBLE);
        }
        boolean enableLeftImage = parser.getBoolean(5, true);
        if (!enableLeftImage) {
            this.leftIcon.setVisibility(View.GONE);
        }
        boolean enableRightText = parser.getBoolean(7, false);
        if (enableRightText) {
            this.rightText.setVisibility(View.VISIBLE);
        }
        boolean enableRightThird = parser.getBoolean(6, false);
        if (enableRightThird) {
            this.rightThirdIcon.setVisibility(View.VISIBLE);
        }
        boolean showBg = parser.getBoolean(8, false);
        if (showBg) {
            showTitleBackground();
        }
        // With no alpha attribute, the value is 1 when the background was shown and 2 otherwise;
        // setBackgroundAlpha treats a value above 1 as a request to hide an existing background.
        setBackgroundAlpha(parser.getFloat(9, showBg ? 1 : 2));
        parser.recycle();
        ViewGroup.LayoutParams layoutParams = titleBarLayout.getLayoutParams();
        // The bar height is forced to 48dp whatever the inflated layout declared.
        layoutParams.height = UiUtil.dpToPxWithContext(context, 48);
        titleBarLayout.setLayoutParams(layoutParams);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(context);
            }
        });
        // A long press on back finishes every activity tracked by SysApplication and consumes the
        // event.
        backLayout.setLongClickable(true);
        backLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SysApplication.getInstance().finishAll();
                return true;
            }
        });
        this.functionText.setOnClickListener(this);
        this.rightFirstIcon.setOnClickListener(this);
        this.rightSecondIcon.setOnClickListener(this);
    }

    /**
     * Does nothing for a context that is not a BaseActivity. Otherwise it notifies the activity,
     * finishes it after any shared-element transition and sets the exit animations.
     */
    public void finishActivity(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).onActivityArrowBack();
            ((BaseActivity) context).supportFinishAfterTransition();
            ((BaseActivity) context).overridePendingTransition(
                    R.anim.s, R.anim.n);
        }
    }

    public void setFunctionText(String text) {
        this.functionText.setText(text);
    }

    public String getFunctionText() {
        return functionText.getText().toString();
    }

    public void setFunctionClickListener(OnFunctionClickListener listener) {
        this.functionClickListener = listener;
    }

    public void showRightFirstIcon() {
        rightFirstIcon.setVisibility(View.VISIBLE);
    }

    public void showRightSecondIcon() {
        rightSecondIcon.setVisibility(View.VISIBLE);
    }

    public void setImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    /**
     * Replaces the default finish-on-back listener, as setBackAnimation also does.
     */
    public void setBackClickListener(OnClickListener listener) {
        this.backLayout.setOnClickListener(listener);
    }

    public void setTitleClickListener(OnClickListener listener) {
        this.titleLayout.setOnClickListener(listener);
    }

    /**
     * Also makes the first right icon visible, so callers need not call showRightFirstIcon.
     */
    public void setRightIconPic(int resource) {
        this.rightFirstIcon.setVisibility(View.VISIBLE);
        this.rightFirstIcon.setImageDrawable(UiUtil.getDrawable(resource));
    }

    public void showRightThirdIcon() {
        rightThirdIcon.setVisibility(View.VISIBLE);
    }

    public void setLeftIconImage() {
        leftIcon.setImageResource(R.drawable.cw);
    }

    /**
     * Replaces the back listener with one that only finishes the activity with the given
     * animations, skipping onActivityArrowBack. A later setBackClickListener call would replace it
     * again.
     */
    public void setBackAnimation(@AnimRes final int enterAnim, @AnimRes final int exitAnim) {
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof BaseActivity) {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(
                            enterAnim, exitAnim);
                }

            }
        });
    }

    /**
     * The outer view gets a drawable background and the inner bar a separate colour. A stored
     * alpha is then applied again; that call finds a background this time, so it cannot loop back
     * here.
     */
    public void showTitleBackground() {
        setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.b9)));
        titleBarLayout.setBackgroundColor(getResources().getColor(R.color.c6));
        bottomShadow.setVisibility(View.VISIBLE);
        if (backgroundAlpha != -1)
            setBackgroundAlpha(backgroundAlpha);
    }

    /**
     * Clears the outer background, so a later setBackgroundAlpha call shows the background again
     * instead of fading it.
     */
    public void hideTitleBackground() {
        setBackgroundDrawable(null);
        titleBarLayout.setBackgroundColor(getResources().getColor(R.color.b9));
        bottomShadow.setVisibility(View.GONE);
    }

    /**
     * Takes a colour resource id, resolved through getResources, unlike setTitleColor, which takes
     * a colour value.
     */
    public void setBackGroundColor(int colour) {
        setBackgroundDrawable(new ColorDrawable(getResources().getColor(colour)));
        titleBarLayout.setBackgroundColor(getResources().getColor(colour));
        bottomShadow.setVisibility(View.VISIBLE);
    }

    public void setTitleColor(int colour){
        titleText.setTextColor(colour);
    }

    /**
     * Three cases. With a background and alpha in 0 to 1, the background, divider, title and left
     * icon fade together; 0.5, for example, gives a background alpha of 127. Above 1, the
     * background is hidden. With no background, the argument is ignored and the background is
     * shown instead; a negative alpha with a background changes nothing.
     */
    public void setBackgroundAlpha(float alpha) {
        if (getBackground() != null) {
            if (alpha >= 0 && alpha <= 1) {
                getBackground().setAlpha((int) (255f * alpha));
                divider.setAlpha(alpha);
                titleText.setAlpha(alpha);
                leftIcon.setAlpha(alpha);
                // Stored only for values actually applied, so showTitleBackground can restore the
                // fade.
                backgroundAlpha = alpha;
            } else if (alpha > 1) {
                hideTitleBackground();
            }
        } else {
            showTitleBackground();
        }
        invalidate();
    }

    public void hideBackButton() {
        backLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the function text and the first two right icons are registered with this handler;
        // each case does nothing if its listener is unset.
        switch (view.getId()) {
            case R.id.sr:
                if (functionClickListener != null) {
                    functionClickListener.onFunctionClick();
                }
                break;
            case R.id.ss:
                if (imageClickListener != null) {
                    imageClickListener.onRightFirstIconClick();
                }
                break;
            case R.id.st:
                if (imageClickListener != null) {
                    imageClickListener.onRightSecondIconClick();
                }
                break;
            default:
                break;
        }
    }

    public void setTextTitle(String title) {
        this.titleText.setText(title);
        this.invalidate();
    }

    /**
     * Measures the current title at the R.dimen.x text size. On the next pre-draw, the title
     * shrinks to dimen sp if the laid-out view is narrower than that width. Text set after this
     * call is not measured again.
     */
    public void adjustTitleTextSize(final float dimen) {
        final String tempText = titleText.getText().toString();
        Paint paint = new Paint();
        paint.setTextSize(BaseApplication.getInstance().getResources().getDimension(R.dimen.x));
        final float textWidth = paint.measureText(tempText, 0, tempText.length());
        titleText.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the check runs only once; returning true lets the frame
                        // draw.
                        titleText.getViewTreeObserver().removeOnPreDrawListener(this);
                        int titleTextWidth = titleText.getMeasuredWidth();
                        if (titleTextWidth < textWidth) {
                            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, dimen);
                        }
                        return true;
                    }
                });
    }

    /**
     * 设置功能文字按钮是否可用
     *
     * @param enable 是否可用
     */
    public void setFunctionTextEnable(boolean enable) {
        functionText.setEnabled(enable);
    }

    /**
     * titleText 改为多行展示（最多两行）
     */
    public void setTitleMultiLine() {
        if (titleText != null) {
            titleText.setSingleLine(false);
            titleText.setMaxLines(2);
        }
    }

    /**
     * 对控件进行填充渲染
     */
    private void initViews(Context context) {
        // Each lookup below searches this single inflated child, so initViews must run before any
        // of these fields is used.
        this.addView(View.inflate(context, R.layout.bm, null));
        titleText = (TextView) findViewById(R.id.sp);
        functionText = (TextView) findViewById(R.id.sr);
        backLayout = (RelativeLayout) findViewById(R.id.sl);
        titleBarLayout = (RelativeLayout) findViewById(R.id.sk);
        rightFirstIcon = (ImageView) findViewById(R.id.ss);
        rightSecondIcon = (ImageView) findViewById(R.id.st);
        leftIcon = (ImageView) findViewById(R.id.sn);
        rightThirdIcon = (ImageView) findViewById(R.id.sq);
        titleLayout = (RelativeLayout) findViewById(R.id.so);
        rightText = (TextView) findViewById(R.id.rn);
        divider = findViewById(R.id.kz);
        bottomShadow = (ImageView) findViewById(R.id.sm);
    }

    public interface OnFunctionClickListener {
        void onFunctionClick();
    }

    public interface OnImageClickListener {
        void onRightFirstIconClick();

        void onRightSecondIconClick();
    }

    /*****
     * 调用方使用的其他成员
     **/

    private android.widget.ProgressBar progressView;

    public void showBackButton() {
        backLayout.setVisibility(View.VISIBLE);
    }

    public void hideFunctionView() {
        functionText.setVisibility(View.GONE);
    }

    public void hideImageView() {
        rightFirstIcon.setVisibility(View.GONE);
    }

    /**
     * 标题栏右侧显示加载中的小圆圈
     */
    public void showProgress() {
        // Created once, on first use, and added directly to this bar as a 20dp square aligned
        // right, centred vertically, with a 12dp right margin. Later calls only toggle its
        // visibility.
        if (progressView == null) {
            progressView = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            int size = UiUtil.dpToPxWithContext(context, 20);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = UiUtil.dpToPxWithContext(context, 12);
            addView(progressView, params);
        }
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Does nothing if showProgress was never called.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
