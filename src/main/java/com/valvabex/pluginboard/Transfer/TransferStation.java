/*
 * Sets up one shared station object that supplies the Android Context to the app controller and
 * exposes plugin lookup and network install. initSpileBoard must run first: it creates or reuses
 * the instance, stores it in Cache under two keys, sets its context, binds the AppController
 * singleton and passes that controller to Console. Until then, mAppController is null for
 * getPlugin and installApp.
 */
package com.valvabex.pluginboard.Transfer;

import android.content.Context;

import com.valvabex.hybridframe.Console;
import com.valvabex.hybridframe.base.Cache;
import com.valvabex.pluginboard.appcontroller.AppController;
import com.valvabex.pluginboard.define.Plugin;
import com.valvabex.pluginboard.vehicle.VehicleManager;

public class TransferStation implements AppController.ContextHolder{
	Context context;
	static TransferStation mTransferStation;
	static AppController mAppController;
	static VehiclePortals mVehiclePortals;

	/**
	 * Only gives station code a type under which a VehicleManager.VehiclePortals can be held in
	 * the static field.
	 */
	abstract class VehiclePortals implements VehicleManager.VehiclePortals{

	}


	static protected void setVehiclePortals(VehiclePortals vehiclePortals) {
		TransferStation.mVehiclePortals = vehiclePortals;
	}
	static protected VehiclePortals getVehiclePortals(){
		return mVehiclePortals;
	}


	public TransferStation() {

	}

	/**
	 * @function AppManagement
	 * @use: 以下为插件管理功能的入口
	 */
	public static AppController getAppController() {
		return mAppController;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Repeated calls keep the same instance but overwrite its context and re-register everything
	 * in Cache.
	 */
	public static void initSpileBoard(Context context) {
		if (mTransferStation == null) {
			mTransferStation = new TransferStation();
		}
		// 将实例注入到缓存中，供其他模块取用
		Cache.setCache_object("VTransferStation", mTransferStation);
		// AppController reads its Context through this cache entry on every download and manifest
		// call, so this registration is what makes those calls work.
		Cache.setCache_object(AppController.CACHENAME_APPCONTROLLER_CONTEXTHOLDER, mTransferStation);
		mTransferStation.context = context;
		mAppController = AppController.getAppController();

		Cache.setCache_object("CACHE_UPDATEMANAGER", mAppController);
		Console.initHybridFrame(context);
		Console.ensureUpdateManager(mAppController);
	}

	public Plugin getPlugin(String id) {
		return mAppController.getPlugin(id);
	}

	/**
	 * Delegates to installFromNetwork, which resolves the manifest by id itself.
	 */
	public void installApp(Context context, String appId) {
		mAppController.installFromNetwork(appId);
	}

	@Override
	public Context getContext_ACCH() {
		return getContext();
	}
}
