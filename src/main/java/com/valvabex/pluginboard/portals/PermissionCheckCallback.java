/*
 * Reports a permission check's outcome: an error code with a message, or a typed result.
 */
package com.valvabex.pluginboard.portals;

public interface PermissionCheckCallback<T> {
    void onFailure(int errorcode, String msg);

    void onSuccess(T result);
}
