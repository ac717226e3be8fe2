/*
 * Draws a horizontal marker: a filled circle in the middle of the view, with optional bars running
 * to the left and/or right edge through its centre, optional round caps at the outer bar ends, and
 * an optional drawable over the circle. initAttributes reads XML attributes into fields and builds
 * two Paints. onMeasure falls back to the stored width and height when a size is not exact, and
 * onLayout then replaces them with the real size. onDraw paints bars, then circle, then image, so
 * each layer covers the one before. Setters only change fields and paint colours; none of them
 * requests a redraw or a new layout.
 */
package com.valvabex.zhifu.wallet.activity.control.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valvabex.spileboard.R;

public class MarkerViewHorizontal extends View {

    /**
     * lines type 0 - left 1 - right 2 - both 3 - none
     */
    private int linesType;   // 0;  1;  2(default);  3

    /**
     * line color
     */
    private int lineColor;

    /**
     * circle color
     */
    private int circleColor;

    /**
     * circle image
     */
    private Drawable circleDrawable;

    /**
     * line height
     */
    private float lineHeight;

    /**
     * line round shape 0 - none 1 - left 2 - right 3 - both
     */
    private int lineRoundDirection;

    /**
     * width
     */
    private int width;

    /**
     * height
     */
    private int height;

    /**
     * circle type 0 ; 1(default)
     */
    private int circleType;

    /**
     * linePaint fills the bars and their round caps; circlePaint fills only the centre circle.
     */
    private Paint linePaint;
    private Paint circlePaint;

    /**
     * Stored first in initAttributes so dpToPx can reach the display metrics during attribute
     * parsing.
     */
    private Context context;

    /**
     * Without attributes every field keeps its Java default: lineHeight, width, height and both
     * colours are 0, and linesType 0 selects the left bar only.
     */
    public MarkerViewHorizontal(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MarkerViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MarkerViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        if (null != attrs) {   // get customized attrs of the component
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.marker_horizontal);
            linesType = a.getInt(R.styleable.marker_horizontal_hlines_type, 2);
            lineColor = a.getColor(R.styleable.marker_horizontal_hlineColor, 0xFF666666);
            circleColor = a.getColor(R.styleable.marker_horizontal_hcircleColor, 0xFF666666);
            circleDrawable = a.getDrawable(R.styleable.marker_horizontal_hcircleImage);
            lineHeight = a.getDimension(R.styleable.marker_horizontal_hlineHeight, dpToPx(3));
            lineRoundDirection = a.getInt(R.styleable.marker_horizontal_hline_round_direction, 0);
            circleType = a.getInt(R.styleable.marker_horizontal_hcircle_type, 1);

            // With the default 3dp line on a 2x density screen, lineHeight is 6px, height becomes
            // 36px and width 200px.
            height = (int)(lineHeight * 6);
            width = (int)(dpToPx(100));

            // Returns the TypedArray for reuse, so it must come after the last read.
            a.recycle();
        }
        // init: reset paint define
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthResult = widthSize;
        int heightResult = heightSize;
        // width:
        // MeasureSpec.EXACTLY: this view's width assigned will 'match_parent' and a defined number, eg: 300dp
        // MeasureSpec.AT_MOST: this view's width assigned will be 'wrap_content'
        // MeasureSpec.UNSPECIFIED: unknow mode
        if (widthMode == MeasureSpec.EXACTLY) {
            widthResult = widthSize;
        } else {
            widthResult = width;
        }

        // height:
        // MeasureSpec.EXACTLY: this view's height assigned will 'match_parent' and a defined number , eg: 300dp
        // MeasureSpec.AT_MOST: this view's height assigned will be 'wrap_content'
        // MeasureSpec.UNSPECIFIED: unknow mode
        if (heightMode == MeasureSpec.EXACTLY) {
            heightResult = heightSize;
            // Only while lineHeight still equals the 3dp default is it rescaled to one sixth of
            // the exact height, keeping the 6:1 ratio; integer division drops the remainder, so an
            // exact 64px height gives a 10px line.
            if (lineHeight == dpToPx(3))
            lineHeight = heightResult / 6;
        } else {
            heightResult = height;
        }

