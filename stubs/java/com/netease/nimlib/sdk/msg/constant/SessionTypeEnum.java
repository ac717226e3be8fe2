// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.SessionTypeEnum (not on
// Maven Central).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P, Team, System
}
