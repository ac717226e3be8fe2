/*
 * Wraps a list of patients with their cards plus a flag for whether any of them has a card bound.
 * The flag is stored separately and is never computed from the list.
 */
package com.hk515.patient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 就诊人及其就诊卡列表
 */
public class PatientCardInfo implements Serializable {
    private boolean bindMedicalCard; // 是否有就诊人绑定了就诊卡
    /**
     * Holds the list reference passed to the setter, not a copy; null until set.
     */
    private List<PatientInfo> patientInfoList;

    public boolean isBindMedicalCard() {
        return bindMedicalCard;
    }

    public void setBindMedicalCard(boolean bindMedicalCard) {
        this.bindMedicalCard = bindMedicalCard;
    }

    public List<PatientInfo> getPatientInfoList() {
        return patientInfoList;
    }

    public void setPatientInfoList(List<PatientInfo> patientInfoList) {
        this.patientInfoList = patientInfoList;
    }
}
