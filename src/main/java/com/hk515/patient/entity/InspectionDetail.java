/*
 * Holds one inspection result row: item name, reference range, result and a hint, each a string
 * stored as given.
 */
package com.hk515.patient.entity;

public class InspectionDetail {
    /**
     * Fields start with capitals, so the setters assign them directly without this; only the
     * parameter names differ in case.
     */
    private String ReferenceRange;//参考值范围
    private String ProjectName;//检查项目名称
    private String Result;//结果
    private String ResultsSuggest;//结果hint

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public String getReferenceRange() {
        return ReferenceRange;
    }

    public void setReferenceRange(String referenceRange) {
        ReferenceRange = referenceRange;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getResultsSuggest() {
        return ResultsSuggest;
    }

    public void setResultsSuggest(String resultsSuggest) {
        ResultsSuggest = resultsSuggest;
    }
}
