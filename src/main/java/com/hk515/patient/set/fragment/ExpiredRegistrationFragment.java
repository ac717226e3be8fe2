package com.hk515.patient.set.fragment;

/** The registration record's "已过期" page: registrations whose visit has passed or that were cancelled. */
public class ExpiredRegistrationFragment extends OngoingRegistrationFragment {

    @Override
    protected boolean expired() {
        // The only difference from the ongoing page: the request sends IsExpired true.
        return true;
    }
}
