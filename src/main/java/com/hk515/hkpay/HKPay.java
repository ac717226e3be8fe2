/*
 * Public entry point of the payment module: one process-wide instance, built from the application
 * context, forwards each call to the PayManager singleton. pay only validates a request and
 * delivers its order JSON through the request's platform callback. payWithParams then launches the
 * channel chosen by the request's payment channel state, using the parameters that channel needs.
 * startPluginBoard and isWeChatInstalled pass straight through to the Yiqianbao and WeChat
 * helpers.
 */
package com.hk515.hkpay;

import android.app.Activity;
import android.content.Context;

import com.hk515.b.request.BaseRequest;
import com.hk515.b.util.Logger;
import com.hk515.hkpay.manager.PayManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 统一支付，包括医事付和普通支付
 */
public class HKPay {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HKPay instance;
    public Context context;

    private final String utilsClassName = "com.hk515.hkpay.HKPayUtils";

    private PayManager payManager;

    /**
     * 模块版本号
     */
    private final String sdkVersion = "HKPaySDK_1.0.1";

    /**
     * 设置日志调试模式开关。true为打开日志，false为关闭。
     */
    public static void setDebugMode(boolean debugMode) {
        // Sets a static process-wide flag on Logger, so the change applies to every Logger call,
        // not to this instance alone.
        Logger.debugMode = debugMode;
    }

    /**
     * The application context is stored so the singleton keeps no activity alive. payManager is
     * created only when a non-null context is given.
     */
    private HKPay(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            payManager = PayManager.getInstance(this.context);
        }
    }

    /**
     * The context matters only on the call that creates the instance; later calls ignore it.
     */
    public static HKPay getInstance(Context context) {
        if (instance == null) {
            synchronized (HKPay.class) {
                if (instance == null) {
                    instance = new HKPay(context);
                }
            }
        }
        return instance;
    }

    /**
     * 判断手机是否安装了微信；
     *
     * @param activity
     * @param APP_ID
     * @return
     */
    public boolean isWeChatInstalled(Activity activity, String APP_ID) {
        // The activity is wrapped weakly before it is handed to the WeChat check.
        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(activity);
        return PayManager.getInstance(context).isWeChatInstalled(activityWeakReference, APP_ID);

    }

    /**
     * 启动插件化 定制 环境值：“1” 为测试环境， 其他包括null 为生产环境
     */
    public void startPluginBoard(Context context, HashMap<String, Object> params) {
        if (context != null) {
            context.getApplicationContext();
            // The caller's context reaches PayManager.getInstance, but it is stored only if
            // PayManager has not been created yet.
            PayManager.getInstance(context).startPluginBoard(context, params);
        }
    }

    public void pay(BaseRequest request) {
        // Runs validation and the order-JSON callback only; no payment channel is launched here.
        payManager.pay(request);
    }

    /***
     * 按支付渠道分发支付
     *
     * @param request
     * @param params  支付渠道所需参数
     */
    public void payWithParams(BaseRequest request, HashMap<String, Object> params) {
        payManager.dispatch(request, params);
    }

}
