package com.hk515.patient.wallet;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import android.widget.ListView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.entity.PayChannel;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import org.robolectric.shadows.ShadowToast;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.payment.PayConfig;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.entity.PayInfo;
import com.hk515.standin.StandInServer;
import com.valvabex.standin.WalletServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Wallet tests' start: app start, a signed-in user, the merchant's key registered and handed to the app. */
final class Wallet {
    private Wallet() {
    }

    static void start(String phone) throws Exception {
        AppStart.start();
        WalletServer.start();
        AppStart.idleUntil(() -> !PreferenceUtils.getString(RuntimeEnvironment.getApplication(), "ENCRYPTED_KEY", "").isEmpty(), 5000);
        register(phone);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        WalletServer.registerMerchant(PayConfig.getMerchantNo(), PayConfig.getAppId(), Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP));
        // the app's server hands out the merchant key 3DES-encrypted (TripleDesUtil decrypts it)
        Cipher c = Cipher.getInstance("desede/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec("DESEDE_KEY_PLACEHOLDER_000000000".getBytes())),
                new IvParameterSpec("hkQjApi0".getBytes()));
        String priv = Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.NO_WRAP);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "ENCRYPTED_KEY", Base64.encodeToString(c.doFinal(priv.getBytes("utf-8")), Base64.NO_WRAP));
    }

    /** Registers, signs in and certifies the main patient through the app's own requests. */
    private static void register(String phone) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> p = new HashMap<>();
        p.put("mobilePhone", phone);
        p.put("operationType", 1);
        call(host, "getMobilePhoneCaptcha", p, null);
        p.remove("operationType");
        p.put("password", "pass1234");
        p.put("captcha", StandInServer.lastCode(phone));
        call(host, "addUserLoginRegister", p, LoginManager.getInstance()::saveLoginInfo);
        p.clear();
        p.put("realName", "张三");
        p.put("identityCardType", 1);
        p.put("identityCardNumber", "11010519491231002X");
        call(host, "updateUserCertification", p, LoginManager.getInstance()::saveUserDetail);
    }

    private static void call(Activity host, String request, HashMap<String, Object> params, java.util.function.Consumer<JSONObject> onData) throws Exception {
        final boolean[] done = new boolean[1];
        JsonCallback cb = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String msg) {
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                done[0] = true;
            }

            @Override
            public void onSuccessWithData(JSONObject data, JSONObject all, String msg) {
                if (onData != null) {
                    onData.accept(data);
                }
                done[0] = true;
            }
        };
        HttpManager.class.getMethod(request, RequestConfig.class).invoke(HttpManager.getInstance(host),
                new RequestConfig().setActivity(host).setParams(new HashMap<>(params)).setCallback(cb));
        AppStart.idleUntil(() -> done[0], 5000);
    }

    /** The pay screen as the registration page opens it for a booked, unpaid registration (service type 3). */
    static Intent registrationPay(String phone) {
        String orderId = "error";
        for (int day = 0; day < 7 && orderId.startsWith("error"); day++) {
            orderId = StandInServer.book(phone, "", "2006", day); // the doctor (hospital 1003, no card needed) works on weekdays
        }
        if (orderId.startsWith("error")) {
            throw new IllegalStateException(orderId);
        }
        PayInfo info = new PayInfo();
        info.setServiceType(3);
        info.setAppointmentOrderId(orderId);
        info.setHospitalId("1003");
        info.setPrice(50);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayServiceActivity.class);
        i.putExtra(PayServiceActivity.payInfoKey, info);
        return i;
    }
    /** From the pay screen: picks the YiQianBao channel (platform 2), pays, and builds the hybrid frame the plug-in start opens. */
    static PafHybridframeActivity openFrame(String phone) throws Exception {
        PayServiceActivity pay = Robolectric.buildActivity(PayServiceActivity.class, registrationPay(phone)).setup().get();
        ListView channels = pay.findViewById(R.id.a76);
        AppStart.idleUntil(() -> channels.getAdapter() != null && channels.getAdapter().getCount() > 0, 10000);
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            if (((PayChannel) channels.getAdapter().getItem(i)).getChannelId() == 2) {
                channels.performItemClick(channels.getChildAt(i), i, i);
            }
        }
        pay.findViewById(R.id.ij).performClick();
        Intent frame = AppStart.nextStarted(pay, 30000);
        if (frame == null || !PafHybridframeActivity.class.getName().equals(frame.getComponent().getClassName())) {
            throw new AssertionError("no plug-in frame opened: " + frame + " " + ShadowToast.getTextOfLatestToast());
        }
        return Robolectric.buildActivity(PafHybridframeActivity.class, frame).setup().get();
    }
}
