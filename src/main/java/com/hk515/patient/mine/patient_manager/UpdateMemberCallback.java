package com.hk515.patient.mine.patient_manager;

/** A family member is saved: as for the main patient, the caller gets RESULT_OK to reload. */
class UpdateMemberCallback extends UpdatePrimaryCallback {

    /**
     * There are no overrides, so a member's save behaves exactly as the main patient's does.
     */
    UpdateMemberCallback(UpdatePatientActivity activity) {
        super(activity);
    }
}
