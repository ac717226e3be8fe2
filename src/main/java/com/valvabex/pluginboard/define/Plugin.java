/*
 * Links a plugin id to the OverController that looks up its local app info. createPlugin is the
 * only way to build one: it sets both fields, then runs the lookup, which tags any info it finds
 * with this Plugin. getAppInfo repeats the lookup and tagging on each call, and isNeedInstall is
 * true when no info exists.
 */
package com.valvabex.pluginboard.define;

import com.valvabex.hybridframe_support.ManifestController;
import com.valvabex.hybridframe_support.OverController;

public class Plugin {

    public String id;

    OverController mOC;

    private Plugin(){

    }

    public static Plugin createPlugin(OverController oc, String id){
        Plugin plugin = new Plugin();
        plugin.id = id;
        plugin.mOC = oc;
        plugin.updatePluginToAppInfo();

        return plugin;
    }

    private ManifestController.HybridAppInfo updatePluginToAppInfo(){

        ManifestController.HybridAppInfo info = mOC.getLocalLastAppInfo(id);

        if(info != null)
            info.setTag(this);

        return info;

    }

    public ManifestController.HybridAppInfo getAppInfo() {
        return updatePluginToAppInfo();
    }

    public boolean isNeedInstall(){
        return mOC.getLocalLastAppInfo(id) == null;
    }

}
