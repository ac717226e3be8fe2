/*
 * Hosts a WebView inside a dialog, either under a title bar made of a close or back button, a
 * title and a divider, or on its own. The public constructor picks the layout from showTitlebar,
 * and both layouts pad the root so that a box of rootWidth by rootHeight pixels sits centered on
 * the screen, unless a dimension is -1 or -2. showHalfScreen or showFullScreen sizes the window,
 * loads the URL and shows the dialog. The button dismisses the dialog and hands the context, cast
 * to PafHybridframeActivity, to the ContainerDismissListener, while the back key first walks the
 * web view's history.
 */
package com.jallelia.sdk.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.spileboard.R;

import java.util.HashMap;

public class PAWebViewContainer extends Dialog {
	/**
	 * Sizes in dp, scaled by display density in the layout builders: at density 2.0 the bar is 90
	 * pixels high and the button 104 pixels wide.
	 */
	private final int HEADER_HEIGHT = 45;
	
	private final int BTN_BACK_WIDTH = 52;
	
	private RelativeLayout mRootView;

	private ImageButton mBtnBack;

	private View mDivider;

	private TextView mTextTitle;

	private WebView mWebView;
	
	/**
	 * Requested content size in pixels; -1 and -2, the values of MATCH_PARENT and WRAP_CONTENT,
	 * mean no padding in that direction.
	 */
	int rootWidth = -1;
	int rootHeight = -1;
	private boolean showTitlebar; 
	
	/**
	 * Must be a PafHybridframeActivity whenever the title-bar button is used, because its click
	 * handler casts it.
	 */
	Context context;
	ContainerDismissListener mContainerDismissListener;
	boolean isClose;
	
	/**
	 * The private constructors leave showTitlebar and isClose false and both sizes at -1, then
	 * build the title-bar layout; because showTitlebar is false, setTitle never hides that bar.
	 */
	private PAWebViewContainer(Context context) {
		super(context, R.style.paf_dialog);
		this.context = context;

		init();
	}

	private PAWebViewContainer(Context context, int theme) {
		super(context, theme);
		this.context = context;

		init();
	}
	
	public PAWebViewContainer(Context context,ContainerDismissListener mContainerDismissListener,boolean isClose,int rootWidth,int rootHeight,boolean showTitlebar) {
		super(context, R.style.paf_dialog);
		this.context = context;
		this.mContainerDismissListener=mContainerDismissListener;
		this.isClose=isClose;
		this.rootWidth = rootWidth;
		this.rootHeight = rootHeight;
		this.showTitlebar=showTitlebar;
		if (showTitlebar) {
			init();
		}else {
			initNoneTitlebar();
		}

	}

