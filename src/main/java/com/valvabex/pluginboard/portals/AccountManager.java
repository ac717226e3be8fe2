/*
 * Gets and stores account tokens by posting JSON to the plugin server URL. saveToken keeps a
 * refresh token in SharedPreferences under mid plus scope, with mid taken from the resp JSON.
 * getAccessToken reads it back by the same key and trades it for an access token. getNidToken and
 * getAccessTokenByAccRelation post their own requests, the latter only after setOuterToken has
 * stored an outer token. Each request signs its data through DataMaker, runs synchronously on the
 * calling thread and returns the raw response body, or an empty string when it fails or is
 * skipped.
 */
package com.valvabex.pluginboard.portals;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valvabex.hybridframe.base.Tools;
import com.jallelia.sdk.common.utils.PAUDIDUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户授权管理器
 */
class AccountManager {

    private static final String SP_NAME = "AccountManager";

    /**
     * Built eagerly when the class loads, so getInstance always returns this one object and its
     * single OkHttpClient.
     */
    private static AccountManager mInstance = new AccountManager();

    private OkHttpClient mClient;
    private String mAccRelationInfo;

    private AccountManager() {
        mClient = Tools.newDefaultOkHttpClient();
    }

    public static AccountManager getInstance() {
        return mInstance;
    }

    // 存储refreshToken
    public void saveToken(Activity activity, String scope, String token, String refreshToken, String resp) {
        // mid stays null if resp is empty or not JSON, and optString gives an empty string when
        // the key is absent; in either case nothing is saved.
        String mid = null;

        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                mid = jsonObject.optString("mid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The key is mid then scope joined with no separator, so mid 42 and scope pay give 42pay;
        // getAccessToken must build the same key.
        if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(scope)) {
            activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                    edit().putString(mid + scope, refreshToken).
                    apply();
        }
    }

    public void setOuterToken(String atfo) {
        mAccRelationInfo = atfo;
    }

    public String getAccessToken(Activity activity, String scope, String sign, String realName, String resp, boolean isAuth) {

        String mid = null;
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                mid = jsonObject.optString("mid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String refreshToken = null;
        if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(scope)) {
            refreshToken = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                    getString(mid + scope, null);
        }

        // Without a stored refresh token no request is sent, and the result is an empty string.
        if (!TextUtils.isEmpty(refreshToken)) {
            String accesstoken = "";
            // sign is replaced by its signed form before it is sent as signData.
            sign = DataMaker.getInstance().getSignature(sign);

            JSONObject jo = new JSONObject();
            try {
                jo.put("serviceCode", "exchange_token");
                jo.put("grantType", "refresh_token");
                jo.put("signData", sign);
                jo.put("refreshToken", refreshToken);
                jo.put("checkRelFlag", isAuth);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jo.toString());

            Request request = new Request.Builder().
                    url(PortalsInternal.getPluginServerUrl()).
                    post(body).
                    build();

            try {
                // execute() blocks until the server answers; an IOException is printed and the
                // empty accesstoken is returned.
                Response response = mClient.newCall(request).execute();
                // The whole body string is returned as is, without parsing.
                accesstoken = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return accesstoken;
        } else {
            return "";
        }
    }

    public String getNidToken(Activity activity, String signData, String businessData, boolean isAuth) {

        String nidtoken = "";
        // Unlike getAccessToken, this call needs no stored token and always posts a request.
        String sign = DataMaker.getInstance().getSignature(signData);

        JSONObject jo = new JSONObject();
        try {
            jo.put("serviceCode", "auth_merchant");
            jo.put("deviceId", PAUDIDUtil.uuid(activity));
            jo.put("platform", "android");
            jo.put("version", Portals.getSdkVersion(activity));
            jo.put("businessData", businessData);
            jo.put("signData", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jo.toString());

        Request request = new Request.Builder().url(PortalsInternal.getPluginServerUrl()).post(body).build();

        try {
            Response response = mClient.newCall(request).execute();
            nidtoken = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return nidtoken;
    }

    public String getAccessTokenByAccRelation(Context context, String signData, String businessData, boolean isAuth) {

        // Returns an empty string without any request until setOuterToken has stored a non-empty
        // value.
        if (TextUtils.isEmpty(mAccRelationInfo)) {
            return "";
        }

        String accesstoken = "";
        signData = DataMaker.getInstance().getSignature(signData);

        JSONObject jo = new JSONObject();
        try {
            jo.put("serviceCode", "oauth_token_exchange_token");
            jo.put("deviceId", PAUDIDUtil.uuid(context));
            jo.put("checkRelFlag", isAuth);
            jo.put("businessData", businessData);
            jo.put("signData", signData);
            // The stored outer token is sent as oauthToken, and isAuth is sent as checkRelFlag.
            jo.put("oauthToken", mAccRelationInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jo.toString());

        Request request = new Request.Builder().url(PortalsInternal.getPluginServerUrl()).post(body).build();

        try {
            Response response = mClient.newCall(request).execute();
            accesstoken = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return accesstoken;
    }
}
