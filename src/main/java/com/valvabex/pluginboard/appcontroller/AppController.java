/*
 * Drives installing and updating hybrid apps by reacting to callbacks from the update machinery it
 * extends. The manifest list arrives through appsInfoReady and is kept in allManifestInfo, which
 * the install, reinstall and specific-version paths search by app id. A native info update goes
 * through disposeAppManifest, which picks a silent update or does nothing. Downloads go through
 * mOCS.startDownload with listeners that check MD5 and then update or install files.
 * setOverController must run, and a ContextHolder must be cached under
 * CACHENAME_APPCONTROLLER_CONTEXTHOLDER, before these paths run, since each reads mOCS and the
 * cached Context.
 */
package com.valvabex.pluginboard.appcontroller;

import android.content.Context;
import android.os.Handler;

import com.valvabex.hybridframe.base.Cache;
import com.valvabex.hybridframe.base.LOG;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.DownLoadListener;
import com.valvabex.hybridframe_support.FileController;
import com.valvabex.hybridframe_support.FileController.LevelTwoEnum;
import com.valvabex.hybridframe_support.ManifestController.HybridAppInfo;
import com.valvabex.hybridframe_support.ManifestController.ManifestInfo;
import com.valvabex.hybridframe_support.OverController;
import com.valvabex.hybridframe_support.OverController.OverControllerShadow;
import com.valvabex.hybridframe_support.OverController.UpdateManager;
import com.valvabex.hybridframe_support.tools.NetCheckTools;
import com.valvabex.pluginboard.define.Plugin;

import java.util.ArrayList;

/**
 * App Controller 用于处理与app有关的各种动作如 ：<br>
 * 1.网络与本地app比较，外界提出要更新哪些app,则更新配置文件，并下载更新；<br>
 * 2.接收到通知更新app的接口，更新app；<br>
 * 3.获取本地可以更新的app信息资料；<br>
 * 4.获取某个特定app相关信息<br>
 */
public class AppController extends UpdateManager {
	/**
	 * Cache key for the ContextHolder; every Context lookup casts the cached object to
	 * ContextHolder, so anything else stored here fails at that cast.
	 */
	public static final String CACHENAME_APPCONTROLLER_CONTEXTHOLDER = "CACHENAME_APPCONTROLLER_CONTEXTHOLDER";

	static AppController mAppController;

	/**
	 * Lazily creates the single instance on the first call; later calls return that same object.
	 */
	public static AppController getAppController() {
		if (mAppController == null) {
			mAppController = new AppController();
		}
		return mAppController;
	}

	/**
	 * 提供 AppController 所需的 Context
	 */
	public static interface ContextHolder {
		/**
		 * Supplies the Context used for download directories, the Wi-Fi check and manifest
		 * requests.
		 */
		public Context getContext_ACCH();
	}

	/**
	 * Set only by setOverController; getPlugin passes it on, and it stays null until that call.
	 */
	OverController mOC;
	OverControllerShadow mOCS;
	private AppController() {
		
	}
	
	@Override
	public void setOverController(OverController oc, OverControllerShadow ocs) {
		mOCS = ocs;
		mOC = oc;
	}

	/**
	 * Starts empty, so id lookups made before appsInfoReady find nothing; appsInfoReady replaces
	 * it by reference.
	 */
	ArrayList<ManifestInfo> allManifestInfo = new ArrayList<ManifestInfo>();

	/**
	 * When its id matches, disposeAppManifest updates without checking online state or Wi-Fi, and
	 * downloadManifestError clears it.
	 */
	HybridAppInfo obviousUpdateApp;

	/**
	 * Limit for downloadFailTimes: the first MD5 mismatch raises the count to 1 and retries, and
	 * the second raises it to 2 and stops.
	 */
	public final static int UPDATETIMES = 2;

	/**
	 * @category 分发更新
	 * @Override
	 */
	@Override
	public void allAppsInfoReady(ArrayList<HybridAppInfo> allHybridAppInfo) {
	}

