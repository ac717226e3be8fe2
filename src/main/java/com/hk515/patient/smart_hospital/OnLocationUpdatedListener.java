package com.hk515.patient.smart_hospital;

import com.baidu.location.BDLocation;

/** Told the device's location when ActivityUtils.locate finds one. */
public interface OnLocationUpdatedListener {
    /**
     * Receives the location as the Baidu location library's BDLocation.
     */
    void onLocated(BDLocation location);
}
