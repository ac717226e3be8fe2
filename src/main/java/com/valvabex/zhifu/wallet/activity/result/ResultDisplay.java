/*
 * Result that sets mode and displayState together from a success flag: 1 for success and 2
 * otherwise, including through the no-argument constructor.
 */
package com.valvabex.zhifu.wallet.activity.result;

import java.io.Serializable;

public class ResultDisplay extends BaseResult implements Serializable {
    /**
     * Read in the creating process; Java deserialization does not rerun this initializer, so a
     * restored object keeps the serialized pid.
     */
    private int pid = android.os.Process.myPid();

    private boolean success = false;

    private int displayState;

    public ResultDisplay() {
        applyMode(false);
    }

    public ResultDisplay(boolean success) {
        this.success = success;
        applyMode(success);
    }


    private void applyMode(boolean success) {
        if (success) {
            this.mode = 1;
            this.displayState = 1;
        } else {
            this.mode = 2;
            this.displayState = 2;
        }
    }
}
