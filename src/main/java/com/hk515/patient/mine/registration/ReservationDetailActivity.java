package com.hk515.patient.mine.registration;

import android.app.Activity;

/**
 * Empty Activity subclass that adds nothing to the platform Activity.
 */
public class ReservationDetailActivity extends Activity {
}
