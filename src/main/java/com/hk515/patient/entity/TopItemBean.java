/*
 * Holds only the display name of one top-bar item.
 */
package com.hk515.patient.entity;

/**
 * 顶部选项栏的一项
 */
public class TopItemBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
