/*
 * Rewrites the entry only when normalising changes it, and then puts the cursor at the end.
 */
package com.hk515.patient.visit.inhos_deposit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Keeps a money entry to digits with at most two decimals; a leading point becomes "0.". */
class AmountTextWatcher implements TextWatcher {

    private final EditText edit;

    AmountTextWatcher(EditText edit) {
        this.edit = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String fixed = text.startsWith(".") ? "0" + text : text;
        int point = fixed.indexOf('.');
        // Keeps two digits after the point. For "12.345", point is 2 and the length is 6, so 6 − 2
        // = 4 > 3 and the text becomes "12.34".
        if (point >= 0 && fixed.length() - point > 3) {
            fixed = fixed.substring(0, point + 3);
        }
        // setText fires afterTextChanged again. This equality check makes that second pass a
        // no-op, which stops the loop.
        if (!fixed.equals(text)) {
            edit.setText(fixed);
            edit.setSelection(fixed.length());
        }
    }
}
