/*
 * Checks payment requests and routes them to a payment channel. pay validates a PaymentRequest or
 * DetailRequest and, when it is valid, hands the order callback the JSON built from the request
 * with the stored context. On invalid input the validators log every failed check, show a toast
 * with the last failure and call the order callback's onError. dispatch sends a PaymentRequest and
 * its parameter map to the Alipay, WeChat or plugin wallet channel according to channel state,
 * without validating. The manager is a lazily created singleton that keeps the context from its
 * first creation.
 */
package com.hk515.hkpay.manager;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.hk515.b.request.BaseRequest;
import com.hk515.b.request.DetailRequest;
import com.hk515.b.request.PaymentRequest;
import com.hk515.b.request.PlainRequest;
import com.hk515.b.util.Logger;
import com.hk515.hkpay.channel.AliPayChannel;
import com.hk515.hkpay.channel.WeiXinPayChannel;
import com.hk515.hkpay.channel.YiQianBaoPayChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 该类统一校验并分发支付请求。
 */
public class PayManager {
    private static volatile PayManager instance;
    /**
     * The context passed to buildJson in pay. It is whatever the first getInstance call supplied,
     * and it stays null if that call passed null.
     */
    public Context context;
    /**
     * Used only as the log tag for validation messages.
     */
    private final String managerClassName = "com.hk515.hkpay.payManager.PayManager";

