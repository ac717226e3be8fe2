package com.hk515.patient;

/**
 * Adds nothing of its own. Everything comes from BaseActivity.
 */
public class SplashActivity extends BaseActivity {

}
