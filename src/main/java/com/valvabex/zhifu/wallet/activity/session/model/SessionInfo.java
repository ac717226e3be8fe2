/*
 * Session record with a public id and title and three raw lists for messages, attachments and
 * participants, each an empty ArrayList at construction, so none is null until reassigned.
 */
package com.valvabex.zhifu.wallet.activity.session.model;

import com.valvabex.zhifu.wallet.activity.result.session.BaseSession;

import java.util.ArrayList;
import java.util.List;

public class SessionInfo extends BaseSession {
    public String id;
    public String title;

    /**
     * 会话消息
     */
    public List messages = new ArrayList();

    /**
     * 会话其他信息
     */
    public List attachments = new ArrayList();

    /**
     * 会话参与者
     */
    public List participants = new ArrayList();
}
