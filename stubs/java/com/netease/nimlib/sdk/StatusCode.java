// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.StatusCode (not on Maven Central): the
// online states AuthServiceObserver reports, with the SDK's numeric values.
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID(0), UNLOGIN(1), NET_BROKEN(2), CONNECTING(3), LOGINING(4), SYNCING(5), LOGINED(6), KICKOUT(7),
    KICK_BY_OTHER_CLIENT(8), FORBIDDEN(9), VER_ERROR(10), PWD_ERROR(11);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
