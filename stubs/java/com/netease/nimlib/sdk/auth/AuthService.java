// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.auth.AuthService (not on Maven Central).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {

    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
