/*
 * Plain holder for an advert group, with its type, an id string and a list of AdvertList entries,
 * each exposed by an unchecked getter and setter.
 */
package com.hk515.patient.entity;

import java.util.List;

public class AdverInfo {
    private String advertType;
    private String advertPid;
    private List<AdvertList> advertList;

    public String getAdvertType() {
        return advertType;
    }

    public void setAdvertType(String advertType) {
        this.advertType = advertType;
    }

    public String getAdvertPid() {
        return advertPid;
    }

    public void setAdvertPid(String advertPid) {
        this.advertPid = advertPid;
    }

    public List<AdvertList> getAdvertList() {
        return advertList;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getAdvertList.
     */
    public void setAdvertList(List<AdvertList> advertList) {
        this.advertList = advertList;
    }


}