    private PayManager(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance unchanged, even when given a different context.
     */
    public static PayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Forwards to the plugin wallet channel, which registers merchant data and its signature
     * creator.
     */
    public void startPluginBoard(Context context, HashMap<String, Object> params) {
        YiQianBaoPayChannel.getInstance().startPluginBoard(context, params);
    }

    /**
     * 判断手机是否安装了微信；
     *
     * @param activity
     * @param APP_ID
     * @return
     */
    public boolean isWeChatInstalled(WeakReference<Activity> activity, String APP_ID) {
        return WeiXinPayChannel.getInstance().isWeChatInstalled(activity, APP_ID);
    }

    /**
     * Only validates and sends the built order JSON to the order callback; the channel payment
     * itself starts from dispatch. PlainRequest and other types do nothing.
     */
    public void pay(BaseRequest request) {
        if (request instanceof PaymentRequest) {
            //验证
            PaymentRequest medicalRequest = (PaymentRequest) request;
            boolean isMedicalRequest = validateMedicalRequest(medicalRequest);
            if (isMedicalRequest) {
                // buildJson receives the manager's stored context, not the request's activity.
                request.getOrderCallback().onSuccess(request, request.buildJson(context));
            }
        } else if (request instanceof DetailRequest) {
            DetailRequest appRequest = (DetailRequest) request;
            boolean isAppRequest = validateAppRequest(appRequest);
            if (isAppRequest) {
                request.getOrderCallback().onSuccess(request, request.buildJson(context));
            }
        } else if (request instanceof PlainRequest) {
        }
    }

    /**
     * 移动端统一支付参数
     *
     * @param request
     * @return
     */
    private boolean validateAppRequest(DetailRequest request) {
        // Checks do not stop at the first failure. Every failing field is logged, and message ends
        // up holding the text of the last check that set it.
        boolean validate = true;
        String message = "";
        if (request == null) {
            Logger.log(managerClassName, "request is null");
            validate = false;
        }
        // A missing order callback makes the request invalid but sets no message.
        if (request.getOrderCallback() == null) {
            Logger.log(managerClassName, " orderCallBack is null");
            validate = false;
        }

        if (request.getActivity() == null) {
            message = "activity is null";
            Logger.log(managerClassName, "activity is null");
            validate = false;
        }
        if (request.getUserId() == null || "".equals(request.getUserId())) {
            message = "userId is null";
            Logger.log(managerClassName, "userId is null");
            validate = false;
        }
        if (request.getPayType() == null || "".equals(request.getPayType())) {
            message = "payType is null";
            Logger.log(managerClassName, "payType is null");
            validate = false;
        }
        // Example: with an empty userId and an empty productAlias, message ends as "productAlias
        // is null", because this check runs last.
        if (request.getProductAlias() == null || "".equals(request.getProductAlias())) {
            message = "productAlias is null";
            Logger.log(managerClassName, "productAlias is null");
            validate = false;
        }

        // onError and the toast run only when an order callback exists; without one, the failure
        // is only logged.
        if (!validate && (request != null && request.getOrderCallback() != null)) {
            // The toast needs an activity, but onError is still called without one.
            if (request.getActivity() != null) {
                Toast.makeText(request.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            request.getOrderCallback().onError(message);
        }
        return validate;
    }

    /***
     * 医事付参数
     * @param medicalRequest
     * @return
     */
    private boolean validateMedicalRequest(PaymentRequest medicalRequest) {
        // As in validateAppRequest, all checks run and message keeps the text of the last failure.
        boolean validate = true;
        String message = "";
        if (medicalRequest == null) {
            Logger.log(managerClassName, "request is null");
            validate = false;
        }
        if (medicalRequest.getOrderCallback() == null) {
            Logger.log(managerClassName, " orderCallBack is null");
            validate = false;
        }

        if (medicalRequest.getActivity() == null) {
            message = "activity is null";
            Logger.log(managerClassName, "activity is null");
            validate = false;
        }
        if (medicalRequest.getUserId() == null || "".equals(medicalRequest.getUserId())) {
            message = "userId is null";
            Logger.log(managerClassName, "userId is null");
            validate = false;
        }

        // orderType decides the extra required fields. Below 1 is invalid; 4 or 5 need a doctor
        // id; 1 needs an order id; 2 or 7 need order, medical card, hospital and patient relation
        // ids; 7 also needs a positive price. Any other value needs nothing more.
        if (medicalRequest.getOrderType() < 1) {
            message = "orderType is null";
            Logger.log(managerClassName, "orderType is null");
            validate = false;
        } else if (medicalRequest.getOrderType() == 4
                || medicalRequest.getOrderType() == 5) {
            if (medicalRequest.getDoctorId() == null || "".equals(medicalRequest.getDoctorId())) {
                message = "DoctorId is null";
                Logger.log(managerClassName, "DoctorId is null");
                validate = false;
            }

        } else if (medicalRequest.getOrderType() == 1) {
            if (medicalRequest.getOrderId() == null || "".equals(medicalRequest.getOrderId())) {
                message = "PaymentOrderId is null";
                Logger.log(managerClassName, "PaymentOrderId is null");
                validate = false;
            }

        } else if (medicalRequest.getOrderType() == 2
                || medicalRequest.getOrderType() == 7) {
            if (medicalRequest.getOrderId() == null || "".equals(medicalRequest.getOrderId())) {
                message = "PaymentOrderId is null";
                Logger.log(managerClassName, "PaymentOrderId is null");
                validate = false;
            }
            if (medicalRequest.getMedicalCardId() == null || "".equals(medicalRequest.getMedicalCardId())) {
                message = "MedicalCardId is null";
                Logger.log(managerClassName, "MedicalCardId is null");
                validate = false;
            }
            if (medicalRequest.getHospitalId() == null || "".equals(medicalRequest.getHospitalId())) {
                message = "HospitalId is null";
                Logger.log(managerClassName, "HospitalId is null");
                validate = false;
            }
            if (medicalRequest.getPatientRelationId() == null || "".equals(medicalRequest.getPatientRelationId())) {
                message = "PatientId is null";
                Logger.log(managerClassName, "PatientId is null");
                validate = false;
            }
            // Example: orderType 7 with a price of 0 fails here even when all four ids are
            // present.
            if (medicalRequest.getOrderType() == 7) {
                if (medicalRequest.getPrice() <= 0) {
                    message = "PaymentPrice is small than 0";
                    Logger.log(managerClassName, "PaymentPrice is small than 0");
                    validate = false;
                }

            }

        }
        // A channel state below 1 is invalid. State 2, the WeChat channel in dispatch, needs no
        // pay callback, while every other positive state does.
        if (medicalRequest.getPaymentChannelState() < 1) {
            message = "payChannelState is null";
            Logger.log(managerClassName, "payChannelState is null");
            validate = false;
        } else if (medicalRequest.getPaymentChannelState() != 2) {
            if (medicalRequest.getPayCallback() == null) {
                message = "payCallBack is null";
                Logger.log(managerClassName, "payCallBack is null");
                validate = false;
            }
        }
        // Example: channel state 0 combined with an empty userId reports "payChannelState is
        // null", because that check runs later.
        if (!validate && (medicalRequest != null && medicalRequest.getOrderCallback() != null)) {
            if (medicalRequest.getActivity() != null) {
                Toast.makeText(medicalRequest.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            medicalRequest.getOrderCallback().onError(message);
        }
        return validate;
    }

    /***
     * 各个渠道分派
     *
     * @param request
     * @param params
     */
    public void dispatch(BaseRequest request, HashMap<String, Object> params) {
        // Only a PaymentRequest reaches a channel: state 1 goes to Alipay, 2 to WeChat and 3 to
        // the plugin wallet. State 4, any other state and all other request types do nothing.
        // params is passed through unchanged, and no validation runs here.
        if (request instanceof PaymentRequest) {
            //支付宝
            if (request.getPaymentChannelState() == 1) {
                // AliPayChannel needs params to contain an orderId entry holding the order string.
                AliPayChannel.getInstance().pay(request, params);
            }
            //微信
            else if (request.getPaymentChannelState() == 2) {
                WeiXinPayChannel.getInstance().pay(request, params);
            }
            //易钱包渠道
            else if (request.getPaymentChannelState() == 3) {
                YiQianBaoPayChannel.getInstance().pay(request, params);
            }
            else if (request.getPaymentChannelState() == 4) {

            }

        } else if (request instanceof DetailRequest) {


        } else if (request instanceof PlainRequest) {
        }
    }

}
