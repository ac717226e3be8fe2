/*
 * Builds a title bar by inflating a layout into this RelativeLayout and wiring its back area,
 * title, function text and icons. The attribute constructor reads styled attributes by index to
 * set texts, show or hide icons and choose the colored or plain background. The plain constructor
 * only wires clicks. Back clicks finish the hosting BaseActivity with a transition. Function-text
 * and icon clicks go through onClick to the two listener interfaces. setBackgroundAlpha fades the
 * background, title and back icon, or switches between the colored and plain looks.
 */
package com.hk515.patient.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.AnimRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.SysApplication;
import com.hk515.patient.utils.DensityUtils;

/**
 * Registers itself as click listener on its own child views; onClick tells them apart by view id.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept for setBackAnimation, whose listener runs long after construction and needs the hosting
     * activity.
     */
    private Context context;
    private TextView titleText;
    private TextView functionText;
    private TextView extraText;
    private ImageView rightIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private RelativeLayout backLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout titleClickLayout;
    /**
     * Both listeners may stay null; onClick then ignores the matching clicks.
     */
    private FunctionClickListener functionClickListener;
    private ImageClickListener imageClickListener;
    private ImageView backIcon;
    private View backgroundView;
    private ImageView bottomLine;

    public TitleBar(final Context context) {
        super(context);
        this.context = context;
        // initViews must run first, because every view field used below is assigned there.
        initViews(context);
        // Default back action. A view holds one click listener, so setBackClickListener or
        // setBackAnimation replace it later.
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(context);
            }
        });
        functionText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        secondIcon.setOnClickListener(this);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
        // Attributes are read by position in the styleable array, so these indices must match the
        // declared attribute order: 0 title, 2 function text, 3 to 7 visibility flags, 8 colored
        // background, 9 alpha.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, com.hk515.patient.ResourceTables.Styleable.TitleBar);
        String title = typeArray.getString(0);
        titleText.setText(title);
        String functionString = typeArray.getString(2);
        functionText.setText(functionString);
        boolean hasRightIcon = typeArray.getBoolean(3, false);
        if (hasRightIcon) {
            rightIcon.setVisibility(VISIBLE);
        }

        boolean hasSecondIcon = typeArray.getBoolean(4, false);
        if (hasSecondIcon) {
            secondIcon.setVisibility(VISIBLE);
        }

        // The back icon is the only element shown by default; false hides it.
        boolean hasBackIcon = typeArray.getBoolean(5, true);
        if (!hasBackIcon) {
            backIcon.setVisibility(GONE);
        }

        boolean hasExtraText = typeArray.getBoolean(7, false);
        if (hasExtraText) {
            extraText.setVisibility(VISIBLE);
        }

        boolean hasThirdIcon = typeArray.getBoolean(6, false);
        if (hasThirdIcon) {
            thirdIcon.setVisibility(VISIBLE);
        }

        boolean ShowColoredBackground = typeArray.getBoolean(8, false);
        if (ShowColoredBackground) {
            showColoredBackground();
        }
        // Without an explicit alpha, the default is 1 (fully opaque) for a colored bar and 2
        // otherwise. Because 2 is above 1, setBackgroundAlpha takes its hide branch when a
        // background drawable exists.
        setBackgroundAlpha(typeArray.getFloat(9, ShowColoredBackground ? 1 : 2));

        // Recycled only after all values are read; the TypedArray must not be used after this.
        typeArray.recycle();
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        // Fixes the inner title row to 48dp, converted to pixels for the current screen.
        params.height = DensityUtils.dpToPx(context, 48);
        titleLayout.setLayoutParams(params);

        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(context);
            }
        });
        // A long press on the back area calls finishAll on the application singleton instead of
        // going back one screen. Only the attribute constructor sets this up.
        backLayout.setLongClickable(true);
        backLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SysApplication.getInstance().finishAll();
                return true;
            }
        });
        functionText.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        secondIcon.setOnClickListener(this);
    }

    /**
     * Does nothing unless the view is hosted by a BaseActivity. onActivityArrowBack runs before
     * finish. overridePendingTransition comes right after finish, so the given animations apply to
     * this exit.
     */
    private void goBack(Context context) {
        if (context instanceof BaseActivity) {
            BaseActivity mContext = (BaseActivity) context;
            mContext.onActivityArrowBack();
            mContext.finish();
            mContext.overridePendingTransition(R.anim.s, R.anim.n);
        }
    }

    public void setFunctionText(String text) {
        functionText.setText(text);
    }

    public String getFunctionText() {
        return functionText.getText().toString();
    }

    public void setFunctionClickListener(FunctionClickListener functionClickListener) {
        this.functionClickListener = functionClickListener;
    }

    public void showRightIcon() {
        rightIcon.setVisibility(VISIBLE);
    }

    public void showSecondIcon() {
        secondIcon.setVisibility(VISIBLE);
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * Replaces the default back handler. goBack and its transition then no longer run unless the
     * new listener does that itself.
     */
    public void setBackClickListener(OnClickListener onClickListner) {
        backLayout.setOnClickListener(onClickListner);
    }

    public void setTitleClickListener(OnClickListener onClickListner) {
        titleClickLayout.setOnClickListener(onClickListner);
    }

    /**
     * Also makes the icon visible, so callers need not call showRightIcon first.
     */
    public void setRightIconPic(int resId) {
        rightIcon.setVisibility(VISIBLE);
        rightIcon.setImageDrawable(DensityUtils.getDrawable(resId));
    }

    public void hideRightIcon() {
        rightIcon.setVisibility(GONE);
    }

    public void showThirdIcon() {
        thirdIcon.setVisibility(VISIBLE);
    }

    public void setBackIcon() {
        backIcon.setImageResource(R.drawable.cw);
    }

    /**
     * Replaces the back click handler with one that finishes the activity using the given
     * animations. Unlike goBack it skips onActivityArrowBack, but it still requires a BaseActivity
     * host.
     */
    public void setBackAnimation(@AnimRes final int enterAnim, @AnimRes final int exitAnim) {
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof BaseActivity) {
                    Activity mContext = (Activity) context;
                    mContext.finish();
                    mContext.overridePendingTransition(enterAnim, exitAnim);
                }

            }
        });
    }

    /**
     * Sets a colored drawable on this view and a separate color on the inner title row, and shows
     * the bottom line. setBackgroundAlpha later fades that drawable.
     */
    public void showColoredBackground() {
        setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.b9)));
        titleLayout.setBackgroundColor(getResources().getColor(R.color.c6));
        bottomLine.setVisibility(VISIBLE);
    }

    /**
     * Removing the drawable makes getBackground return null, so the next setBackgroundAlpha call
     * shows the colored background again, whatever alpha it gets.
     */
    public void hideColoredBackground() {
        setBackgroundDrawable(null);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.b9));
        bottomLine.setVisibility(GONE);
    }

    /**
     * An alpha in 0..1 scales the drawable (as 0..255) along with the background view, title and
     * back icon. For example, 0.5 gives drawable alpha (int) 127.5 = 127 and view alpha 0.5. Above
     * 1 switches to the plain look; below 0 changes nothing but the redraw. With no drawable at
     * all, the value is ignored and the colored background is applied.
     */
    public void setBackgroundAlpha(float alpha) {
        if (getBackground() != null) {
            if (alpha >= 0 && alpha <= 1) {
                getBackground().setAlpha((int) (alpha * 255));
                backgroundView.setAlpha((alpha));
                titleText.setAlpha(alpha);
                backIcon.setAlpha(alpha);
            } else if (alpha > 1) {
                hideColoredBackground();
            }
        } else {
            showColoredBackground();
        }
        invalidate();
    }

    /**
     * The ids match functionText, rightIcon and secondIcon as found in initViews; thirdIcon and
     * extraText are never registered with this listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sr:
                if (functionClickListener != null) {
                    functionClickListener.onTitleFunctionClick();
                }
                break;
            case R.id.ss:
                if (imageClickListener != null) {
                    imageClickListener.onRightIconClick();
                }
                break;
            case R.id.st:
                if (imageClickListener != null) {
                    imageClickListener.onSecondIconClick();
                }
                break;
            default:
                break;
        }
    }

    public void setTextTitle(String text) {
        titleText.setText(text);
        invalidate();
    }

    public void setFunctionTextEnable(boolean flag) {
        functionText.setEnabled(flag);
    }

    private void initViews(Context context) {
        // Inflated with no parent and then added, so the layout root's own layout attributes are
        // not applied. The lookups below then search the newly added child tree.
        View view = View.inflate(context, R.layout.bm, null);
        addView(view);
        titleText = (TextView) findViewById(R.id.sp);
        functionText = (TextView) findViewById(R.id.sr);
        backLayout = (RelativeLayout) findViewById(R.id.sl);
        titleLayout = (RelativeLayout) findViewById(R.id.sk);
        rightIcon = (ImageView) findViewById(R.id.ss);
        secondIcon = (ImageView) findViewById(R.id.st);
        backIcon = (ImageView) findViewById(R.id.sn);
        thirdIcon = (ImageView) findViewById(R.id.sq);
        titleClickLayout = (RelativeLayout) findViewById(R.id.so);
        extraText = (TextView) findViewById(R.id.rn);
        backgroundView = findViewById(R.id.kz);
        bottomLine = (ImageView) findViewById(R.id.sm);
    }

    public interface FunctionClickListener {
        void onTitleFunctionClick();
    }

    public interface ImageClickListener {
        void onSecondIconClick();

        void onRightIconClick();
    }
}
