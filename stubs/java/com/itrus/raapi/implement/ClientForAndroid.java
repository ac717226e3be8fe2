/*
 * Stand-in for the iTrus certificate SDK's licence client com.itrus.raapi.implement.ClientForAndroid
 * (proprietary, obfuscated member names, not on Maven Central). Called by
 * com.valvabex.pluginboard.cert.CertManager. This is a licence service: the stand-in ALWAYS
 * REFUSES — the licence check fails, no PIN, certificate or signature is ever produced.
 */
package com.itrus.raapi.implement;

import android.content.Context;

public class ClientForAndroid {

    /** error code for "licence refused" */
    public static final int LICENSE_REFUSED = -10;
    private static final String ERROR = "iTrus licence refused";

    private ClientForAndroid() {
    }

    /** getInstance(context) */
    public static ClientForAndroid a(Context context) {
        return new ClientForAndroid();
    }

    /** setLicense(appName): 0 ok, 1 test licence, else failure */
    public int a(String appName) {
        return LICENSE_REFUSED;
    }

    /** setDbPath(path) */
    public int b(String dbPath) {
        return LICENSE_REFUSED;
    }

    /** verifyUserPIN(pin) */
    public int e(String pin) {
        return LICENSE_REFUSED;
    }

    /** setAdminPIN(old, new) */
    public int a(String oldPin, String newPin) {
        return LICENSE_REFUSED;
    }

    /** initUserPIN(adminPin, userPin) */
    public int b(String adminPin, String userPin) {
        return LICENSE_REFUSED;
    }

    /** importCertificate(certSignBuf) */
    public int d(String certSignBuf) {
        return LICENSE_REFUSED;
    }

    /** signMessage(src, cert, alg, flags): no signature without a licence */
    public String a(String src, String cert, String alg, int flags) {
        return null;
    }

    /** getLastErrorMessage() */
    public String a() {
        return ERROR;
    }

    /** getCertificateContent(cert) */
    public String c(String cert) {
        return null;
    }

    /** generateCSR(info1..info4, keyLength, keyAlg) */
    public String a(String info1, String info2, String info3, String info4, int keyLength, String keyAlg) {
        return null;
    }

    /** filterCerts(issuer, serial, subject, type, flags): none without a licence */
    public String[] a(String issuer, String serial, String subject, int type, int flags) {
        return null;
    }
}