	/**
	 * @category 分发更新
	 * @Override
	 */
	@Override
	public void appsInfoReady(ArrayList<ManifestInfo> allmanifestInfo) {
		this.allManifestInfo = allmanifestInfo;
	}

	/**
	 * @category 分发更新
	 * @Override
	 */
	@Override
	public void downloadManifestError(HybridAppInfo appInfo) {
		// A failure for the pending obvious update clears it and reports codes 106 and 123 first.
		if (obviousUpdateApp != null && obviousUpdateApp.getAppId().equals(appInfo.getAppId())) {
			obviousUpdateApp = null;
			OverController.sendMsg(106, appInfo);
			OverController.sendMsg(123, appInfo);
		}

		// The reinstall runs whether or not the failing app was the pending update.
		reInstallApp(appInfo);// 更新失败则重新安装
	}

	@Override
	public void downloadManifestFirstSuccess(HybridAppInfo appInfo, Handler updateHandler) {
		installAppAction(appInfo, updateHandler);// @section 安装app
	}

	/**
	 * @category 分发更新
	 * @Override
	 */
	@Override
	public void nativeAppInfoUpdated(HybridAppInfo appInfo) {
		// Handling runs before message 1 is sent, so listeners see it after any update has
		// started.
		disposeAppManifest(appInfo);// @section 更新或下载app
		OverController.sendMsg(1, appInfo);
	}

	/*********************************** section update install *****************************/
	/**
	 * @function:处理跟manifest有关的操作，如果需要更新则更新，反之则离线app
	 */
	private void disposeAppManifest(final HybridAppInfo appInfo) {
		// A matching pending update is applied and then cleared, so it takes effect once.
		if (obviousUpdateApp != null && obviousUpdateApp.getAppId().equals(appInfo.getAppId())) {
			updateAppSilent(appInfo);// 更新app
			obviousUpdateApp = null;
		} else if (appInfo.NetAppInfo == null) {
			// offLineApp has an empty body, so a missing NetAppInfo leaves the app untouched.
			offLineApp(appInfo);// 下线app
		} else if (!appInfo.NetAppInfo.isOnLine()) {
			offLineApp(appInfo);// 下线app
		} else {
			// Without upgradeInAnytime and without Wi-Fi, a needed update is skipped until a later
			// call.
			if (appInfo.isNeedUpdate()) {
				// 如果需要更新
				LOG.d("OC", "upgradeInAnytime" + String.valueOf(appInfo.NetAppInfo.upgradeInAnytime()).toString());
				LOG.d("OC", "WIFI" + String.valueOf(NetCheckTools.isWifiActive(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH())).toString());
				if (appInfo.NetAppInfo.upgradeInAnytime()) {
					updateAppSilent(appInfo);// 更新app
				} else if (NetCheckTools.isWifiActive(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH())) {
					updateAppSilent(appInfo);// 更新app
				}
			}
		}
	}

	private void updateAppSilent(final HybridAppInfo appInfo) {
		// When updating is not allowed, this reports 123 and installs the matching manifest's
		// lastVersion instead; no matching id, or a null lastVersion, ends with nothing installed.
		if (!appInfo.NetAppInfo.isCanUpdate()) {

			OverController.sendMsg(123, appInfo);

			for (ManifestInfo app : allManifestInfo) {
				if (appInfo.getAppId().equals(app.getAppId())) {
					if (appInfo.getLastVersion() != null) {
						installApp(app, appInfo.getLastVersion());// 下载并安装对应的版本
					}
					break;
				}
			}
			return;
		}
		// 准备升级
		appInfo.isFileDowning = true;
		OverController.sendMsg(104, appInfo);
		// Saves to the DOWNLOAD level-two directory under the update file name; the retry below
		// rebuilds the same path.
		mOCS.startDownload(appInfo.getUpdateUrl(), FileController.getLevelTwoDir(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH(), LevelTwoEnum.DOWNLOAD) + "/" + appInfo.NetAppInfo.getUpdateFileName(), new DownLoadListener() {
			@Override
			public void downloadSuccess() {
				// An MD5 mismatch retries and passes this same listener, so the retry's result
				// comes back here.
				if (!mOCS.checkUpdateFileMD5(appInfo)) {
					// 尝试重新下载更新包
					reUpdateAppSilent(appInfo, appInfo.getUpdateUrl(), FileController.getLevelTwoDir(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH(), LevelTwoEnum.DOWNLOAD) + "/" + appInfo.NetAppInfo.getUpdateFileName(), this);
				} else {
					appInfo.isFileDowning = false;
					OverController.sendMsg(105, appInfo);
					// A failed file update falls through to updateFail_ReInstall.
					if (!mOCS.updateFiles(appInfo)) {
						updateFail_ReInstall(appInfo);
					}
				}
			}

			@Override
			public void downloadFailed() {
				// A network failure is reported but not retried, unlike an MD5 mismatch.
				OverController.sendMsg(106, appInfo);
				OverController.sendMsg(123, appInfo);
			}
		});
	}

