/*
 * Shows a centered, dimmed alert dialog whose title, message, up to two buttons and an optional
 * back control are filled from a PADialogInfo on each call to show. The caller's PADialogListneer
 * builds every click handler from a script string and the parent activity, and is told of cancel
 * and dismiss. When the parent is a LightCordovaActivity, show also hides either the whole web
 * view or the content matching hideUrl, and the dismiss listener restores the same target.
 */
package com.jallelia.sdk.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.spileboard.R;
import com.jallelia.sdk.common.model.PADialogInfo;

public class PADialog extends Dialog {
	private Button mBtnNegative, mBtnPositive;
	private TextView mTextTitle, mTextContent;
	private View mBtnDivider, mBtnBack;

	
	public PADialog(Context context, int theme) {
        super(context, theme);
        init();
    }
	
	/**
	 * Builds the views once per instance and sizes the window; content arrives later through show,
	 * so the title starts hidden until a non-empty title is given.
	 */
	private void init() {
		setContentView(R.layout.paf_dialog);
		mTextTitle = (TextView) findViewById(R.id.paf_text_title);
		mTextTitle.setVisibility(View.GONE);
		mTextContent = (TextView) findViewById(R.id.paf_text_content);

		mBtnPositive = (Button) findViewById(R.id.paf_btn_positive);
		mBtnNegative = (Button) findViewById(R.id.paf_btn_negative);
		mBtnDivider = findViewById(R.id.paf_btn_divider);
		mBtnBack = findViewById(R.id.paf_btn_back);

		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
		DisplayMetrics d = dialogWindow.getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 80% of the display width in pixels, truncated: a 1080-pixel-wide screen gives
		// 864; the height follows the content.
		lp.width = (int) (d.widthPixels * 0.80f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.7f;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		
	}

	public void show(final PADialogInfo dialogInfo, final PADialogListneer mPADialogListneer, final Activity parentActivity) {
		// Default back handler with an empty script, so the back control has a handler even when
		// showBack is false; it is replaced below when showBack is set.
		mBtnBack.setOnClickListener(mPADialogListneer.getNegativeListener("", parentActivity));
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mPADialogListneer.OnCancel(dialog);
			}
		});
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mPADialogListneer.onDismiss(dialogInfo);
				
				// Restores what the end of show hid: hideBehind takes priority, and hideUrl is
				// used only when it is non-empty.
				if(parentActivity instanceof LightCordovaActivity) {
					if (dialogInfo.hideBehind) {
						((LightCordovaActivity) parentActivity).showWebView();
					} else if (!TextUtils.isEmpty(dialogInfo.hideUrl)){
						((LightCordovaActivity) parentActivity).showByUrlEnding(dialogInfo.hideUrl);
					}
				}
			}
		});
		mTextTitle.setVisibility(TextUtils.isEmpty(dialogInfo.title) ? View.GONE : View.VISIBLE);
		mTextTitle.setText(dialogInfo.title);
		mTextContent.setText(dialogInfo.content);
		
		// The divider separates two buttons, so it is hidden when either label is empty.
		if (TextUtils.isEmpty(dialogInfo.negativeString) || TextUtils.isEmpty(dialogInfo.positiveString)) {
			mBtnDivider.setVisibility(View.GONE);
		}
		
		if (TextUtils.isEmpty(dialogInfo.negativeString)) {
			mBtnNegative.setVisibility(View.GONE);
		} else {
			mBtnNegative.setVisibility(View.VISIBLE);
			mBtnNegative.setText(dialogInfo.negativeString);
			findViewById(R.id.paf_btn_negative).setOnClickListener(
					mPADialogListneer.getNegativeListener(dialogInfo.negativeJs, parentActivity));
		}

		if (TextUtils.isEmpty(dialogInfo.positiveString)) {
			mBtnPositive.setVisibility(View.GONE);
		} else {
			mBtnPositive.setVisibility(View.VISIBLE);
			mBtnPositive.setText(dialogInfo.positiveString);
			findViewById(R.id.paf_btn_positive).setOnClickListener(
					mPADialogListneer.getPositiveListener(dialogInfo.positiveJs, parentActivity));
		}
		mBtnBack.setVisibility(dialogInfo.showBack ? View.VISIBLE : View.GONE);
		if (dialogInfo.showBack) {
			mBtnBack.setOnClickListener(mPADialogListneer.getNegativeListener(dialogInfo.showBackJs, parentActivity));
		}
		// Skips show() while the parent is finishing; the listeners and content set above stay in
		// place either way.
		if (!parentActivity.isFinishing()) {
			show();
		}
		if(parentActivity instanceof LightCordovaActivity) {
			if (dialogInfo.hideBehind) {
				((LightCordovaActivity) parentActivity).hideWebView();
			} else if (!TextUtils.isEmpty(dialogInfo.hideUrl)){
				((LightCordovaActivity) parentActivity).hideByUrlEnding(dialogInfo.hideUrl);
			}
		}
	}

	/**
	 * The two getters turn a script string and the activity into a button's click handler; the
	 * other two calls report cancel and dismiss.
	 */
	public interface PADialogListneer {

		void OnCancel(DialogInterface dialog);
		
		void onDismiss(PADialogInfo dialogInfo);

		View.OnClickListener getPositiveListener(String jsString, Activity activity);

		View.OnClickListener getNegativeListener(String jsString,
				Activity activity);
	}
	
	

}
