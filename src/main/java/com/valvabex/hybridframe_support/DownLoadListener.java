/*
 * Callback contract reporting whether a download finished or failed.
 */
package com.valvabex.hybridframe_support;

public interface DownLoadListener {

    public void downloadFailed ();
    public void downloadSuccess ();
}
