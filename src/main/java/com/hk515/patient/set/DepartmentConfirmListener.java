package com.hk515.patient.set;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.hk515.entity.DepartmentInfo;

/**
 * Confirm: the checked department is written where the calling page reads it (flag 1 the record
 * form's file, 2 the hospital search's, 3 and 4 the smart search's) and the picker closes.
 */
class DepartmentConfirmListener implements View.OnClickListener {
    private final ChoiceDepartmentActivity activity;

    DepartmentConfirmListener(ChoiceDepartmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DepartmentInfo chosen = null;
        // With no adapter, nothing can be checked. Checked state is keyed by list position, and
        // the item click keeps only one entry true.
        for (int i = 0; activity.adapter != null && i < activity.downdepartments.size(); i++) {
            if (Boolean.TRUE.equals(activity.adapter.checkedMap.get(i))) {
                chosen = activity.downdepartments.get(i);
            }
        }
        if (chosen == null) {
            activity.showToast("请选择科室");
            return;
        }
        // Flags other than 1 and 2 (3 and 4) share the smart search's file.
        String file = activity.flags == 1 ? "hk_yy_dossier.txt" : activity.flags == 2 ? "hk_yy_rearch.txt" : "hk_styy_rearch.txt";
        SharedPreferences sp = activity.getSharedPreferences(file, Context.MODE_PRIVATE);
        // commit writes at once, so the calling page finds the choice when it resumes after
        // finish.
        sp.edit().putLong("departmentID", chosen.getDepartmentId()).putString("departmentName", chosen.getDepartmentName()).commit();
        // RESULT_OK serves callers waiting on a result; the others read the file.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
