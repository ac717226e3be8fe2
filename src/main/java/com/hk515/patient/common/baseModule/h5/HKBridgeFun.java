/*
 * Turns calls from H5 pages in a WebView into native actions: opening doctor, hospital, tips and
 * order screens, starting payment, patient, card, address and photo flows, and sharing. Each
 * method reads its arguments from the call body through getMsgJsonObject, builds a Bundle or
 * Intent and starts a screen. Methods that must answer the page first store their JsCallback in
 * the static H5WebViewAcitivty.jsbCallBack, so only one reply can be pending and a newer call
 * replaces it. Sharing also keeps the last request in lastParam, which shareCallBackToH5 reads and
 * then clears together with the callback.
 */
package com.hk515.patient.common.baseModule.h5;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.hk515.jsbridge.callback.JsCallback;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.activity.user.address.AddressEditorActivity;
import com.hk515.patient.activity.user.address.AddressListActivity;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.user.treatmentCard.AddCardActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.hospital.info.TreatmentTipsActivity;
import com.hk515.patient.activity.visit.register.register.RegistrationOrderActivity;
import com.hk515.patient.common.baseModule.payment.PayLauncher;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.popupWindow.PhotoPopupWindow;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.ShareInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面与原生的交互方法
 */
public class HKBridgeFun extends HKBridgeBaseFun {

    //上一次请求分享的H5的内容，或者是消息
    private static JSONObject lastParam = null;

    /**
     * 根据条件跳转到相应的医生主页
     */
    public static void hkJSCallToReAppointment(WebView view, JSONObject data) {
        // Does nothing when the body yields no object. optString and optInt give "" and 0 for
        // missing keys, so a body without doctorId still opens the page with empty values. The
        // cast needs the WebView to sit in a BaseActivity, or it throws ClassCastException.
        JSONObject js = getMsgJsonObject(data);
        if (js == null) return;
        Bundle bundle = new Bundle();
        //Doctor_ID
        bundle.putString("DoctorId", js.optString("doctorId"));
        //DoctorType
        bundle.putInt("Doctor_Type", js.optInt("doctorType"));
        ActivityNavigator.startActivity(((BaseActivity) view.getContext()), DoctorHomePageActivity.class, bundle);
        return;
    }


    /**
     * 看病的注意事项
     * 根据tipType区分提示的类型
     */
    public static void hkJSCallToSeeDoctorTips(WebView view, JSONObject data) {
        // tipType is passed through unchanged as TIP_TYPE; a missing value arrives as 0.
        JSONObject js = getMsgJsonObject(data);
        if (js == null) return;
        BaseActivity mActivity = ((BaseActivity) view.getContext());
        Bundle bundle = new Bundle();
        //HOSP_ID
        bundle.putString("HOSPITAL_ID", js.optString("hospitalId"));
        //TIP_TYPE
        bundle.putInt("TIP_TYPE", js.optInt("tipType"));
        ActivityNavigator.startActivity(mActivity, TreatmentTipsActivity.class, bundle);
        return;
    }

    /**
     * 根据h5传入的数据调起支付
     */
    public static void hkJSCallToPayWithData(WebView view, JSONObject msg, JsCallback jsbCallBack) {
        // The report and debug log use the raw message, so they are written even when no body
        // object is found and no payment starts.
        DataReportManager.getInstance().reportDeveloperTag("vDiagnosticWebActionPay", "hkJSCallToPayWithData:" + msg.toString());
        JSONObject js = getMsgJsonObject(msg);
        AppLogger.debug("hkJSCallToPayWithData", msg.toString());
        if (js == null) {
            return;
        }
        BaseActivity mActivity = (BaseActivity) view.getContext();
        // The callback is stored before the pay screen opens, so whatever handles REQUEST_CODE_PAY
        // can answer this page.
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        PayInfo payInfo = H5ModelUtils.getPayInfoFromJson(js);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
        ActivityNavigator.startActivityForResult(mActivity, PayServiceActivity.class, bundle, H5ReqCodeConsts.REQUEST_CODE_PAY);
        return;
    }