	@Override
	protected void checkAppsUpdate() {
		// Checks native apps with the cached Context and the shared download manager.
		mOCS.getManifestController().ckeckNativeApps(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH(), mOCS.getDownLoadManager());
	}

	@Override
	public ArrayList<ManifestInfo> getAppinfos() {
		// Returns the live list, not a copy.
		return allManifestInfo;
	}

	protected void reInstallApp(HybridAppInfo appInfo) {
		// 原app无法打开，尝试reInstallApp
		for (ManifestInfo info : allManifestInfo) {
			// Only the first matching manifest is used; with no match nothing is installed.
			if (appInfo.getAppId().equals(info.getAppId())) {
				installApp(info);//下载并安装最新的版本
				break;
			}
		}
	}

	public void installAppById(String appId) {
		for (ManifestInfo manifestInfo : allManifestInfo) {
			if (appId.equals(manifestInfo.getAppId())) {
				installApp(manifestInfo);
				return;
			}
		}
		// An unknown id still gets an install attempt through a placeholder manifest that holds
		// only the id.
		installApp(new ManifestInfo(appId, "none appDes", " none appName"));
	}

	/**
	 * 从网络安装某个app
	 * 
	 * @param appId
	 */
	public void installFromNetwork(String appId) {
		// 从已经得到的manifest中寻找可以安装的app
		ManifestInfo manifestInfo = null;
		for (ManifestInfo manifestInfo_1 : allManifestInfo) {
			if (appId.equals(manifestInfo_1.getAppId())) {
				manifestInfo = manifestInfo_1;
				break;
			}
		}
		// 如果原先的manifest不存在，则尝试新去获取一个
		if (manifestInfo == null) {
			manifestInfo = new ManifestInfo(appId, "none appDes", " none appName");
		}
		// 尝试安装
		OverController.sendMsg(101, manifestInfo.getAppId());
		// A null URL asks for the latest version, unlike the two-argument installApp.
		mOCS.getManifestController().getAppInfoFirst(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH(), manifestInfo, mOCS.getDownLoadManager(), mOCS.getAppInfoUpdateHandler(), null);
	}

	/**
	 * 安装指定版本的app
	 * 
	 * @param manifest
	 */
	private void installApp(ManifestInfo manifest, String spefictVer) {
		// Base and version are joined with no separator, so base "B" and version "V" give "BV".
		String url = ConfigManager.getInstance().getUrlBase() + spefictVer;
		OverController.sendMsg(101, manifest.getAppId());
		mOCS.getManifestController().getAppInfoFirst(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH(), manifest, mOCS.getDownLoadManager(), mOCS.getAppInfoUpdateHandler(),url );
	}

	/**
	 * 安装最新版本的app
	 * 
	 * @param manifest
	 */
	@Override
	public void installApp(ManifestInfo manifest) {
		OverController.sendMsg(101, manifest.getAppId());
		mOCS.getManifestController().getAppInfoFirst(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH(), manifest, mOCS.getDownLoadManager(), mOCS.getAppInfoUpdateHandler(), null);
	}

