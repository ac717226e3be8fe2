/*
 * Binds HospitalService items into list rows, giving each row an icon, a name and a description.
 * The icon comes either from the service's own address, loaded through ImageLoaderHelper, or from
 * a fixed pair of drawables chosen by the service's enum value and open state. The base adapter
 * calls refreshView for each row with its holder and item. The listener given to the constructor
 * is kept and is called from that same binding pass for one kind of open service.
 */
package com.hk515.patient.activity.visit.hospital.info;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.BaseListAdapter;
import com.hk515.patient.activity.base.adapter.CommonViewHolder;
import com.hk515.patient.common.utils.image.ImageLoaderHelper;
import com.hk515.patient.entity.HospitalService;

import java.util.List;

public class HospitalServiceAdapter extends BaseListAdapter<HospitalService> {
    /**
     * Optional callback; when it is null, the check at the end of refreshView skips the call.
     */
    private OnServiceClickListener itemLoction;

    /**
     * Receives the row's convert view together with the service bound to that row.
     */
    public interface OnServiceClickListener{
        public void onServiceClick(View v, HospitalService service);
    }

    /**
     * data and itemLayoutId go straight to the base adapter; the layout must contain the three
     * view ids looked up in refreshView.
     */
    public HospitalServiceAdapter(Context context, List<HospitalService> data, int itemLayoutId, OnServiceClickListener item) {
        super(context, data, itemLayoutId);
        itemLoction = item;
    }

    @Override
    public void refreshView(CommonViewHolder holder, int position, HospitalService service) {

        ImageView serviceImage = (ImageView) holder.findView(R.id.sz);
        TextView serviceName = (TextView) holder.findView(R.id.sp);
        TextView serviceDesc = (TextView) holder.findView(R.id.e2);

        // Self-defined services carry their own icon address, and the same placeholder drawable is
        // passed for both the loading and the failure image.
        if(service.isSelfDefindTag()) {
            ImageLoaderHelper.displayImage(service.getIcon(), serviceImage, R.drawable.sh, R.drawable.sh);
        } else {
            // Each listed enum value maps to an open and a closed drawable: a value of 5 shows gb
            // when isOpen() is true and gc when it is false. Values not listed, such as 0, 9 or
            // 10, fall to the default placeholder whatever the open state.
            switch (service.getEnumValue()) {
                case 1:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.g_);
                    else
                        serviceImage.setImageResource(R.drawable.ga);
                    break;
                case 5:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.gb);
                    else
                        serviceImage.setImageResource(R.drawable.gc);
                    break;
                case 8:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.sn);
                    else
                        serviceImage.setImageResource(R.drawable.sj);
                    break;
                case 11:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.sm);
                    else
                        serviceImage.setImageResource(R.drawable.si);
                    break;
                case 12:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.sk);
                    else
                        serviceImage.setImageResource(R.drawable.sl);
                    break;
                case 4:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.h8);
                    else
                        serviceImage.setImageResource(R.drawable.h9);
                    break;
                case 6:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.gh);
                    else
                        serviceImage.setImageResource(R.drawable.gi);
                    break;
                case 3:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.gp);
                    else
                        serviceImage.setImageResource(R.drawable.gq);
                    break;
                case 7:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.gn);
                    else
                        serviceImage.setImageResource(R.drawable.go);
                    break;
                case 2:
                    if(service.isOpen())
                        serviceImage.setImageResource(R.drawable.g6);
                    else
                        serviceImage.setImageResource(R.drawable.g7);
                    break;
                default:
                    serviceImage.setImageResource(R.drawable.sh);
                    break;
            }
        }
        // Name and description must both be non-null, since trim is called on them directly;
        // surrounding whitespace is stripped before display.
        serviceName.setText(service.getServiceName().trim());
        serviceDesc.setText(service.getServiceDescription().trim());

        // Runs while the row is being bound, not on a tap. Each time a row for an open service
        // with enum value 11 is bound, the listener receives that row's view, so rebinding the
        // same row calls it again.
        if(service.isOpen() && (11 == service.getEnumValue())&&itemLoction != null){
            itemLoction.onServiceClick(holder.getConvertView(), service);
        }
    }
}
