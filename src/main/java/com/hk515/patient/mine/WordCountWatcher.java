package com.hk515.patient.mine;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the complaint text and the count of characters still allowed (maxLength less the text's
 * length) in step with the text box.
 */
final class WordCountWatcher implements TextWatcher {

    private final ComplaitDoctorActivity activity;

    WordCountWatcher(ComplaitDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.content = s.toString();
        activity.wordCountButton.setText(String.valueOf(activity.maxLength - s.length()));
    }
}