    /**
     * 跳转到预约订单
     */
    public static void hkJSCallToAppointmentOrders(WebView view, JSONObject data) {
        // Casts only to Activity and reads no data. With FLAG_ACTIVITY_CLEAR_TOP, an existing
        // RegistrationOrderActivity in the task is reused and the screens above it are closed.
        Activity activity = (Activity) view.getContext();
        Intent intent = new Intent(activity, RegistrationOrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityNavigator.startActivity(activity, intent);
    }

    /**
     * 根据医生的id,跳转到医生的主页
     */
    public static void hkJSCallToDoctorHomePage(WebView view, JSONObject data) {
        // Builds the same extras under the same keys as hkJSCallToReAppointment, so both open the
        // doctor page in the same way.
        JSONObject js = getMsgJsonObject(data);
        if (js == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("DoctorId", js.optString("doctorId"));
        bundle.putInt("Doctor_Type", js.optInt("doctorType"));
        ActivityNavigator.startActivity(((BaseActivity) view.getContext()), DoctorHomePageActivity.class, bundle);
        return;
    }

    /**
     * 根据医院的id,跳转到医院的主页
     */
    public static void hkJSCallToHospitalHomePage(WebView view, JSONObject data) {
        // Only hospitalId is read; it is stored under the key HOS_ID.
        JSONObject js = getMsgJsonObject(data);
        if (js == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("HOS_ID", js.optString("hospitalId"));
        ActivityNavigator.startActivity(((BaseActivity) view.getContext()), HospitalHomeActivity.class, bundle);
        return;
    }

    /**
     * 调起添加患者页面进行添加就诊联系人
     */
    public static void hkJSCallToAddPatient(WebView view, JSONObject data, JsCallback jsbCallBack) {
        // Needs no body data and passes a null bundle; only the callback and the request code
        // REQUEST_CODE_ADD_PATIENT carry the context.
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        ActivityNavigator.startActivityForResult(((BaseActivity) view.getContext()), AddPatientInfoActivity.class, null, H5ReqCodeConsts.REQUEST_CODE_ADD_PATIENT);
        return;
    }

    /**
     * 调起绑定易钱包
     */
    public static void hkJSCallToBoundYiQianBao(WebView view, JSONObject data, JsCallback jsbCallBack) {
        // Ignores data. The callback is stored, but the plugin is started through PayLauncher, not
        // through a request code from this class.
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        PayLauncher.launchPlugin((BaseActivity) view.getContext(), true);
    }

    /***
     * 调起添加医院的就诊卡
     */
    public static void hkJSCallToAddMedicalCard(WebView view, JSONObject data, JsCallback jsbCallBack) {
        // Returns before storing the callback when the body is missing, so any callback stored
        // earlier stays in place.
        JSONObject js = getMsgJsonObject(data);
        if (js == null) return;
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        BaseActivity mActivity = ((BaseActivity) view.getContext());
        Bundle bundle = new Bundle();
        //Hos_ID
        bundle.putString("HOSPITAL_ID", js.optString("hospitalId"));
        //就诊人ID
        bundle.putString("PATIENT_ID", js.optString("patientRelationId"));
        // patientRelationId is passed under the key PATIENT_ID.
        ActivityNavigator.startActivityForResult(mActivity, AddCardActivity.class, bundle, H5ReqCodeConsts.REQUEST_CODE_ADD_CARD);
        return;
    }

    /**
     * 调起添加地址的页面
     */
    public static void hkJSCallToAddAddress(WebView view, JSONObject data, JsCallback jsbCallBack) {
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        // Uses request code 106, the same code hkJSCallToChooseAddress uses.
        ActivityNavigator.startActivityForResult(((BaseActivity) view.getContext()), AddressEditorActivity.class, null, 106);
        return;
    }

    /**
     * 选择地址列表，并回传给js
     */
    public static void hkJSCallToChooseAddress(WebView view, JSONObject data, JsCallback jsbCallBack) {
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        BaseActivity activity = ((BaseActivity) view.getContext());
        Intent intent = new Intent(activity, AddressListActivity.class);
        // Calls startActivityForResult on the activity directly, not through ActivityNavigator,
        // and adds the list-type extra before starting.
        intent.putExtra("TYPE_ADDRESS_LIST_KEY", 8755);
        activity.startActivityForResult(intent, 106);
        return;
    }

    /**
     * 进行h5的支付调起的广告支付相关,
     * 但数据传入同原生支付的数据传入,
     * 验证登录,如未登陆,需要进行登录
     */
    public static void hkJSCallToPayWithDataForMarket(WebView view, JSONObject msg, JsCallback jsbCallBack) {
        BaseActivity mActivity = ((BaseActivity) view.getContext());
        // A logged-out user gets only the login screen, and the method returns before the callback
        // is stored or a payment begins. The page has to call again after login.
        if (!LoginManager.getInstance().isLogin()) {
            LoginHelper.startLoginForResult(mActivity, H5ReqCodeConsts.REQUEST_CODE_LOGIN);
            return;
        }
        DataReportManager.getInstance().reportDeveloperTag("vDiagnosticWebActionPay", "hkJSCallToPayWithDataForMarket():" + msg.toString());
        JSONObject js = getMsgJsonObject(msg);
        if (js == null)
            return;
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        // Same flow as hkJSCallToPayWithData, except the PayInfo is built by H5MarketUtils instead
        // of H5ModelUtils.
        PayInfo payInfo = H5MarketUtils.getPayInfoFromJson(js);
        Bundle bundle = new Bundle();
        bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
        ActivityNavigator.startActivityForResult(mActivity, PayServiceActivity.class, bundle, H5ReqCodeConsts.REQUEST_CODE_PAY);
        return;
    }

    /**
     * 分享成功后将分享信息回调给H5
     *
     * @param sharedTo 分享到的渠道
     * @return 是否已回调
     */
    public static boolean shareCallBackToH5(int sharedTo) {
        // Returns false when no callback is waiting, for example when sharing started without one
        // or a reply was already sent.
        if (H5WebViewAcitivty.jsbCallBack == null) return false;
        LoginManager login_Manager = LoginManager.getInstance();
        JSONObject userInfo_Json = new JSONObject();
        try {
            // A logged-out user is reported with an empty user_id.
            String user_Id = login_Manager.isLogin() ? login_Manager.getUser().getUserID() : "";
            userInfo_Json.put("user_id", user_Id);
            // With no stored request the value is null, and org.json's put then leaves share_url
            // and share_code out of the reply.
            userInfo_Json.put("share_url", lastParam == null ? null : lastParam.opt("link"));
            userInfo_Json.put("share_code", lastParam == null ? null : lastParam.opt("share_code"));
            userInfo_Json.put("shared_to", sharedTo);//WX_session WX_timeline其他
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // After sending, both the callback and lastParam are cleared. A second call for the same
        // share therefore returns false instead of replying twice.
        H5WebViewAcitivty.jsbCallBack.sendResult(userInfo_Json);
        H5WebViewAcitivty.jsbCallBack = null;//使用后释放
        lastParam = null;
        return true;
    }

    /**
     * 请求分享的H5内容
     *
     * @param view 触发的源view
     * @param data 加载的内容
     */
    public static void hkJSCallToShareWithData(WebView view, JSONObject data) {
        try {
            JSONObject js = getMsgJsonObject(data);
            // lastParam is set before the null check, so a call without a body also clears the
            // previous share request.
            lastParam = js;
            if (js == null) {
                return;
            }
            ShareInfo newShareInfo = new ShareInfo();
            newShareInfo.setShareTitle(js.optString("title"));//标题
            newShareInfo.setShareDesc(js.optString("desc"));//描述
            newShareInfo.setShareLink(js.optString("link"));//内容链接地址
            newShareInfo.setImgUrl(js.optString("img_url"));//配图路径
            //判断是否为数字
            String img_width = js.optString("img_width");
            String img_height = js.optString("img_height");
            // The size is set only when both strings pass StringUtils.isNumeric. Width "120" and
            // height "80" become 120.0f and 80.0f, but if either fails, neither is set.
            if (StringUtils.isNumeric(img_width) && StringUtils.isNumeric(img_height)) {
                newShareInfo.setImgWidth(Float.valueOf(img_width));
                newShareInfo.setImgHeight(Float.valueOf(img_height));
            }
            newShareInfo.setShareSrc(js.optString("src"));
            JSONArray shareToStr = js.optJSONArray("share_to");
            // A missing or empty share_to leaves the targets unset. optInt turns entries into
            // ints, so ["1", "x"] becomes [1, 0].
            if (shareToStr != null && shareToStr.length() > 0) {
                int[] targetShareTo = new int[shareToStr.length()];
                for (int i = 0; i < shareToStr.length(); i++) {
                    targetShareTo[i] = shareToStr.optInt(i);
                }
                newShareInfo.setShareTo(targetShareTo);
            }
            Intent broadcastIntent = new Intent(ShareConstants.ACTION_JS_SHARE);
            broadcastIntent.putExtra("EXTRA_DATA", newShareInfo);
            // The share is handed to a local broadcast under ACTION_JS_SHARE, not shown here. The
            // application context is used so the send does not depend on the activity.
            AppUtil.sendLocalBroadcast(view.getContext().getApplicationContext(), broadcastIntent);
        } catch (Exception e) {
            // Any failure is only logged, and the page gets no reply from this method.
            AppLogger.error(e);
        }
    }

    /**
     * 调起分享,并记录jsbCallBack
     *
     * @param view
     * @param data
     */
    public static void hkJSCallToShareWithData(WebView view, JSONObject data, JsCallback jsbCallBack) {
        // The callback is stored before delegating. It stays stored even when the body is missing,
        // while lastParam is cleared.
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        hkJSCallToShareWithData(view, data);
    }

    /**
     * 弹出选取照片的窗口
     *
     * @param view
     * @param data
     * @param jsbCallBack
     */
    public static void hkJSCallToGetPhoto(WebView view, JSONObject data, JsCallback jsbCallBack) {
        JSONObject js = getMsgJsonObject(data);
        if (js == null)
            return;
        H5WebViewAcitivty.jsbCallBack = jsbCallBack;
        BaseActivity mActivity = ((BaseActivity) view.getContext());
        // surplus is the count handed to the photo window; a missing value gives 0.
        int surplusCount = js.optInt("surplus");
        //产生弹出窗口请求
        PhotoPopupWindow photoPopupWindow = new PhotoPopupWindow(mActivity, surplusCount);
        // The window only sends the request. The chosen photos reach the page later through the
        // stored callback, not from this method.
        photoPopupWindow.showWindow();
        return;
    }
}
