// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.NIMClient (not on Maven Central). Its
// services (AuthService, AuthServiceObserver, MsgService, MsgServiceObserve) are served in process by LocalImServer.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    private static SDKOptions options;

    /**
     * Keeps the options and starts the in-process service afresh, as a new process does; a
     * non-null LoginInfo logs in at once, as the SDK's auto-login does.
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions sdkOptions) {
        options = sdkOptions != null ? sdkOptions : new SDKOptions();
        LocalImServer.get().reset();
        if (loginInfo != null) {
            LocalImServer.get().login(loginInfo);
        }
    }

    public static SDKOptions getOptions() {
        return options;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        Object server = LocalImServer.get();
        if (!service.isInstance(server)) {
            throw new IllegalArgumentException("no stand-in for " + service.getName());
        }
        return (T) server;
    }
}