	/**
	 * @function: 安装app的具体操作
	 * @param appInfo
	 *            : 传入的appManifest
	 */
	private void installAppAction(final HybridAppInfo appInfo, final Handler installHandler) {
		// 不能升级则取其中的版本去升级
		if (!appInfo.isCanUpdate()) {
			// Same fallback as in updateAppSilent, but without sending message 123.
			for (ManifestInfo app : allManifestInfo) {
				if (appInfo.getAppId().equals(app.getAppId())) {
					// 尝试安装特定版本
					if (appInfo.getLastVersion() != null) {
						installApp(app, appInfo.getLastVersion());// 下载并安装对应的版本
					}
					break;
				}
			}
			return;
		}

		downloadAppSilentFirst(appInfo, installHandler);
	}

	/**
	 * @function:首次下载app
	 */
	private void downloadAppSilentFirst(final HybridAppInfo appInfo, final Handler installHandler) {
		appInfo.isFileDowning = true;
		OverController.sendMsg(104, appInfo);
		mOCS.startDownload(appInfo.getInstallationPackageURL(), FileController.getLevelTwoDir(((ContextHolder)Cache.getCache_object(CACHENAME_APPCONTROLLER_CONTEXTHOLDER)).getContext_ACCH(), LevelTwoEnum.DOWNLOAD) + "/" + appInfo.getInstallFileName(), new DownLoadListener() {
			@Override
			public void downloadSuccess() {
				// Unlike the update path, an install MD5 mismatch is not retried: it reports 106
				// through the update handler and calls appError.
				if (!mOCS.checkInstallFileMD5(appInfo)) {
					OverController.sendMsg(mOCS.getAppInfoUpdateHandler(), 106, appInfo);
					mOCS.appError(appInfo, mOCS.getAppInfoUpdateHandler());
				} else {
					OverController.sendMsg(105, appInfo);
					appInfo.isFileDowning = false;
					// Files install with the update handler, but a failure reports appError to the
					// handler passed in from downloadManifestFirstSuccess.
					if (!mOCS.installFiles(appInfo, mOCS.getAppInfoUpdateHandler())) {
						mOCS.appError(appInfo, installHandler);
					}
				}
			}

			@Override
			public void downloadFailed() {
				OverController.sendMsg(106, appInfo);
			}
		});
	}

	/**
	 * @function:app更新失败后，尝试重新安装
	 */
	private void updateFail_ReInstall(HybridAppInfo appInfo) {
		// Message 129 is always sent; a reinstall follows only for compulsory upgrades.
		OverController.sendMsg(129, appInfo);
		if (appInfo.isCompulsivelyUpgrade()) {
			// 原app无法打开，尝试reInstallApp
			reInstallApp(appInfo.NetAppInfo);
		}
	}

	/*********************************** section update install *****************************/

	/**
	 * 下线app，目前不做处理
	 */
	private void offLineApp(HybridAppInfo appInfo) {
	}

	public Plugin getPlugin(String id) {
		// Uses mOC, so setOverController must have run for the plugin to get a controller.
		return Plugin.createPlugin(mOC, id);
	}

	private void reUpdateAppSilent(final HybridAppInfo appInfo, final String downloadUrl, final String filePath, final DownLoadListener listener) {
		// The counter lives on appInfo, so it builds up across retries of the same object.
		appInfo.downloadFailTimes++;
		LOG.d("TAG", "reUpdateAppSilent" + appInfo.downloadFailTimes + ", max : " + UPDATETIMES + "," + appInfo.isCompulsivelyUpgrade());
		if (appInfo.downloadFailTimes >= UPDATETIMES) {
			appInfo.isFileDowning = false;
			OverController.sendMsg(106, appInfo);
			OverController.sendMsg(123, appInfo);
			// 原app更新太多次了，尝试reInstallApp
			if (appInfo.NetAppInfo.isCompulsivelyUpgrade()) {
				reInstallApp(appInfo.NetAppInfo);
			}
		} else {
			// Retries with the same URL, path and listener, so a further mismatch calls back into
			// this method.
			mOCS.startDownload(downloadUrl, filePath, listener);
		}
	}
}
