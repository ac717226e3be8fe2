/*
 * Builds a settings-style row by inflating a fixed layout into this RelativeLayout and caching its
 * child views. When created from XML, it then reads styled attributes by position to set the left
 * and right text and their colors, the row height, the icon size, the margins, and whether the
 * arrow, divider and left icon are shown. initView must run before any attribute handling or
 * setter, because every view field is filled from the inflated layout. The public setters change
 * the texts, the right text color and the left icon at runtime.
 */
package com.hk515.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.common.DensityUtil;
import com.hk515.patient.R;

/**
 *
 * 我的界面 部分条目
 */
public class MineOptionBar extends RelativeLayout{
    private TextView leftText;
    private TextView rightText;
    private ImageView iconImage;
    private ImageView arrowImage;
    private View divideLine;
    private RelativeLayout optionBar;
    /**
     * Becomes true when attribute 6 is true, when attribute 5 holds a drawable, or when
     * setLeftImage is called.
     */
    private boolean hasLeftImage;

    public MineOptionBar(Context context) {
        super(context);
        initView(context);
    }

    public MineOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before the attributes are read, because every step below dereferences the cached
        // child views.
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MineOptionBar);
        String lText = a.getString(10);
        String rText = a.getString(11);
        leftText.setText(lText);
        rightText.setText(rText);
        // Both text colors fall back to text_black when their attribute is absent.
        int rtextColor = a.getColor(12, getResources().getColor(R.color.text_black));
        rightText.setTextColor(rtextColor);
        int ltextColor = a.getColor(13, getResources().getColor(R.color.text_black));
        leftText.setTextColor(ltextColor);
        //高度
        int barHeight = a.getDimensionPixelOffset(1, DensityUtil.dip2px(context, 44));
        ViewGroup.LayoutParams layoutParams = optionBar.getLayoutParams();
        layoutParams.height = barHeight;
        optionBar.setLayoutParams(layoutParams);
        //左边图标的宽高
        int iconWH = a.getDimensionPixelOffset(0, LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams iconParams = iconImage.getLayoutParams();
        iconParams.width = iconParams.height = iconWH;
        iconImage.setLayoutParams(iconParams);
        //箭头的右边距
        int rightArrowMargin = a.getDimensionPixelOffset(2, DensityUtil.dip2px(context, 7));
        // The cast requires that the arrow's parent in the inflated layout is a RelativeLayout, or
        // it throws ClassCastException; the same holds for the text casts below.
        LayoutParams lp = (LayoutParams) arrowImage.getLayoutParams();
        lp.rightMargin = rightArrowMargin;
        arrowImage.setLayoutParams(lp);
        //文字的右边距
        int rightTextMargin = a.getDimensionPixelOffset(4, DensityUtil.dip2px(context, 30));
        LayoutParams lr = (LayoutParams) rightText.getLayoutParams();
        lr.rightMargin = rightTextMargin;
        rightText.setLayoutParams(lr);
        //是否显示箭头图标
        boolean hasArrow = a.getBoolean(9, true);
        // The arrow and the divider stay visible unless their attribute is explicitly false.
        if (!hasArrow) arrowImage.setVisibility(GONE);

        //是否显示分割线
        boolean hasLine = a.getBoolean(8, true);
        if (!hasLine) divideLine.setVisibility(GONE);

        //左边文字的左边距
        int leftMargin = a.getDimensionPixelOffset(3, 0);
        LayoutParams llp = (LayoutParams) leftText.getLayoutParams();
        llp.leftMargin = leftMargin;
        leftText.setLayoutParams(llp);
        //是否有左边图标
        hasLeftImage = a.getBoolean(6, false);
        // The order matters: the icon is first hidden when attribute 6 is false, then a drawable
        // in attribute 5 shows it again. For example, attribute 6 false plus a drawable still ends
        // visible.
        if (!hasLeftImage){ //没有左边图标
            iconImage.setVisibility(GONE);
        }
        //是否有左边图片
        Drawable leftDrawable = a.getDrawable(5);
        if (leftDrawable != null){ //设置左边图片
            hasLeftImage = true;
            iconImage.setVisibility(VISIBLE);
            iconImage.setImageDrawable(leftDrawable);
        }
        //是否需要上下的分割线
        boolean hasDivideLine = a.getBoolean(7, true);
        // When false, the bar's background is replaced with plain background_white.
        if (!hasDivideLine){
            optionBar.setBackgroundResource(R.color.background_white);
        }
    }
    public void setLeftText(String text){
        leftText.setText(text);
    }

    public void setRightText(String text){
        rightText.setText(text);
    }
    public void setRightTextColor(int color){
        rightText.setTextColor(color);
    }
    /**
     * Makes the icon visible before setting the image, so this works even when XML attributes hid
     * the icon.
     */
    public void setLeftImage(int resId) {
        hasLeftImage = true;
        iconImage.setVisibility(VISIBLE);
        iconImage.setImageResource(resId);
    }
    /**
     * Inflates with a null root and then adds the view as a child, so the findViewById calls
     * search this view's own hierarchy.
     */
    private void initView(Context context){
        View view = View.inflate(context, R.layout.bar_mine_option, null);
        this.addView(view);
        optionBar = (RelativeLayout) findViewById(R.id.rl_option_bar);
        iconImage = (ImageView) findViewById(R.id.image_option_icon);
        arrowImage = (ImageView) findViewById(R.id.image_arrow);
        leftText = (TextView) findViewById(R.id.option_text_left);
        rightText = (TextView) findViewById(R.id.option_text_right);
        divideLine = findViewById(R.id.divide_line);
    }
}
