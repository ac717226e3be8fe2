/*
 * Extends DoctorInfo with a relation status code, its name and a JSON object of open services. The
 * three predicates each compare relationStatus with one of DoctorRelation's codes 1, 2 and 3.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderDoctor extends DoctorInfo implements Serializable {

    private int relationStatus;
    private String relationName;
    private JSONObject openServices;

    /**
     * A status never set is 0, which matches none of the codes, so all three predicates return
     * false; so does any other value outside 1..3.
     */
    public boolean isDoctorBind() {
        return relationStatus == DoctorRelation.BIND;
    }

    public boolean isDoctorServiceOn() {
        return relationStatus == DoctorRelation.SERVICE;
    }

    public boolean isDoctorUnBind() {
        return relationStatus == DoctorRelation.UNBIND;
    }

    public interface DoctorRelation {
        int BIND = 1;
        int SERVICE = 2;
        int UNBIND = 3;
    }

    public int getRelationStatus() {
        return relationStatus;
    }

    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public JSONObject getOpenServices() {
        return openServices;
    }

    public void setOpenServices(JSONObject openServices) {
        this.openServices = openServices;
    }
}
