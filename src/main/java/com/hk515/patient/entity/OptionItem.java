/*
 * Holds one selectable option with ids, names, a date, card, hospital and department fields. Its
 * two name getters fall back on each other: getHospitalName returns itemName when hospitalName is
 * empty, and getItemName returns hospitalName when itemName is empty, so a constructor that sets
 * only one name still shows it under both. equals matches options by itemId alone.
 */
package com.hk515.patient.entity;

import com.hk515.patient.common.utils.tools.StringUtils;

import java.io.Serializable;

public class OptionItem implements Serializable {
    private String bindDate;
    private String cardNum;
    private String cardType;
    private String cardId;
    private String itemName;
    private String itemType;
    private String itemDate;
    private String itemId;
    private String hospitalId;
    private String saveTreatmentCardId;
    private String hospitalName;//医院的名称,与ItemName重复
    private String fatherDepId;
    private String childDepId;
    private boolean showItemId;

    public String getHospitalName() {
        // Example: hospitalName "" and itemName "A" returns "A"; when both are empty, hospitalName
        // itself comes back.
        return StringUtils.isEmpty(hospitalName) ? itemName : hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getSaveTreatmentCardId() {
        return saveTreatmentCardId;
    }

    public void setSaveTreatmentCardId(String saveTreatmentCardId) {
        this.saveTreatmentCardId = saveTreatmentCardId;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getBindDate() {
        return bindDate;
    }

    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }

    public String getFatherDepId() {
        return fatherDepId;
    }

    public void setFatherDepId(String fatherDepId) {
        this.fatherDepId = fatherDepId;
    }

    public String getChildDepId() {
        return childDepId;
    }

    public void setChildDepId(String childDepId) {
        this.childDepId = childDepId;
    }

    public OptionItem() {
    }


    /**
     * Sets only itemId and hospitalName; getItemName then falls back to that hospital name, while
     * card, date and type fields stay null.
     */
    public OptionItem(String itemId, String hospitalName) {
        this.itemId = itemId;
        this.hospitalName = hospitalName;
    }

    public boolean isShowItemId() {
        return showItemId;
    }

    public void setShowItemId(boolean showItemId) {
        this.showItemId = showItemId;
    }

    /**
     * Leaves the card fields, bindDate, the department ids and showItemId at their defaults, null
     * or false.
     */
    public OptionItem(String itemId, String itemType, String itemName, String itemDate, String hospitalId, String saveTreatmentCardId, String hospitalName) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDate = itemDate;
        this.itemType = itemType;
        this.hospitalId = hospitalId;
        this.saveTreatmentCardId = saveTreatmentCardId;
        this.hospitalName = hospitalName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return StringUtils.isEmpty(itemName) ? hospitalName : itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDate() {
        return itemDate;
    }

    public void setItemDate(String itemDate) {
        this.itemDate = itemDate;
    }

    @Override
    public boolean equals(Object object) {
        // Only itemId is compared, so two options with the same id but different names are equal;
        // this object's itemId must be non-null or the call throws NullPointerException. Any
        // object that is not an OptionItem goes to Object.equals, which is identity and so false
        // here.
        if (object instanceof OptionItem) return itemId.equals(((OptionItem) object).itemId);
        else return super.equals(object);
    }
}
