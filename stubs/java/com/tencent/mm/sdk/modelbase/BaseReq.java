// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the served SDK is
// com.tencent.mm.opensdk, another package): base of the requests the app sends.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
    public String openId;

    public abstract int getType();
}
