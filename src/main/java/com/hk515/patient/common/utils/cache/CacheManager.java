/*
 * Persists values as one file per key in a named directory under the app's cache directory, each
 * file holding a serialized CacheObject built from the value and its lifetime. The static get
 * keeps one manager per name for the life of the process. All writes go through the synchronized
 * put(String, Object, int) and all reads through the synchronized get(String); the other put, save
 * and get methods forward to these two. JSON values are kept as their text, and the typed getters
 * rebuild them from it, dropping entries that CacheObject.isOutOfDate reports as stale.
 */
package com.hk515.patient.common.utils.cache;

import android.content.Context;

import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.entity.CacheObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据缓存：每个缓存名一个目录（应用 cache 目录下），每个 key 一个文件，
 * 文件内容是序列化的 {@link CacheObject}（对象、保存时刻、有效期）。
 * JSONObject / JSONArray 以文字存放。读 CacheObject 时过期的也返回，由调用方看 isOutOfDate；
 * getAsString / getAsJSONObject / getJSONObject / getJsonArray 对过期项返回 null。
 */
public class CacheManager {

    private static final String DEFAULT_NAME = "default";
    /**
     * Keyed by cache name. A Context passed on a later call for a name already here is not used,
     * because the directory was fixed on the first call.
     */
    private static final Map<String, CacheManager> managers = new HashMap<>();

    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
    }

    /**
     * 指定名字的缓存
     */
    public static synchronized CacheManager get(Context context, String name) {
        CacheManager manager = managers.get(name);
        if (manager == null) {
            // The directory is only described here. put creates it on the first write, so reading
            // an unused cache simply finds no file.
            File dir = new File(new File(context.getApplicationContext().getCacheDir(), "CacheManager"), name);
            manager = new CacheManager(dir);
            managers.put(name, manager);
        }
        return manager;
    }

    public static CacheManager getCache(Context context, String name) {
        return get(context, name);
    }

    /**
     * 默认缓存
     */
    public static CacheManager getInstance(Context context) {
        return get(context, DEFAULT_NAME);
    }

    public static CacheManager getDefaultCache(Context context) {
        return get(context, DEFAULT_NAME);
    }

    /* ---------------- 写入 ---------------- */

    /**
     * @param value    JSONObject、JSONArray 或可序列化对象
     * @param lifeTime 有效期(秒)，不大于0表示永不过期
     */
    public synchronized boolean put(String key, Object value, int lifeTime) {
        Serializable object;
        // JSON values become a String, which getAsString returns unchanged and the JSON getters
        // parse back.
        if (value instanceof JSONObject || value instanceof JSONArray) {
            object = value.toString();
        } else if (value == null || value instanceof Serializable) {
            object = (Serializable) value;
        } else {
            AppLogger.warn("CacheManager: " + value.getClass().getName() + " 不能序列化，未缓存 " + key);
            return false;
        }
        // Returns false without logging when the directory can't be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
            out.writeObject(new CacheObject(object, lifeTime));
            return true;
        } catch (Exception e) {
            AppLogger.logException("CacheManager 写缓存出错：" + key, e);
            // A failed write may leave a partly written file, so it is deleted rather than kept
            // for get to fail on each time.
            fileOf(key).delete();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Saves with lifetime 0, as do save, putCache, putEntry, putString and putJSONObject. Among
     * the forwarding methods, only saveCache passes a lifetime through.
     */
    public boolean put(String key, Object value) {
        return put(key, value, 0);
    }

    public boolean save(String key, Object value) {
        return put(key, value, 0);
    }

    public boolean saveCache(String key, Object value, int lifeTime) {
        return put(key, value, lifeTime);
    }

    public boolean putCache(String key, Object value) {
        return put(key, value, 0);
    }

    public boolean putEntry(String key, Object value) {
        return put(key, value, 0);
    }

    public boolean putString(String key, String value) {
        return put(key, value, 0);
    }

    public boolean putJSONObject(String key, JSONObject value) {
        return put(key, value, 0);
    }

    /* ---------------- 读取 ---------------- */

    /**
     * @return 缓存项（过期的也返回），没有或读不出时为 null
     */
    public synchronized CacheObject get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Any read failure is logged and gives null, the same as a missing key. This includes
            // a file holding something other than a CacheObject, which throws ClassCastException.
            return (CacheObject) in.readObject();
        } catch (Exception e) {
            AppLogger.logException("CacheManager 读缓存出错：" + key, e);
            return null;
        } finally {
            close(in);
        }
    }

    public CacheObject getCache(String key) {
        return get(key);
    }

    public CacheObject getCacheObject(String key) {
        return get(key);
    }

    public CacheObject getEntry(String key) {
        return get(key);
    }

    /**
     * @return 未过期的文字，没有时为 null
     */
    public String getAsString(String key) {
        CacheObject cache = get(key);
        // An expired entry and a stored null both give null, like a missing key. A non-String
        // value gives its toString text, e.g. an Integer 5 gives "5".
        if (cache == null || cache.isOutOfDate() || cache.getObject() == null) {
            return null;
        }
        return cache.getObject().toString();
    }

    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        try {
            // Any text that isn't a JSON object, including a stored JSON array, gives null instead
            // of an exception.
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject getJSONObject(String key) {
        return getAsJSONObject(key);
    }

    public JSONArray getJsonArray(String key) {
        String text = getAsString(key);
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /* ---------------- 删除 ---------------- */

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    /**
     * 删除本缓存的全部项
     */
    public synchronized void clear() {
        // Only the files directly in this cache's directory are deleted and the directory itself
        // stays. listFiles gives null when the directory doesn't exist yet.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileOf(String key) {
        // Keys map to file names through AppUtil.md5. String.valueOf makes a null key use the same
        // file as the text "null".
        return new File(dir, AppUtil.md5(String.valueOf(key)));
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
