/*
 * Holds the shared fields of a payment request and lets callers fill them through chained setters,
 * each returning the subclass type T so that calls like setOrderId(...).setPrice(...) keep the
 * concrete type. Subclasses turn the fields into a JSON body in buildJson. buildDeviceInfo can add
 * to that body a nested deviceInfo object gathered from DeviceInfoUtil. The activity is held only
 * weakly, so getActivity may return null even after setActivity.
 */
package com.hk515.b.request;

import android.app.Activity;
import android.content.Context;

import com.hk515.b.util.DeviceInfoUtil;
import com.hk515.b.util.Logger;
import com.hk515.hkpay.callback.OrderCallback;
import com.hk515.hkpay.callback.PayResultCallback;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest<T extends BaseRequest> {

    /**
     * Weak so the request does not keep the activity alive; stays null until setActivity is
     * called.
     */
    protected WeakReference<Activity> activityRef;
    protected OrderCallback orderCallback;
    protected PayResultCallback payCallback;
    protected String orderId;
    protected int orderType;

    protected int paymentChannelState;
    protected String userId;

    protected float price;

    public Activity getActivity() {
        // Returns null both when no activity was set and when the referenced activity has been
        // garbage collected.
        return activityRef != null && activityRef.get() != null ? activityRef.get() : null;
    }
    public T setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // This unchecked cast is correct only when a subclass passes itself as T, as DetailRequest
        // does.
        return (T)this;
    }
    public String getOrderId() {
        return orderId;
    }
    public T setOrderId(String orderId) {
        this.orderId = orderId;
        return (T)this;
    }
    public int getOrderType() {
        return orderType;
    }
    public T setOrderType(int orderType) {
        this.orderType = orderType;
        return (T)this;
    }
    public int getPaymentChannelState() {
        return paymentChannelState;
    }
    public T setPaymentChannelState(int paymentChannelState) {
        this.paymentChannelState = paymentChannelState;
        return (T)this;
    }
    public String getUserId() {
        return userId;
    }
    public T setUserId(String userId) {
        this.userId = userId;
        return (T)this;
    }
    public OrderCallback getOrderCallback() {
        return orderCallback;
    }
    public T setOrderCallback(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
        return (T)this;
    }

    public PayResultCallback getPayCallback() {
        return payCallback;
    }

    public T setPayCallback(PayResultCallback payCallback) {
        this.payCallback = payCallback;
        return (T)this;
    }

    public float getPrice() {
        return price;
    }

    public T setPrice(float price) {
        this.price = price;
        return (T)this;
    }

    /**
     * The context is what buildDeviceInfo needs to reach system services and preferences.
     */
    public abstract JSONObject buildJson(Context context);

    /**
     * 添加设备信息
     */
    protected JSONObject buildDeviceInfo(JSONObject json, Context context) {
        // A null body passes through as null; no new object is created.
        if (json == null) {
            return null;
        }
        // If any put throws, the error is only logged and the body comes back without a deviceInfo
        // key, since that key is added last.
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("isRoot", DeviceInfoUtil.isRooted());
            deviceInfo.put("deviceModel", DeviceInfoUtil.getModel());
            deviceInfo.put("deviceName", DeviceInfoUtil.getDeviceName());
            deviceInfo.put("deviceLan", DeviceInfoUtil.getLanguage());
            deviceInfo.put("gps", DeviceInfoUtil.getGpsLocation(context));
            deviceInfo.put("gmtTime", DeviceInfoUtil.getGmtTime());
            deviceInfo.put("deviceIp", DeviceInfoUtil.getIpAddress(true));
            deviceInfo.put("deviceRand", DeviceInfoUtil.getDeviceUuid(context));
            // Android-specific identifiers sit in a nested androidDevice object inside deviceInfo.
            JSONObject androidDevice = new JSONObject();
            androidDevice.put("imei", DeviceInfoUtil.getImei(context));
            androidDevice.put("imsi", DeviceInfoUtil.getImsi(context));
            androidDevice.put("baseSiteInfo", DeviceInfoUtil.getCellInfo(context));
            androidDevice.put("localMac", DeviceInfoUtil.getLocalMac());
            androidDevice.put("osVer", DeviceInfoUtil.getOsVersion());
            androidDevice.put("wifiMac", DeviceInfoUtil.getWifiMac(context));
            androidDevice.put("deviceBrand", DeviceInfoUtil.getBrand());
            androidDevice.put("deviceSize", DeviceInfoUtil.getScreenSize(context));
            deviceInfo.put("androidDevice", androidDevice);
            // Fills the caller's object in place; the returned reference is that same json.
            json.put("deviceInfo", deviceInfo);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return json;
    }
}
