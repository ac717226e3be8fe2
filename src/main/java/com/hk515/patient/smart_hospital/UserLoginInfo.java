package com.hk515.patient.smart_hospital;

/**
 * The hospital index's service kinds, as HospitalIndexActivity hands them to its login check
 * (the page code goes with them).
 */
final class UserLoginInfo {

    /**
     * The login check tells the kinds apart by these values, 1 to 5.
     */
    static final int userType_phFsti = 1;
    static final int userType_reg_application = 2;
    static final int userType_reg = 3;
    static final int userType_pay = 4;
    static final int userType_consultation_application = 5;

    private UserLoginInfo() {
    }
}
