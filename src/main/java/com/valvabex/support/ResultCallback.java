/*
 * Single-method callback that receives an untyped result object.
 */
package com.valvabex.support;

public interface ResultCallback {
    public void onResult(Object result);
}
