/*
 * Shows text as a tag, either with a rounded outline or with a filled rounded background, both
 * built from one GradientDrawable. initView sets a light gray 1 px stroke, 13 sp gray centered
 * text and dp padding. Each measure sets the corners to half the height unless setRadius was
 * called, reapplies the fill in filled mode, and reattaches the drawable. setColor recolors the
 * stroke and either the text (outline mode) or the fill (filled mode), so setIsStroke and
 * setStrokeWidth should be called before it.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.UiUtil;

public class ColorTagView extends TextView {
    /**
     * Raw pixels, not dp. It only takes effect through later setStroke calls, so a change after
     * construction shows only after setColor or, in filled mode, after the next measure.
     */
    private int strokeWidth = 1;
    /**
     * In pixels. Each measure overwrites it with half the measured height until radiusSet becomes
     * true.
     */
    private int cornerRadius = 3;
    private boolean radiusSet = false;
    private int paddingHorizontal = 10;
    private int paddingVertical = 7;
    /**
     * True draws only an outline; false fills the shape with the same color as the stroke.
     */
    private boolean strokeOnly = true;
    private String defaultStrokeColor = "#e0e0e0";
    /**
     * Tells onMeasure whether customColor holds a color supplied by the caller.
     */
    private boolean colorSet = false;
    private int customColor;
    private GradientDrawable background;

    public ColorTagView(Context context) {
        this(context, null);
    }

    public ColorTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**创建一个指定属性的textView
     */
    public static ColorTagView createTagView(Context context, int strokeWidth, float marginLeft, float marginTop,
                                             String tagText, Object tag) {
        // Margins in dp are converted to pixels and applied on both sides, with left reused as
        // right and top reused as bottom.
        int left = DeviceUtil.dipToPx(context, marginLeft);
        int top = DeviceUtil.dipToPx(context, marginTop);
        ColorTagView tagView = new ColorTagView(context);
        // Called after construction, so this width reaches the drawable only through setColor or
        // filled-mode measuring.
        tagView.setStrokeWidth(strokeWidth);

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, left, top);
        tagView.setLayoutParams(params);

        tagView.setTag(tag);
        tagView.setText(StringUtils.toDisplayText(tagText));
        return tagView;
    }

    /**
     * Read by onMeasure and setColor. Set it before setColor, because setColor uses it to choose
     * between tinting the text and filling the shape.
     */
    public void setIsStroke(boolean strokeOnly) {
        this.strokeOnly = strokeOnly;
    }

    private void initView() {
        background = new GradientDrawable();
        background.setStroke(strokeWidth, Color.parseColor(defaultStrokeColor));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        setTextColor(Color.parseColor("#656565"));
        setPadding(UiUtil.dpToPx(paddingHorizontal), UiUtil.dpToPx(paddingVertical),
                UiUtil.dpToPx(paddingHorizontal), UiUtil.dpToPx(paddingVertical));
        setGravity(Gravity.CENTER);
    }

    /**
     * Values are in dp and converted with UiUtil.dpToPx; they are stored so the fields match the
     * padding currently applied.
     */
    public void setPaddingDp(int paddingHorizontal, int paddingVertical) {
        this.paddingHorizontal = paddingHorizontal;
        this.paddingVertical = paddingVertical;
        setPadding(UiUtil.dpToPx(paddingHorizontal), UiUtil.dpToPx(paddingVertical),
                UiUtil.dpToPx(paddingHorizontal), UiUtil.dpToPx(paddingVertical));
    }

    /**
     * radius is in dp. After this call, onMeasure no longer changes the corner radius.
     */
    public void setRadius(int radius) {
        radiusSet = true;
        cornerRadius = UiUtil.dpToPx(radius);
        getDrawable().setCornerRadius(cornerRadius);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!radiusSet) {
            // A 60 px tall tag gets a 30 px radius, giving fully rounded ends.
            cornerRadius = getMeasuredHeight() / 2;
            background.setCornerRadius(cornerRadius);
        }
        if (!strokeOnly) {
            // Filled mode paints on every measure with the color from setColor, or with
            // defaultStrokeColor if none was set.
            int fillColor = colorSet ? customColor : Color.parseColor(defaultStrokeColor);
            background.setColor(fillColor);
            background.setStroke(strokeWidth, fillColor);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // In outline mode before Jelly Bean, the fill is set to transparent explicitly.
            getDrawable().setColor(Color.parseColor("#00000000"));
        }
        // Reattaches the drawable on every measure so changes made to it take effect.
        setMyBackground(background);
    }

    /**
     * Creates the drawable lazily if it is null, styling it by strokeOnly with defaultStrokeColor;
     * initView normally creates it first.
     */
    private GradientDrawable getDrawable() {
        if (background == null) {
            background = new GradientDrawable();
            if (strokeOnly) {
                background.setStroke(strokeWidth, Color.parseColor(defaultStrokeColor));
            } else {
                background.setColor(Color.parseColor(defaultStrokeColor));
                background.setStroke(strokeWidth, Color.parseColor(defaultStrokeColor));
            }
            background.setCornerRadius(cornerRadius);
        }
        return background;
    }

    /**
     * Only affects later stroke or fill calls; on its own it does not restyle the current
     * drawable.
     */
    public void setDefaultStrokeColor(String defaultStrokeColor) {
        this.defaultStrokeColor = defaultStrokeColor;
    }

    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // any state has changed.
        customColor = Color.parseColor(color);
        colorSet = true;
        if (strokeOnly) {
            // In outline mode the text takes the tag color and the fill is left as it is.
            setTextColor(Color.parseColor(color));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getDrawable().setColor(Color.parseColor("#00000000"));
            }
        } else {
            getDrawable().setColor(Color.parseColor(color));
        }
        // The stroke always takes the new color at the current strokeWidth.
        getDrawable().setStroke(strokeWidth, Color.parseColor(color));
        setMyBackground(getDrawable());
    }

    /**
     * Same as setColor(String), but takes an ARGB int.
     */
    public void setColor(int color) {
        customColor = color;
        colorSet = true;
        if (strokeOnly) {
            setTextColor(color);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getDrawable().setColor(Color.parseColor("#00000000"));
            }
        } else {
            getDrawable().setColor(color);
        }
        getDrawable().setStroke(strokeWidth, color);
        setMyBackground(getDrawable());
    }

    private void setMyBackground(Drawable drawable) {
        // setBackground is available from Jelly Bean; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }
}
