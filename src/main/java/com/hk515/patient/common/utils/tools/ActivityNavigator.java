/*
 * Static helpers that start, finish and return from activities, so callers need not build intents
 * or transition calls by hand. Most paths call Activity.startActivity or startActivityForResult,
 * copy a non-null Bundle into the intent, may finish the caller, and then call
 * overridePendingTransition with one of several resource pairs; that call belongs right after the
 * start or finish it styles. The many short alias methods below the divider only forward to a few
 * core methods, so changing a core method changes every alias that uses it. The BaseActivity and
 * Fragment variants call the host's activityLeftIn() instead of naming a resource pair. logout
 * clears push, cache, login and chat state before closing the current screen.
 */
package com.hk515.patient.common.utils.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.im.Jpush.JpushAliasManager;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.cache.ViewStateCache;
import com.hk515.patient.common.utils.log.AppLogger;

import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

public class ActivityNavigator {
    /**
     * Plain start with no transition override, unlike the three-argument startActivity overload
     * further down, which goes through startActivityWithBundle and applies the (m, r) pair.
     */
    public static void startActivity(Activity activity, Class<?> cls) {
        startIntent(activity, new Intent(activity, cls));
    }

    public static void startIntent(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * The caller is finished after the start, and the exit resource is 0, which tells the platform
     * to play no exit animation for the closing screen.
     */
    public static void startIntentAndFinishSlide(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.m, 0);
    }

