/*
 * Mutable holder for the arguments of one plugin launch, together with the calling activity and
 * the result callback.
 */
package com.valvabex.pluginboard.portals;

import android.app.Activity;

class PluginLaunchParams {
	
	public Activity activity;
	public String pluginId;
	public String bundleKey;
	public String sessionId;
	public String businessParams;
	public String userInfo;
	public Portals.PAFPluginCallback callback;
	/**
	 * Set to false by the constructor; nothing in this class changes it afterwards.
	 */
	public boolean launched;
	
	public PluginLaunchParams(Activity activity,
                              String pluginId, String bundleKey,
                              String sessionId, String businessParams,
                              String userInfo,
                              Portals.PAFPluginCallback callback)
	{
		launched = false;
		this.activity = activity;
		this.pluginId = pluginId;
		this.bundleKey = bundleKey;
		this.sessionId = sessionId;
		this.businessParams = businessParams;
		this.userInfo = userInfo;
		this.callback = callback;
	}
}
