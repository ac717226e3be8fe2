/*
 * Keeps one launch LoadingView per plugin id in a static map shared across the process. A loading
 * screen created before an activity starts can later be found, dismissed and dropped by that
 * plugin id. getOrCreateInstance creates and stores a view only when none is stored, and
 * keepInstance dismisses any view it replaces. dismissInstance and removeInstance drop entries by
 * id, and removeByView drops them by view.
 */
package com.valvabex.hybridframe.bridge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valvabex.hybridframe.view.LoadingView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LaunchLoadingManager {
    /**
     * When true, each lookup, store and removal is logged under the tag LaunchLoadingManager with
     * the plugin id and the view.
     */
    private static boolean debugLog = true;
    /**
     * Raw map from plugin id (String) to LoadingView; it is static and unsynchronized, so entries
     * live until they are removed explicitly.
     */
    private static Map instances = new HashMap();

    /**
     * Reuses the view stored for pluginId and makes one with the given context only on a miss, so
     * a second call with another context still returns the first view.
     */
    public static LoadingView getOrCreateInstance(@NonNull Context context, @NonNull String pluginId) {
        LoadingView loadingView = getInstance(pluginId);
        if(debugLog) {
            Log.d("LaunchLoadingManager", "createInstanceIfNotExist >> " + pluginId + ":" + loadingView);
        }

        if(loadingView == null) {
            loadingView = new LoadingView(context);
            keepInstance(pluginId, loadingView);
        }

        return loadingView;
    }

    @Nullable
    public static LoadingView getInstance(@NonNull String pluginId) {

        return (LoadingView)instances.get(pluginId);
    }

    private static void keepInstance(@NonNull String pluginId, @NonNull LoadingView loadingView) {
        // Before storing, an old view under the same id is dismissed if it is showing; an Error
        // thrown by dismiss is printed and the replacement still goes ahead.
        if(instances.containsKey(pluginId)) {
            LoadingView oldInstance = (LoadingView)instances.get(pluginId);
            if(oldInstance != null) {
                if(oldInstance.isShowing()) {
                    try {
                        oldInstance.dismiss();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }

                removeInstance(pluginId);
            }
        }

        instances.put(pluginId, loadingView);
        if(debugLog) {
            Log.d("LaunchLoadingManager", "keepInstanceWithPluginId >> " + pluginId + ":" + loadingView);
        }

    }

    public static void removeInstance(@NonNull String pluginId) {
        LoadingView loadingView = (LoadingView)instances.remove(pluginId);
        if(debugLog) {
            Log.d("LaunchLoadingManager", "removeInstanceByPluginId >> " + pluginId + ":" + loadingView);
        }

    }

    /**
     * Removes the entry only when the view is showing; a stored view that is not showing stays in
     * the map.
     */
    public static void dismissInstance(@NonNull String pluginId) {
        LoadingView loadingView = getInstance(pluginId);
        if(loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
            removeInstance(pluginId);
        }

    }

    public static void removeByView(LoadingView loadingView) {
        Iterator iterator = instances.entrySet().iterator();

        String temp;
        while(true) {
            if(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                // Linear scan that calls equals on each stored value; the first matching key is
                // removed, and no match leaves the map unchanged.
                if(((LoadingView)entry.getValue()).equals(loadingView)) {
                    temp = (String)entry.getKey();
                    break;
                }

                continue;
            }

            temp = null;
            break;
        }

        if(temp != null) {
            instances.remove(temp);
        }

    }
}