    /**
     * 带动画跳转
     *
     * @param activity 上一个Activity
     * @param cls      需要跳转的Class
     */
    public static void startActivityWithSlide(Activity activity, Class<? extends Activity> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    public static void startActivityWithFade(Activity activity, Class<? extends Activity> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.overridePendingTransition(R.anim.a2, R.anim.q);
    }

    /**
     * Reuses the caller's intent: setClass replaces any component already set on it, while the
     * extras and flags already on the intent are kept.
     */
    public static void startIntentWithTargetSlide(Intent intent,
                                                  Activity activity, Class<? extends Activity> cls) {
        intent.setClass(activity, cls);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    public static void startIntentWithSlide(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    /**
     * 带Bundle打开Activity
     *
     * @param context 上一个Activity
     * @param cls     需要跳转的Class
     * @param bundle  Bundle
     */
    public static void startActivityWithBundle(Activity context, Class<?> cls,
                                               Bundle bundle) {
        // A null bundle is skipped rather than passed to putExtras, so the aliases below can pass
        // null and get a bare intent with the same (m, r) transition.
        Intent intent = new Intent(context, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.m, R.anim.r);
    }

    /**
     * @param activity 来源Activity
     * @param cls      目标Activity
     */
    public static void startActivityWithBundleFade(Activity activity,
                                                   Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.a2, R.anim.q);
    }

    /**
     * 直接打开一个Activity，不支持参数
     *
     * @param activity 上一个Activity
     * @param cls      需要跳转的Class
     */
    public static void startActivityAndFinishSlide(Activity activity, Class<?> cls) {
        // The caller is finished only after the new screen has been started, and the transition
        // override comes last so it applies to this combined start-and-close step.
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    public static void startIntentAndFinishWithSlide(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    public static void startActivityAndFinishFade(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
        activity.overridePendingTransition(R.anim.a2, R.anim.q);
    }

    public static void startIntentClassAndFinish(Intent intent,
                                                 Activity activity, Class<?> cls) {
        // Same retargeting as startIntentWithTargetSlide, but the caller is also finished before
        // the override is applied.
        intent.setClass(activity, cls);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    public static void startIntentClassWithSlide(Intent intent,
                                                 Activity activity, Class<?> cls) {
        intent.setClass(activity, cls);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    public static void startActivityWithBundleAndFinish(Activity activity,
                                                        Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    /*****
     * 以下为基于BaseActivity的Activity启动
     **/
    /**
     * 启动一个Activity
     */
    public static void startBaseActivityWithBundle(BaseActivity acti,
                                                   Class<? extends Activity> cls, Bundle bundle) {
        // Delegates with request code 0; because 0 is not negative, the platform still delivers a
        // result to the caller's onActivityResult under request code 0.
        startBaseActivityForResult(acti, cls, bundle, 0);
    }

    /**
     * 基于BaseActivity启动activity
     */
    public static void startBaseActivityWithIntent(BaseActivity acti,
                                                   Intent targetIntent) {
        // Starts without any same-class check, then calls the BaseActivity hook activityLeftIn(),
        // as every BaseActivity-based method here does after a successful start.
        acti.startActivity(targetIntent);
        acti.activityLeftIn();
    }

    /**
     * 启动一个Activity
     */
    public static void startBaseActivityForResult(BaseActivity acti,
                                                  Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        // Nothing is started when the target class equals the caller's runtime class, so a screen
        // cannot open another copy of itself this way; the test is exact, so a subclass of cls
        // still passes.
        if (acti.getClass() != cls) {
            try {
                Intent appInfo = new Intent();
                appInfo.setClass(acti, cls);
                if (bundle != null)
                    appInfo.putExtras(bundle);
                acti.startActivityForResult(appInfo, requestCode);
                acti.activityLeftIn();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动一个Activity
     * 在Fragment用这个
     */
    public static void startFragmentActivityForResult(Fragment acti,
                                                      Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        // The cast and the class check run outside the try, so a host that is not a BaseActivity
        // throws ClassCastException and a detached fragment (null activity) throws
        // NullPointerException to the caller.
        BaseActivity base = (BaseActivity) acti.getActivity();
        if (base.getClass() != cls) {
            try {
                Intent appInfo = new Intent(acti.getActivity(), cls);
                if (bundle != null)
                    appInfo.putExtras(bundle);
                // Starting through the fragment, not its host activity, routes the result to the
                // fragment's own onActivityResult.
                acti.startActivityForResult(appInfo, requestCode);
                base.activityLeftIn();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setResultWithBundle(Activity acti, int resultCode,
                                           Bundle bundle) {
        final Intent intent = new Intent();
        // A null bundle becomes an empty one, so the result intent always carries an extras
        // Bundle, possibly empty.
        intent.putExtras(bundle == null ? new Bundle() : bundle);
        acti.setResult(resultCode, intent);
    }

    /**
     * 打开拨号程序
     *
     * @param context Context
     * @param number  电话号码
     */
    public static void dialPhone(Activity context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. The number is appended as given, e.g. "12345" gives tel:12345.
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startIntent(context, intent);
    }

    /*****
     * 以下为调用方使用的其他写法，均转到上面的方法
     **/

    // (Activity, Class)：带滑动动画打开
    public static void launch(Activity activity, Class<?> cls) {
        // Passes a null bundle, so this and the other two-argument aliases in this group behave
        // exactly like startActivityWithBundle without extras, including the (m, r) transition.
        startActivityWithBundle(activity, cls, null);
    }

    public static void launchActivity(Activity activity, Class<?> cls) {
        startActivityWithBundle(activity, cls, null);
    }

    public static void navigate(Activity activity, Class<?> cls) {
        startActivityWithBundle(activity, cls, null);
    }

    public static void navigateTo(Activity activity, Class<?> cls) {
        startActivityWithBundle(activity, cls, null);
    }

    public static void open(Activity activity, Class<?> cls) {
        startActivityWithBundle(activity, cls, null);
    }

    public static void openActivity(Activity activity, Class<?> cls) {
        startActivityWithBundle(activity, cls, null);
    }

    public static void start(Activity activity, Class<?> cls) {
        startActivityWithBundle(activity, cls, null);
    }

    public static void startActivityWithoutExtras(Activity activity, Class<?> cls) {
        startActivityWithBundle(activity, cls, null);
    }

    // (Activity, Class, Bundle)：带参数打开
    public static void launch(Activity activity, Class<?> cls, Bundle bundle) {
        // The three-argument aliases forward the bundle unchanged, so a null bundle again means no
        // extras.
        startActivityWithBundle(activity, cls, bundle);
    }

    public static void navigateTo(Activity activity, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(activity, cls, bundle);
    }

    public static void navigateToWithActivity(Activity activity, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(activity, cls, bundle);
    }

    public static void open(Activity activity, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(activity, cls, bundle);
    }

    public static void openActivity(Activity activity, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(activity, cls, bundle);
    }

    public static void start(Activity activity, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(activity, cls, bundle);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(activity, cls, bundle);
    }

    public static void startWithBundle(Activity activity, Class<?> cls, Bundle bundle) {
        startActivityWithBundle(activity, cls, bundle);
    }

    // (Activity, Class, Bundle, requestCode)：带参数打开并等待结果
    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        // Unlike the BaseActivity and Fragment variants, this overload does no same-class check
        // and catches nothing, so a failed start reaches the caller.
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(activity, cls, bundle, requestCode);
    }

    public static void navigateForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(activity, cls, bundle, requestCode);
    }

    public static void navigateToForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(activity, cls, bundle, requestCode);
    }

    public static void openActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(activity, cls, bundle, requestCode);
    }

    // (Fragment, Class, Bundle, requestCode)：结果回到Fragment
    public static void startActivityForResult(Fragment fragment, Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        // Forwards to startFragmentActivityForResult, so the fragment's host must be a
        // BaseActivity.
        startFragmentActivityForResult(fragment, cls, bundle, requestCode);
    }

    public static void startForResult(Fragment fragment, Class<? extends Activity> cls, Bundle bundle, int requestCode) {
        startFragmentActivityForResult(fragment, cls, bundle, requestCode);
    }

    // (Intent, Activity, Class)：用已有Intent打开
    public static void startActivity(Intent intent, Activity activity, Class<?> cls) {
        // Forwards to startIntentClassWithSlide, which retargets the given intent to cls before
        // starting it.
        startIntentClassWithSlide(intent, activity, cls);
    }

    public static void openActivity(Intent intent, Activity activity, Class<?> cls) {
        startIntentClassWithSlide(intent, activity, cls);
    }

    public static void startActivityWithIntent(Intent intent, Activity activity, Class<?> cls) {
        startIntentClassWithSlide(intent, activity, cls);
    }

    public static void startActivityClass(Intent intent, Activity activity, Class<?> cls) {
        startIntentClassWithSlide(intent, activity, cls);
    }

    public static void startClassWithIntent(Intent intent, Activity activity, Class<?> cls) {
        startIntentClassWithSlide(intent, activity, cls);
    }

    public static void startWithIntent(Intent intent, Activity activity, Class<?> cls) {
        startIntentClassWithSlide(intent, activity, cls);
    }

    // (Activity, Intent)
    public static void startActivity(Activity activity, Intent intent) {
        // Unlike startIntent, this overload also applies the (m, r) transition after starting.
        startIntentWithSlide(activity, intent);
    }

    public static void navigateTo(Activity activity, Intent intent) {
        startIntentWithSlide(activity, intent);
    }

    public static void navigateWithIntent(Activity activity, Intent intent) {
        startIntentWithSlide(activity, intent);
    }

    /**
     * 新任务栈中打开
     */
    public static void openActivityNewTask(Activity activity, Class<?> cls) {
        // Adds FLAG_ACTIVITY_NEW_TASK and applies no transition override; the caller stays open.
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 回到栈中已有的页面（如首页），关闭其上的页面
     */
    public static void backToActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // With CLEAR_TOP and SINGLE_TOP together, if cls is already in the task every activity
        // above it is finished and the existing instance gets this intent through onNewIntent
        // instead of being recreated; the caller is then finished and the (s, n) pair is applied.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.s, R.anim.n);
    }

    public static void callPhone(Activity activity, String number) {
        // Only opens the dialer through dialPhone; no call is placed by this method.
        dialPhone(activity, number);
    }

    /**
     * 设置返回结果，由调用方随后finish
     */
    public static void finishWithResult(Activity activity, int resultCode, Bundle bundle) {
        // The same null-to-empty-Bundle rule as setResultWithBundle applies to the result.
        setResultWithBundle(activity, resultCode, bundle);
    }

    /**
     * 退出登录（确认后调用）：解绑推送、清除登录和IM状态，关闭当前页
     *
     * @param message 确认框的提示语
     */
    public static void logout(Activity activity, String message) {
        // The message is only written to the log; this method shows no dialog itself.
        AppLogger.info(message);
        // Sets the JPush alias to an empty string and the tags to an empty set for this device.
        JPushInterface.setAliasAndTags(BaseApplication.getInstance(), "", new HashSet<String>());
        JpushAliasManager.getInstance().bindAlias(2);
        // Cached view state, stored login, the login manager session and the chat session are
        // cleared in this order, all before finish() closes the screen.
        ViewStateCache.clearUser(activity.getApplication());
        LoginHelper.clearLogin(activity);
        LoginManager.getInstance().logout();
        ChatImManager.logoutIm();
        MineFragment.needRefresh = true;
        activity.finish();
        activity.overridePendingTransition(R.anim.s, R.anim.n);
    }
}
