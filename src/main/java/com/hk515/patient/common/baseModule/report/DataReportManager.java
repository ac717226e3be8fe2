/*
 * Queues analytics records for crashes, user actions, developer logs and per-ad-slot action counts
 * on one background worker, and hands each record to the shared DataCollector after adding device,
 * user and app fields. Action counts build up in pendingActions and are only turned into records
 * when start() flushes them. start() then runs an upload chain: it collects up to maxBatchSize
 * stored records, posts them through HttpManager, and on a success that carries data it removes
 * those records and collects the next batch. The chain ends on an error, a plain success, no data
 * or an exception, and each of these clears the reporting flag so a later start() can run again.
 */
package com.hk515.patient.common.baseModule.report;

import android.content.Context;

import com.hk515.collector.DataCollector;
import com.hk515.collector.callback.ReportCallback;
import com.hk515.cache.ParamStore;
import com.hk515.network.utils.NetworkUtils;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 上报数据管理器
 */

public class DataReportManager {
    /**
     * Created lazily by getInstance, which uses double-checked locking.
     */
    private static DataReportManager instance = null;

    private final String tag = "DataReportManager";

    //每次上报最大数据量
    private final int maxBatchSize = 50;

    /**
     * This and the next two fields stay null if the constructor gets a null context.
     */
    private DataCollector reportClient;
    private HttpManager httpManager;
    private Context appContext;

    /**
     * Created on first use by execute and dropped by shutdown. A single thread runs queued tasks
     * in order, so counting and flushing pendingActions never run at the same time.
     */
    private ExecutorService executor;

    /**
     * Guards start against overlapping uploads. It is set to false again only by the upload
     * callbacks, which can run on other threads.
     */
    private boolean reporting = false;

    /**
     * The singleton keeps only the application context, so it holds no reference to an Activity.
     */
    private DataReportManager(Context appContext) {
        if (appContext != null) {
            this.appContext = appContext.getApplicationContext();
            this.reportClient = DataCollector.getInstance(appContext);
            this.httpManager = HttpManager.getInstance(appContext);
        }
    }

    /**
     * 挂起中的Actions
     */
    public ConcurrentHashMap<String, HashMap<String, Integer>> pendingActions = new ConcurrentHashMap<String, HashMap<String, Integer>>();


