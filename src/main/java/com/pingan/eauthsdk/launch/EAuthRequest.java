/*
 * Carries the liveness-check options from the caller to EAuthActivity through an Intent. The
 * fields hold their defaults until setters change them. writeToParcel and the Parcel constructor
 * move booleans as single bytes, the token as a string and the timeout as an int. Both methods
 * must keep the same field order, which differs from the declaration order: the token sits between
 * the head-shake and eye-blink flags.
 */
package com.pingan.eauthsdk.launch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活体检测请求参数
 */
public class EAuthRequest implements Parcelable {
    private boolean enableSound = true; //默认true,打开音效
    private boolean enableBlink = false; //默认false,关闭眼睛动作
    private boolean enableNod = false;  //默认false,关闭点头动作
    private boolean enableMouth = false; //默认false,关闭嘴巴动作
    private boolean enableHeadShake = false;//默认false,关闭摇头动作
    private boolean enableEyeBlink = false;//默认false,关闭眨眼和闭眼动作
    private String token; //预留令牌，目前尚未使用
    private int timeout = 15;//默认超时15秒
    private boolean skipIntro = false; // 默认启用实物引导页面
    private boolean returnOnFail = false;// 默认不进行中途失败返回

    public EAuthRequest(){}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a byte of 0 means false and
     * any other value means true.
     */
    public EAuthRequest(Parcel in) {
        enableSound = in.readByte() != 0;
        enableBlink  = in.readByte() != 0;
        enableNod = in.readByte() !=0;
        enableMouth = in.readByte() != 0;
        enableHeadShake = in.readByte() !=0;
        // The token is read here, in the sixth position; moving it without changing writeToParcel
        // would shift every later field.
        token = in.readString();
        enableEyeBlink = in.readByte() != 0;
        timeout = in.readInt();
        skipIntro = in.readByte() != 0;
        returnOnFail = in.readByte() != 0;
    }

    public void setEnableSound(boolean enableSound) {
        this.enableSound = enableSound;
    }

    /**
     * 设置启用眼睛动作
     * @param enableBlink boolean
     */
    public void setEnableBlink(boolean enableBlink) {
        this.enableBlink = enableBlink;
    }

    public boolean isEnableNod() {
        return enableNod;
    }

    public void setEnableNod(boolean enableNod) {
        this.enableNod = enableNod;
    }

    public boolean isEnableMouth() {
        return enableMouth;
    }

    public void setEnableMouth(boolean enableMouth) {
        this.enableMouth = enableMouth;
    }

    public boolean isEnableEyeBlink() {
        return enableEyeBlink;
    }

    /**
     * 设置启用摇头动作
     * @param enableHeadShake boolean
     */
    public void setEnableHeadShake(boolean enableHeadShake) {
        this.enableHeadShake = enableHeadShake;
    }

    /**
     * 是否跳过实物引导页面
     * @return boolean
     */
    public boolean isSkipIntro(){return skipIntro;}

    /**
     * 设置是否中途失败返回
     * @param returnOnFail boolean
     */
    public void setReturnOnFail(boolean returnOnFail) {
        this.returnOnFail = returnOnFail;
    }

    /**
     * 是否中途失败返回
     * @return boolean
     */
    public boolean isReturnOnFail() {
        return returnOnFail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each boolean is written as 1 or 0; a null token is written by writeString and comes back
        // as null.
        out.writeByte((byte)(enableSound?1:0));
        out.writeByte((byte)(enableBlink?1:0));
        out.writeByte((byte)(enableNod?1:0));
        out.writeByte((byte)(enableMouth?1:0));
        out.writeByte((byte)(enableHeadShake?1:0));
        out.writeString(token);
        out.writeByte((byte)(enableEyeBlink?1:0));
        out.writeInt(timeout);
        out.writeByte((byte)(skipIntro?1:0));
        out.writeByte((byte)(returnOnFail?1:0));
    }

    public int getTimeout() {
        return timeout;
    }

    public String getToken() {
        return token;
    }

    /**
     * Android looks up this static field by name to rebuild the request from a Parcel when the
     * extra is read.
     */
    public static final Parcelable.Creator CREATOR = new EAuthRequestCreator();
}
