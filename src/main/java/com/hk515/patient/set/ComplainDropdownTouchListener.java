package com.hk515.patient.set;

/** Touching the list itself puts the keyboard away too; the list still scrolls. */
class ComplainDropdownTouchListener extends ComplainListTouchListener {

    /**
     * Adds nothing to the base; the dropdown list reuses its touch handling.
     */
    ComplainDropdownTouchListener(SetComplainActivity activity) {
        super(activity);
    }
}
