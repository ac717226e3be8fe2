// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.MsgTypeEnum (not on Maven
// Central): only the kinds the in-process replacement makes.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef, text, custom
}
