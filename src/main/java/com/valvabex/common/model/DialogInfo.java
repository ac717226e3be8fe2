/*
 * Dialog content built from function, title, content and okAction, plus a cancelable flag that
 * starts out true.
 */
package com.valvabex.common.model;

import com.jallelia.sdk.common.model.PADialogInfo;

/**
 * 通用对话框内容：标题、内容、确定按钮执行的 JS（或动作标记），以及能否取消
 */
public class DialogInfo extends PADialogInfo {
    public boolean cancelable = true;

    public DialogInfo(String function, String title, String content, String okAction) {
        super(function, title, content, okAction);
    }
}
