// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the served SDK is
// com.tencent.mm.opensdk). WeChat is never reached: isWXAppInstalled() is false unless a test sets
// it, sendReq() only records the request (see getSentRequests), and handleIntent() delivers only a
// response that a test itself queued with postResponse.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static boolean wxAppInstalled;
    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    private static BaseResp pendingResponse;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Context and appId are ignored here, unlike the real SDK; every instance shares the
        // static test state.
        return new LocalApi();
    }

    // For tests only (not part of the SDK).
    public static synchronized void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sentRequests);
    }

    /** The next handleIntent call hands this response to its handler. */
    public static synchronized void postResponse(BaseResp resp) {
        pendingResponse = resp;
    }

    private static class LocalApi implements IWXAPI {
        private String appId;

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public void unregisterApp() {
            appId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            synchronized (WXAPIFactory.class) {
                return wxAppInstalled;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            synchronized (WXAPIFactory.class) {
                sentRequests.add(req);
                return wxAppInstalled;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            synchronized (WXAPIFactory.class) {
                resp = pendingResponse;
                pendingResponse = null;
            }
            if (resp == null || handler == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
