/*
 * Request codes that the H5 screens pass when starting activities for a result, so that each
 * returning result can be told apart.
 */
package com.hk515.patient.common.baseModule.h5;

/**
 * H5 activity request codes
 */
public class H5ReqCodeConsts {

    public static final int REQUEST_CODE_ADD_PATIENT = 101;
    public static final int REQUEST_CODE_ADD_CARD = 102;
    public static final int REQUEST_CODE_PAY = 103;
    public static final int REQUEST_CODE_LOGIN = 104;
    public static final int REQUEST_CODE_CERTIFICATE = 105;
    public static final int REQUEST_CODE_MEDICINEDELIVERRY = 106;

}
