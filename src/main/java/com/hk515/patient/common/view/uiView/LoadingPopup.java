/*
 * Shows a full-screen loading overlay as a PopupWindow centred on the activity's decor view, with
 * an optional message. The Activity constructor builds a popup that the back key only closes. The
 * RequestConfig constructor builds one whose back key also cancels the pending HTTP request for
 * the config's URL. show and showWithMessage fetch and cache the decor view on first use, then
 * display the popup. dismiss hides it.
 */
package com.hk515.patient.common.view.uiView;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils;

/**
 * 登录 和 网络请求加载显示,也可仅作为加载提示框显示
 */
public class LoadingPopup {
    private PopupWindow popupWindow;
    private Activity activity;
    private TextView messageView;

    /**
     * Anchor for showAtLocation. It starts null, is filled on the first show while the activity is
     * alive, and is reset to null after a BadTokenException.
     */
    private View decorView;


    public LoadingPopup(final Activity activity) {
        this.activity = activity;
        initPopup(activity);
    }

    /**
     * 初始化 加载提示框 同时 获取当前Activity的contentView 作为加载提示框的显示位置 此外还可以控制loading提示取消网络请求
     * @param requestConfig
     */
    public LoadingPopup(RequestConfig requestConfig) {
        // Returning early leaves activity and popupWindow null, so every later show,
        // showWithMessage or dismiss call on this instance does nothing.
        if(requestConfig.getActivity() == null || requestConfig.getActivity().isFinishing()) {
            return;
        }
        activity = requestConfig.getActivity();
    	initPopupWithCancel(requestConfig,requestConfig.getActivity(), requestConfig.getUrl());
    }

    private void initPopupWithCancel(final RequestConfig requestConfig, final Activity activity, final String url)
    {
        if(activity == null || activity.isFinishing()) {
            return;
        }
		View view = activity.getLayoutInflater().inflate(R.layout.ej, null);
        messageView = (TextView) view.findViewById(R.id.bj);
		// Focus in touch mode lets the back key reach this view's OnKeyListener while the
		// focusable popup is up.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		popupWindow = new PopupWindow(view);
		// MATCH_PARENT on both sides makes the overlay cover the whole window and block touches
		// beneath it.
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// 如果按下了返回键
				if (keyCode == KeyEvent.KEYCODE_BACK) {
                    HttpManager.getInstance(activity);
                    // The request is cancelled by its full URL, built from the base URL plus the
                    // config's path. The config's need-login flag is cleared before that cancel.
                    String cancelUrl = HttpManager.getBaseUrl(activity) + url;
                    LogUtils.AppLogger.logTagged(LoadingPopup.this.getClass().getName(), "cancelUrl:" + cancelUrl);
                    requestConfig.setNeedLogin(false);
                    HttpManager.getInstance(activity).cancel(cancelUrl);
                    if(popupWindow != null && popupWindow.isShowing()) {
                        try {
                            popupWindow.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    // Returning true consumes the back press, so the activity does not also handle
                    // it. Other keys return false and pass through.
                    result = true;
				}
				return result;
			}
		});
    }
    
    private void initPopup(Activity activity)
    {
		View view = activity.getLayoutInflater().inflate(R.layout.ej, null);
        messageView = (TextView) view.findViewById(R.id.bj);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		popupWindow = new PopupWindow(view);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// 如果按下了返回键
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Unlike the request variant, back here only closes the overlay and leaves any
					// network work running.
					if(popupWindow != null){
						if(popupWindow.isShowing()){
							try {
								popupWindow.dismiss();
							}
							catch (Exception ex){

							}
						}						
					}
					
					result =  true;
				}
				return result;
			}
		});
    }

    public void show()
    {
        // The decor view is read only from a live activity. If the activity is finishing, nothing
        // is shown.
        if(decorView == null && activity != null && !activity.isFinishing()) {
            decorView = activity.getWindow().getDecorView();
        }
        if (decorView != null) {
            showPopup();
        }
    }

    public void showWithMessage(String message)
    {
        if(decorView == null && activity != null && !activity.isFinishing()) {
            decorView = activity.getWindow().getDecorView();
        }
        if (decorView != null) {
            // Only this path sets the text. show() keeps whatever text was set last, or the
            // layout's default.
            messageView.setText(message);
            showPopup();
        }
    }
    
    private void showPopup()
    {
        if (popupWindow != null) {
            try {
                // Centred on the decor view with zero offsets. This throws BadTokenException when
                // the activity's window token is no longer valid.
                popupWindow.showAtLocation(decorView,
                        Gravity.CENTER, 0, 0);
            }
            catch (WindowManager.BadTokenException ex)
            {
                // On a bad window token the cached decor view is dropped, so a later show() fetches
                // it again.
                decorView = null;
            }
        }
    }
    
    public void dismiss()
    {
        // Does nothing when no popup was built or none is showing. Any exception from dismissing
        // is swallowed.
        if (popupWindow != null) {
        	try{
        		if(popupWindow.isShowing()){
        			popupWindow.dismiss();
        		}
        	}
        	catch(Exception ex){
        		
        	}
        }
    }

}
