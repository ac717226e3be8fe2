/*
 * Builds a toolbar as a ViewGroup that hosts up to four children, each created on demand: a
 * status-bar strip at the top, a title centered across the bar, a back button at the left and a
 * text button at the right. onMeasure adds the status-bar height, when the inset is on, to the
 * bar's own height and measures the children into that space. onLayout places the strip first and
 * centers the others vertically in the band below it. onDraw paints the gradient background below
 * the strip and a line along the bottom edge. setStyle reads a JSON string of colors and a button
 * style and drives the other setters.
 */
package com.valvabex.hybridframe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valvabex.spileboard.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class FakeToolbar extends ViewGroup {
    private TextView titleView;
    private ImageButton backButton;
    private View.OnClickListener backListener;
    private Paint linePaint = new Paint();
    /**
     * Light gray by default; setStyle replaces it only when barBottomLineColor parses as a color.
     */
    private int barLineColor = Color.LTGRAY;
    /**
     * Zero means not set, so a title view created later falls back to black.
     */
    private int titleColor;
    /**
     * Text appearance resource for the title; zero means a plain 18dip size is used instead.
     */
    private int titleAppearance;
    /**
     * Minus one means not looked up yet; getStatusBarHeight caches the result here, and a failed
     * lookup caches 0.
     */
    private int statusBarHeight = -1;
    private View statusBarView;
    /**
     * While false, getStatusBarHeight returns -1 and no status-bar strip is created.
     */
    private boolean statusBarInset = false;
    private TextView rightButton;

    public FakeToolbar(Context context) {
        super(context);
        initViews();
    }

    public FakeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FakeToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Adds the status-bar strip, filled with holo blue dark, when a positive height is known.
     * Every constructor calls this, and setStatusBarInset calls it again while no strip exists.
     */
    private void initViews() {
        int statusHeight = getStatusBarHeight(getContext());
        // statusBarInset is still false during construction, so this call returns -1 and no strip
        // view is added here; setStatusBarInset adds it once the inset is turned on.
        if (statusHeight > 0) {
            statusBarView = new View(getContext());
            ToolbarLayoutParams params = new ToolbarLayoutParams(LayoutParams.MATCH_PARENT, statusHeight);
            statusBarView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark));
            addView(statusBarView, params);
        }
    }

    /**
     * The title view is created only on the first non-empty title, and its size and color are
     * fixed at that moment. A later empty or null title clears the text but keeps the view.
     */
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title) && titleView == null) {
            Context context = getContext();
            titleView = new TextView(context);
            titleView.setSingleLine();
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            if (titleAppearance != 0) {
                titleView.setTextAppearance(context, titleAppearance);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            } else {
                titleView.setTextColor(Color.BLACK);
            }
            addView(titleView);
        }
        if (titleView != null) {
            titleView.setText(title);
        }

    }

    /**
     * A null drawable creates no button, but it clears the image of a back button that already
     * exists.
     */
    public void setNavigationIcon(Drawable drawable) {
        if (drawable != null) {
            ensureBackButton();
        }
        if (backButton != null) {
            backButton.setImageDrawable(drawable);
        }
    }

    /**
     * Builds a top-to-bottom linear gradient from the colors in order; setStyle passes the same
     * color twice to get a solid fill.
     */
    @SuppressLint("NewApi")
    public void setBackgroundColor(int... colors) {
        GradientDrawable gractientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gractientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gractientDrawable.setShape(GradientDrawable.RECTANGLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gractientDrawable);
        } else {
            setBackgroundDrawable(gractientDrawable);
        }
    }

    /**
     * Does nothing until the status-bar strip exists, which needs the inset to be on.
     */
    public void setStatusBarColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    /**
     * The flag is set before initViews so that its height lookup sees the inset as on. Turning the
     * inset off shrinks the existing strip to height 0 rather than removing it, and requestLayout
     * makes onMeasure pick up the new height.
     */
    public void setStatusBarInset(boolean inset) {
        statusBarInset = inset;
        if (statusBarView == null) {
            initViews();
        }
        int height = inset ? getStatusBarHeight(getContext()) : 0;
        ToolbarLayoutParams params = new ToolbarLayoutParams(LayoutParams.MATCH_PARENT, height);
        if (statusBarView != null) {
            statusBarView.setLayoutParams(params);
        }
        requestLayout();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background bounds start at the status-bar height, so the gradient is not painted
        // behind the strip.
        getBackground().setBounds(0, getStatusBarHeight(getContext()),
                getRight() - getLeft(), getBottom() - getTop());
        getBackground().draw(canvas);
        linePaint.setColor(barLineColor);
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawLine(getLeft(), getBottom() - 1, getRight(), getBottom() - 1, linePaint);
    }

    /**
     * Works in local coordinates inside the padding. The strip is placed first and top moves down
     * by its height, so the other children center in the band below it. For a 56px bar with a 24px
     * strip, a 40px child gets tt = 24 + (80 - 24 - 40) / 2 = 32. The title is centered over the
     * full width, so on a 360px bar a 100px title starts at 130. The back button hugs the left
     * margin, and the right button's right edge sits at right minus its right margin.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = getRight() - getLeft() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getBottom() - getTop() - getPaddingBottom();

        if (isChildVisible(statusBarView)) {
            ToolbarLayoutParams lp = (ToolbarLayoutParams) statusBarView.getLayoutParams();
            int width = statusBarView.getMeasuredWidth();
            int height = statusBarView.getMeasuredHeight();
            int ll = left + lp.leftMargin;
            int tt = top + lp.topMargin;
            statusBarView.layout(ll, tt, ll + width, tt + height);
            top += height;
        }

        if (isChildVisible(titleView)) {
            ToolbarLayoutParams lp = (ToolbarLayoutParams) titleView.getLayoutParams();
            int width = titleView.getMeasuredWidth();
            int height = titleView.getMeasuredHeight();
            int ll = left + (right - left - width) / 2 + lp.leftMargin - lp.rightMargin;
            int tt = top + (bottom - top - height) / 2 + lp.topMargin - lp.bottomMargin;
            titleView.layout(ll, tt, ll + width, tt + height);
        }
        if (isChildVisible(backButton)) {
            ToolbarLayoutParams lp = (ToolbarLayoutParams) backButton.getLayoutParams();
            int width = backButton.getMeasuredWidth();
            int height = backButton.getMeasuredHeight();
            int ll = left + lp.leftMargin;
            int tt = top + (bottom - top - height) / 2 + lp.topMargin - lp.bottomMargin;
            backButton.layout(ll, tt, ll + width, tt + height);
        }
        if (isChildVisible(rightButton)) {
            ToolbarLayoutParams lp = (ToolbarLayoutParams) rightButton.getLayoutParams();
            int width = rightButton.getMeasuredWidth();
            int height = rightButton.getMeasuredHeight();
            int ll = right - lp.rightMargin;
            int tt = top + (bottom - top - height) / 2 + lp.topMargin - lp.bottomMargin;
            rightButton.layout(ll - width, tt, ll, tt + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int statusHeight = getStatusBarHeight(getContext());
        // The bar's height is the default size from the spec plus the strip; for example, an exact
        // 56px spec with a 24px strip gives 80.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(
                getSuggestedMinimumHeight(), heightMeasureSpec) + statusHeight);
        // Children get a spec for the full measured height with the parent's mode, and each one
        // passes the strip height as height already used, so it fits in the band below the strip.
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                MeasureSpec.getMode(heightMeasureSpec));
        if (isChildVisible(statusBarView)) {
            measureChildWidth(statusBarView, widthMeasureSpec, 0, heightSpec, 0);
        }
        if (isChildVisible(backButton)) {
            // A maxHeight of -1 means no cap on the button's height.
            measureChild(backButton, widthMeasureSpec, 0, heightSpec, statusHeight, -1);
        }

        if (isChildVisible(rightButton)) {
            measureChild(rightButton, widthMeasureSpec, 0, heightSpec, statusHeight, -1);
        }

        if (isChildVisible(titleView)) {
            measureChildWidth(titleView, widthMeasureSpec, 0, heightSpec, statusHeight);
        }
    }

    /**
     * When the inset is on, reads the platform's internal status_bar_height dimension id by
     * reflection and converts it to pixels. This happens only once, because the value is cached in
     * statusBarHeight. On versions before Jelly Bean, or if any step throws, the cached value
     * stays 0. When the inset is off, the method returns -1 without a lookup.
     */
    public int getStatusBarHeight(Context context) {
        if (statusBarInset) {
            if (statusBarHeight == -1) {
                statusBarHeight = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Class<?> c = null;
                    Object obj = null;
                    Field field = null;
                    int x;
                    try {
                        c = Class.forName("com.android.internal.R$dimen");
                        obj = c.newInstance();
                        field = c.getField("status_bar_height");
                        // The static field holds a resource id; it is read as an object and parsed
                        // from its string form.
                        x = Integer.parseInt(field.get(obj).toString());
                        statusBarHeight = context.getResources().getDimensionPixelSize(x);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return statusBarHeight;
        } else {
            return -1;
        }
    }

    /**
     * Creates the back button only once. A null background removes the default button frame, and
     * the button gets a 4dip left margin. The stored backListener is attached here, so
     * setOnBackListener works whether it is called before or after the button exists.
     */
    private void ensureBackButton() {
        if (backButton == null) {
            backButton = new ImageButton(getContext(), null);
            backButton.setBackgroundDrawable(null);
            ToolbarLayoutParams lp = createDefaultLayoutParams();
            lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            backButton.setLayoutParams(lp);
            backButton.setOnClickListener(backListener);
            addView(backButton);
        }
    }

    private boolean isChildVisible(View child) {
        // Also requires this toolbar as the parent, so a child that has been detached or moved
        // elsewhere is neither measured nor laid out.
        return child != null && child.getParent() == this && child.getVisibility() != View.GONE;
    }

    /**
     * Measures with margins, padding and the used space taken from the parent spec. When maxHeight
     * is zero or more and the spec is not exact, the height is forced to an exact value: for
     * AT_MOST 50 with a max of 40 it becomes EXACTLY 40, and for UNSPECIFIED it becomes the max
     * itself.
     */
    private void measureChild(View child, int parentWidthSpec, int widthUsed, int parentHeightSpec,
            int heightUsed, int maxHeight) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int widthSpec = getChildMeasureSpec(
                parentWidthSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        int heightSpec = getChildMeasureSpec(
                parentHeightSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed,
                lp.height);
        int mode = MeasureSpec.getMode(heightSpec);
        if (mode != MeasureSpec.EXACTLY && maxHeight >= 0) {
            int desiredHeight = mode != MeasureSpec.UNSPECIFIED ? Math.min(
                    MeasureSpec.getSize(heightSpec), maxHeight) : maxHeight;
            heightSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, heightSpec);
    }

    private int measureChildWidth(View child, int parentWidthSpec, int widthUsed,
            int parentHeightSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        int leftMargin = lp.leftMargin;
        int rightMargin = lp.rightMargin;
        // Negative horizontal margins count as zero when space is reserved; for example, margins
        // of 8 and -4 reserve 8.
        int extraWidth = Math.max(0, leftMargin) + Math.max(0, rightMargin);
        child.measure(
                getChildMeasureSpec(parentWidthSpec, getPaddingLeft() + getPaddingRight()
                        + extraWidth + widthUsed, lp.width),
                getChildMeasureSpec(parentHeightSpec, getPaddingTop() + getPaddingBottom()
                        + lp.topMargin + lp.bottomMargin + heightUsed, lp.height));
        // Returns the measured width plus the reserved margins; the callers in this class do not
        // use this value.
        return child.getMeasuredWidth() + extraWidth;
    }

    /**
     * The color is stored so that a title view created later picks it up, and it is applied now if
     * the title view exists.
     */
    public void setTitleTextColor(int color) {
        titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public ToolbarLayoutParams createLayoutParams(AttributeSet attrs) {
        return new ToolbarLayoutParams(getContext(), attrs);
    }

    /**
     * Picks the most specific copy constructor, so margins and gravity survive when params are
     * converted.
     */
    protected ToolbarLayoutParams createLayoutParams(LayoutParams p) {
        return (p instanceof ToolbarLayoutParams) ? new ToolbarLayoutParams(
                (ToolbarLayoutParams) p)
                : (p instanceof MarginLayoutParams) ? new ToolbarLayoutParams(
                        (MarginLayoutParams) p) : new ToolbarLayoutParams(p);
    }

    /**
     * Both sides are WRAP_CONTENT, and that constructor sets gravity to START | CENTER_VERTICAL.
     */
    protected ToolbarLayoutParams createDefaultLayoutParams() {
        return new ToolbarLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes addView convert them through generateLayoutParams, which
        // keeps the ToolbarLayoutParams casts in onLayout valid.
        return super.checkLayoutParams(p) && p instanceof ToolbarLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return createLayoutParams(p);
    }

    /**
     * Stored so that a back button created later by ensureBackButton receives it.
     */
    public void setOnBackListener(View.OnClickListener listener) {
        backListener = listener;
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }

    /**
     * Turns one JSON field into a color int, returning defaultVal when the field cannot be used.
     */
    private int parseColorOption(JSONObject options, String key, int defaultVal) {
        // optString gives "" for a missing key, which yields the default, as does a malformed
        // color.
        String temp = options.optString(key);
        if (!TextUtils.isEmpty(temp)) {
            try {
                return Color.parseColor(temp);
            } catch (IllegalArgumentException e) {
                return defaultVal;
            }
        } else {
            return defaultVal;
        }
    }

    /**
     * Expects JSON such as
     * {"backgroundColor":"#ffffff","textColor":"#333333","barBottomLineColor":"#dddddd","buttonStyle":"white"}.
     * Empty or malformed data keeps the "white" style and leaves both colors at zero. A color that
     * parses to 0 counts as not given, so that setter is skipped.
     */
    public void setStyle(String data) {
        int color = 0;
        int bgColor = 0;
        String style = "white";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                bgColor = parseColorOption(json, "backgroundColor", 0);
                color = parseColorOption(json, "textColor", 0);
                barLineColor = parseColorOption(json, "barBottomLineColor", barLineColor);
                // optString returns "" for a missing key, so valid JSON without buttonStyle leads
                // to the white icons in the else branch.
                style = json.optString("buttonStyle"); 
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (bgColor != 0) {
            setBackgroundColor(bgColor, bgColor);
        }
        if (color != 0) {
            setTitleTextColor(color);
        }
        Drawable normal = null;
        Drawable pressed = null;
        // A "white" style, matched in any case, chooses the black back icons; any other value
        // chooses the white ones.
        if ("white".equalsIgnoreCase(style)) {
            pressed = getResources().getDrawable(R.drawable.paf_ic_back_black_pressed);
            normal = getResources().getDrawable(R.drawable.paf_ic_back_black_normal);
        } else {
            pressed = getResources().getDrawable(R.drawable.paf_ic_back_white_pressed);
            normal = getResources().getDrawable(R.drawable.paf_ic_back_white_normal);
        }
        // This always creates the back button if it is missing, which is what makes setLeftBtn
        // usable after setStyle.
        setNavigationIcon(createStateDrawable(pressed, normal));
        invalidate();
    }
    
    private Drawable createStateDrawable(Drawable pressed,Drawable normal){
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the pressed state must come
        // before the empty set, which matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
    
    /**
     * The button is created once, aligned END | CENTER_VERTICAL with a 16dip right margin. An
     * empty title hides an existing button instead of removing it. An invalid color string keeps
     * the #666666 default. textSize must be a whole number in dip, so a value like "14.5" falls
     * back to 14. Each call replaces the click listener.
     */
    public void setRightButton(String title,String color,String textSize,View.OnClickListener listener){
        if (!TextUtils.isEmpty(title)) {
            if (rightButton == null) {
                rightButton = new TextView(getContext());
                ToolbarLayoutParams lp = createDefaultLayoutParams();
                lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        getResources().getDisplayMetrics());
                rightButton.setLayoutParams(lp);
                addView(rightButton);
            }
            int  rightColor = Color.parseColor("#666666");
            if(!TextUtils.isEmpty(color)){
                try {
                    rightColor = Color.parseColor(color); 
                }catch (IllegalArgumentException e) {
                }
            }
            rightButton.setTextColor(rightColor);
            if(!TextUtils.isEmpty(textSize)){
                try {
                    int size = Integer.parseInt(textSize);
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                } catch (Exception e) {
                    rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
            } else {
                rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            }
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(listener);
            rightButton.setText(title);
        } else if(rightButton != null) {
            rightButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * "0" hides the back button and any other value, null included, shows it. The button must
     * already exist, as created by setNavigationIcon or setStyle.
     */
    public void setLeftBtn(String hidden){
        if("0".equals(hidden)){
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Margin params with an added gravity field. Only the width/height constructor and the copy
     * from another ToolbarLayoutParams set gravity; the others leave it at NO_GRAVITY.
     */
    public static class ToolbarLayoutParams extends MarginLayoutParams {
        /**
         * Gravity for the view associated with these LayoutParams.
         *
         * @see android.view.Gravity
         */
        public int gravity = Gravity.NO_GRAVITY;

        public ToolbarLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public ToolbarLayoutParams(int width, int height) {
            super(width, height);

            this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        public ToolbarLayoutParams(LayoutParams source) {
            super(source);
        }

        public ToolbarLayoutParams(MarginLayoutParams source) {
            super(source);

            copyMargins(source);
        }

        public ToolbarLayoutParams(ToolbarLayoutParams source) {
            super(source);

            this.gravity = source.gravity;
        }

        /**
         * Copies the four margins field by field from the source params.
         */
        void copyMargins(MarginLayoutParams source) {
            leftMargin = source.leftMargin;
            topMargin = source.topMargin;
            rightMargin = source.rightMargin;
            bottomMargin = source.bottomMargin;
        }
    }
}
