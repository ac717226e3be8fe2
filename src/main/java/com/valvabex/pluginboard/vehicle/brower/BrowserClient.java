/*
 * Attaches a WebViewClient and a WebChromeClient to one WebView and forwards page, error, progress
 * and title events to a BrowserInterface. It also keeps the navigation history as a stack of URLs
 * for back(). Before any URL is recorded, it is offered to the UrlProcessor. A URL the processor
 * claims is neither pushed nor reported. Otherwise it is pushed only when its part before '?'
 * differs from the current top, and the new stack size is reported so the controller can swap its
 * back icon.
 */
package com.valvabex.pluginboard.vehicle.brower;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * WebView处理类，设置WebClient & WebChromeClient处理链接及事件<br>
 * 跳转历史以堆栈形式保存
 * 
 */
class BrowserClient
{

    /**
     * Visited URLs, with the top being the page currently shown. back() pops from it, and
     * onPageStarted pushes onto it.
     */
    private Stack<String> urlStack;

    private BrowserInterface mInterface;
    private UrlProcessor mProcessor;
    private Activity mActivity;

    private String mCallbackFunc;

    public BrowserClient(final WebView webView, final BrowserInterface interf, final UrlProcessor processor, final Activity activity, final String callbackFunc, final String style)
    {

        mInterface = interf;
        mProcessor = processor;
        mActivity = activity;
        mCallbackFunc = callbackFunc;

        urlStack = new Stack<String>();

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);

                // A true return means the processor consumed the URL. It is then not recorded in
                // history, and no page-start or stack-size callback fires.
                if (mProcessor != null && mProcessor.shouldOverrideUrlLoading(mActivity, view, url, mCallbackFunc, style))
                {
                    ; // intercept pafu url
                }
                else
                {
                    String preUrl = null;
                    try
                    {
                        // peek throws on an empty stack. Catching it leaves preUrl null, so the
                        // very first page is always pushed.
                        preUrl = urlStack.peek();
                    }
                    catch (EmptyStackException e)
                    {
                    }

                    // Only the part before '?' is compared. For example, top "a.html?x=1" followed
                    // by "a.html?x=2" pushes nothing, so query-only changes do not add back steps.
                    if (preUrl == null || !url.split("[?]")[0].equals(preUrl.split("[?]")[0]))
                    {
                        urlStack.push(url);
                    }

                    if (mInterface != null)
                    {
                        mInterface.onPageStarted(view, url, favicon);
                    }
                    // Reports the size after any push, so the listener learns whether a previous
                    // page exists.
                    mInterface.onStackSizeChanged(urlStack.size());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (mInterface != null)
                {
                    mInterface.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mInterface != null)
                {
                    mInterface.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
            {
                return super.shouldOverrideKeyEvent(view, event);
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                if (mInterface != null)
                {
                    mInterface.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                if (mInterface != null)
                {
                    mInterface.onReceivedTitle(view, title);
                }
            }
        });
    }

    /**
     * 返回上个链接，如果无上个链接则抛出EmptyStackException
     * 
     * @return 上个链接
     */
    String back()
    {
        // Pops the current page and returns the new top without removing it. Trace: [A, B] becomes
        // [A] and returns A. When A then loads, onPageStarted sees the same path at the top and
        // does not push it again.
        urlStack.pop();
        return urlStack.peek();
    }
}
