/*
 * Supplies a device identifier from the library utility and a client id tied to this installation,
 * which is created once and kept in private preferences. After the first successful read, the
 * client id is cached in a static field, so later calls skip the preferences.
 */
package com.valvabex.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jallelia.sdk.common.utils.PAUDIDUtil;

import java.util.UUID;

/**
 * 设备与客户端标识。
 * deviceId：设备级UDID（私有目录和外存储各存一份，见 PAUDIDUtil）；
 * clientId：本应用安装级标识，首次取用时生成并保存。
 */
public class ClientIdProvider {

    private static final String SP_NAME = "spileBoard_client";
    private static final String KEY_CLIENT_ID = "clientId";

    /**
     * Stays null until getClientId has a context to read or create the id with.
     */
    private static String clientId;

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        return PAUDIDUtil.uuid(context);
    }

    /**
     * Synchronized so that two first callers cannot each create and store a different id.
     */
    public static synchronized String getClientId(Context context) {
        if (!TextUtils.isEmpty(clientId)) {
            return clientId;
        }
        // When there is no cached id and no context, this returns an empty string and caches
        // nothing.
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_CLIENT_ID, null);
        if (TextUtils.isEmpty(id)) {
            // Produces 32 hex characters: a random UUID with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, id).apply();
        }
        clientId = id;
        return id;
    }
}
