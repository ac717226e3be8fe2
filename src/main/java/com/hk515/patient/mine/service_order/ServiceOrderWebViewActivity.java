package com.hk515.patient.mine.service_order;

import com.hk515.patient.common.h5.PayWebViewActivity;

/**
 * 服务订单内容查看
 */
public class ServiceOrderWebViewActivity extends PayWebViewActivity {
}
