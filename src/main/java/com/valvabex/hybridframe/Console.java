/*
 * Gives a static front end to the hybrid framework's OverController, which each method fetches
 * through getInstace, passing its context to it. initHybridFrame sets logging, touches the
 * controller and starts DataCollector. A launch goes from an app id to the latest local
 * HybridAppInfo, then through startApp's isCanStart gate, into startAppRun, which records the
 * start and opens PafHybridframeActivity with the page and config as extras.
 * setHybridFrameObserver routes controller messages through HFInfoHandler, which maps message
 * codes to observer callbacks.
 */
package com.valvabex.hybridframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valvabex.hybridframe.base.DataCollector;
import com.valvabex.hybridframe.base.Event;
import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe2.h5.ResourceFacade;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.ManifestController;
import com.valvabex.hybridframe_support.OverController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * PackageName:com.valvabex.hybridframe
 * Description:
 *  PAF_HybridFrame 框架 主控制 内部实现
 * </pre>
 */
public class Console {

    /**
     * 安装App，一般为离线的app安装
     *
     * @param context
     * @param appInfo
     */
    public static void installApp(Context context, ManifestController.ManifestInfo appInfo) {

        OverController.getInstace(context).installApp(appInfo);
    }

    /**
     * get local app Infos
     */
    public static ArrayList<ManifestController.ManifestInfo> getAppinfos(Context context) {
        return OverController.getInstace(context).getAppinfos();
    }

    /**
     * get App info
     *
     * @param context
     * @return
     */
    public static ArrayList<ManifestController.HybridAppInfo> getNativeAppsInfo(Context context) {
        return OverController.getInstace(context).getNativeAppsInfo(true);
    }

    /**
     * 外部接口 用来更新App
     */
    public static void updateAppObvious(Context context, ManifestController.HybridAppInfo old) {
        OverController.getInstace(context).updateAppObvious(old);
    }

    /**
     * 检查更新
     *
     * @param oldApp
     */
    public static void checkUpdate(Context context, ManifestController.HybridAppInfo oldApp) {

        OverController.getInstace(context).checkAndUpdate(oldApp);
    }

    /**
     * 获取app信息 用于开启app
     *
     * @param appId
     * @return
     */
    public static ManifestController.HybridAppInfo getAppInfo(String appId, Context context) {
        return OverController.getInstace(context).getLocalLastAppInfo(appId);
    }

    /**
     * 启动app
     *
     * @param appId
     */
    public static void startApp(String appId, Context context) {
        // When no local app has this id, nothing happens and no error is reported.
        ManifestController.HybridAppInfo appinfo = OverController.getInstace(context).getLocalLastAppInfo(appId);
        if (appinfo != null) {
            startApp(appinfo, context);
        }
    }


    /**
     * Unlike startApp(HybridAppInfo, Context), this skips the isCanStart check, the repair step
     * and the update check, and passes the caller's params, root script and config through
     * unchanged.
     */
    public static void startCellApp(String appId, Context context, String params, String rootJsUrl, String configString) {
        final ManifestController.HybridAppInfo appinfo = OverController.getInstace(context).getLocalLastAppInfo(appId);
        if (appinfo != null) {
            startAppRun(appinfo, context, params, rootJsUrl, configString);
        }
    }

    /**
     * 启动app 根据前缀启动页面
     * TODO 简单实现仅做参考 待完善
     *
     * @param appId
     * @param context
     * @param params
     * @param rootJsUrl
     */
    public static void startPage(String appId, Context context, String params, String rootJsUrl) {
        final ManifestController.HybridAppInfo appinfo = OverController.getInstace(context).getLocalLastAppInfo(appId);
        if (appinfo != null) {
            // Same path as startCellApp, but with an empty configString.
            startAppRun(appinfo, context, params, rootJsUrl, "");
        }
    }

    /**
     * 外部接口，启动Hybrid APP
     *
     * @param infos
     */
    public static int startApp(final ManifestController.HybridAppInfo infos, Context context) {
        // 先检查
        int flag = OverController.getInstace(context).isCanStart(infos);
        // Only 0 allows the launch. Any other flag goes to fixApp and is logged as a
        // failed_canNotStart event whose pluginId is appId_version; for example, appId demo at
        // version 2 gives demo_2.
        if (flag == 0) {
            // 可以启动
            startAppRun(infos, context, "", null, "");
            // 自动检查更新
            checkUpdate(context, infos);
        } else {
            // 如果无法启动，就修理
            OverController.getInstace(context).fixApp(context, infos, flag);
            Map<String, String> props = new HashMap<String, String>();
            props.put("pluginId", infos.getAppId() + "_" + infos.getVersionsNow());
            props.put("errorMsg", "plugin can not start, flag " + flag);
            DataCollector.customizeEvent("failed_canNotStart", 0, 0, props, "sdk_frame");
        }

        // 移除旧插件
        ResourceFacade.removeOldPlugin(context);
        // Returns the isCanStart flag so callers can see why a launch did not happen;
        // removeOldPlugin above runs whether or not the launch was allowed.
        return flag;
    }

