package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.EditText;

import com.hk515.patient.common.utils.tools.StringUtils;

/**
 * The question popup's OK: with a question typed, the popup closes and the consultation order
 * page opens (service type 2, a single consultation).
 */
class QuestionOkClickListener implements View.OnClickListener {

    private final DoctorActivity activity;
    private final EditText editText;

    QuestionOkClickListener(DoctorActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so a question of only spaces counts as empty.
        if (StringUtils.isEmpty(editText.getText().toString().trim())) {
            activity.showToast("请输入您要咨询的问题");
            return;
        }
        activity.questionPopup.dismiss();
        // The popup is dismissed before the order page opens. 2 is the single-consultation type.
        activity.openOrder(2);
    }
}
