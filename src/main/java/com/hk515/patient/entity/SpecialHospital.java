/*
 * Extends the hospital entity with a boxed treatment-card flag and an index letter built from the
 * hospital name.
 */
package com.hk515.patient.entity;

import com.c.a.a.a_2;
import com.hk515.patient.common.utils.tools.StringUtils;

import java.io.Serializable;

/**
 * 挂专家号的医院实体
 */
public class SpecialHospital extends HospitalInfo implements Serializable {
    /**
     * Boxed, so null means not set, separate from true and false.
     */
    private Boolean isNeedTreatmentCard;// 是否需要就诊卡

    public Boolean isNeedTreatmentCard() {
        return isNeedTreatmentCard;
    }

    public void setIsNeedTreatmentCard(Boolean isNeedTreatmentCard) {
        this.isNeedTreatmentCard = isNeedTreatmentCard;
    }

    /**
     * Passes the first char of the name to a_2.a; the result is used only when it consists
     * entirely of ASCII letters, and then only its first char is returned, so a result of "Abc"
     * gives "A", while "", "1a" or an empty name give "".
     */
    public String getFirstPy(){
        if (StringUtils.isNotEmpty(getHospitalName())){
            String alphabet = a_2.a(getHospitalName().charAt(0));
            if (alphabet.matches("[a-zA-Z]+")){
                return String.valueOf(alphabet.charAt(0));
            }else {
                return "";
            }
        }else {
            return "";
        }
    }
}