    /**
     * 单例实现
     */
    public static DataReportManager getInstance() {
        // The check outside the lock skips locking once the instance exists. The check inside the
        // lock stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (DataReportManager.class) {
                if (instance == null) {
                    instance = new DataReportManager(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public String getReportUrl() {
        return ValidationMessages.debug ? "http://datacollect-test.example/datacollectapi/collection/" : "https://datacollect.example/datacollectapi/collection/";
    }

    /**
     * 上报Crash
     *
     * @param content crash message
     */
    public void reportCrash(final String content) {
        // Fields are gathered and stored on the worker thread, not on the caller's thread.
        execute(new Runnable() {
            @Override
            public void run() {
                ParamStore map = new ParamStore();
                map.put("crash", content);
                fillCommonParams(map);
                // The first argument is a record type code. Crash, action and developer-log
                // records each use their own code.
                reportClient.report("3", map);
            }
        });
    }

    /**
     * 用户行为上报
     */
    public void reportAction(final String actionName) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamStore map = new ParamStore();
                map.put("action", actionName);
                fillCommonParams(map);
                reportClient.report("1", map);
            }
        });
    }

    /**
     * 用户行为上报（附带参数）
     */
    public void reportActionWithParams(final String actionName, final ConcurrentHashMap<String, Object> map) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamStore paramMap = new ParamStore();
                paramMap.put("action", actionName);
                // Caller entries are copied after "action", so a caller key "action" replaces
                // actionName. Common params are filled last and overwrite any caller key with the
                // same name.
                paramMap.putAll(map);
                fillCommonParams(paramMap);
                reportClient.report("1", paramMap);
            }
        });
    }

    /**
     * 開發人員日志上报
     *
     * @param developerTag 標簽類型
     * @param content      內容
     */
    public void reportDeveloperTag(final String developerTag, final String content) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamStore paramMap = new ParamStore();
                paramMap.put("developerTag", developerTag);
                paramMap.put("content", content);
                fillCommonParams(paramMap);
                reportClient.report("4", paramMap);
            }
        });
    }

    /**
     * 统计某个action下各AD_SLOT_ID出现的次数
     *
     * @param actionName 行为标识
     * @param adLotId    广告位
     */
    public void countPendingAction(final String actionName, final String adLotId) {
        // Runs on the single worker so its updates never overlap a flush.
        execute(new Runnable() {
            @Override
            public void run() {
                // A known action gets its existing inner map updated in place. A new action gets a
                // fresh map whose first slot count is 1.
                if (pendingActions.containsKey(actionName)) {
                    for (Map.Entry<String, HashMap<String, Integer>> entry : pendingActions.entrySet()) {
                        Object key = entry.getKey();
                        if (key.equals(actionName)) {
                            try {
                                HashMap<String, Integer> map = entry.getValue();
                                if (map != null) {
                                    incrementCount(adLotId, map);
                                }
                            } catch (Exception e) {
                                AppLogger.e(e.getMessage());
                            }
                        }
                    }
                } else {
                    HashMap<String, Integer> map = new HashMap<String, Integer>();
                    incrementCount(adLotId, map);
                    pendingActions.put(actionName, map);
                }
            }
        });
    }

    /**
     * Adds one to the count for adLotId. A missing key starts at 1. For example, {s1:2} becomes
     * {s1:3}, and a null or unparsable value resets the count to 1.
     */
    private void incrementCount(String adLotId, HashMap<String, Integer> map) {
        if (!map.containsKey(adLotId)) {
            map.put(adLotId, 1);
        } else {
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                Object key = entry.getKey();
                if (key.equals(adLotId)) {
                    int rn = 1;
                    try {
                        if (entry.getValue() != null) {
                            rn = Integer.parseInt(entry.getValue().toString()) + 1;
                        }
                    } catch (Exception e) {
                        AppLogger.e(e.getMessage());
                    }
                    if (key.equals(adLotId)) {
                        entry.setValue(rn);
                    }

                }
            }
        }
    }

    /**
     * 上报挂起的行为统计并清空
     */
    private void flushPendingActions() {
        // Each (action, slot) pair becomes one type "1" record with its count in runNum. For
        // example, a -> {s1:2, s2:1} yields two records, one with runNum "2" and one with runNum
        // "1".
        execute(new Runnable() {
            @Override
            public void run() {
                if (!pendingActions.isEmpty()) {
                    for (Map.Entry<String, HashMap<String, Integer>> entry : pendingActions.entrySet()) {
                        Object actionId = entry.getKey();
                        Object map = entry.getValue();
                        if (actionId != null && map != null) {
                            HashMap<String, Integer> adsMap = (HashMap<String, Integer>) map;
                            if (!adsMap.isEmpty()) {
                                for (Map.Entry<String, Integer> e : adsMap.entrySet()) {
                                    Object adId = e.getKey();
                                    Object rn = e.getValue();
                                    ParamStore data = new ParamStore();
                                    data.put("action", actionId.toString());
                                    data.put("AD_SLOT_ID", adId.toString());
                                    data.put("runNum", rn.toString());
                                    fillCommonParams(data);
                                    reportClient.report("1", data);
                                }
                            }
                        }
                    }
                    // Cleared only after every pair is handed over. Counts queued on the same
                    // worker cannot slip in between handing over and clearing.
                    pendingActions.clear();
                }
            }
        });
    }

    /**
     * Creates the worker lazily, so the first report call after shutdown gets a new single-thread
     * executor.
     */
    private void execute(Runnable task) {

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(task);
    }

    /**
     * ExecutorService.shutdown still runs tasks already queued but accepts no new ones. Setting
     * the field to null lets the next execute start a fresh executor.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * 填充通用参数
     *
     * @param data 参数集
     * @return 填充后的参数集
     */
    private ParamStore fillCommonParams(ParamStore data) {
        // Fills data in place. Callers ignore the return value.
        if (data == null)
            return null;

        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Device-local time at the moment the record is built, not when it is uploaded.
        data.put("operateTime", sdf.format(now));

        UserInfo userInfo = LoginManager.getInstance().getUserInfo();

        // userId is added only for a logged-in user with a non-empty token. Anonymous records
        // carry no userId.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getLoginToken())) {
            data.put("userId", userInfo.getUserID());
        }

        data.put("appVersion", String.valueOf(AppUtil.getVersionCode(appContext)));
        data.put("libVersion", reportClient.getLibVersion());
        data.put("networkType", String.valueOf(NetworkUtils.getNetworkType(appContext)));
        data.put("cityId", LocationUtil.getLocationCityId(appContext));
        data.put("channelId", ChannelUtil.getChannelValue(appContext, "420000"));
        data.put("appType", "4");
        data.put("platformType", "3");
        data.put("deviceId", DeviceUtil.getImei(appContext));// 设备号
        data.put("deviceUUID", DeviceUtil.getDeviceUuid(appContext));//uuid
        data.put("osVersion", DeviceUtil.getSdkVersion());// sdk版本号
        data.put("deviceProductName", DeviceUtil.getBrand());
        data.put("deviceModel", DeviceUtil.getModel());
        data.put("resolution", DeviceUtil.getScreenResolution());
        // Shares the flag that getReportUrl uses to choose its endpoint.
        data.put("isDebug", String.valueOf(ValidationMessages.debug));

        return data;
    }

    /**
     * 開始上报
     */
    public synchronized void start() {

        // Being synchronized means only one caller can see reporting as false and start an upload
        // chain.
        if (!reporting) {
            reporting = true;

            // The flush is queued on the worker, while the upload runs on its own thread.
            flushPendingActions();

            uploadPendingBatch();
        }
    }

    /**
     * Uploads a single batch. Further batches come only from the recursive call in
     * onSuccessWithData.
     */
    private synchronized void uploadPendingBatch() {
        ReportCallback reportCallback = new ReportCallback() {
            @Override
            public void onBatchReady(Map<String, Object> map, String body) {
                try {
                    //上报成功下次再取数据
                    JsonCallback callback = new JsonCallback() {

                        @Override
                        public void onSuccessWithData(JSONObject json, JSONObject data, String msg) {
                            // Runs removal and the next collect off the callback thread. Removing
                            // first stops the same records from coming back in the next batch.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    reportClient.removeReported(map);
                                    uploadPendingBatch();
                                }
                            }).start();
                        }

                        @Override
                        public void onSuccess(JSONObject json, String msg) {
                            // A success without data ends the chain and frees start().
                            AppLogger.logWithTag(tag, msg == null ? "" : msg);
                            reporting = false;
                        }

                        @Override
                        public void onError(String msg) {
                            AppLogger.logWithTag(tag, msg == null ? "" : msg);
                            // On error nothing is removed, so this batch stays stored and the next
                            // start() offers it again.
                            reporting = false;
                        }

                    };
                    RequestConfig requestConfig = new RequestConfig();
                    // The collected body is sent as-is, with the request cache enabled.
                    requestConfig.setBody(body).setCallback(callback).setCacheEnabled(true);
                    httpManager.requestWithConfiguredUrl(requestConfig);

                } catch (Exception ex) {
                    // Resets the flag if building or sending the request throws, so the chain does
                    // not stay blocked.
                    reporting = false;
                    AppLogger.logWithTag(tag, "数据上报异常," + ex.getMessage());
                }
            }

            @Override
            public void onNoData() {
                // Nothing stored, so the chain ends here.
                reporting = false;
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks for at most maxBatchSize (50) records. The answer arrives through
                // onBatchReady or onNoData.
                reportClient.collect(maxBatchSize, reportCallback);
            }
        }).start();
    }
}
