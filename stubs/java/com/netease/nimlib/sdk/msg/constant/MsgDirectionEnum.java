// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum (not on
// Maven Central).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
