/*
 * Scans a QR code in two steps. getQrcode registers a capture callback and then opens the capture
 * activity. The callback stores the scanned text in Cache under one fixed key, where getQrString
 * can read it later.
 */
package com.valvabex.pluginboard.vehicle.baseplugin;

import android.content.Context;
import android.content.Intent;

import com.valvabex.hybridframe.base.Cache;
import com.valvabex.pluginboard.tools.zxing.client.android.PafCaptureActivity;

public class QrcodeVehicle
{

    private static final String FLAG_QRSTRING = "FLAG_QRSTRING";

    public static void getQrcode(Context c)
    {

        // The callback is registered before startActivity so that the result of this scan reaches
        // saveQrString.
        PafCaptureActivity.setPafCaptureCallBack(new PafCaptureActivity.PafCaptureCallBack()
        {

            @Override
            public void onStringHasGot(String result)
            {
                saveQrString(result);
            }
        });
        Intent intent = new Intent(c, PafCaptureActivity.class);
        c.startActivity(intent);

    }

    private static final void saveQrString(String result)
    {
        Cache.setCache_object(FLAG_QRSTRING, result);
    }

    /**
     * Reads whatever saveQrString last stored under FLAG_QRSTRING, cast back to String.
     */
    public static final String getQrString()
    {
        return (String) Cache.getCache_object(FLAG_QRSTRING);
    }
}
