/*
 * Wraps one page's CordovaWebView together with its layout containers, optional toolbar and
 * optional dim mask, and places them in a parent RelativeLayout. attach builds one of two
 * hierarchies: with a scrollView, the web view sits in contentLayout, inside scrollView, inside
 * scrollWrapper; without one, contentLayout goes into the parent directly. Nonzero size arguments
 * give a fixed-size web view on a dark backdrop, recorded in sizeFixed, fixedWidth and
 * fixedHeight. The offset, animation and centering helpers read those fields to decide which view
 * to move. webView and contentLayout must be set before attach, and detach removes whatever attach
 * and showMask added.
 */
package com.valvabex.cordova;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.view.FakeToolbar;
import com.valvabex.spileboard.R;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewHolder {

    public String url;
    public String pageName;
    public String pageId;
    public String viewId;
    public String parentId;
    public String childId;
    public boolean visible = true;
    public CordovaWebView webView;
    public CordovaChromeClient pageConfig;
    public CordovaWebViewClient pageState;
    public ScrollView scrollView;
    public LinearLayout scrollWrapper;
    public LinearLayout contentLayout;
    public boolean loaded = false;
    public boolean paused = false;
    public boolean active = false;
    public boolean showToolbar;
    public String leftButtonText;
    public String rightButtonText;
    public int position;
    public FakeToolbar toolbar;
    public boolean floating;
    public View maskView;
    /**
     * Set only by attach: true when both size arguments were nonzero, and it then switches the
     * offset and animation helpers to move the web view itself.
     */
    private boolean sizeFixed;
    /**
     * Pixel sizes converted from the dp arguments of attach; used by centerX and centerY.
     */
    private int fixedWidth;
    private int fixedHeight;

    /**
     * Width and height are the current laid-out sizes, so both are 0 before layout; a
     * JSONException is swallowed, so the object may come back partly filled.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", this.url);
            jsonObject.put("width", webView.getWidth());
            jsonObject.put("height", webView.getHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * style and flag are used as the web view's width and height in dp; a fixed size applies only
     * when both are nonzero. index is the stacking position among the parent's children.
     */
    public void attach(RelativeLayout parent, int style, int flag, int index) {
        int width;
        int height;
        if (scrollView != null) {
            // The scroll hierarchy is built only once: if contentLayout is already inside
            // scrollView, only the final addView runs, so later size arguments are ignored.
            if (scrollView.indexOfChild(this.contentLayout) == -1) {
                scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                scrollView.addView(this.contentLayout);
                // The toolbar is added before the web view, so it comes first in contentLayout's
                // child order.
                if (this.showToolbar) {
                    if (this.toolbar == null) {
                        this.toolbar = createToolbar(this.contentLayout);
                    }
                    if (contentLayout.indexOfChild(this.toolbar) == -1) {
                        contentLayout.addView(this.toolbar);
                    }
                } else if (this.toolbar != null) {
                    this.contentLayout.removeView(toolbar);
                }
                Context context = parent.getContext();
                LinearLayout.LayoutParams params;
                // Example: style 300 and flag 400 at density 2.0 give a 600x800 px web view,
                // centered on a translucent black (alpha 0xaa) backdrop.
                if (style != 0 && flag != 0) {
                    this.sizeFixed = true;
                    width = this.fixedWidth = dpToPx(context, style);
                    height = this.fixedHeight = dpToPx(context, flag);
                    params = new LinearLayout.LayoutParams(width, height);
                    contentLayout.setBackgroundColor(Color.parseColor("#aa000000"));
                    contentLayout.setGravity(Gravity.CENTER);
                    contentLayout.setFitsSystemWindows(true);
                } else {
                    this.fixedHeight = fixedWidth = 0;
                    this.sizeFixed = false;
                    params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                contentLayout.addView(webView, params);
                scrollWrapper.addView(this.scrollView);
            }
            // scrollWrapper must have no parent here, since addView throws when the child is still
            // attached; call detach first.
            parent.addView(this.scrollWrapper, index);
        } else {
            // Unlike the scroll mode, this branch rebuilds each time: it removes contentLayout and
            // the web view first so that both can be added again with new size parameters.
            parent.removeView(contentLayout);
            contentLayout.removeView(this.webView);
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (this.showToolbar) {
                if (toolbar == null) {
                    toolbar = createToolbar(contentLayout);
                }
                if (contentLayout.indexOfChild(toolbar) == -1) {
                    contentLayout.addView(toolbar);
                }
            } else if (toolbar != null) {
                this.contentLayout.removeView(toolbar);
            }
            Context context = parent.getContext();
            LinearLayout.LayoutParams params;
            if (style != 0 && flag != 0) {
                this.sizeFixed = true;
                width = this.fixedWidth = dpToPx(context, style);
                height = this.fixedHeight = dpToPx(context, flag);
                params = new LinearLayout.LayoutParams(width, height);
                contentLayout.setBackgroundColor(Color.parseColor("#aa000000"));
                contentLayout.setGravity(Gravity.CENTER);
                contentLayout.setFitsSystemWindows(true);
            } else {
                this.fixedHeight = 0;
                sizeFixed = false;
                params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
            contentLayout.addView(webView, params);
            parent.addView(contentLayout, index);
        }
    }

    /**
     * Builds the toolbar with a fixed default title, white background, dark grey title text, a
     * back icon and a full-width 49dp height; configureToolbar can change these later.
     */
    private FakeToolbar createToolbar(LinearLayout parent) {
        FakeToolbar fakeToolbar = new FakeToolbar(parent.getContext());
        fakeToolbar.setTitle("自定义标题");
        fakeToolbar.setBackgroundColor(Color.WHITE, Color.WHITE);
        fakeToolbar.setTitleTextColor(0xff3D3D3D);
        Drawable drawable = parent.getResources().getDrawable(R.drawable.paf_ic_back);
        fakeToolbar.setNavigationIcon(drawable);

        fakeToolbar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fall back to the page's own back handler if the script was not intercepted
                if (!ScriptInterceptor.intercept("javascript:cordova.fireDocumentEvent('backbutton');")) {
                    webView.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
                }
            }
        });

        // applyDimension returns a float, and the cast truncates: 49dp at density 2.75 is 134.75,
        // which becomes 134 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, parent.getResources().getDisplayMetrics());
        fakeToolbar.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        return fakeToolbar;
    }

    /**
     * Removes the top-level view of whichever mode attach used; the mask is removed separately
     * because showMask adds it straight to a root view.
     */
    public void detach(RelativeLayout rootView) {
        if (scrollWrapper != null) {
            rootView.removeView(scrollWrapper);
        } else {
            rootView.removeView(contentLayout);
        }
        if (maskView != null) {
            rootView.removeView(maskView);
        }
    }

    /**
     * In scroll mode the whole wrapper moves. In fixed-size mode only the web view moves, so the
     * dark backdrop stays in place. Otherwise contentLayout moves and the mask follows it.
     */
    public void setHorizontalOffset(int x) {
        if (scrollWrapper != null) {
            scrollWrapper.setX(x);
        } else {
            if (sizeFixed) {
                webView.setX(x);
            } else {
                contentLayout.setX(x);
                if (maskView != null) {
                    maskView.setX(x);
                }
            }
        }
    }

    /**
     * Same view selection as setHorizontalOffset, along the vertical axis.
     */
    public void setVerticalOffset(int y) {
        if (scrollWrapper != null) {
            scrollWrapper.setY(y);
        } else {
            if (sizeFixed) {
                webView.setY(y);
            } else {
                contentLayout.setY(y);
                if (maskView != null) {
                    maskView.setY(y);
                }
            }
        }
    }

    public View getDisplayView() {
        if (scrollWrapper != null) {
            return scrollWrapper;
        } else {
            return contentLayout;
        }
    }

    public void setDisplayVisibility(int visibility) {
        if (scrollWrapper != null) {
            scrollWrapper.setVisibility(visibility);
        } else {
            contentLayout.setVisibility(visibility);
        }
    }

    /**
     * Picks the same view the offset setters move, so an animation and a later offset act on one
     * view.
     */
    public View getAnimationView() {
        View view;
        if (scrollWrapper != null) {
            view = scrollWrapper;
        } else if (sizeFixed) {
            view = webView;
            Logger.debug("WebViewHolder", "getAnimationView x " + webView.getX() + ",y " + webView.getY() + "," + webView.getTop());
        } else {
            view = contentLayout;
        }
        return view;
    }

    public View getMaskView() {
        return this.maskView;
    }

    /**
     * Example: a container 1080 wide with fixedWidth 600 gives (480)>>1 = 240. If the fixed width
     * exceeds the container, the result is negative, and >>1 rounds it down (-5 gives -3).
     */
    public int centerX(int containerWidth) {
        return sizeFixed ? ((containerWidth - fixedWidth) >> 1) : 0;
    }

    public int centerY(int containerHeight) {
        return sizeFixed ? ((containerHeight - fixedHeight) >> 1) : 0;
    }

    /**
     * The float result is truncated toward zero by the int cast.
     */
    private int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Creates the toolbar if needed and inserts it at index 0 even when showToolbar is false. A
     * right-button click runs callback as JavaScript: "onSave()" loads "javascript:onSave()". The
     * other strings go unchanged to FakeToolbar.
     */
    public void configureToolbar(String title, String color, String subTitle, final String callback, String back, String marginLeft, String marginRight) {
        if (toolbar == null) {
            toolbar = createToolbar(contentLayout);
        }
        if (contentLayout.indexOfChild(toolbar) == -1) {
            contentLayout.addView(toolbar, 0);
        }
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setRightButton(subTitle, marginLeft, marginRight, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:" + callback);
                }
            });
            toolbar.setLeftBtn(back);
            toolbar.setStyle(color);
        }
    }

    public boolean isSizeFixed() {
        return this.sizeFixed;
    }

    /**
     * Measured height is 0 until the toolbar has been measured, so callers before layout get 0.
     */
    public int getToolbarHeight() {
        return toolbar != null ? toolbar.getMeasuredHeight() : 0;
    }

    /**
     * The mask is created lazily once, starts hidden, and is translucent black (alpha 0x7f).
     * Tapping it sends the removeMaskView document event to the page.
     */
    public void showMask(boolean show, ViewGroup rootView, int percent) {
        if (maskView == null) {
            maskView = new View(rootView.getContext());
            maskView.setVisibility(View.GONE);
            maskView.setBackgroundColor(0x7f000000);
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:cordova.fireDocumentEvent('removeMaskView');");
                }
            });
        }

        if (maskView.getParent() == null) {
            rootView.addView(maskView);
        }
        // Example: web view height 1000 px, percent 30, toolbar 147 px gives 300 + 147 = 447 px.
        // percent/100f keeps the fraction before the int cast.
        int height = (int) (webView.getHeight() * percent / 100f) + getToolbarHeight();
        // Layout params change only when showing; hiding keeps the previous params and just sets
        // GONE.
        if (show) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            maskView.setLayoutParams(params);
        }
        maskView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
