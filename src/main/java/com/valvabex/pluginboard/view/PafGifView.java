/*
 * Draws either a GIF Movie scaled to fill the view or, when there is none, a 270-degree arc that
 * spins once per second. onDraw computes the frame from uptime and reschedules itself with
 * postInvalidateOnAnimation while not paused. Pausing therefore stops the redraw loop, and
 * setPaused(false) starts it again.
 */
package com.valvabex.pluginboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.valvabex.spileboard.R;

import java.io.InputStream;

/**
 * 播放 GIF 的载入动画（属性 paf_gif 指定 raw 资源，paf_paused 暂停）。
 * 没有指定 GIF 时画一个旋转的圆弧。
 */
public class PafGifView extends View {

    private Movie movie;
    private boolean paused;
    private long movieStart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public PafGifView(Context context) {
        this(context, null);
    }

    public PafGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer makes Movie frames render onto a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PafGifView);
            int gif = a.getResourceId(R.styleable.PafGifView_paf_gif, 0);
            paused = a.getBoolean(R.styleable.PafGifView_paf_paused, false);
            a.recycle();
            if (gif != 0) {
                setMovieResource(gif);
            }
        }
    }

    public void setMovieResource(int rawId) {
        InputStream is = getResources().openRawResource(rawId);
        movie = Movie.decodeStream(is);
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Resuming resets the start time, so the GIF plays again from its first frame instead
            // of jumping ahead by the paused time.
            movieStart = 0;
        }
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (movie != null) {
            if (movieStart == 0) {
                movieStart = now;
            }
            // A GIF that reports zero duration is treated as 1000 ms, so the modulo below never
            // divides by zero.
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            if (!paused) {
                movie.setTime((int) ((now - movieStart) % duration));
            }
            // These scale factors stretch the movie to the view; Math.max guards against zero
            // movie dimensions.
            float sx = getWidth() / (float) Math.max(1, movie.width());
            float sy = getHeight() / (float) Math.max(1, movie.height());
            canvas.save();
            canvas.scale(sx, sy);
            movie.draw(canvas, 0, 0);
            canvas.restore();
        } else {
            // The stroke is a twelfth of the shorter side and at least 2 px: a 96 px square gives
            // 8 px, and the arc rectangle is inset by that amount.
            float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
            paint.setStrokeWidth(stroke);
            arc.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            // The start angle advances 360 degrees per second; when now % 1000 is 250 it is 90
            // degrees.
            float start = paused ? 0 : (now % 1000) * 360f / 1000f;
            canvas.drawArc(arc, start, 270, false, paint);
        }
        if (!paused) {
            postInvalidateOnAnimation();
        }
    }
}
