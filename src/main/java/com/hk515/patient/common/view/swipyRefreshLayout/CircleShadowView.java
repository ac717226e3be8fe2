/*
 * Draws a filled circle with a soft shadow as the background of an ImageView. On Lollipop and
 * later the shadow comes from view elevation. On older versions a ShadowOvalShape paints a radial
 * gradient disc behind the circle and the paint gets a shadow layer, while padding and onMeasure
 * grow the view by the shadow size on each side. The view's animation start and end callbacks are
 * forwarded to an optional listener.
 */
package com.hk515.patient.common.view.swipyRefreshLayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.view.ViewCompat;
import android.view.animation.Animation;
import android.widget.ImageView;

class CircleShadowView extends ImageView {

    /**
     * Shadow thickness in pixels (3.5 dp, truncated). Before Lollipop it is used as the padding
     * and added twice to each measured dimension.
     */
    private int shadowSize;
    private Animation.AnimationListener animationListener;

    public CircleShadowView(Context context, int color, final float radius) {
        super(context);

        // radius is in dp. With density 2 and radius 20, diameter is 80 px, shadowYOffset is 3 px
        // and shadowSize is 7 px.
        final float density = getContext().getResources().getDisplayMetrics().density;
        int diameter = (int) (radius * density * 2f);
        int shadowYOffset = (int) (density * 1.75f);
        int shadowXOffset = (int) (density * 0.0f);
        shadowSize = (int) (density * 3.5f);

        ShapeDrawable oval;
        if (supportsElevation()) {
            oval = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 4 * density);
        } else {
            OvalShape shadowShape = new ShadowOvalShape(shadowSize, diameter);
            oval = new ShapeDrawable(shadowShape);
            // Shadow layers on shapes are only drawn in software rendering, so the view's layer is
            // switched to software using the oval's paint.
            ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, oval.getPaint());
            oval.getPaint().setShadowLayer(shadowSize, shadowXOffset, shadowYOffset,
                    0x1E000000);
            final int padding = shadowSize;
            // Padding keeps the image content inside the circle and clear of the shadow band.
            setPadding(padding, padding, padding, padding);
        }
        oval.getPaint().setColor(color);
        setBackgroundDrawable(oval);
    }

    private boolean supportsElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!supportsElevation()) {
            // The shadow band is added on both sides: a 50 px measured view with shadowSize 7
            // becomes 64 px.
            setMeasuredDimension(getMeasuredWidth() + shadowSize * 2, getMeasuredHeight()
                    + shadowSize * 2);
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Passes the view's current animation to the listener, so callers can react to animations
     * started on this view.
     */
    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    /**
     * Takes a color resource id, not a color value, then resolves it and recolors the oval paint.
     * With any other background the call does nothing, and the framework's own setBackgroundColor
     * is never invoked.
     */
    @Override
    public void setBackgroundColor(@ColorRes int color) {
        if (getBackground() instanceof ShapeDrawable) {
            final Resources res = getResources();
            ((ShapeDrawable) getBackground()).getPaint().setColor(res.getColor(color));
        }
    }

    /**
     * Shape that paints a shadow disc behind the circle; it is only created before Lollipop.
     */
    private class ShadowOvalShape extends OvalShape {
        private RadialGradient gradient;
        private Paint shadowPaint = new Paint();
        private int shadowRadius;
        private int circleSize;

        public ShadowOvalShape(int shadowRadius, int circleSize) {
            this.shadowRadius = shadowRadius;
            this.circleSize = circleSize;
            // The gradient fades from translucent black at its center to transparent at
            // shadowRadius, and CLAMP keeps it transparent beyond that.
            gradient = new RadialGradient(
                    this.circleSize / 2,
                    this.circleSize / 2,
                    this.shadowRadius,
                    new int[]{
                            0x3D000000,
                            Color.TRANSPARENT
                    },
                    null,
                    Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircleShadowView.this.getWidth();
            final int viewHeight = CircleShadowView.this.getHeight();
            // The shadow disc, with radius circleSize/2 + shadowRadius, is drawn first. The circle
            // is then drawn over it with the drawable's own paint, covering the inner part of the
            // disc.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (circleSize / 2
                    + shadowRadius), shadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (circleSize / 2), paint);
        }
    }
}
