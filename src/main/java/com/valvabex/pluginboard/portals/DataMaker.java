/*
 * Holds one process-wide signer and sends every signing request through it. getSignature returns
 * an empty string until initSignatureCreate has supplied an implementation, and also when that
 * implementation returns null.
 */
package com.valvabex.pluginboard.portals;

/**
 * 数据签名器：SDK 自身不持有商户私钥，签名交给商户在 startSpileBoard 时传入的 {@link SignatureCreate}。
 */
public class DataMaker {

    /**
     * 商户实现的签名接口
     */
    public interface SignatureCreate {
        /**
         * @param data 待签名数据（插件ID或业务数据）
         * @return 签名串，失败时返回空串
         */
        String getSignature(String data);
    }

    private static final DataMaker instance = new DataMaker();

    private volatile SignatureCreate signatureCreate;

    private DataMaker() {
    }

    public static DataMaker getInstance() {
        return instance;
    }

    public void initSignatureCreate(SignatureCreate create) {
        this.signatureCreate = create;
    }

    /**
     * 未初始化签名器或签名器返回 null 时返回空串
     */
    public String getSignature(String data) {
        // The volatile field is read once, so a concurrent re-initialisation cannot swap the
        // signer between the null check and the call.
        SignatureCreate create = signatureCreate;
        if (create == null) {
            return "";
        }
        String sign = create.getSignature(data);
        return sign == null ? "" : sign;
    }
}
