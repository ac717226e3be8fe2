/*
 * Callback that receives either a typed result or a failure message.
 */
package com.valvabex.pluginboard.portals;

public interface ResultCallback<T> {
    void success(T result);

    void failure(String msg);
}
