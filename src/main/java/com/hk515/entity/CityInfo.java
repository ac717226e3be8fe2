package com.hk515.entity;

import java.io.Serializable;

/**
 * A city as the oldest version's city pickers list it.
 */
public class CityInfo implements Serializable {

    /**
     * Being Serializable, a city can be put whole into an Intent extra or a Bundle.
     */
    private long cityID;
    private String cityName;

    public long getCityID() {
        return cityID;
    }

    public void setCityID(long cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
