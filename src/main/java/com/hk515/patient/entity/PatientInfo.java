/*
 * Describes a patient as shown for card management: id, name, a typed-in card number, a location
 * text, several permission and binding flags, and the list of bound cards, each a MedicalCardInfo.
 * MedicalCardInfo is a non-static inner class, so each card object keeps a hidden reference to a
 * PatientInfo instance. The accessors store and return values without checks or copying.
 */
package com.hk515.patient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 就诊人及其绑定的就诊卡
 */
public class PatientInfo implements Serializable {
    private String patientId;
    private String patientName;
    /**
     * A card number as entered, kept apart from the cardNum values inside medicalCardInfoList;
     * nothing here keeps them consistent.
     */
    private String inputTreatmentCardNum;
    private String appointmentLocation;
    /**
     * These flags are primitive booleans, so each reads false until its setter is called.
     */
    private boolean isCanAddMedicalCard;
    private boolean isMasterUser;
    private boolean isBoundYiQianBaoUser;
    private boolean isBoundSocialSecurityCard;
    private boolean isCityOfSocialSecurityCardCorrect;
    /**
     * Holds the list reference given to the setter; it is null until set, and changes made through
     * the returned list affect this object.
     */
    private List<MedicalCardInfo> medicalCardInfoList;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getInputTreatmentCardNum() {
        return inputTreatmentCardNum;
    }

    public void setInputTreatmentCardNum(String inputTreatmentCardNum) {
        this.inputTreatmentCardNum = inputTreatmentCardNum;
    }

    public String getAppointmentLocation() {
        return appointmentLocation;
    }

    public void setAppointmentLocation(String appointmentLocation) {
        this.appointmentLocation = appointmentLocation;
    }

    public boolean isCanAddMedicalCard() {
        return isCanAddMedicalCard;
    }

    /**
     * The setters use a setIs prefix while the getters use is, so under JavaBeans naming each pair
     * describes two different properties.
     */
    public void setIsCanAddMedicalCard(boolean isCanAddMedicalCard) {
        this.isCanAddMedicalCard = isCanAddMedicalCard;
    }

    public boolean isMasterUser() {
        return isMasterUser;
    }

    public void setIsMasterUser(boolean isMasterUser) {
        this.isMasterUser = isMasterUser;
    }

    public boolean isBoundYiQianBaoUser() {
        return isBoundYiQianBaoUser;
    }

    public void setIsBoundYiQianBaoUser(boolean isBoundYiQianBaoUser) {
        this.isBoundYiQianBaoUser = isBoundYiQianBaoUser;
    }

    public boolean isBoundSocialSecurityCard() {
        return isBoundSocialSecurityCard;
    }

    public void setIsBoundSocialSecurityCard(boolean isBoundSocialSecurityCard) {
        this.isBoundSocialSecurityCard = isBoundSocialSecurityCard;
    }

    public boolean isCityOfSocialSecurityCardCorrect() {
        return isCityOfSocialSecurityCardCorrect;
    }

    public void setIsCityOfSocialSecurityCardCorrect(boolean isCityOfSocialSecurityCardCorrect) {
        this.isCityOfSocialSecurityCardCorrect = isCityOfSocialSecurityCardCorrect;
    }

    public List<MedicalCardInfo> getMedicalCardInfoList() {
        return medicalCardInfoList;
    }

    public void setMedicalCardInfoList(List<MedicalCardInfo> medicalCardInfoList) {
        this.medicalCardInfoList = medicalCardInfoList;
    }

    /**
     * 就诊卡（内部类，以 new PatientInfo().new MedicalCardInfo() 创建）
     */
    public class MedicalCardInfo implements Serializable {
        /**
         * Because MedicalCardInfo is an inner class, Java serialization of a card also writes its
         * enclosing PatientInfo; that works here because PatientInfo implements Serializable too.
         */
        private String treamentCardId; // 就诊卡ID
        private String cardName; // 卡类型名称
        private String cardType;
        private String cardNum;
        private String hospitalId;
        private String hospitalName;
        /**
         * Kept as raw text; no date parsing or comparison happens in this class.
         */
        private String bindCardDate;

        public String getTreamentCardId() {
            return treamentCardId;
        }

        public void setTreamentCardId(String treamentCardId) {
            this.treamentCardId = treamentCardId;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getCardNum() {
            return cardNum;
        }

        public void setCardNum(String cardNum) {
            this.cardNum = cardNum;
        }

        public String getHospitalId() {
            return hospitalId;
        }

        public void setHospitalId(String hospitalId) {
            this.hospitalId = hospitalId;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public String getBindCardDate() {
            return bindCardDate;
        }

        public void setBindCardDate(String bindCardDate) {
            this.bindCardDate = bindCardDate;
        }
    }
}
