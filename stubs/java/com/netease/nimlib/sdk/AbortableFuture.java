// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.AbortableFuture (not on Maven Central).
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {

    boolean abort();
}
