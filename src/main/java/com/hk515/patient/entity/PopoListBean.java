/*
 * Holds one display name for an item in a pop-up list, with a plain getter and setter.
 */
package com.hk515.patient.entity;

/**
 * 弹出列表的一项
 */
public class PopoListBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
