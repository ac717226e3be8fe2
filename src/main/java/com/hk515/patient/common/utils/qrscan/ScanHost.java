package com.hk515.patient.common.utils.qrscan;

import android.os.Handler;

/**
 * The screen a scan runs for, as the handler and the decode thread reach it: its handler, the
 * viewfinder rectangle on the preview (a width of 0 decodes the whole frame) and the result.
 */
public interface ScanHost {

    /**
     * Decode results are posted here. Returning null drops that frame's result.
     */
    Handler getHandler();

    void handleScanResult(String text);

    default int getFrameLeft() {
        return 0;
    }

    default int getFrameTop() {
        return 0;
    }

    default int getFrameWidth() {
        return 0;
    }

    default int getFrameHeight() {
        return 0;
    }
}
