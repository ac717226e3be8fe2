package com.hk515.patient.set;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Saves the child's ID card choice back to the form that opened the page ("isChildren", and the
 * number under "NUMBER"); "yes" needs a number.
 */
class SaveClickListener implements View.OnClickListener {
    private final ChildrenCardActivity activity;

    SaveClickListener(ChildrenCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String number = activity.m_edtCardNum.getText().toString().trim();
        // A number is required only when the child has an ID card.
        if (activity.isChildHave && number.length() == 0) {
            activity.showToast("请输入儿童身份证号码");
            return;
        }
        Intent data = new Intent().putExtra("isChildren", activity.isChildHave)
                .putExtra("NUMBER", activity.isChildHave ? number : "");
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
