/*
 * An event carrying the chosen City. It has no setter, so the reference stays as it was passed to
 * the constructor, including null.
 */
package com.hk515.patient.entity.event;

import com.hk515.patient.entity.City;

/**
 * 选定了所在城市
 */
public class LocationSelectEvent {
    private City locationCity;

    public LocationSelectEvent(City locationCity) {
        this.locationCity = locationCity;
    }

    public City getLocationCity() {
        return locationCity;
    }
}
