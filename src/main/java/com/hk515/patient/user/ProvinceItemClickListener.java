/*
 * Opens the city list for the tapped province, passing CityFlags and the province's id and name.
 * The province page is finished here, so when the city page's confirm closes it, control returns
 * to the page that opened the chooser.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.ProvinceInfo;

/** A province: on to its cities (the flag goes along); this page closes. */
class ProvinceItemClickListener implements AdapterView.OnItemClickListener {

    private final ChoiceProvinceActivity activity;

    ProvinceItemClickListener(ChoiceProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition already accounts for header rows. Anything that is not a ProvinceInfo,
        // including null, is ignored.
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ProvinceInfo)) {
            return;
        }
        ProvinceInfo province = (ProvinceInfo) item;
        Intent intent = new Intent(activity, ChoiceCityActivity.class);
        intent.putExtra("CityFlags", activity.cityFlags);
        intent.putExtra("provinceID", province.getProvinceID());
        intent.putExtra("provinceName", province.getProvinceName());
        activity.startActivity(intent);
        activity.finish();
        activity.applyEnterAnimation();
    }
}
