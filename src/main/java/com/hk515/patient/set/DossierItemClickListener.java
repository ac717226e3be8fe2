/*
 * Turns a tap on the record list into a dialog showing that treatment log's details. The list
 * position is mapped to the adapter's items by subtracting the list's header rows.
 */
package com.hk515.patient.set;

import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.SetDossierInfo;
import com.hk515.view.MessageDialog;

/** A tapped log shows its details. */
class DossierItemClickListener implements AdapterView.OnItemClickListener {
    private final SetDossierActivity activity;

    DossierItemClickListener(SetDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows first, so with one header, position 1 is item 0.
        int index = position - activity.dossierList.getHeaderViewsCount();
        // Taps on a header, or past the last item, return here without a dialog.
        if (index < 0 || index >= activity.adapter.items.size()) {
            return;
        }
        SetDossierInfo log = activity.adapter.items.get(index);
        MessageDialog.show(activity, "就诊时间：" + log.getSeeDactorDate() + "\n就诊医院：" + log.getHospitalName()
                + "\n就诊科室：" + log.getDepartmentName() + "\n主治医生：" + log.getDoctorName() + "\n确诊疾病："
                + log.getDisease() + "\n医嘱：" + log.getDoctorAdvice(), "确定", null);
    }
}
