package com.hk515.patient.user;

import android.content.Context;
import android.view.View;

import com.hk515.patient.common.utils.tools.StringUtils;

/**
 * Confirm: the checked type is saved where the calling page reads it (flag 0 the register file,
 * 1 the report file) and the page closes.
 */
class CertificateConfirmClickListener implements View.OnClickListener {

    private final ChoiceCertificateActivity activity;

    CertificateConfirmClickListener(ChoiceCertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With nothing checked the page still closes, and the file keeps its earlier choice.
        if (StringUtils.isNotEmpty(activity.selectedCertificateName)) {
            // Any flag other than 1, not only 0, writes the register file.
            String file = activity.certificateFlag == 1 ? "hk_zhyy_report.txt" : "hk_yy_register.txt";
            // commit() writes synchronously, so the values are stored before the page closes.
            activity.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                    .putLong("certificateID", activity.selectedCertificateId)
                    .putString("certificateName", activity.selectedCertificateName).commit();
        }
        activity.finish();
        activity.applyExitAnimation();
    }
}
