/*
 * Holds the user and session values for one face photo upload; upload reads most of them into
 * query parameters and headers, while imageBytes is filled by handleResult rather than the
 * constructor.
 */
package com.valvabex.facedetect;

public class FaceUploadParams {
    protected String name;
    protected String idNo;
    protected String mobile;
    protected String deviceId;
    protected String appId;
    protected String accessToken;
    protected byte[] imageBytes;

    public String getMobile() {
        return mobile;
    }

    public FaceUploadParams(String name, String idNo, String mobile, String appId, String deviceId, String accessToken) {
        this.name = name;
        this.idNo = idNo;
        this.mobile = mobile;
        this.deviceId = deviceId;
        this.appId = appId;
        this.accessToken = accessToken;
    }
}
