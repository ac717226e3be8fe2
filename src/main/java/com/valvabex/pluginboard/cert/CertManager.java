/*
 * Manages a device-local certificate store through a `ClientForAndroid` object and a server that
 * either issues certificates or lists acceptable serial numbers. `init` prepares the client one
 * checked step at a time and records progress in `initState`. `findCertificate` and
 * `applyCertificate` each call `init` whenever the state is not 2, then POST a JSON request built
 * with `addCommonParams`. Their OkHttp callbacks store the chosen certificate in `certificate` and
 * `certificateContent`. `signData` reads those two fields, so it reports "1001" until one of the
 * two request methods has reached its success path.
 */
package com.valvabex.pluginboard.cert;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.itrus.raapi.implement.ClientForAndroid;
import com.valvabex.common.device.AppInfo;
import com.valvabex.common.util.ClientIdProvider;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.pluginboard.portals.NetworkSession;
import com.valvabex.pluginboard.portals.PermissionCheckCallback;
import com.valvabex.spileboard.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertManager {

    private Activity activity;
    private Env env;

    /**
     * Created in `init` and shared by every other method, including the network callbacks.
     */
    private ClientForAndroid licenseClient;

    /**
     * 0 means `init` never ran and 1 is set right after the client is created. Any failed step
     * sets -1 and only a full pass sets 2. `init` reruns for 0 and -1, and the request methods
     * call it whenever the value is not 2.
     */
    private int initState = 0;

    /**
     * Empty until a lookup succeeds. `applyCertificate` can also set it to "0", which `signData`
     * treats as present because the string is non-empty.
     */
    private String certificate = "";

    /**
     * Holds the value from `licenseClient.c` for the selected certificate, or the serial number
     * when `applyCertificate` takes its fallback path.
     */
    private String certificateContent = "";

    /**
     * Checks each client call's integer result in turn. The first rejected result sets `initState`
     * to -1 and returns, so later steps never run and the next request method call starts over.
     */
    public void init(Activity activity, Env env, String customId) {

        if (initState <= 0) {
            this.activity = activity;
            this.env = env;

            licenseClient = ClientForAndroid.a(activity);
            initState = 1;

            // A result of 0 is accepted and 1 is accepted with an info log. Any other value fails
            // the initialisation.
            int license = licenseClient.a(activity.getString(R.string.app_name));
            if (license == 1) {
                Logger.info("NewRuleImpl", "Set license test");
            } else if (license != 0) {
                initState = -1;
                Logger.error("NewRuleImpl", "Set license failed: " + license);
                return;
            }

            // The app's internal files directory path is passed to the client, and any non-zero
            // result fails.
            String dbPath = activity.getFilesDir().getAbsolutePath();
            int setDbPathResult = licenseClient.b(dbPath);
            if (setDbPathResult != 0) {
                initState = -1;
                Logger.error("NewRuleImpl", "Set db path failed: " + setDbPathResult);
                return;
            }

            // A null `customId` throws a `NullPointerException` here. Longer values keep their
            // last six characters: "A1234567" (length 8) becomes substring(2, 8) = "234567".
            // Values of length 1 to 5 are kept whole.
            int length = customId.length();

            if (length == 0) {
                initState = -1;
                Logger.error("NewRuleImpl", "customId is empty");
                return;
            } else if (length >= 6) {
                customId = customId.substring(length - 6, length);
            }

            // A result of 3 takes a setup branch of two more calls with the same `customId` and
            // then a retry. Any other non-zero result fails at once.
            int verifyUserPINResult = licenseClient.e(customId);
            if (verifyUserPINResult == 3) {
                // 未初始化
                Logger.info("NewRuleImpl", "未初始化PIN");
                int setAdminPINRet = licenseClient.a("", customId);
                if (setAdminPINRet != 0) {
                    Logger.error("NewRuleImpl", "设置管理员密码失败: " + setAdminPINRet);
                    initState = -1;
                    return;
                }

                int initPINResult = licenseClient.b(customId, customId);
                if (initPINResult != 0) {
                    Logger.error("NewRuleImpl", "初始化密码失败: " + initPINResult);
                    initState = -1;
                    return;
                }

                // The retry must return 0. Otherwise the state stays -1 even though both setup
                // calls succeeded.
                verifyUserPINResult = licenseClient.e(customId);
                if (verifyUserPINResult != 0) {
                    initState = -1;
                    Logger.error("NewRuleImpl", "Verify user PIN failed: " + verifyUserPINResult);
                    return;
                }
            } else if (verifyUserPINResult != 0) {
                initState = -1;
                Logger.error("NewRuleImpl", "Verify user PIN failed: " + verifyUserPINResult);
                return;
            }

            // This line is reached only after every check above passed.
            initState = 2;

            Log.i("NewRuleImpl", "初始化成功");
        }
    }


    /**
     * Returns a JSON string: resultCode "1001" with a message when `certificate` is empty.
     * Otherwise it returns "1000" with a data object holding the signature and
     * `certificateContent`. A `JSONException` is only printed, and whatever fields were already
     * put are still returned.
     */
    public String signData(String src) {

        JSONObject result = new JSONObject();

        if (TextUtils.isEmpty(certificate)) {
            Logger.error("NewRuleImpl", "没有证书，无法签名");

            try {
                result.put("resultCode", "1001");
                result.put("message", "没有证书，无法签名");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                result.put("resultCode", "1000");
                result.put("message", "成功");
                JSONObject data = new JSONObject();
                // The signature is computed with the stored certificate, "SHA1" and 2. This
                // happens inside the try, so an exception after this line still leaves resultCode
                // "1000" in the output.
                String signResult = licenseClient.a(src, certificate, "SHA1", 2);
                data.put("signResult", signResult);
                data.put("certificate", certificateContent);
                result.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * The lock covers only building and enqueuing the request. The callback runs later on an
     * OkHttp thread outside the lock and writes the shared certificate fields there. If `init`
     * fails, the request is still sent.
     */
    public synchronized void findCertificate(Activity activity, Env env, String customId, String accessToken, final PermissionCheckCallback callback) {

        if (initState != 2) {
            init(activity, env, customId);
        }

        final OkHttpClient client = NetworkSession.getInstance().getHttpClient();
        // The path is appended directly, so the configured host string must supply the separating
        // slash.
        final String urlString = ConfigManager.getInstance().getUrlHost() + "plugin/op_verify_digital_ca.json";

        JSONObject postParams = new JSONObject();
        try {
            // `addCommonParams` reads the `activity` field stored by the first successful entry
            // into `init`, not the `activity` argument passed here.
            addCommonParams(postParams);
            postParams.put("operationType", "op_verify_digital_ca");
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(0, e.getMessage());
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                postParams.toString());

        String devInfo = AppInfo.getDevInfo(activity);

        Request request = new Request.Builder()
                .url(urlString)
                .header("accessToken", accessToken)
                .addHeader("devInfo", devInfo)
                .post(body)
                .build();

        // OkHttp invokes these methods on its own background thread, so the callback is not called
        // on the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(0, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Closing the body releases the connection. Only the HTTP status message is
                // forwarded.
                if (!response.isSuccessful()) {// 请求失败
                    response.body().close();
                    callback.onFailure(0, response.message());

                } else {

                    //请求成功
                    String responseString = response.body().string();

                    try {
                        JSONObject responseObject = new JSONObject(responseString);

                        String resultCode = responseObject.optString("resultCode");
                        // A missing resultCode yields "" from `optString` and takes this failure
                        // branch. The comparison ignores case.
                        if (!"1000".equalsIgnoreCase(resultCode)) {
                            Logger.error("NewRuleImpl", "filter certificate failed: " + responseString);
                            callback.onFailure(0, responseString);

                        } else {
                            // A missing key throws and ends in the catch below. An empty array
                            // gets its own message.
                            JSONArray certs = responseObject.getJSONArray("certificateList");

                            if (certs == null || certs.length() == 0) {
                                callback.onFailure(0, "certificateList is empty");
                                return;
                            }

                            int length = certs.length();

                            String selectedCert = null;
                            // Serial numbers are tried in list order, and the first lookup that
                            // returns a non-empty array wins. For ["S1", "S2"], where S1 gives no
                            // result and S2 gives ["x"], `selectedCert` becomes "x".
                            for (int i = 0; i < length; i++) {
                                String snString = certs.getString(i);
                                String[] filterCertsResult = licenseClient.a("", snString, "", 1, 0);
                                if (filterCertsResult != null && filterCertsResult.length > 0) {
                                    selectedCert = filterCertsResult[0];
                                    break;
                                }
                            }

                            // Covers both no match and a matching lookup whose first element is
                            // empty. The result of `licenseClient.a()` is appended to the message.
                            if (TextUtils.isEmpty(selectedCert)) {
                                String msg = "未找到匹配的证书: " + licenseClient.a();
                                Logger.error("NewRuleImpl", msg);
                                callback.onFailure(0, msg);
                                return;
                            }

                            // Both fields are set before `onSuccess`, so a `signData` call made
                            // from the callback sees the new certificate.
                            certificate = selectedCert;
                            certificateContent = licenseClient.c(selectedCert);
                            callback.onSuccess(selectedCert);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(0, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The client's `init` uses `clientId` as its custom id. Failures report an empty message,
     * except a non-"1000" resultCode, which forwards the whole response.
     */
    public synchronized void applyCertificate(Activity activity, String accessToken,String pluginBusinessId,String clientId,
                                       String mp,String smsCode,String payPassword,String info1,
                                       String info2,String info3,String info4,
                                       final PermissionCheckCallback callback){

        if (initState != 2) {
            init(activity, ConfigManager.getInstance().getAppEnv(), clientId);
        }

        // Built from `info1` to `info4` with 1024 and "RSA` before any network activity. The call
        // is made even when `init` has just failed.
        String certReqBuf = licenseClient.a(info1,info2,info3,info4,1024,"RSA");

        final OkHttpClient client = NetworkSession.getInstance().getHttpClient();
        final String urlString = ConfigManager.getInstance().getUrlHost() + "plugin/op_apply_certificate.json";

        JSONObject postParams = new JSONObject();
        try {
            addCommonParams(postParams);
            postParams.put("operationType", "op_apply_certificate");
            postParams.put("pluginBusinessId",pluginBusinessId);
            postParams.put("smsCode",smsCode);
            postParams.put("mp",mp);
            // The server key is spelled "payPassWord", with a capital W.
            postParams.put("payPassWord",payPassword);
            postParams.put("certReqBuf",certReqBuf);
            postParams.put("deviceName",Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(0, "");
            return;
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                postParams.toString());

        String devInfo = AppInfo.getDevInfo(activity);

        Request request = new Request.Builder()
                .url(urlString)
                .header("accessToken", accessToken)
                .addHeader("devInfo", devInfo)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("NewRuleImpl", "apply certificate failed: " + e.getMessage());
                callback.onFailure(0, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {// 请求失败
                    response.body().close();
                    Logger.error("NewRuleImpl", "apply certificate failed: " + response.message());
                    callback.onFailure(0, "");

                } else {
                    // 请求成功
                    String responseString = response.body().string();

                    // Logs the full response at debug level before parsing.
                    Logger.debug("NewRuleImpl","responseString:"+responseString);
                    try {

                        JSONObject responseObject = new JSONObject(responseString);
                        String resultCode = responseObject.optString("resultCode");

                        if (!"1000".equalsIgnoreCase(resultCode)) {
                            Logger.error("NewRuleImpl", "apply certificate failed: " + responseString);
                            callback.onFailure(0, responseString);

                        } else {

                            // Both values fall back to "" when absent, and the client call below
                            // receives them unchanged.
                            String certSignBuf = responseObject.optString("certSignBuf");
                            String serialNo = responseObject.optString("serialNumber");

                            // Only 0 continues. Other results are logged with `licenseClient.a()`
                            // and reported as failure.
                            int ret = licenseClient.d(certSignBuf);

                            if (ret == 0) {//导入证书成功，寻找证书
                                // Uses the same lookup arguments as `findCertificate`, keyed by
                                // the returned serial number.
                                String[] filterCertsResult = licenseClient.a("", serialNo, "", 1, 0);
                                if(filterCertsResult != null && filterCertsResult.length > 0){
                                    certificate = filterCertsResult[0];
                                    certificateContent = licenseClient.c(filterCertsResult[0]);
                                }else{
                                    Logger.error("NewRuleImpl", "无法找到刚刚导入的证书");
                                    // This fallback still counts as success. `signData` would then
                                    // sign with "0" and return the serial number as the
                                    // certificate.
                                    certificate = "0";
                                    certificateContent = serialNo;
                                }

                                // The success payload echoes server response fields, not the
                                // stored certificate content.
                                JSONObject resultJson = new JSONObject();
                                resultJson.put("resultCode",resultCode);
                                resultJson.put("resultMsg",responseObject.optString("resultMsg"));
                                resultJson.put("serialNumber",serialNo);
                                resultJson.put("traceNo",responseObject.optString("traceNo"));

                                callback.onSuccess(resultJson.toString());

                            } else {//导入证书失败
                                Logger.error("NewRuleImpl", "证书导入失败: " + ret+">>"+licenseClient.a());
                                callback.onFailure(0, "");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(0, "");
                    }

                }
            }
        });
    }


    /**
     * Adds four fixed keys to the given object and returns the same instance. `sessionId` is
     * always an empty string. `clientId` depends on the `activity` field, which `init` sets.
     */
    private JSONObject addCommonParams(JSONObject request) throws JSONException {

        request.put("appVersion", 20160413L);
        request.put("clientId", ClientIdProvider.getClientId(activity));
        request.put("sessionId", "");
        request.put("appId", "300000");

        return request;
    }

}
