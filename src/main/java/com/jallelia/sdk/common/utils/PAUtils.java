/*
 * Holds logging helpers gated by a debug flag, an asset text reader, a classpath properties
 * loader, an argument accessor and toast display. All toasts share one reused Toast instance. A
 * JSON array of messages is shown one at a time through a Handler-driven queue, which a
 * single-message call cancels.
 */
package com.jallelia.sdk.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;

public class PAUtils {

	/**
	 * While false, e and d write nothing; when true, both log under the tag "pafsdk".
	 */
	private static boolean DEBUG = false;
	
	private static Handler mHandler;
	private static ArrayList<String> mToastArray;
	private static Toast mToast;
	
	private static final int TOAST_TIME = 2000;
	/**
	 * Shows and removes the head of mToastArray, then reposts itself while entries remain, so
	 * messages appear every TOAST_TIME ms. It relies on showToast(Context, JSONArray) having set
	 * mToast and mHandler before the first post.
	 */
	private static Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if(mToastArray != null && mToastArray.size() > 0){
				mToast.setText(mToastArray.get(0));
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
				mToastArray.remove(0);
				if(mToastArray.size() > 0){
					mHandler.postDelayed(mRunnable, TOAST_TIME);
				}
			}
		}
	};
	
	/**
	 * Returns "" for a null list or a pos past the end; for example, a list of size 2 with pos 2
	 * gives "". pos must not be negative.
	 */
	public static String getArg(ArrayList<String> args, int pos){
    	if(args == null || args.size() <= pos){
    		return "";
    	}else{
    		return args.get(pos);
    	}
    }
	
	public static void e(String message){
		if(DEBUG){
			Log.e("pafsdk", message);
		}
	}

    public static void d(String message){
        if(DEBUG){
            Log.d("pafsdk", message);
        }
    }
	
	/**
	 * Joins lines without separators, decoding with the default charset. On an IOException,
	 * returns what was read so far.
	 */
	public static String getAssertContent(Activity activity, String name){
		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		try
	    {	
			is = activity.getAssets().open(name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				PAUtils.e("--" + line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		PAUtils.e(sb.toString());
		return sb.toString(); 
    }
	
	public static void showToast(Context context, String message){
		// Stops any pending array queue before showing this message at once. Queued entries stay
		// in mToastArray but are no longer posted.
		removeCallbacks();
		if(mToast == null){
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(message);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	@SuppressLint("ShowToast")
	public static void showToast(Context context, JSONArray array){
		removeCallbacks();
		int len = array.length();
		if(len == 0){
			return;
		}
		
		mToastArray = new ArrayList<String>();
		for(int i = 0; i < len; i++){
			mToastArray.add(array.optString(i));
		}
		if(mToast == null){
			mToast = Toast.makeText(context, mToastArray.get(0), Toast.LENGTH_SHORT);
		}
		if(mHandler == null){
			mHandler = new Handler();
		}
		mHandler.postDelayed(mRunnable, TOAST_TIME);
	}
	
	private static void removeCallbacks() {
		if(mHandler != null){
			mHandler.removeCallbacks(mRunnable);
		}
	}

    public static Properties loadProperties(String filename){
        Properties prop = new Properties();
        try {
            // Looks up the file as a classpath resource. An IOException yields empty or partly
            // filled Properties.
            prop.load(PAUtils.class.getClassLoader().getResourceAsStream(filename));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return prop;
    }


}
