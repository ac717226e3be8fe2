/*
 * Keeps text typed into views in one static map keyed by prefix plus view id, and saves that map
 * to or restores it from a per-user "input" cache. saveText and saveString write entries, loadText
 * and restoreText read them back, and removeViews and removeIds drop them. persist stores the
 * whole map under the logged-in user's ID, load swaps in the stored map, and clearUser empties
 * both. All methods share the same map, and load can replace the map object itself.
 */
package com.hk515.patient.common.utils.cache;

import android.app.Application;
import android.widget.TextView;

import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.UserInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户输入的View文本缓存管理
 */
public class ViewStateCache {
    /**
     * Shared by every static method; load may replace this reference with the deserialized map, so
     * callers should not keep their own reference to it.
     */
    private static Map<String, String> values;
    static {
        values = new HashMap<String, String>();
    }

    /**
     * TextView:保存其文本内容
     *
     * @param prefix 多个相同控件保存时，传prefix以标识
     */
    public static void saveText(TextView view, String prefix) {
        // The key is the prefix text followed by the numeric id; for example, prefix "note" and id
        // 5 give "note5".
        String key = prefix + view.getId();
        String content = view.getText().toString();
        values.put(key, content);
    }

    /**
     * The map key is built from prefix and viewId exactly as saveText builds it.
     */
    public static void saveString(String text, String prefix, int viewId) {
        // Because the key is built the same way, loadText on a view with this id reads this value
        // back.
        values.put(prefix + String.valueOf(viewId), StringUtils.nullToEmpty(text));
    }

    /**
     * TextView:恢复其文本内容
     */
    public static String restoreText(TextView view, String prefix) {
        // Same as loadText with setter true, so the view is only changed when a non-empty value is
        // stored.
        return loadText(view, prefix, true);
    }

    /**
     * TextView:读取其文本内容
     *
     * @param setter 是否立即设置为TextView文本
     */
    public static String loadText(TextView view, String prefix, boolean setter) {
        String key = prefix + view.getId();
        String text = StringUtils.nullToEmpty(values.get(key));
        // An empty or missing entry never overwrites the view's current text, even when setter is
        // true.
        if (StringUtils.isNotEmpty(text) && setter) {
            view.setText(text);
        }
        return text;
    }

    /**
     * 将当前实例的Map<String,String>文本内容写入App缓存，key为当前登录的userID
     */
    public static void persist(Application app) {
        // The "input" cache name must match the one used by load and clearUser, or records will
        // not be found.
        CacheManager cache = CacheManager.get(app, "input");

        UserInfo myInfo = LoginManager.getInstance().getUserInfo();
        String userId = myInfo == null ? "" : myInfo.getUserID();
        // Skipped when no user is logged in. The live map is stored as-is, and 2592000 is 30 ×
        // 86400 seconds, which is 30 days.
        if (StringUtils.isNotEmpty(userId)) {
            // 缓存30天
            cache.put(userId, (Serializable) values, 2592000);
        }
    }

    /**
     * 从App缓存中恢复(userID,Map<String,String>)的文本内容
     */
    @SuppressWarnings("unchecked")
    public static boolean load(Application app) {
        // states stays null unless a cached object is found and the cast succeeds.
        Map<String, String> states = null;
        UserInfo myInfo = LoginManager.getInstance().getUserInfo();
        if (myInfo != null) {
            String userId = myInfo.getUserID();
            try {
                CacheObject cache = CacheManager.get(app, "input").getCacheObject(userId);
                // Any exception from reading the record or casting its object is caught below and
                // only logged.
                states = cache != null ? (Map<String, String>) cache.getObject()
                        : null;
            } catch (Exception e) {
                AppLogger.logException("反序列化用户输入缓存出错！", e);
            }
        }

        // On failure the in-memory map is kept, so text saved this session survives; on success it
        // is fully replaced.
        boolean result = states != null;
        if (result) {
            values = states;
        }
        return result;
    }

    /**
     * 删除指定TextView的文本
     */
    public static boolean removeViews(String prefix, TextView... views) {
        boolean result = true;
        if (views.length > 0) {
            // removeKey is called before the && so every key is removed even after an earlier
            // miss; the result is false if any key was absent. With no views it returns true.
            for (TextView view : views) {
                // Careful with the "&&"...
                result = removeKey(prefix + view.getId()) && result;
            }
        }
        return result;
    }

	/**
     * 删除指定ID的文本
     */
	public static boolean removeIds(String prefix, int... ids) {
        boolean result = true;
		// Same evaluation order as removeViews: every id is removed, and any id that was absent
		// makes the result false.
		if (ids.length > 0) {
			for (int id : ids) {
                // Careful with the "&&"...
				result = removeKey(prefix + id) && result;
			}
		}
        return result;
	}

    /**
     * 删除指定key的文本
     */
    private static boolean removeKey(String key) {
        // Returns false when nothing was stored under the key.
        return values.remove(key) != null;
    }

    /**
     * 清空文本，并删除APP缓存record
     */
    public static void clearUser(Application app) {
        // The in-memory map is cleared first, so it is empty whatever happens with the cache
        // record afterwards.
        values.clear();

        String userId = LoginManager.getInstance().getUserInfo().getUserID();
        // With an empty user ID the stored cache record is left in place.
        if (StringUtils.isNotEmpty(userId)) {
            CacheManager cache = CacheManager.get(app, "input");
            cache.remove(userId);
        }

    }

}
