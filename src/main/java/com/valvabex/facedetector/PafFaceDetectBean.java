/*
 * Holds one face-detection upload's inputs: name, idNo, app and device ids, an access token and a
 * callback method name from the constructor, plus photo64, which PafFaceDetectUtil fills with the
 * compressed picture and sends as the request body.
 */
package com.valvabex.facedetector;

/**
 * 参数收纳类
 */
public class PafFaceDetectBean {
    protected byte[] photo64;
    protected String name;
    protected String idNo;
    protected String deviceId;
    protected String appId;
    protected String accessToken;
    protected String callbackMethod;

    public String getCallbackMethod() {
        return callbackMethod;
    }

    public PafFaceDetectBean(String name, String idNo, String callbackMethod, String appId, String deviceId, String accessToken) {
        this.name = name;
        this.idNo = idNo;
        this.callbackMethod = callbackMethod;
        this.deviceId = deviceId;
        this.appId = appId;
        this.accessToken = accessToken;
    }
}
