/*
 * Represents one node of the department tree. Its id and name identify it, and parentId points to
 * its parent node. childList holds its child departments as IdObjects, and diseaseList holds the
 * diseases listed under it. Both lists start empty, so readers can iterate them without a null
 * check unless a setter has replaced them with null.
 */
package com.hk515.patient.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室树的一项：子科室和常见疾病
 */
public class ProfessionalDepartments implements IdObject {
    private String id;
    private String name;
    private String parentId;
    private List<IdObject> childList = new ArrayList<IdObject>();
    private List<ProfessionalDepartmentDisease> diseaseList = new ArrayList<ProfessionalDepartmentDisease>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<IdObject> getChildList() {
        return childList;
    }

    public void setChildList(List<IdObject> childList) {
        this.childList = childList;
    }

    public List<ProfessionalDepartmentDisease> getDiseaseList() {
        return diseaseList;
    }

    public void setDiseaseList(List<ProfessionalDepartmentDisease> diseaseList) {
        this.diseaseList = diseaseList;
    }
}
