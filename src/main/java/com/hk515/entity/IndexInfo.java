package com.hk515.entity;

/**
 * A city of the oldest version's city lists: its id, name and the number of hospitals it has.
 */
public class IndexInfo {

    private long id;
    private String name;
    /**
     * The count stays 0 until set, which reads the same as a city with no hospitals.
     */
    private int hospitalCount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHospitalCount() {
        return hospitalCount;
    }

    public void setHospitalCount(int hospitalCount) {
        this.hospitalCount = hospitalCount;
    }
}
