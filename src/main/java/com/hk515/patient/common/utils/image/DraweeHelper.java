package com.hk515.patient.common.utils.image;

import android.net.Uri;

import com.facebook.drawee.c.a_2;
import com.facebook.drawee.c.d;

public class DraweeHelper {

    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();

    public static final int cacheSize = maxMemory / 4;

    public static d buildController(d builder, Uri uri,
                                            Object callerContext, a_2 controllerListener) {
        return builder.b(uri).d(callerContext).b(controllerListener);
    }
}