	private void init() {
		float density = getContext().getResources().getDisplayMetrics().density;
		final int titleBarHeight =  (int) (HEADER_HEIGHT * density);
		int btnBackWidth = (int) (BTN_BACK_WIDTH * density);
		mRootView = new RelativeLayout(getContext());
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int scrWidth = display.getWidth();
		int scrHeight = display.getHeight();
		int paddingWidth = 0, paddingHeight = 0;
		// Padding centers the requested box: a screen 1080 pixels wide with rootWidth 720 gives
		// (1080 - 720) / 2 = 180 pixels on each side.
		if (this.rootWidth == -1 || this.rootWidth == -2) {
			paddingWidth = 0;
		} else {
			paddingWidth = (scrWidth - this.rootWidth) / 2;
		}
		if (this.rootHeight == -1 || this.rootHeight == -2) {
			paddingHeight = 0;
		} else {
			paddingHeight = (scrHeight - this.rootHeight) / 2;
		}
		mRootView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		
		// The close variant pins the button to the right edge with a close icon, and the other
		// keeps the default top-left placement with a back icon; both get a shaded background when
		// pressed, focused or selected, and a transparent one otherwise.
		if (isClose) {
			mBtnBack = new ImageButton(getContext());
			StateListDrawable s = new StateListDrawable();
			s.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#30000000")));
			s.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(Color.parseColor("#30000000")));
			s.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.parseColor("#30000000")));
			s.addState(new int[] {}, new ColorDrawable(Color.parseColor("#00000000")));
			mBtnBack.setBackgroundDrawable(s);
			mBtnBack.setImageDrawable(getContext().getResources().getDrawable(R.drawable.paf_ic_close));
			mBtnBack.setPadding(0, 0, 0, 0);
			LayoutParams btnBackLp = new LayoutParams(btnBackWidth, titleBarHeight);
			btnBackLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnBackLp.rightMargin = 0;
			mBtnBack.setLayoutParams(btnBackLp);
			mBtnBack.setScaleType(ImageView.ScaleType.CENTER);
		}else {
			mBtnBack = new ImageButton(getContext());
			StateListDrawable s = new StateListDrawable();
			s.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#30000000")));
			s.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(Color.parseColor("#30000000")));
			s.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.parseColor("#30000000")));
			s.addState(new int[] {}, new ColorDrawable(Color.parseColor("#00000000")));
			mBtnBack.setBackgroundDrawable(s);
			mBtnBack.setImageDrawable(getContext().getResources().getDrawable(R.drawable.paf_ic_back));
			mBtnBack.setPadding(0, 0, 0, 0);
			LayoutParams btnBackLp = new LayoutParams(btnBackWidth, titleBarHeight);
			mBtnBack.setLayoutParams(btnBackLp);
			mBtnBack.setScaleType(ImageView.ScaleType.CENTER);
		}
		
		// Dismisses first and then notifies; the listener must be non-null and the context a
		// PafHybridframeActivity, or the click throws.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mContainerDismissListener.webviewDismiss((PafHybridframeActivity) PAWebViewContainer.this.context);
			}
		});
		// Runs once, after the first layout when the button's size is known, and unregisters
		// itself through whichever method the running API level provides.
		mBtnBack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					mBtnBack.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					mBtnBack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// Pads the full-width title by 6/5 of the button width on the left and 6/5 of its
				// height on the right so centered text stays clear of the button: a 104 by 90
				// pixel button gives 124 and 108.
				mTextTitle.setPadding(mBtnBack.getWidth() * 6 / 5, 0, mBtnBack.getHeight() * 6 / 5, 0);
			}
		});
		
		
		mTextTitle = new TextView(getContext());
		mTextTitle.setGravity(Gravity.CENTER);
		mTextTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight));
		mTextTitle.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mTextTitle.setTextColor(Color.parseColor("#111111"));
		mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Ids 1 and 2 anchor the BELOW rules, putting the divider under the title and the web view
		// under the divider.
		mTextTitle.setId(1);
		mTextTitle.setSingleLine(true);
		mTextTitle.setEllipsize(TextUtils.TruncateAt.END);

		mDivider = new View(getContext());
		LayoutParams dividerLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerLp.addRule(RelativeLayout.BELOW, 1);
		mDivider.setLayoutParams(dividerLp);
		mDivider.setBackgroundColor(Color.parseColor("#D1D1D1"));
		mDivider.setId(2);
		

		mWebView = new WebView(getContext());
		LayoutParams webViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webViewLp.addRule(RelativeLayout.BELOW, 2);
		mWebView.setLayoutParams(webViewLp);
		
		// The title is added before the button, so the button draws above the full-width title
		// where they overlap.
		mRootView.addView(mTextTitle);
		mRootView.addView(mBtnBack);
		mRootView.addView(mDivider);
		mRootView.addView(mWebView);

		// Starts with an empty title, which in title-bar mode hides the button, title and divider
		// until a non-empty title is set.
		setTitle("");
		setContentView(mRootView);

		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
	}
	
	/**
	 * The web view alone fills the padded root; the title-bar views are never created here, which
	 * is why setTitle acts only when showTitlebar is true.
	 */
	private void initNoneTitlebar() {
		float density = getContext().getResources().getDisplayMetrics().density;
		final int titleBarHeight =  (int) (HEADER_HEIGHT * density);
		int btnBackWidth = (int) (BTN_BACK_WIDTH * density);
		mRootView = new RelativeLayout(getContext());
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int scrWidth = display.getWidth();
		int scrHeight = display.getHeight();
		int paddingWidth = 0, paddingHeight = 0;
		if (this.rootWidth == -1 || this.rootWidth == -2) {
			paddingWidth = 0;
		} else {
			paddingWidth = (scrWidth - this.rootWidth) / 2;
		}
		if (this.rootHeight == -1 || this.rootHeight == -2) {
			paddingHeight = 0;
		} else {
			paddingHeight = (scrHeight - this.rootHeight) / 2;
		}
		mRootView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		mWebView = new WebView(getContext());
		LayoutParams webViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(webViewLp);
		mRootView.addView(mWebView);
		setContentView(mRootView);
		setCanceledOnTouchOutside(false);
		Window dialogWindow = getWindow();
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	

	public WebView getWebView() {
		return mWebView;
	}

	@Override
	public void setTitle(CharSequence title) {
		if(this.showTitlebar){
			if (TextUtils.isEmpty(title)) {
				mBtnBack.setVisibility(View.GONE);
				mTextTitle.setVisibility(View.GONE);
				mDivider.setVisibility(View.GONE);
				mTextTitle.setText("");
			} else {
				mBtnBack.setVisibility(View.VISIBLE);
				mTextTitle.setVisibility(View.VISIBLE);
				mDivider.setVisibility(View.VISIBLE);
				mTextTitle.setText(title);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the previous page while the web view has history; only when it has
		// none does the event fall through to the default Dialog handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void showHalfScreen(String url, HashMap<String, String> headers) {
		Window dialogWindow = getWindow();
		DisplayMetrics d = dialogWindow.getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = d.widthPixels;
		// Full display width, and height equal to the display height less 90 dp: a 1920-pixel-tall
		// screen at density 3.0 gives 1920 - 270 = 1650 pixels.
		lp.height = (int) (d.heightPixels - 90 * d.density);
		lp.dimAmount = 0.5f;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		if (mWebView != null) {
			// Loads without headers; the web view is then set INVISIBLE before show(), so the
			// dialog opens with its web area blank.
			mWebView.loadUrl(url);
		}
		mWebView.setVisibility(View.INVISIBLE);
		show();
	}

	public void showFullScreen(String url, HashMap<String, String> headers) {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.dimAmount = 0.5f;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		if (mWebView != null) {
			// Extra request headers are sent only when a map is given; with null the URL is loaded
			// on its own.
			if (headers == null) {
				mWebView.loadUrl(url);
			} else {
				mWebView.loadUrl(url, headers);
			}
		}
		show();
	}
	
	public void setVisiable(int isVisiable) {
		mRootView.setVisibility(isVisiable);
	}
	
	/**
	 * 获取dialog的显示状态
	 */
	public boolean isVisiable() {
		// 0 is the value of View.VISIBLE; this reads only the root layout's own flag as set
		// through setVisiable, not whether the dialog is showing.
		return mRootView.getVisibility() == 0;
	}
	
	public interface ContainerDismissListener {
		
		void webviewDismiss(PafHybridframeActivity activity);
		
	}
	
	
	
}