    private static void startAppRun(ManifestController.HybridAppInfo appinfo, Context context, String params, String rootJsUrl, String configString) {
        // The event node and setStartApp are recorded before the page is resolved or the Activity
        // is started.
        Event.getEvent(context).addNode("start app action preheat", "");
        OverController.getInstace(context).setStartApp(appinfo);

        String fileName = params;
        //判断是否以"file"为前缀
        if (!params.startsWith("file")) {
            fileName = OverController.getInstace(context).getAppPage(appinfo,
                    params);
        }

        // 启动一个Activity到新的界面
        Intent intent = new Intent(context, PafHybridframeActivity.class);
        intent.putExtra("fileName", fileName);
        intent.putExtra("configString", configString);

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an Activity from a non-Activity
        // context; MULTIPLE_TASK is added to it.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        // A null or empty rootJsUrl leaves the rootJs extra unset.
        if (rootJsUrl != null && !"".equals(rootJsUrl)) {
            intent.putExtra("rootJs", rootJsUrl);
        }
        context.startActivity(intent);
        LOG.d(Console.class.getSimpleName(), "start Activity " + appinfo.getAppName());
        Map<String, String> props = new HashMap<String, String>();
        props.put("pluginId", appinfo.getAppId() + "_" + appinfo.getVersionsNow());
        // Logged after startActivity returns, so it records a launch request, not a confirmed page
        // load.
        DataCollector.customizeEvent("startAppRun", 0, 0, props, "sdk_frame");
    }

    /**
     * 初始化hybrid框架
     *
     * @param context
     */
    public static void initHybridFrame(Context context) {
        // Fixes the log level at 6 during start-up; setLogLevel can change it afterwards.
        setLogLevel(context, 6);
        // Called only for its side effect; the returned controller is discarded.
        OverController.getInstace(context);
        ConfigManager config = ConfigManager.getInstance();

        DataCollector.init(context, config.getAppModel());

        LOG.c(Console.class.getSimpleName(), "==================================START==========================================");
        LOG.c(Console.class.getSimpleName(), "Model " + config.getAppModel() + " UrlBase " + config.getUrlBase() + " AppList " + config.getAppListUrl());
    }

    /**
     * 更新更新管理者
     *
     * @param mUpdateManager
     */
    public static void ensureUpdateManager(
            OverController.UpdateManager mUpdateManager) {
        // Unlike the other entry points, this passes a null context, so it relies on getInstace
        // not needing a context at this point, for example after initHybridFrame has run.
        OverController.getInstace(null).updateUpdateManager(mUpdateManager);
    }

    /**
     * 设置app检查更新的回调接口
     *
     * @param handler app检查更新 的回调
     */
    public static void setAppInfoUpdateHandler(Context context, Handler handler) {
        OverController.getInstace(context).setAppInfoUpdateHandler(handler);
    }

    /**
     * 可以设置的回调接口
     *
     * @param prompter 框架中检查更新成功或失败时的回调函数
     */
    public static void setHybridFrameObserver(Context context, HybridFrameObserver prompter) {
        // The same observer is registered twice: directly as the prompter, and through
        // HFInfoHandler as the receiver of update messages.
        OverController.getInstace(context).setOfflinePrompter(prompter);
        // 改变 回调handler 必须重新设置 回调
        OverController.getInstace(context).setAppInfoUpdateHandler(new HFInfoHandler(prompter));
    }

    /**
     * 初始化所有框架App
     */
    public static void initApp(Context context, int type, String params) {
        try {
            // Exceptions from initApp are printed and logged but not rethrown, so the caller gets
            // no signal that it failed.
            OverController.getInstace(context).initApp(type, params);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.f("Console", e);
        }
    }

    public static void setLogLevel(Context context, int level) {
        LOG.setLogLevel(context, level);
    }

    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that
     * creates it, so the observer callbacks run on that thread; a null observer drops every
     * message.
     */
    static class HFInfoHandler extends Handler {
        HybridFrameObserver mHybridFrameObserver;

        public HFInfoHandler(HybridFrameObserver tmp) {
            mHybridFrameObserver = tmp;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mHybridFrameObserver != null) {
                switch (msg.what) {
                    case 1: // 更新App信息
                        mHybridFrameObserver.appInfoUpdated((ManifestController.HybridAppInfo) msg.obj);
                        break;
                    case 103: //插件安装
                    case 106:
                    case 109:
                    case 114:
                        // These four failure codes may carry either a HybridAppInfo or another
                        // object whose toString is used as the id; for example, an obj of "demo"
                        // gives the appid demo.
                        String appid = "";
                        if (msg.obj instanceof ManifestController.HybridAppInfo) {
                            appid = ((ManifestController.HybridAppInfo) msg.obj).getAppId();
                        } else {
                            appid = msg.obj.toString();
                        }
                        mHybridFrameObserver.installAtion_Failed(appid);
                        break;
                    case 102:
                        mHybridFrameObserver.installAtion_Completed((ManifestController.HybridAppInfo) msg.obj);
                        break;
                    case 101:
                        mHybridFrameObserver.installAtion_Started((String) msg.obj);
                        break;
                    case 123:
                        // Reports the install as failed, then asks for a framework update only
                        // when isCanUpdate is false for that app; a null obj is ignored.
                        ManifestController.HybridAppInfo app = (ManifestController.HybridAppInfo) msg.obj;
                        if (app != null) {
                            mHybridFrameObserver.installAtion_Failed(app.getAppId());
                            if (!app.isCanUpdate()) {
                                mHybridFrameObserver.needUpdateHybridFrame(app);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /************** 框架版本号 **************/
    public static String getFrameworkInfo(){
        // Returns a JSON object holding one fixed long value under frameworkVersion; it doesn't
        // change at run time.
        JSONObject frameworkInfo = new JSONObject();
        try {
            frameworkInfo.put("frameworkVersion", 20150630L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return frameworkInfo.toString();
    }
}
