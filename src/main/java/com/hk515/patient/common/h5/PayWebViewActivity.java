/*
 * Handles results of screens started from the H5 page. After the parent's own handling, an OK
 * result for request code 103 or 105 writes code 0 into the inherited callBackJson. Code 104 does
 * the same after setCookie() when hadRealNameAuth() is true, and otherwise starts real-name
 * authentication instead. JSON errors are only logged.
 */
package com.hk515.patient.common.h5;

import android.app.Activity;
import android.content.Intent;

import com.hk515.patient.h5.H5WebViewAcitivty;
import com.hk515.patient.utils.LogUtils;

import org.json.JSONException;

/**
 * The result codes are compared with == on ints, so a code other than 103, 104 or 105 leaves
 * callBackJson untouched.
 */
public class PayWebViewActivity extends H5WebViewAcitivty {
    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // A cancelled or failed result skips every branch, so no code is written.
        if( resultCode == Activity.RESULT_OK ) {
            if( requestCode == 104 ) {
                if( !hadRealNameAuth() ) {
                    startRealNameAuth();
                }
                else {
                    setCookie();
                    try {
                        callBackJson.put( "code", 0 );
                    } catch( JSONException e ) {
                        LogUtils.error( e.getMessage() );
                    }
                }
            }
            if( requestCode == 103 ) {
                try {
                    callBackJson.put( "code", 0 );
                } catch( JSONException e ) {
                    LogUtils.error( e.getMessage() );
                }
            }
            if( requestCode == 105 ) {
                try {
                    callBackJson.put( "code", 0 );
                } catch( JSONException e ) {
                    LogUtils.error( e.getMessage() );
                }
            }
        }
    }
}
