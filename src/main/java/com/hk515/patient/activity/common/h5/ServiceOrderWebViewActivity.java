/*
 * Adds no members, so all its behavior is that of PhotoSelectWebViewActivity.
 */
package com.hk515.patient.activity.common.h5;

import com.hk515.patient.common.view.photos.PhotoSelectWebViewActivity;

public class ServiceOrderWebViewActivity extends PhotoSelectWebViewActivity {

}
