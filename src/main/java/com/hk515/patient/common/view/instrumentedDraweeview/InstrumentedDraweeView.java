/*
 * Extends SimpleDraweeView so each controller built in setImageURI carries a listener that
 * forwards submit, final-image, failure and release events to an Instrumentation object, and each
 * draw hands the canvas to that object after the normal drawing.
 */
package com.hk515.patient.common.view.instrumentedDraweeview;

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
import com.hk515.patient.common.utils.image.DraweeHelper;

/**
 * Subclass of DraweeView that reports its load events to an Instrumentation
 * and lets it draw over the view.
 */
public class InstrumentedDraweeView extends SimpleDraweeView {

    private Instrumentation instrumentation;

    private ControllerListener<Object> listener;

    public InstrumentedDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors call initListener, so instrumentation and listener exist before any
        // draw or setImageURI.
        initListener();
    }

    public InstrumentedDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListener();
    }

    private void initListener() {
        // One Instrumentation per view, sharing the view and reused across every image this view
        // loads.
        instrumentation = new Instrumentation(this);

        listener = new BaseControllerListener<Object>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                instrumentation.onStart();
            }

            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                instrumentation.onSuccess();
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                instrumentation.onFailure();
            }

            @Override
            public void onRelease(String id) {
                instrumentation.onRelease();
            }
        };
    }

    @Override
    @SuppressLint("WrongCall")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super.onDraw, so anything drawn here sits on top of the image.
        instrumentation.onDraw(canvas);
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        // The builder comes from DraweeHelper with the current controller passed in alongside the
        // URI and caller context.
        SimpleDraweeControllerBuilder controllerBuilder = DraweeHelper.buildController(
                getControllerBuilder(),
                uri,
                callerContext,
                getController());
        // The listener can only be set on an AbstractDraweeControllerBuilder; any other builder
        // yields a controller that sends no events to instrumentation.
        if (controllerBuilder instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder) controllerBuilder).setControllerListener(listener);
        }
        setController(controllerBuilder.build());
    }

    /**
     * Returns the same listener instance attached to each controller this view builds.
     */
    public ControllerListener<Object> getListener() {
        return listener;
    }
}
