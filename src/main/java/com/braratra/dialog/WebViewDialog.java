/*
 * Shows a full-window dialog holding a WebView under an optional white title bar with one close or
 * back button, and reports the page flow back to a hybrid host activity. Each URL the page starts
 * or navigates to is matched by prefix against the configured success and fail URLs. A match
 * dismisses the dialog and fires a Cordova document event in the host through execJsNow. A
 * PALoading spinner is driven by delayed messages on a shared handler: page start queues a show,
 * while page finish and dismiss queue a hide. Callers construct the dialog and then call showUrl,
 * which loads the page and shows the window.
 */
package com.braratra.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.jallelia.sdk.common.widget.PALoading;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.spileboard.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends Dialog {

	private final static String TAG = "WebViewDialog";
	
	/**
	 * Cast from the constructor's Activity, so the dialog must be created from a
	 * PafHybridframeActivity or the constructor throws ClassCastException.
	 */
	private PafHybridframeActivity activity = null;
	private CloseListener listener;
	private DialogConfig config;
	private PALoading loader;
	private String mCurUrl;
	/**
	 * Set by dismiss and cleared by showUrl; while true, onPageStarted queues no spinner show, so
	 * page events after closing don't bring the spinner back.
	 */
	private boolean hasDismiss = false;
	/**
	 * Shared by the page callbacks, dismiss and onDetachedFromWindow; message 1 shows the spinner
	 * and message 0 hides it, each sent with a 100 ms delay.
	 */
	handleMessage handler=new handleMessage();

	public WebViewDialog(Activity activity, CloseListener listener, DialogConfig config, int rootWidth, int rootHeight, boolean showTitle, String titleStr) {
		super(activity, R.style.paf_dialog);
		this.activity = (PafHybridframeActivity)activity;
		this.config = config;
		this.listener = listener;
		loader=new PALoading(activity);
		// showClose is true only when closeBtn is the empty string. DialogConfig gives that for
		// empty or unparsable JSON, while valid JSON without closeBtn gives "0" and so a back
		// icon.
		initLayout(this.activity, rootWidth, rootHeight, "".equals(config.closeBtn), showTitle, titleStr);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initLayout(final PafHybridframeActivity activity, int rootWidth, int rootHeight, boolean showClose, boolean showTitle, String titleStr) {
		logInfo("init() root size:[" + rootWidth + "," + rootHeight + "]");

		LinearLayout rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																			 ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);

		//Title Bar
		LinearLayout titleBarLayout = new LinearLayout(activity);
		titleBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleBarLayout.setBackgroundColor(Color.WHITE);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int titleBarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm);
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																				 titleBarHeight);
		titleBarLayout.setLayoutParams(titleBarParams);
		
		//Close & BackSpace Button
		ImageButton iButton = new ImageButton(activity);
		int iButtonWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(iButtonWidth,
																			   LinearLayout.LayoutParams.MATCH_PARENT);
		iButton.setLayoutParams(buttonParams);
		iButton.setScaleType(ImageView.ScaleType.CENTER);
		iButton.setImageResource(showClose ? R.drawable.paf_ic_close: R.drawable.paf_ic_back);
		iButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				listener.onClose(activity);
			}
		});
		
		// Gives the icon button a translucent black overlay while pressed and a transparent
		// background otherwise; the empty state set goes last because StateListDrawable picks the
		// first state that matches.
		StateListDrawable bg = new StateListDrawable();

		ColorDrawable pressedColor = new ColorDrawable(0x30000000);
		bg.addState(new int[] {android.R.attr.state_pressed}, pressedColor);

		ColorDrawable defaultColor = new ColorDrawable(0x00000000);
		bg.addState(new int[] {}, defaultColor);
		
		iButton.setBackground(bg);
		
		//Title Text
		TextView titleTextView = new TextView(activity);
		titleTextView.setGravity(Gravity.CENTER);
		int Size = activity.getResources().getDisplayMetrics().widthPixels;
		// The title width leaves room for two button widths, so the text stays centred whether the
		// button sits left or right. For example, with rootWidth 0 on a 1080 px wide screen at
		// density 3, the width is 1080 - 2 * 156 = 768 px.
		int titleTextSize=(rootWidth <= 0 ? Size:rootWidth)-iButtonWidth*2;
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleTextSize,
																		      LinearLayout.LayoutParams.MATCH_PARENT);
		titleTextView.setLayoutParams(titleParams);
		titleTextView.setBackgroundColor(Color.WHITE);
		titleTextView.setTextColor(0xff111111);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleTextView.setSingleLine(true);
		titleTextView.setEllipsize(TextUtils.TruncateAt.END);
		titleTextView.setText(titleStr);
		
		titleBarLayout.addView(titleTextView);
		// Index 1 puts the close icon to the right of the title, and index 0 puts the back icon on
		// its left.
		titleBarLayout.addView(iButton, showClose ? 1 : 0);
		
		// The title bar is hidden, not removed, so the one-pixel divider below it still shows when
		// showTitle is false.
		titleBarLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);

		View titleBarLine = new View(activity);
		LinearLayout.LayoutParams titleBarLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		titleBarLine.setLayoutParams(titleBarLineParams);
		titleBarLine.setBackgroundColor(0xffd1d1d1);

		//WebView 
		webView = new WebView(activity);
		LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																	        LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webParams);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Form entries are neither saved from this dialog nor offered from earlier sessions.
		webView.getSettings().setSaveFormData(false);
		webView.clearFormData();
		// Must run after the WebView is created, since initWebViewClient works on the webView
		// field.
		initWebViewClient();

		rootLayout.addView(titleBarLayout);
		rootLayout.addView(titleBarLine);
		rootLayout.addView(webView);
		this.setContentView(rootLayout);
		// Touching outside the dialog does not close it, so closing goes through the button or the
		// back key, which both tell the listener.
		this.setCanceledOnTouchOutside(false);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}


	private void initWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				logInfo("shouldOverrideUrlLoading url:" + url);
				// Position of the first query separator, used to spot APK links that carry a query
				// string.
				int index=url.indexOf("?");
				if(!TextUtils.isEmpty(config.successUrl) && url.startsWith(config.successUrl)) {
					dismiss();
					notifyOpenSuccess();
				} else if(!TextUtils.isEmpty(config.failUrl) && url.startsWith(config.failUrl)) {
					dismiss();
					notifyOpenFail();
				} else {
					if(url.endsWith(".apk") || (index!=-1 && url.substring(index-4,index).equals(".apk"))){
						Uri uri = Uri.parse(url);
					    Intent it = new Intent(Intent.ACTION_VIEW,uri);
						view.getContext().startActivity(it);
					}else{
						logInfo("reload: " + url);
						view.loadUrl(url);
					}
				}
				// Always true: every URL is either handed off, ends the dialog or is reloaded
				// here, so the WebView never navigates on its own.
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error ) {
				// Any certificate error cancels the load.
				handler.cancel() ;
	 		}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Remembered so that onPageFinished can tell whether the finishing page is the one
				// that last started.
				mCurUrl = url;
				// Cancels a queued hide from the previous page so the spinner stays on across a
				// chain of page starts; a new show is queued only while the dialog is open.
				handler.removeMessages(0);
				if (!hasDismiss) {
					handler.sendEmptyMessageDelayed(1, 100);
				}
				logInfo("onPageStarted url:" +url + ",hasDismiss=" + hasDismiss);
				// Repeats the prefix checks because loads begun by loadUrl or postUrl, such as the
				// first page from showUrl, do not pass through shouldOverrideUrlLoading.
				if(!TextUtils.isEmpty(config.successUrl) && url.startsWith(config.successUrl)) {
					dismiss();
					notifyOpenSuccess();
				} else if(!TextUtils.isEmpty(config.failUrl) && url.startsWith(config.failUrl)) {
					dismiss();
					notifyOpenFail();
				} else { 
					super.onPageStarted(view, url, favicon);
				}
				
			}

			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Nothing has started yet, so there is no spinner to hide.
				if (Strings.isNullOrEmpty(mCurUrl)) {
					return;
				}
				logInfo("onPageEnded url:" + url);
				String decodedUrl = URLDecoder.decode(url);
				String curDecodeCurUrl = URLDecoder.decode(mCurUrl);
				// Both URLs are decoded before the prefix test, so the same address with different
				// percent-encoding still matches; a finish for another URL leaves the spinner up.
				if (decodedUrl.startsWith(curDecodeCurUrl)) {
					handler.sendEmptyMessageDelayed(0, 100);
				}
				
				super.onPageFinished(view, url);
			}
		});
	}
	
	private void notifyOpenFail() {
		// Builds a javascript: URL that fires the openWebview_fail document event through Cordova
		// in the host page.
		StringBuilder builder = new StringBuilder();
		builder.append("javascript:");
		builder.append("cordova.fireDocumentEvent('openWebview_fail');");
		activity.execJsNow(builder.toString());
	}

	private void notifyOpenSuccess() {
		// Same as notifyOpenFail, but fires openWebview_success.
		StringBuilder builder = new StringBuilder();
		builder.append("javascript:");
		builder.append("cordova.fireDocumentEvent('openWebview_success');");
		activity.execJsNow(builder.toString());
	}
	
	public interface CloseListener {
		public void onClose(PafHybridframeActivity activity);
	};

	/**
	 * Created in initLayout, then destroyed and cleared in onDetachedFromWindow, which is why
	 * showUrl checks it for null.
	 */
	private WebView webView = null;
	
	/**
	 * Holds the options parsed from a JSON string. Empty or unparsable input gives successUrl and
	 * failUrl "error" and an empty closeBtn and screenLayout. Valid JSON fills each missing key
	 * with its own default.
	 */
	public static class DialogConfig {
		public final String successUrl;
		
		public final String failUrl;

		public final String closeBtn;

		public final String screenLayout;

		public DialogConfig(String strJson) {
			if(TextUtils.isEmpty(strJson)) {
				successUrl = "error";
				failUrl = "error";
				closeBtn = "";
				screenLayout = "";
			} else {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(strJson);
				} catch (JSONException e) {
					// A parse error is only logged; jsonObject stays null, so the branch below
					// applies the fallback values.
					e.printStackTrace();
				}
				
				if(jsonObject == null) {
					successUrl = "error";
					failUrl = "error";
					closeBtn = "";
					screenLayout = "";
				} else {
					successUrl = jsonObject.optString("successUrl", "error");
					failUrl = jsonObject.optString("failUrl", "error");
					closeBtn = jsonObject.optString("closeBtn", "0");
					screenLayout = jsonObject.optString("screenLayout", "fullFrame");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes back key presses so that the action is handled once, in onKeyUp.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			dismiss();

			if (listener != null) {
				listener.onClose(activity);
			}
		}
		
	    return true;
	}
	
	@Override
	public void dismiss() {
		Log.d(TAG, "dismiss");
		// Set first so that page callbacks firing during teardown queue no new spinner show.
		hasDismiss = true;
		
		// Drops any pending show and hides the spinner both at once and again after 100 ms.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(0, 100);
		loader.dismiss();
		super.dismiss();
	}

	public void showUrl(String url, HashMap<String, String> header, String params) {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Stretches the window to fill the screen, with the area behind it dimmed by half.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		wl.dimAmount = (float) 0.5;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		if (webView != null) {
			// With non-empty params the page is POSTed, the JSON turned into a form-encoded body
			// and the headers not sent. Otherwise it is a GET, sending headers only when they are
			// given.
			if(!TextUtils.isEmpty(params)) {
				String parms = toQueryString(params);
				webView.postUrl(url,parms.getBytes());
			} else {
				if(header == null) {
					webView.loadUrl(url); 
				} else {
					webView.loadUrl(url, header);
				}
			}
		}
		// Cleared before show so that a reopened dialog shows the spinner again for its new page.
		hasDismiss = false;
		show();
	}

	/**
	 * Turns a flat JSON object into key=value pairs joined by &, with each side URL-encoded as
	 * UTF-8 and the pairs in the object's key order. For example, {"q":"a b","n":"1"} can give
	 * q=a+b&n=1. Invalid JSON gives an empty string.
	 */
	public String toQueryString(String json) {
		JSONObject object = null;
		StringBuilder builder = new StringBuilder();
		try {
			object = new JSONObject(json);
			Iterator<?> keys = object.keys();
			String key;
			String value;
			while (keys.hasNext()) {
				try {
					key = keys.next().toString();
					// getString returns values that are not strings, such as numbers, in their
					// text form.
					value = object.getString(key);
					if (builder.length() >= 1) {
						builder.append("&");
					}
					builder.append(URLEncoder.encode(key, "utf-8")).append("=")
							.append(URLEncoder.encode(value, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return builder.toString();
	}
	
	@Override
	public void onDetachedFromWindow() {
		Log.d(TAG, "onDetachedFromWindow");
		// Cancels a pending spinner show and destroys the WebView; after this, showUrl loads
		// nothing because the field is null.
		handler.removeMessages(1);
		loader.dismiss();
		super.onDetachedFromWindow();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	private void logInfo(String info) {
		Log.i(TAG, info);
	}
	
	 class handleMessage extends Handler{
	    	
		public handleMessage() {
		}
		
		public void handleMessage (Message msg)//handle message
		{		
			super.handleMessage(msg);
			// Removing other queued messages of the same kind collapses repeated requests into one
			// show or hide.
			handler.removeMessages(msg.what);
			switch(msg.what)
			{
				case 0:
				{
					if (loader.isShowing()) {
						loader.dismiss();
					}
					break;
				}
				case 1:{
					if (!loader.isShowing()) {
						loader.show("",false);
					}
					break;
				}
				default:
					break;
			}
		}
	};
}
