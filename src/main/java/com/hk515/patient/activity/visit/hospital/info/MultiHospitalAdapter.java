/*
 * Fills one branch row with the summary's name, address and telephone, trimming each before
 * display.
 */
package com.hk515.patient.activity.visit.hospital.info;

import android.content.Context;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.BaseFragmentListAdapter;
import com.hk515.patient.activity.base.adapter.CommonViewHolder;

public class MultiHospitalAdapter extends BaseFragmentListAdapter<HospitalSummary> {
    public MultiHospitalAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void refreshView(CommonViewHolder holder, int position, HospitalSummary hospitalSummary) {
        TextView mHospitalName = (TextView)holder.findView(R.id.a6e);
        TextView mHospitalAddress = (TextView)holder.findView(R.id.a6h);
        TextView mHospitalTelphone = (TextView)holder.findView(R.id.a_w);

        // All three getters must return non-null strings, since trim() is called on each value
        // directly.
        mHospitalName.setText(hospitalSummary.getName().trim());
        mHospitalAddress.setText(hospitalSummary.getAddress().trim());
        mHospitalTelphone.setText(hospitalSummary.getTelephone().trim());

    }
}
