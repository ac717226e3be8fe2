// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser
// (not on Maven Central): turns a received custom payload back into an attachment.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {

    MsgAttachment parse(String attach);
}
