/*
 * Wraps a cached value with its save time, which is taken at construction, and a lifetime that
 * isOutOfDate checks.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 缓存项：缓存的对象及其保存时间、有效期
 */
public class CacheObject implements Serializable {
    private Serializable object;
    private long saveTime; // 保存时刻(毫秒)
    private long lifeTime; // 有效期(秒)，不大于0表示永不过期

    public CacheObject(Serializable object, long lifeTime) {
        this.object = object;
        this.lifeTime = lifeTime;
        this.saveTime = System.currentTimeMillis();
    }

    public Object getObject() {
        return object;
    }

    /**
     * 是否已过有效期
     */
    public boolean isOutOfDate() {
        // Example: with lifeTime 60 and a save at 1000000 ms, the entry expires once the current
        // time passes 1060000 ms, and exactly 1060000 ms still counts as valid.
        return lifeTime > 0 && System.currentTimeMillis() - saveTime > lifeTime * 1000L;
    }
}
