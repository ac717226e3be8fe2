/*
 * A SimpleDraweeView that reports image loading and drawing to an Instrumentation object made for
 * this view. Both constructors create that Instrumentation and one controller listener. The
 * listener forwards submit, final image, failure and release events to onStart, onSuccess,
 * onFailure and onCancellation. setImageURI attaches the listener to each new controller, and
 * onDraw hands the canvas over after the normal drawing.
 */
package com.hk515.patient.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 *  用来做性能监控
 */
public class InstrumentedDraweeView extends SimpleDraweeView {
    private Instrumentation instrumentation;
    private ControllerListener<Object> controllerListener;

    public InstrumentedDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInstrumentation();
    }

    public InstrumentedDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInstrumentation();
    }

    /**
     * Both constructors call this; onDraw and the listener rely on instrumentation being non-null.
     */
    private void initInstrumentation() {
        instrumentation = new Instrumentation(this);
        controllerListener = new BaseControllerListener<Object>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                instrumentation.onStart();
            }

            @Override
            public void onFinalImageSet(String s, @Nullable Object o, @Nullable Animatable animatable) {
                instrumentation.onSuccess();
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                instrumentation.onFailure();
            }

            @Override
            public void onRelease(String s) {
                instrumentation.onCancellation();
            }
        };
    }

    /**
     * Instrumentation draws after super.onDraw, so anything it paints appears on top of the image.
     */
    @SuppressLint("WrongCall")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        instrumentation.onDraw(canvas);
    }

    /**
     * Passes the current controller to DraweeControllerHelper.prepareBuilder. Events are reported
     * only when the resulting builder is an AbstractDraweeControllerBuilder; otherwise the
     * controller is built without the listener.
     */
    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        SimpleDraweeControllerBuilder controller =
                DraweeControllerHelper.prepareBuilder(getControllerBuilder(), uri, callerContext, getController());
        if (controller instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder) controller).setControllerListener(controllerListener);
        }
        setController(controller.build());
    }

    /**
     * Returns the same listener instance that setImageURI attaches, which feeds this view's
     * Instrumentation.
     */
    public ControllerListener<Object> getListener() {
        return controllerListener;
    }
}
