/*
 * Handler base class that holds its target only through a WeakReference and hands each message to
 * the typed handleMessage only while that target is still reachable.
 */
package com.dravelin.facelivedetection.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {

    private WeakReference<T> mReference;

    public WeakReferenceHandler(T r) {
        super();
        mReference = new WeakReference<T>(r);
    }

    public WeakReferenceHandler(Looper looper, T r) {
        super(looper);
        mReference = new WeakReference<T>(r);
    }

    protected abstract void handleMessage(T r, Message msg);

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Once the target has been collected, messages are dropped without any call.
        if (mReference.get() != null) {
            handleMessage(mReference.get(), msg);
        }
    }

}
