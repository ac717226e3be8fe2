/*
 * Receives the WeChat SDK's results for login authorization and sharing, then closes itself. Both
 * onCreate and onNewIntent pass the incoming intent to the IWXAPI, which calls back onReq or
 * onResp, and requests are just closed. Auth results go to a static callback registered beforehand
 * with setAuthCallback. Share results are shown as a toast, and on success the static
 * shareRequestId set by the share dialog is sent to the H5 bridge.
 */
package com.hk515.patient.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hk515.patient.common.baseModule.h5.HKBridgeFun;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：接收授权登录和分享的结果，处理后立即关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * 微信授权登录回调
     */
    public interface AuthCallback {
        void onAuthCode(String authCode);
    }

    /**
     * 本次分享的目标：1 好友，2 朋友圈（由分享弹窗设置）
     */
    public static int shareRequestId = 0;

    /**
     * Static so it can be registered before the SDK starts this activity; it is cleared on each
     * auth reply, so one registration hears at most one result.
     */
    private static AuthCallback authCallback;

    private IWXAPI wxApi;

    public static void setAuthCallback(AuthCallback callback) {
        authCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one rather than the intent
        // that launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // 授权登录：成功时把code交给登录页，取消或失败时交空串
            AuthCallback callback = authCallback;
            authCallback = null;
            if (callback != null) {
                String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
                callback.onAuthCode(code);
            }
        } else {
            // 分享
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.show("分享成功");
                    HKBridgeFun.shareCallBackToH5(shareRequestId);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.show("分享已取消");
                    break;
                default:
                    ToastUtils.show("分享失败");
                    break;
            }
            // Reset after every share result, whatever its error code.
            shareRequestId = 0;
        }
        finish();
    }
}
