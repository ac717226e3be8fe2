package com.hk515.patient.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.hk515.patient.common.utils.tools.StringUtils;

/**
 * Confirm: the checked city (with its province for flags 1, 3 and 5) is saved where the calling
 * page reads it, the file chosen by the flag as in initViews, and the page closes.
 */
class CityConfirmClickListener implements View.OnClickListener {

    private final ChoiceCityActivity activity;

    CityConfirmClickListener(ChoiceCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With nothing checked the page still closes, and the file is left as it was.
        if (StringUtils.isNotEmpty(activity.selectedCityName)) {
            int flag = activity.cityFlags;
            // Flags 2 and 4 write the rearch file, 5 the dossier file, and any other value the
            // register file.
            String file = flag == 2 || flag == 4 ? "hk_yy_rearch.txt" : flag == 5 ? "hk_yy_dossier.txt" : "hk_yy_register.txt";
            SharedPreferences.Editor editor = activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                    .putLong("cityID", activity.selectedCityId).putString("cityName", activity.selectedCityName);
            // Only these flags store the province. For the others the file keeps whatever province
            // it held.
            if (flag == 1 || flag == 3 || flag == 5) {
                editor.putLong("provinceID", activity.provinceId).putString("provinceName", activity.provinceName);
            }
            // commit() writes synchronously, before the page closes.
            editor.commit();
        }
        activity.finish();
        activity.applyExitAnimation();
    }
}
