/*
 * Describes the code image attached to an order: a URL for the picture and an int type, with named
 * constants for the three known types and a check for the no-code case.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 扫码信息
 * <p>
 * Url：String          条形码、二维码图片Url
 * <p>
 * CodeType:  int        码类型(0:没有码;1:二维码;2:条形码)
 */
public class ScanCode implements Serializable {
    private String scanCodeUrl;
    private int scanCodeType;

    /**
     * True only when scanCodeType is 0; a new instance has type 0 and so reports no code, while 1,
     * 2 or any other number counts as present.
     */
    public boolean isNotExsits() {
        return scanCodeType == ScanCodeType.SCAN_CODE_NONE;
    }

    /**
     * Only holds constants; the private constructor keeps it from being instantiated.
     */
    public class ScanCodeType {
        public static final int SCAN_CODE_NONE = 0; //没有码
        public static final int SCAN_CODE_QR = 1;   //二维码
        public static final int SCAN_CODE_BAR = 2;  //条形码

        private ScanCodeType() {}
    }

    public int getScanCodeType() {
        return scanCodeType;
    }

    public void setScanCodeType(int scanCodeType) {
        this.scanCodeType = scanCodeType;
    }

    public String getScanCodeUrl() {
        return scanCodeUrl;
    }

    public void setScanCodeUrl(String scanCodeUrl) {
        this.scanCodeUrl = scanCodeUrl;
    }
}
