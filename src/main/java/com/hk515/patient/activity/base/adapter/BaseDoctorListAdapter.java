/*
 * Shows DoctorInfo rows as DoctorItem views and opens DoctorHomePageActivity when a row is tapped.
 * The constructors fix the row style up front: a non-empty search keyword picks the search style,
 * otherwise DocType picks one of two styles. DoctorHolder builds the row once in createView,
 * refills it in bindView, and its click reads the doctor that was bound last.
 */
package com.hk515.patient.activity.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.uiView.CircleImageView;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.entity.DoctorInfo;

import java.util.List;

public class BaseDoctorListAdapter extends ListBaseAdapter {

    /**
     * Row style selector: 1 gives DoctorItem style 0 and 2 gives style 1; a constructor argument
     * of 0 keeps the default of 1.
     */
    private int DocType = 1;
    private Context context;
    private String mSearchKeyWord;
    private boolean showHosLevel = true;
    /**
     * Passed unchanged to the doctor home page under the key schedulingType; stays 0 unless the
     * five-argument constructor sets it.
     */
    private int schedulingType = 0;

    public BaseDoctorListAdapter(List list) {
        super(list);
    }

    public BaseDoctorListAdapter(List list, Context context, String searchKeyWord) {
        super(list);
        this.context = context;
        this.mSearchKeyWord = searchKeyWord;
    }

    public BaseDoctorListAdapter(List list, Context context, int doctype) {
        super(list);
        this.context = context;
        if (doctype != 0) {
            DocType = doctype;
        }
    }

    public BaseDoctorListAdapter(List list, Context context, int doctype, boolean showHosLevel, int schedulingType) {
        super(list);
        this.context = context;
        if (doctype != 0) {
            DocType = doctype;
        }
        this.showHosLevel = showHosLevel;
        this.schedulingType = schedulingType;
    }

    @Override
    public ViewHolder getHolder() {
        return new DoctorHolder();
    }


    class DoctorHolder extends ViewHolder<DoctorInfo> implements View.OnClickListener {
        private String ticketPoolName;
        /**
         * Replaced on every bindView, so a click on a recycled row opens the doctor it shows now,
         * not the one it was created for.
         */
        private DoctorInfo doctor;
        private DoctorItem doctorView;
        private CircleImageView avatarView;

        /// 此处填充控件数据
        @Override
        public void bindView() {
            doctor = getData();
            doctorView.setData(doctor);
            doctorView.setBackgroundResource(R.drawable.cm);

            ImageLoaderHelper.displayImage(doctor.getIconUrl(), avatarView, R.drawable.n2);
            doctorView.setOnClickListener(this);

        }

        @Override
        public View createView() {

            //此判断是为了区别医生搜索的adapter和其他的
            if (!StringUtils.isEmpty(mSearchKeyWord)) {
                // Search results use style 2 and get the keyword, and this takes precedence over
                // DocType.
                doctorView = new DoctorItem(context, 2);
                doctorView.setSearchKeyWord(mSearchKeyWord);
            } else {  //根据不同的目的显示不一样的DoctorItem样式
                if (DocType == 1) {
                    doctorView = new DoctorItem(context, 0, showHosLevel);
                } else if (DocType == 2) {
                    doctorView = new DoctorItem(context, 1, showHosLevel);
                }
            }
            return doctorView;
        }


        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Keys are plain string literals, so a rename has to be matched wherever this bundle
            // is read.
            bundle.putString("DoctorId", doctor.getDoctorId());
            bundle.putInt("Doctor_Type", doctor.getDoctorType());
            ticketPoolName = doctor.getTicketPoolName();
            bundle.putString("TicketPoolName", ticketPoolName);
            bundle.putBoolean("IS_HAS_REG_SOURCE", doctor.isHasNumber());
            bundle.putInt("schedulingType", schedulingType);
            // context is cast to Activity here, so the adapter must be built with an Activity as
            // its Context; the list-only constructor leaves it null.
            ActivityNavigator.startActivity((Activity) context, DoctorHomePageActivity.class, bundle);
        }
    }

}
