package com.hk515.patient.entity;

public class PushMessage {
    /**
     * Starts at 0, which stands for "no id assigned" until set_id is called; subclasses can access
     * it directly because it is protected.
     */
    protected long _id = 0;

    /**
     * 获取消息ID
     *
     * @return ID
     */
    public long get_id() {
        return _id;
    }

    /**
     * 设置消息ID
     *
     * @param _id id
     */
    public void set_id(long _id) {
        this._id = _id;
    }

}
