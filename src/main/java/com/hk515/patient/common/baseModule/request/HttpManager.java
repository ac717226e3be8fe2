/*
 * Maps each client-side API operation to a fixed endpoint path string and a sender on one shared
 * instance. Most methods write their path into the caller's RequestConfig with setUrl and then
 * pass it straight to one of the inherited senders: getWithToast, postWithToast, getSilently or
 * postSilently. Some methods take a boolean that picks the sender at call time. The final group
 * only forwards to other methods here or to the inherited cancel. requestWithConfiguredUrl takes
 * its path from DataReportManager, fetchDefault sends whatever path the config already holds, and
 * the singleton keeps the application context from the first getInstance call in a field inherited
 * from BaseHttpManager.
 */
package com.hk515.patient.common.baseModule.request;

import android.content.Context;

import com.hk515.patient.common.baseModule.report.DataReportManager;

/**
 * @description 请求接口地址管理类
 */

public class HttpManager extends BaseHttpManager {
    private final String TAG = "HttpManager";
    /**
     * Held in a volatile field so the double-checked locking in getInstance publishes a fully
     * constructed instance; without volatile, another thread could see a non-null reference before
     * the constructor has finished.
     */
    private static volatile HttpManager instance;

    /**
     * Private like the Context constructor, so instances come only from getInstance.
     */
    private HttpManager() {
    }

    private HttpManager(Context context) {
        // A null context leaves the inherited context field untouched instead of throwing. Only
        // the application context is stored, so the long-lived singleton does not keep the first
        // caller's Activity alive.
        if (null != context) {
            this.context = context.getApplicationContext();
        }
    }

