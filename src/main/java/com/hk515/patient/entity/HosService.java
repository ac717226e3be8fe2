/*
 * Describes one hospital service entry for display: an int openService code, an int res value, an
 * open flag, and main, hint and remind texts. Every field has a plain getter and setter.
 */
package com.hk515.patient.entity;

public class HosService {
    private int openService;
    private int res;
    private boolean isOpen ;
    private String mainText;
    private String hintText;
    private String remindText;
    /**
     * Set on its own and not derived from remindText, so the two match only if the caller sets
     * both.
     */
    private boolean hasRemindText;

    public boolean isHasRemindText() {
        return hasRemindText;
    }

    public void setHasRemindText(boolean hasRemindText) {
        this.hasRemindText = hasRemindText;
    }

    public int getOpenService() {
        return openService;
    }

    public void setOpenService(int openService) {
        this.openService = openService;
    }

    public String getRemindText() {
        return remindText;
    }

    public void setRemindText(String remindText) {
        this.remindText = remindText;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getMainText() {
        return mainText;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }
}
