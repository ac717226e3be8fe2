package com.hk515.collector.callback;

import java.util.Map;

/**
 * DataCollector.collect 的结果回调
 */
public interface ReportCallback {

    /**
     * @param batch 本批记录，键为记录号、值为记录内容；上报成功后交给 DataCollector.removeReported
     * @param body  本批记录的 JSON 数组文字，作为上报请求的内容
     */
    void onBatchReady(Map<String, Object> batch, String body);

    /**
     * 没有待上报的记录
     */
    void onNoData();
}
