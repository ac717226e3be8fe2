/*
 * Contract for objects that expose a string id and name.
 */
package com.hk515.patient.entity;

public interface IdObject {

    public String getId();

    public String getName();
}
