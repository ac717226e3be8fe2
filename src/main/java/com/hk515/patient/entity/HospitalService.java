/*
 * Describes one hospital service entry, such as registration or payment. It holds an id, a name, a
 * numeric type value, a list position, display hints (color, icon, link, description, tag) and
 * three flags. It implements Serializable, and every field is a String, int or boolean, so an
 * instance can go through Java serialization as is.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 医院服务（挂号、缴费、取号等）
 */
public class HospitalService implements Serializable {
    private String id;
    private String serviceName;
    /**
     * Stored as an int and reads 0 when never set; the class does not map values to service kinds.
     */
    private int enumValue; // 服务类型枚举值
    /**
     * Separate from sort below; nothing here keeps the int position and the string sort in step.
     */
    private int position; // 在服务列表中的位置
    /**
     * A count kept as text rather than a number, so callers must parse it before doing arithmetic
     * or comparisons.
     */
    private String canServiceCount;
    private String color;
    private String icon;
    private String link;
    private String serviceDescription;
    /**
     * Held as a String, so ordering by it is textual: "10" sorts before "9" unless the caller
     * parses it first.
     */
    private String sort;
    private String tagName;
    /**
     * The getter is isSelfDefindTag and the setter setSelfDefindTag, so under JavaBeans naming the
     * property is selfDefindTag rather than the field name.
     */
    private boolean isSelfDefindTag; // 是否自定义标签
    private boolean isShow; // 是否显示
    private boolean isOpen; // 是否已开通

    public HospitalService() {
    }

    /**
     * Sets only id and serviceName; enumValue and position stay 0, the other strings stay null and
     * all three flags stay false.
     */
    public HospitalService(String id, String serviceName) {
        this.id = id;
        this.serviceName = serviceName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getEnumValue() {
        return enumValue;
    }

    public void setEnumValue(int enumValue) {
        this.enumValue = enumValue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCanServiceCount() {
        return canServiceCount;
    }

    public void setCanServiceCount(String canServiceCount) {
        this.canServiceCount = canServiceCount;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isSelfDefindTag() {
        return isSelfDefindTag;
    }

    public void setSelfDefindTag(boolean isSelfDefindTag) {
        this.isSelfDefindTag = isSelfDefindTag;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
