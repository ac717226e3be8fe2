/*
 * Adapter that shows DoctorInfo items as DoctorItem rows with an avatar and opens the doctor's
 * home page on tap. ListBaseAdapter gets a DoctorHolder from getHolder. The holder builds its row
 * in createItemView, with a layout chosen by DocType, and fills it in bindView. A tap bundles the
 * doctor's id, type, ticket pool, source flag and schedulingType and starts
 * DoctorHomePageActivity.
 */
package com.hk515.patient.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.utils.ImageLoader2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.view.CircleImageView;
import com.hk515.patient.view.DoctorItem;

import java.util.List;

public class BaseDoctorListAdapter extends ListBaseAdapter {
    private Context context;
    /**
     * Defaults to 1, and a 0 passed to a constructor keeps that default. In createItemView, 1
     * builds a DoctorItem in mode 0 and 2 builds one in mode 1.
     */
    private int DocType = 1;
    private boolean showHosLevel = true;
    /**
     * Passed through unchanged to the doctor home page under "schedulingType".
     */
    private int schedulingType = 0;


    /**
     * Leaves context unset, so the item views and the click's activity cast get a null context.
     */
    public BaseDoctorListAdapter(List dataSource) {
        super(dataSource);
    }

    public BaseDoctorListAdapter(List dataSource, Context context, int DocType) {
        super(dataSource);
        this.context = context;
        if (DocType != 0) {
            this.DocType = DocType;
        }
    }

    public BaseDoctorListAdapter(List dataSource, Context context, int DocType, boolean showHosLevel, int schedulingType) {
        super(dataSource);
        this.context = context;
        if (DocType != 0) {
            this.DocType = DocType;
        }
        this.showHosLevel = showHosLevel;
        this.schedulingType = schedulingType;

    }

    @Override
    public BaseViewHolder getHolder() {
        return new DoctorHolder();
    }

    class DoctorHolder extends BaseViewHolder<DoctorInfo> implements View.OnClickListener {
        private CircleImageView avatarView;
        private DoctorItem doctorItem;
        private DoctorInfo doctorInfo;
        private String ticketPoolName;

        @Override
        public void bindView() {
            // Keeps the bound item so that onClick opens the doctor this holder currently shows. A
            // reused holder is rebound and overwritten here.
            doctorInfo = (DoctorInfo) getItem();
            doctorItem.setData(doctorInfo);
            doctorItem.setBackgroundResource(R.drawable.cm);
            ImageLoader2.display(doctorInfo.getIconUrl(), avatarView, R.drawable.n2);
            doctorItem.setOnClickListener(this);
        }

        @Override
        public View createItemView() {
            if (DocType == 1) {
                doctorItem = new DoctorItem(context, 0, showHosLevel);
            } else if (DocType == 2) {
                doctorItem = new DoctorItem(context, 1, showHosLevel);
            }
            return doctorItem;
        }


        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("DoctorId", doctorInfo.getDoctorId());
            bundle.putInt("Doctor_Type", doctorInfo.getDoctorType());
            ticketPoolName = doctorInfo.getTicketPoolName();
            bundle.putString("TicketPoolName", ticketPoolName);
            bundle.putBoolean("IS_HAS_REG_SOURCE",doctorInfo.isHasNumber());
            bundle.putInt("schedulingType", schedulingType);
            // The context is cast to Activity, so an adapter whose rows are tapped must be built
            // with an Activity context.
            IntentUtils.startActivity((Activity) context, DoctorHomePageActivity.class, bundle);
        }
    }
}
