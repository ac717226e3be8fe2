// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.model.QueryDirectionEnum (not on
// Maven Central).
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
