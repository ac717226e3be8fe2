/*
 * Loads the hybrid framework's XML config into a static plugin table and a static list of allowed
 * origins, then answers plugin-list and URL queries from them. Before init has run, both are
 * empty, so no plugins are listed and only local, javascript: and about: URLs pass. Every public
 * method is synchronized on the class, so reads never overlap with loading.
 */
package com.valvabex.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import com.valvabex.hybridframe.log.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取混合框架配置 res/xml/paf_cordova_config.xml：
 * &lt;feature name="服务名"&gt;&lt;param name="android-package" value="类名"/&gt;&lt;param name="onload" value="true"/&gt;&lt;/feature&gt;
 * 注册原生插件；&lt;access origin="https://*.example"/&gt; 为允许加载的网址（白名单）。
 */
public class CordovaUtils {
    private static final String TAG = "CordovaUtils";
    public static final String CONFIG_NAME = "paf_cordova_config";

    /**
     * Insertion order keeps plugins in the order the config file lists them. A repeated service
     * name replaces the earlier class but keeps the earlier position.
     */
    private static final Map<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();
    private static final List<String> origins = new ArrayList<String>();
    private static boolean loaded;

    public static synchronized void init(Context context) {
        // Calls made after a successful load return at once, so a loaded config is not parsed
        // again.
        if (loaded || context == null) {
            return;
        }
        int id = context.getResources().getIdentifier(CONFIG_NAME, "xml", context.getPackageName());
        // A missing resource is logged and leaves loaded false, so a later call tries again.
        if (id == 0) {
            Logger.error(TAG, "res/xml/" + CONFIG_NAME + ".xml not found");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            String pluginClass = null;
            boolean onload = false;
            int event = xml.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                        // Each feature starts fresh, so a class or onload value never carries over
                        // from the previous feature.
                        pluginClass = null;
                        onload = false;
                    } else if ("param".equals(tag) && service != null) {
                        String name = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        if ("android-package".equals(name)) {
                            pluginClass = value;
                        } else if ("onload".equals(name)) {
                            onload = "true".equals(value);
                        }
                    } else if ("access".equals(tag)) {
                        String origin = xml.getAttributeValue(null, "origin");
                        if (origin != null) {
                            origins.add(origin);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    // A feature with no name or no android-package param is dropped when its end
                    // tag is reached.
                    if (service != null && pluginClass != null) {
                        entries.put(service, new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
                event = xml.next();
            }
            // Set only after the whole document has been read. A parse error leaves it false.
            loaded = true;
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "read " + CONFIG_NAME + " failed", e);
        } finally {
            xml.close();
        }
    }

    /**
     * 每次调用返回新的 PluginEntry，供一个 WebView 的插件管理器使用
     */
    public static synchronized List<PluginEntry> createPluginEntries() {
        List<PluginEntry> list = new ArrayList<PluginEntry>();
        for (PluginEntry e : entries.values()) {
            // Builds a new entry from each stored one, so each plugin manager gets its own objects
            // rather than the shared ones. The onload flag is passed as the third argument.
            list.add(new PluginEntry(e.service, e.className, e.initialized));
        }
        return list;
    }

    /**
     * file:// 以及白名单中的网址允许加载。白名单项形如 "*"、"https://host"、"https://*.example.com"。
     */
    public static synchronized boolean isAllowedUrl(String url) {
        if (url == null) {
            return false;
        }
        // Local files and javascript: and about: URLs pass without checking the whitelist.
        if (url.startsWith("file://") || url.startsWith("javascript:") || url.startsWith("about:")) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // A URL without a scheme or a host, such as a mailto: address, is refused.
        if (scheme == null || host == null) {
            return false;
        }
        for (String origin : origins) {
            // A single * entry allows every URL that has both a scheme and a host.
            if ("*".equals(origin)) {
                return true;
            }
            Uri o = Uri.parse(origin);
            // An origin whose scheme differs from the URL's, ignoring case, is skipped.
            if (o.getScheme() != null && !o.getScheme().equalsIgnoreCase(scheme)) {
                continue;
            }
            String oh = o.getHost();
            if (oh == null) {
                continue;
            }
            if (oh.startsWith("*.")) {
                String suffix = oh.substring(1).toLowerCase();
                if (host.toLowerCase().endsWith(suffix)) {
                    return true;
                }
            } else if (oh.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }
}
