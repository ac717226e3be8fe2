/*
 * Holds a cache size set to a quarter of the VM heap limit. Also chains a Fresco controller
 * builder with a URI, a caller context and the previous controller to reuse.
 */
package com.hk515.patient.common.utils.image;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;

public class DraweeHelper {

    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();

    /**
     * Worked in bytes and truncated to int: a 256 MB heap limit gives 64 MB.
     */
    public static final int cacheSize = maxMemory / 4;

    public static SimpleDraweeControllerBuilder buildController(SimpleDraweeControllerBuilder builder, Uri uri,
                                            Object callerContext, DraweeController controllerListener) {
        return builder.setUri(uri).setCallerContext(callerContext).setOldController(controllerListener);
    }
}
