package com.hk515.patient.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.util.ActivityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Replies for the order page: the doctor and order (flag 7001) fill the page, or, when the page is
 * in front, the no-network prompt offers a retry; a score given (flag 7002) reloads the page, so
 * the grade button shows it.
 */
final class OrderDetailHandler extends Handler {

    private final OrderDetailActivity activity;

    OrderDetailHandler(OrderDetailActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 7002) {
            activity.hideLoadingDialog();
            if (msg.arg1 == 1) {
                activity.showToast("评分成功");
                activity.loadDoctorInfo();
            }
            return;
        }
        if (msg.what != 7001) {
            return;
        }
        activity.loading = false;
        ActivityUtils.hideLoading(activity);
        if (msg.arg1 != 1) {
            if (activity.resumed) {
                activity.checkNetwork();
            }
            return;
        }
        activity.nameText.setText(activity.doctorInfo.getDoctorName());
        activity.titleText.setText(activity.doctorInfo.getJob());
        activity.hospitalText.setText(activity.doctorInfo.getHospitalName());
        activity.departmentsText.setText(activity.doctorInfo.getDepartment());
        activity.goodAtText.setText(activity.doctorInfo.getGoodAt());
        activity.priceText.setText(activity.doctorInfo.getServicePrice());
        activity.gradeText.setText(activity.doctorInfo.getRecommendScore());
        activity.serviceDateText.setText(activity.doctorInfo.getServiceDate());
        ImageLoader.getInstance().displayImage(activity.doctorInfo.getIconUrl(), activity.doctorImage,
                activity.createDoctorAvatarOptions());
        activity.updateGradeButton();
    }
}
