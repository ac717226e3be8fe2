/*
 * Int codes 0 to 4 for a doctor's offered services; remote plus smart has its own code, 3.
 */
package com.hk515.entity;

public interface DoctorServiceType {

    /**
     * 医生没有服务
     */
    final static int DOC_NULL = 0;
    /**
     * 远程医生
     */
    final static int DOC_REMOTE = 1;
    /**
     * 智能医生
     */
    final static int DOC_SMART = 2;
    /**
     * 远程和智能
     */
    final static int DOC_REMOTEANDSMART = 3;
    
    /**
     * 门诊(预约挂号)
     * */
    final static int DOC_ONDUTY = 4;

}