        setMeasuredDimension(widthResult, heightResult);
    }

    /**
     * Converts density-independent pixels to pixels for the current screen, e.g. 3dp becomes 6px
     * at density 2.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // From here on drawing uses the laid-out size, so values passed to setWidth or setHeight
        // are replaced at the next layout.
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later calls paint over earlier ones: the circle covers the inner bar ends, and the
        // drawable covers the circle.
        drawLinesByType(canvas);
        drawCircle(canvas);
        drawCircleImage(canvas);

        super.onDraw(canvas);
    }

    private void drawCircleImage(Canvas canvas) {
        if (circleDrawable != null) {
            // By default the drawable fills a square as tall as the view, centred horizontally
            // with its top at y=0.
            int circleDiameter = height; //圆点直径
            int offsetXRight;
            int offsetYTop = 0;
            int offsetXLeft = width/2 - circleDiameter/2;
            int offsetYBottom = offsetYTop + circleDiameter;
            offsetXRight = offsetXLeft + circleDiameter;
            if (circleType == 0) {
                // The cast truncates lineHeight before multiplying, so 6.7 becomes 6 and the
                // radius is 6*3/2 = 9, giving an 18px square centred on both axes.
                int circleRadius = (int)lineHeight * 3/2;

                offsetXLeft = width / 2 - circleRadius;
                offsetYTop = (int)(height/2.0 - circleRadius);

                offsetXRight = offsetXLeft + circleRadius * 2;
                offsetYBottom = offsetYTop + circleRadius * 2;
            }

            canvas.save();
            // Translating by zero leaves the matrix unchanged; save and restore keep the canvas
            // state the same for later draws.
            canvas.translate(0, 0);
            circleDrawable.setBounds(offsetXLeft, offsetYTop, offsetXRight,offsetYBottom); //填充整个Drawable
            circleDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawCircle(Canvas canvas) {
        if (linesType != 4) { // draw circle, except "no_circle and no_line"
            int circleCenterX = width / 2;
            int circleCenterY = height / 2;
            // Same radius as the type-0 drawable bounds, so a type-0 image lines up with the
            // circle.
            int circleRadius = (int)lineHeight * 3/2;

            switch (circleType) {
                case 1://case: circle_big
                    // Half the height makes the circle touch the top and bottom edges, e.g. a 36px
                    // view gives radius 18.
                    circleRadius = height / 2;
                    break;
                default:
                    break;
            }
            canvas.save();
            canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, circlePaint);
            canvas.restore();
        }
    }

    private void drawLinesByType(Canvas canvas) {
        // Values 3, 4 and any other value draw no bars.
        switch (linesType) {
            case 0:
                drawLeftLine(canvas);
                break;
            case 1:
                drawRightLine(canvas);
                break;
            case 2:
                drawLeftLine(canvas);
                drawRightLine(canvas);
                break;
            case 3: // draw no_line
                break;
            case 4: // draw no_circle and no_line
            default:
                break;
        }
    }

    private void drawLeftLine(Canvas canvas) {
        int leftOffsetXLeft = 0;
        // The bar is lineHeight thick and centred vertically: with height 36 and lineHeight 6, top
        // is (int)(18 - 3) = 15 and bottom 21.
        int offsetYTop = (int)((height/2.0) - ((double) lineHeight/2));
        int offsetXRight = width/2;
        int offsetYBottom = (int)(offsetYTop + lineHeight);

        // A cap circle of radius lineHeight/2 sits at the left edge, and the bar then starts at
        // its centre, so the cap supplies the rounded outer half; with lineHeight 6 the cap is
        // centred at (3, 18) and the bar starts at x=3.
        if (lineRoundDirection == 1 || lineRoundDirection == 3) {
            drawRoundCap(canvas, leftOffsetXLeft, offsetYTop, leftOffsetXLeft + (int)lineHeight , offsetYTop + (int)lineHeight );
            leftOffsetXLeft = (int)(lineHeight /2.0f);
        }
        RectF leftRect = new RectF(leftOffsetXLeft, offsetYTop, offsetXRight, offsetYBottom);

        canvas.save();
        canvas.drawRect(leftRect, linePaint);
        canvas.restore();
    }

    private void drawRightLine(Canvas canvas) {
        // Mirrors drawLeftLine, running from the centre to the right edge.
        int rightOffsetXLeft = width / 2;
        int offsetYTop = (int)(height/2.0 - lineHeight/2);
        int rightOffsetXRight = width;
        int offsetYBottom = (int)(offsetYTop + lineHeight);

        if (lineRoundDirection == 2 || lineRoundDirection == 3) {
            // The cap box is the last lineHeight pixels, and the bar is shortened by half a line
            // height so it ends at the cap centre.
            drawRoundCap(canvas, rightOffsetXRight - (int)lineHeight, offsetYTop, rightOffsetXRight, offsetYTop + (int)lineHeight );
            rightOffsetXRight -= (int)(lineHeight / 2.0f);
        }
        RectF rightRect = new RectF(rightOffsetXLeft,offsetYTop,rightOffsetXRight, offsetYBottom);

        canvas.save();
        canvas.drawRect(rightRect, linePaint);
        canvas.restore();
    }

    private void drawRoundCap(Canvas canvas, int circleOffsetXLeft, int circleOffsetYTop, int circleOffsetXRight, int circleOffsetYBottom) {
        // Centres a circle in the given box; the radius comes from lineHeight rather than the box,
        // so callers pass a box lineHeight wide and tall.
        int circleCenterX = (circleOffsetXRight - circleOffsetXLeft)/2 + circleOffsetXLeft;
        int circleCenterY = (circleOffsetYBottom - circleOffsetYTop)/2 + circleOffsetYTop;
        int circleRadius = (int)lineHeight / 2;

        canvas.save();
        canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, linePaint);
        canvas.restore();
    }

    public void setLinesType(int linesType) {
        // Takes effect only on the next draw pass; no invalidate is called.
        this.linesType = linesType;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        // The paint is updated as well, because drawing reads its colour from linePaint, not from
        // the field.
        linePaint.setColor(lineColor);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        circlePaint.setColor(circleColor);
    }

    public void setLineHeight(float lineHeight) {
        // The stored height is not recomputed, so only bar thickness and type-0 circle size
        // change.
        this.lineHeight = lineHeight;
    }

    public void setLineRoundDirection(int lineRoundDirection) {
        this.lineRoundDirection = lineRoundDirection;
    }

    public void setWidth(int width) {
        // Used by onMeasure for non-exact widths and by drawing until onLayout replaces it.
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
    }

    public void setCircleDrawable(Drawable circleDrawable) {
        this.circleDrawable = circleDrawable;
    }

    public Drawable getCircleDrawable() {
        return circleDrawable;
    }

    public int getLinesType() {
        return linesType;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public int getLineRoundDirection() {
        return lineRoundDirection;
    }

    public int getCircleType() {
        return circleType;
    }

}
