/*
 * Gives the whole process static access to one shared CertManager, so the certificate that
 * findCertificate selects or applyCertificate stores is the one signData later uses.
 */
package com.valvabex.pluginboard.cert;

import android.app.Activity;

import com.valvabex.hybridframe_support.Env;
import com.valvabex.pluginboard.portals.PermissionCheckCallback;

public class CertFacade {

    /**
     * Created when the class loads and never replaced; all three methods forward to it, so its
     * init state and stored certificate persist across calls.
     */
    private static CertManager certManager = new CertManager();

    public static String signData(String src) {
        return certManager.signData(src);
    }

    public static void findCertificate(Activity activity, Env env, String clientId, String accessToken, PermissionCheckCallback callBack) {
        certManager.findCertificate(activity, env, clientId,accessToken, callBack);
    }


    public static void applyCertificate(Activity activity, String accessToken,String pluginBusinessId,String clientId,
                                        String mp, String smsCode, String payPassWord,String info1,
                                        String info2, String info3, String info4,
                                        PermissionCheckCallback callBack) {
        certManager.applyCertificate(activity,accessToken, pluginBusinessId,clientId,mp, smsCode,payPassWord, info1,info2, info3, info4, callBack);
    }

}
