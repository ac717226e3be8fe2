/*
 * Single-method callback that receives the View which was clicked.
 */
package com.hk515.patient.common.utils.tools;

import android.view.View;

/**
 * 文字中可点击部分的点击回调（见 StringUtils.setClickableText）
 */
public interface ClickListener {
    void onClick(View view);
}
