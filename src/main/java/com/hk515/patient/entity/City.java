/*
 * Holds one region row as a serializable bean whose identity is its id alone. equals and hashCode
 * look only at id, so two City objects with the same id but different names, pinyin or open flag
 * are equal. In a HashSet or as HashMap keys, such objects collapse to one entry.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 城市/地区。
 * 以 id 判等：合并开通城市与全部城市时，同一城市只留一份（先加入的那份）。
 * 字段名即城市表的列名（firstPY、isServiceOpen 用于查询）。
 */
public class City implements Serializable {
    private String id; // 地区ID
    private String parentId;
    private String name;
    private String fullPY; // 全拼
    private String briefPY; // 简拼
    private String firstPY; // 索引字母
    private int sequence; // 热门城市排序
    private boolean isServiceOpen; // 是否已开通服务

    public String getId() {
        return id;
    }

    /**
     * Changing id after the object is in a hash-based set or map changes its hash, so the object
     * can no longer be found there.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullPY() {
        return fullPY;
    }

    public void setFullPY(String fullPY) {
        this.fullPY = fullPY;
    }

    public String getBriefPY() {
        return briefPY;
    }

    public void setBriefPY(String briefPY) {
        this.briefPY = briefPY;
    }

    public String getFirstPY() {
        return firstPY;
    }

    public void setFirstPY(String firstPY) {
        this.firstPY = firstPY;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isServiceOpen() {
        return isServiceOpen;
    }

    /**
     * The setter keeps the Is prefix as setIsServiceOpen, though the getter is isServiceOpen.
     */
    public void setIsServiceOpen(boolean isServiceOpen) {
        this.isServiceOpen = isServiceOpen;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof City)) {
            return false;
        }
        City other = (City) o;
        // Two cities with null ids are equal to each other. A null id also hashes to 0 below,
        // which keeps equals and hashCode consistent.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
