/*
 * Holds one plugin registration: a service name plus either a ready plugin instance or a class
 * name to create later. loadPlugin returns the cached instance if there is one. Otherwise it
 * builds the class by reflection, calls initialize with the interface and web view, and caches the
 * result. Any failure is logged and gives null, so callers must check the result.
 */
package com.valvabex.cordova;

import com.valvabex.hybridframe.log.Logger;

public class PluginEntry {
    public String service = "";

    public String className = "";

    public ActivityResultCallback plugin = null;

    public boolean initialized = false;

    /**
     * The class name is taken from the instance's runtime class; initialized stays false even
     * though a plugin is already present.
     */
    public PluginEntry(String service, ActivityResultCallback plugin) {
        this.service = service;
        this.plugin = plugin;
        this.className = plugin.getClass().getName();
        this.initialized = false;
    }

    /**
     * No instance exists yet, so the first loadPlugin call creates it; onload is only stored in
     * initialized and is not acted on here.
     */
    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.className = pluginClass;
        this.initialized = onload;
    }

    public ActivityResultCallback loadPlugin(CordovaWebView webView, CordovaInterface cordovaInterface) {
        if (this.plugin != null) {
            return this.plugin;
        }
        try {
            // An empty or null class name yields a null class, which isPluginClass rejects, so the
            // method returns null instead of throwing.
            Class<?> cls = loadClass(this.className);
            if (isPluginClass(cls)) {
                // Reflection needs a public no-argument constructor; a missing class, a failed
                // construction or an exception inside initialize all land in the catch below.
                this.plugin = (ActivityResultCallback) cls.newInstance();
                this.plugin.initialize(cordovaInterface, webView);
                return this.plugin;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(getClass().getName(), "Error adding plugin " + this.className + ".");
        }
        return null;
    }

    private Class<?> loadClass(String className) throws ClassNotFoundException {
        if (className != null && !"".equals(className)) {
            return Class.forName(className);
        }
        return null;
    }

    private boolean isPluginClass(Class<?> clz) {
        if (clz != null) {
            return ActivityResultCallback.class.isAssignableFrom(clz);
        }
        return false;
    }
}