    public static HttpManager getInstance(Context context) {
        // The unlocked check lets every call after the first return without taking the lock. The
        // second check inside the lock stops two threads that both saw null from each building an
        // instance.
        if (null == instance) {
            synchronized (HttpManager.class) {
                if (null == instance) {
                    // Only the first call's context is used. If the first caller passes null, the
                    // instance gets no context here, and a later getInstance(activity) returns
                    // that same instance without setting one.
                    instance = new HttpManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 用户登录
     */
    public void userLogin(RequestConfig config) {
        // Like most methods below, this overwrites any URL already on config with a fixed path and
        // dispatches at once, so the config must be fully prepared before the call.
        config.setUrl("userLogin/userLogin");
        getWithToast(config);
    }

    /**
     * 获取用户详情信息
     */
    public void getPatientUserDetail(RequestConfig config, boolean isShowNoParseToast, boolean isPostRequest) {
        config.setUrl("patientUser/getPatientUserDetail");
        // isShowNoParseToast is checked first and wins over isPostRequest: (true, true) goes to
        // getSilently, (false, true) to postWithToast and (false, false) to getWithToast. No flag
        // combination reaches postSilently.
        if (isShowNoParseToast) {
            getSilently(config);
        } else if (isPostRequest) {
            postWithToast(config);
        } else {
            getWithToast(config);
        }
    }

    /**
     * 获取地区列表
     */
    public void getCityList(RequestConfig config) {
        // getCityList and getHotCityList use postWithToast, while getChildAreaListByParentId and
        // queryUpdateAreaList under the same area/ prefix use getWithToast. The sender is chosen
        // per method, not per path prefix.
        config.setUrl("area/getCityList");
        postWithToast(config);
    }

    /**
     * 获取热门城市地区
     */
    public void getHotCityList(RequestConfig config) {
        config.setUrl("area/getHotAreaList");
        postWithToast(config);
    }

    /**
     * 获取城市列表
     */
    public void queryCityList(RequestConfig config) {
        // Despite the method name, the path set here is under patientUser/, not area/.
        config.setUrl("patientUser/recommendDoctorCity");
        getWithToast(config);
    }

    /**
     * 获取科室列表
     */
    public void recommendDoctorDepartment(RequestConfig config) {
        config.setUrl("patientUser/recommendDoctorDepartment");
        getWithToast(config);
    }

    /**
     * 获取地区
     */
    public void getChildAreaListByParentId(RequestConfig config) {
        //获取地区列表
        config.setUrl("area/getChildAreaListByParentId");
        getWithToast(config);
    }

    /**
     * 查询医院科室
     */
    public void queryHospitalDepartments(RequestConfig config) {
        config.setUrl("preTreatment/v240/queryHospitalDepartments");
        postWithToast(config);
    }

    /**
     * 查询约号蒙蔽提示
     */
    public void queryShadeAdvertisement(RequestConfig config) {
        config.setUrl("maskAdvertisement/queryShadeAdvertisement");
        // Uses the silent sender, as does queryDoctorRemind just below; the neighbouring
        // preTreatment queries use postWithToast.
        getSilently(config);
    }

    /**
     * 查询医生休假事件
     */
    public void queryDoctorRemind(RequestConfig config) {
        config.setUrl("appointmentOrder/queryDoctorRemind");
        getSilently(config);
    }

    /**
     * 获取医生详情
     */
    public void getDoctorDetail(RequestConfig config) {
        //医生首页
        config.setUrl("preTreatment/getDoctorDetail");
        // getDepartmentDoctorDetail near the end forwards here, so a change to this path or sender
        // changes both methods.
        postWithToast(config);
    }

    /**
     * 给医生点赞
     */
    public void addPraise(RequestConfig config) {
        config.setUrl("appraise/addPraise");
        getWithToast(config);
    }

    /**
     * 搜索医生
     */
    public void queryDoctors(RequestConfig config, boolean queryType) {
        config.setUrl("doctor/queryDoctors");
        // queryType true selects getWithToast and false selects postWithToast.
        // queryRecommendDoctorsList, queryDoctorCollect, queryHospitalCollect, queryHospitals and
        // querySearchHospitals use the same mapping, but queryMyDoctor does not.
        if (queryType) {
            getWithToast(config);
        } else {
            postWithToast(config);
        }
    }

    /**
     * 获取推荐的医生列表
     */
    public void queryRecommendDoctorsList(RequestConfig config, boolean queryType) {
        //获取推荐的医生列表
        config.setUrl("patientUser/recommendDoctorsList");
        if (queryType) {
            getWithToast(config);
        } else {
            postWithToast(config);
        }
    }

    /**
     * 获得医生收藏列表
     */
    public void queryDoctorCollect(RequestConfig config, boolean queryType) {
        config.setUrl("patientUser/queryDoctorCollect");
        if (queryType) {
            getWithToast(config);
        } else {
            postWithToast(config);
        }
    }

    /**
     * 获得医院收藏列表
     */
    public void queryHospitalCollect(RequestConfig config, boolean queryType) {
        config.setUrl("patientUser/queryHospitalCollect");
        if (queryType) {
            getWithToast(config);
        } else {
            postWithToast(config);
        }
    }

    /**
     * 添加收藏
     */
    public void addCollect(RequestConfig config) {
        // addCollect and deleteCollect use the same sender, and each call replaces the path, so
        // one config can be passed to either of them in turn.
        config.setUrl("patientUser/addCollect");
        getWithToast(config);
    }

    /**
     * 取消收藏
     */
    public void deleteCollect(RequestConfig config) {
        config.setUrl("patientUser/deleteCollect");
        getWithToast(config);
    }

    /**
     * 是否获得医生权限
     */
    public void doctorValidatePatientMessage(RequestConfig config) {
        config.setUrl("patientUser/doctorValidatePatientMessage");
        getWithToast(config);
    }

    /**
     * 获得医院详情
     */
    public void getHospitalDetail(RequestConfig config) {
        config.setUrl("preTreatment/getHospitalDetail");
        postWithToast(config);
    }

    /**
     * 获取医院提醒信息
     */
    public void getHospitalRemindInfo(RequestConfig config) {
        config.setUrl("preTreatment/getHospitalRemindInfo");
        postWithToast(config);
    }

    /**
     * 获得专科医院
     */
    public void querySpecialHospitals(RequestConfig config) {
        config.setUrl("preTreatment/querySpecialHospitals");
        postWithToast(config);
    }

    /**
     * 条件获取医院列表
     */
    public void queryHospitals(RequestConfig config, boolean queryType) {
        config.setUrl("preTreatment/queryHospitals");
        // Same boolean mapping as queryDoctors; for example, queryHospitals(config, false) ends in
        // postWithToast with the preTreatment/queryHospitals path.
        if (queryType) {
            getWithToast(config);
        } else {
            postWithToast(config);
        }
    }

    /**
     * 搜索医院列表
     */
    public void querySearchHospitals(RequestConfig config, boolean queryType) {
        config.setUrl("preTreatment/querySearchHospitals");
        if (queryType) {
            getWithToast(config);
        } else {
            postWithToast(config);
        }
    }

    /**
     * 获得专业科室
     */
    public void getDoctorProfessionalDepartment(RequestConfig config) {
        config.setUrl("professionalDepartment/getDoctorProfessionalDepartment");
        getWithToast(config);
    }

    /**
     * 查询转诊时 city 对应的医院列表
     */
    public void queryCityHospitals(RequestConfig config) {
        config.setUrl("preTreatment/queryCityHospitals");
        getWithToast(config);
    }

    /**
     * 查询科室和疾病
     */
    public void findDepartmentAndDisease(RequestConfig config) {
        config.setUrl("department/findDepartmentAndDisease");
        postWithToast(config);
    }

    /**
     * 获取当前的时间
     */
    public void getCurrentDate(RequestConfig config) {
        config.setUrl("common/currentDate");
        getWithToast(config);

    }

    /**
     * 获取放号日期
     */
    public void getReleaseTicketDate(RequestConfig config) {
        config.setUrl("preTreatment/getReleaseTicketDate");
        getWithToast(config);
    }

    /**
     * 获得可预约医生排班的时间段
     */
    public void getDoctorSchedulingPeriods(RequestConfig config) {
        config.setUrl("preTreatment/getDoctorSchedulingPeriods");
        postWithToast(config);
    }


    /**
     * 获得就诊人详情
     */
    public void getOfPatientDetail(RequestConfig config) {
        config.setUrl("patientUser/getOfPatientDetail");
        postWithToast(config);
    }

    //第三方登陆

    /**
     * 第三方登陆
     */
    public void thirdPartyUserLogin(RequestConfig config) {
        // thirdPartyUserLogin and addOrBindUserByThirdPartyUser use the third/ prefix, while
        // addUserLoginRegister, also grouped under third-party login, uses userLogin/.
        config.setUrl("third/thirdPartyUserLogin");
        getWithToast(config);
    }

    /**
     * 第三方登陆注册
     */
    public void addUserLoginRegister(RequestConfig config) {
        config.setUrl("userLogin/addUserLoginRegister");
        getWithToast(config);
    }

    /**
     * 第三方登陆绑定，第三方注册接口
     */
    public void addOrBindUserByThirdPartyUser(RequestConfig config) {
        config.setUrl("third/addOrBindUserByThirdPartyUser");
        getWithToast(config);
    }

    /**
     * 获取手机短信验证码
     */
    public void getMobilePhoneCaptcha(RequestConfig config) {
        // Requesting and validating a captcha are separate calls, and nothing in this class links
        // them, so the caller is responsible for their order.
        config.setUrl("userLogin/getMobilePhoneCaptcha");
        getWithToast(config);
    }

    /**
     * 校验手机短信验证码
     */
    public void validateMobilePhoneCaptcha(RequestConfig config) {
        config.setUrl("userLogin/validateMobilePhoneCaptcha");
        getWithToast(config);
    }

    /**
     * 生成加密字符串
     */
    public void getSignString(RequestConfig config) {
        config.setUrl("third/getSignString");
        getWithToast(config);
    }


    /**
     * 获取证件类型
     */
    public void getCertificateType(RequestConfig config) {
        config.setUrl("patientUser/getCertificateType");
        getWithToast(config);
    }

    /**
     * 查询就诊人列表
     */
    public void queryPatientMember(RequestConfig config) {
        config.setUrl("patientUser/queryPatientMember");
        // Listing patient members uses postWithToast, while deleting, adding and updating them
        // below use getWithToast.
        postWithToast(config);
    }


    /**
     * 删除就诊人
     */
    public void deletePatientMember(RequestConfig config) {
        config.setUrl("patientUser/deletePatientMember");
        getWithToast(config);
    }

    /**
     * 完善就诊人信息
     */
    public void updateUserCertification(RequestConfig config) {
        config.setUrl("patientUser/updateUserCertification");
        getWithToast(config);
    }

    /**
     * 添加就诊人
     */
    public void addPatientMember(RequestConfig config) {
        config.setUrl("patientUser/addPatientMember");
        getWithToast(config);
    }

    /**
     * 修改就诊人
     */
    public void updatePatientMember(RequestConfig config) {
        config.setUrl("patientUser/updatePatientMember");
        getWithToast(config);
    }


    /**
     * 用户设置默认就诊人
     */
    public void updatePrimaryAccount(RequestConfig config) {
        config.setUrl("patientUser/updatePrimaryAccount");
        getWithToast(config);
    }

    /**
     * 是否显示引导弹窗
     */
    public void getGuidDoctorOpenDialog(RequestConfig config) {
        config.setUrl("guidance/getGuidDoctorOpenDialog");
        getWithToast(config);
    }

    /**
     * 获取引导医生信息
     */
    public void getGuideDoctor(RequestConfig config) {
        config.setUrl("guidance/getGuideDoctor");
        getWithToast(config);
    }


    /**
     * 是否已经有引导
     */
    public void getGuideDoctorRecord(RequestConfig config) {
        config.setUrl("guidance/getGuideDoctorRecord");
        getWithToast(config);
    }

    /**
     * 关闭
     */
    public void closeGuideDialog(RequestConfig config) {
        config.setUrl("guidance/closeGuideDialog");
        // This path and guidance/endGuideDialog near the end are distinct endpoints; neither
        // method calls the other.
        getWithToast(config);
    }

    /**
     * 校验患者 - 医生关系
     */
    public void checkIsHasRightToSendMessageToDoctor(RequestConfig config) {
        config.setUrl("patientUser/checkIsHasRightToSendMessageToDoctor");
        getWithToast(config);
    }

    /**
     * 查询我的医生列表
     */
    public void queryMyDoctor(RequestConfig config, boolean queryType) {
        config.setUrl("patientUser/queryMyDoctor");
        // The mapping is reversed compared with queryDoctors: true selects postWithToast and false
        // selects getWithToast, so queryMyDoctor(config, true) posts.
        if (queryType) {
            postWithToast(config);
        } else {
            getWithToast(config);
        }
    }

    /**
     * 查询地址列表
     */
    public void queryAddressList(RequestConfig config) {
        config.setUrl("address/queryList");
        postWithToast(config);
    }

    /**
     * 设置默认地址
     */
    public void setDefaultAddress(RequestConfig config) {
        config.setUrl("address/setDefault");
        getWithToast(config);
    }

    /**
     * 删除地址
     */
    public void deleteAddress(RequestConfig config) {
        config.setUrl("address/deleteAddress");
        getWithToast(config);
    }

    /**
     * 取消与医生关系
     */
    public void patientDoctorRelationUnbundling(RequestConfig config) {
        config.setUrl("patientUser/patientDoctorRelationUnbundling");
        getWithToast(config);
    }

    /**
     * 删除医生
     */
    public void patientDeleteDoctor(RequestConfig config) {
        config.setUrl("patientUser/patientDeleteDoctor");
        getWithToast(config);
    }

    /**
     * 查询就诊卡
     */
    public void queryTreatmentCard(RequestConfig config) {
        config.setUrl("treatmentCard/queryTreatmentCard");
        getWithToast(config);
    }

    /**
     * 在首页中添加就诊信息
     */
    public void firstAddTreatmentCard(RequestConfig config) {
        config.setUrl("treatmentCard/firstAddTreatmentCard");
        getWithToast(config);
    }

    /**
     * 在首页中绑定就诊卡
     */
    public void bindTreatmentCard(RequestConfig config) {
        config.setUrl("treatmentCard/bindTreatmentCard");
        getWithToast(config);
    }

    /**
     * 移除就诊卡
     */
    public void removeTreatmentCard(RequestConfig config) {
        config.setUrl("treatmentCard/removeTreatmentCard");
        getWithToast(config);
    }

    /**
     * 查询就诊人信息
     */
    public void queryOfPatientInfomation(RequestConfig config) {
        config.setUrl("patientUser/queryOfPatientInfomation");
        getWithToast(config);
    }

    /**
     * IM
     */
    public void getIMIDList(RequestConfig config) {
        config.setUrl("token/IM/getIMIDList");
        // Both IM token calls use getSilently, while getIMID, which fetches the caller's own ID,
        // uses getWithToast.
        getSilently(config);
    }

    /**
     * IM
     */
    public void getIMSessionToken(RequestConfig config) {
        config.setUrl("token/IM/imSessionToken");
        getSilently(config);
    }


    /**
     * 停止患者订单服务
     */
    public void stopPatientOrderService(RequestConfig config) {
        config.setUrl("patientUser/stopPatientOrderService");
        getWithToast(config);
    }

    /**
     * The only patientUser path here that is always sent with getSilently; queryPinganSignature
     * and getPatientUserDetail reach getSilently only through their flags.
     */
    public void updateFreeConsultantRemainTimes(RequestConfig config) {
        config.setUrl("patientUser/updateFreeConsultantRemainTimes");
        getSilently(config);
    }


    public void addConsultationOrAppointmentComment(RequestConfig config) {
        // Adding a comment uses getWithToast, while queryPageByDoctorId, which lists comments,
        // uses postWithToast.
        config.setUrl("comment/addConsultationOrAppointmentComment");
        getWithToast(config);
    }

    /**
     * Sent with getSilently under the home/ prefix, as queryAppVersionInfo is when its flag is
     * true.
     */
    public void singleUploadMultimedia(RequestConfig config) {
        config.setUrl("home/singleUploadMultimedia");
        getSilently(config);
    }

    public void addFeedback(RequestConfig config) {
        config.setUrl("feedback/addFeedback");
        getWithToast(config);
    }

    /**
     * 获取电子签名
     */
    public void queryPinganSignature(RequestConfig config, boolean silent) {
        config.setUrl("patientUser/queryPinganSignature");
        // silent true selects getSilently and false selects getWithToast. querySignature at the
        // end forwards both arguments unchanged.
        if (silent) {
            getSilently(config);
        } else {
            getWithToast(config);
        }
    }

    public void querySocialSupport(RequestConfig config) {
        config.setUrl("patientUser/querySocialSupport");
        getWithToast(config);
    }


    public void directChangePatientUser(RequestConfig config) {
        config.setUrl("patientUser/directChangePatientUser");
        getWithToast(config);
    }

    public void queryOrderStatusDetail(RequestConfig config) {
        config.setUrl("patientUser/queryOrderStatusDetail");
        getWithToast(config);
    }

    /**
     * 使用配置的地址静默请求，并开启缓存
     */
    public void requestWithConfiguredUrl(RequestConfig config) {
        // The path is read from DataReportManager at call time, so a change made there applies to
        // the next call. If getReportUrl returns null, setUrl receives that null.
        config.setUrl(DataReportManager.getInstance().getReportUrl());
        // Nothing in this class clears the cache flag, so a config reused for another method here
        // still carries it. The path and the flag are both set before getSilently is called.
        config.setCacheEnabled(true);
        getSilently(config);
    }


    /**
     * 获得预约订单列表
     */
    public void queryAppointmentOrders(RequestConfig config) {
        config.setUrl("appointmentOrder/queryAppointmentOrders");
        postWithToast(config);
    }

    /**
     * 取消预约订单
     */
    public void cancelAppointmentOrder(RequestConfig config) {
        config.setUrl("appointmentOrder/cancelAppointmentOrder");
        getWithToast(config);
    }

    /**
     * 删除预约订单
     */
    public void deleteAppointmentOrder(RequestConfig config) {
        config.setUrl("appointmentOrder/deleteAppointmentOrder");
        getWithToast(config);
    }

    /**
     * The logout call uses the silent sender, unlike every other userLogin/ operation here, all of
     * which use getWithToast.
     */
    public void logoutToken(RequestConfig config) {
        config.setUrl("userLogin/laoutToken");
        getSilently(config);
    }

    public void updatePassword(RequestConfig config) {
        config.setUrl("userLogin/updatePassword");
        getWithToast(config);
    }

    public void validatePassword(RequestConfig config) {
        config.setUrl("userLogin/validatePassword");
        getWithToast(config);
    }

    public void updateMobilePhone(RequestConfig config) {
        config.setUrl("userLogin/updateMobilePhone");
        getWithToast(config);
    }

    public void resetUserPassword(RequestConfig config) {
        config.setUrl("userLogin/resetUserPassword");
        getWithToast(config);
    }

    public void getQrCodeInfoByUrl(RequestConfig config) {
        config.setUrl("patientUser/getQrCodeInfoByUrl");
        getWithToast(config);
    }

    public void updateInviteCode(RequestConfig config) {
        config.setUrl("patientUser/updateInviteCode");
        getWithToast(config);
    }

    /**
     * 获取自己的IMID
     */
    public void getIMID(RequestConfig config) {
        config.setUrl("token/IM/getIMID");
        getWithToast(config);
    }

    /**
     * 使用已设置的地址静默请求
     */
    public void fetchDefault(RequestConfig config) {
        // No setUrl call: the request goes to whatever URL is already on config, so the caller
        // must set it first. This is the only method here that uses postSilently.
        postSilently(config);
    }

    /**
     * 获取服务订单历史
     */
    public void myServiceOrderHistory(RequestConfig config) {
        config.setUrl("patientServiceOrder/myServiceOrderHistory");
        postWithToast(config);
    }

    /**
     * 删除服务订单
     */
    public void hidePatientServiceOrder(RequestConfig config) {
        config.setUrl("patientServiceOrder/hidePatientServiceOrder");
        getWithToast(config);
    }

    /**
     * 首页接口
     */
    public void queryHomeInfoByCity(RequestConfig config) {
        config.setUrl("advertisement/queryHomeInfoByCity");
        // The home-page query is silent, while most other list queries here show a toast.
        getSilently(config);
    }

    /**
     * 获取版本信息
     */
    public void queryAppVersionInfo(RequestConfig config, boolean isSilent) {
        config.setUrl("home/queryAppVersionInfo");
        // isSilent true selects getSilently and false selects getWithToast, the same shape as
        // queryPinganSignature.
        if (isSilent) {
            getSilently(config);
        } else {
            getWithToast(config);
        }
    }

    /**
     * 健康评价,获取评论列表
     */
    public void queryPageByDoctorId(RequestConfig config) {
        config.setUrl("comment/queryPageByDoctorId");
        postWithToast(config);
    }

    /**
     * 获取该业务下的的支付渠道列表
     */
    public void listPayConfigDetail(RequestConfig config) {
        config.setUrl("payConfigDetail/list");
        // The payment channel list, queryClinicPaymentList, queryClinicPaymentInfo and
        // queryClinicPaymentExInfo post, while queryPaymentSign and applyRefund use getWithToast.
        postWithToast(config);
    }

    public void queryPaymentSign(RequestConfig config) {
        config.setUrl("treating/queryPaymentSign");
        getWithToast(config);
    }

    /**
     * 获取用户的支付信息
     */
    public void queryClinicPaymentList(RequestConfig config) {
        config.setUrl("appointment/queryClinicPaymentList");
        postWithToast(config);
    }

    /**
     * 个人中心的支付记录详情
     */
    public void queryClinicPaymentInfo(RequestConfig config) {
        config.setUrl("appointment/queryClinicPaymentInfo");
        postWithToast(config);
    }

    /**
     * 个人中心的退款申请接口
     */
    public void applyRefund(RequestConfig config) {
        config.setUrl("refund/applyRefund");
        getWithToast(config);
    }

    /**
     * 支付接口，返回支付信息，以及订单状态等信息
     */
    public void queryClinicPaymentExInfo(RequestConfig config) {
        config.setUrl("appointment/queryClinicPaymentExInfo");
        postWithToast(config);
    }

    /**
     * 获取医院的就诊卡名称和证件类型名称
     */
    public void findHospitalMedicalCardType(RequestConfig config) {
        config.setUrl("preTreatment/findHospitalMedicalCardType");
        postWithToast(config);
    }

    /**
     * 获取进度信息
     */
    public void queryLineInfo(RequestConfig config) {
        config.setUrl("appointmentOrder/queryLineInfo");
        getWithToast(config);
    }

    /**
     * 获取取号码
     */
    public void queryGetNumber(RequestConfig config) {
        config.setUrl("appointmentOrder/queryGetNumber");
        getWithToast(config);
    }

    /**
     * 获取推送用户tag集合
     */
    public void getUserPushTag(RequestConfig config) {
        config.setUrl("userPush/getTag");
        getSilently(config);
    }


    public void pushSystemMessage(RequestConfig config) {
        // pushSystemMessage and getUserPushTag both use userPush/ paths and the silent sender.
        config.setUrl("userPush/pushSystemMessage");
        getSilently(config);
    }

    /**
     * 处方单是否能配送
     */
    public void isDrugDelivery(RequestConfig config) {
        config.setUrl("prescription/isDrugDelivery");
        // Sent with getSilently, unlike the address calls below, which use getWithToast.
        getSilently(config);
    }

    /**
     * 添加地址
     */
    public void addAddress(RequestConfig config) {
        config.setUrl("address/addAddress");
        // addAddress and editAddress use getWithToast, while queryAddressList earlier uses
        // postWithToast.
        getWithToast(config);
    }

    /**
     * 编辑地址
     */
    public void editAddress(RequestConfig config) {
        config.setUrl("address/editAddress");
        getWithToast(config);
    }

    public void queryUpdateAreaList(RequestConfig config) {
        config.setUrl("area/queryUpdateAreaList");
        getWithToast(config);
    }

    public void queryAdvertListByPosition(RequestConfig config) {
        // Same path as getAdvertList, but sent as a silent GET.
        config.setUrl("advert/queryListByPosition");
        getSilently(config);
    }

    /**
     * 获取广告列表
     */
    public void getAdvertList(RequestConfig config) {
        // Same path as queryAdvertListByPosition, but sent as a POST with a toast on failure.
        config.setUrl("advert/queryListByPosition");
        postWithToast(config);
    }

    /**
     * 虚拟地址列表
     */
    public void findVirtualBranchHospitalByPage(RequestConfig config) {
        config.setUrl("virtualBranchHospital/findByPage");
        // Uses getWithToast, while the other paged lists such as queryPageByDoctorId use
        // postWithToast.
        getWithToast(config);
    }

    /**
     * 医生排班表
     */
    public void getDoctorSchedulings(RequestConfig config) {
        config.setUrl("preTreatment/getDoctorSchedulings");
        getWithToast(config);
    }

    /*****
     * 调用方使用的其他写法，转到上面的接口方法
     **/

    public void prepareRequest(String requestTag) {
        // prepareRequest and cancelByTag both only call the inherited cancel with the given tag,
        // so preparing a request here means cancelling anything registered under that tag; the two
        // methods behave identically.
        cancel(requestTag);
    }

    public void cancelByTag(String requestTag) {
        cancel(requestTag);
    }

    public void querySignature(RequestConfig config, boolean silent) {
        // Forwards both arguments unchanged, so querySignature(config, true) is sent with
        // getSilently, exactly as queryPinganSignature(config, true) is.
        queryPinganSignature(config, silent);
    }

    public void queryDepartmentList(RequestConfig config) {
        // Forwards to recommendDoctorDepartment, so the path set is
        // patientUser/recommendDoctorDepartment and the sender is getWithToast.
        recommendDoctorDepartment(config);
    }

    /** 结束导诊（closeGuideDialog 是导诊会话状态的查询） */
    public void endGuideDialog(RequestConfig config) {
        // Sets its own path and uses getWithToast; it shares only the guidance/ prefix with
        // closeGuideDialog.
        config.setUrl("guidance/endGuideDialog");
        getWithToast(config);
    }

    public void getDepartmentDoctorDetail(RequestConfig config) {
        // Forwards to getDoctorDetail, so this sets preTreatment/getDoctorDetail and sends it with
        // postWithToast.
        getDoctorDetail(config);
    }
}
