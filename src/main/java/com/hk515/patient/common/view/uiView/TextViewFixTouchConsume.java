/*
 * TextView that shows HTML text and, through its nested movement method, turns taps on URL spans
 * into a callback instead of opening the link. setTextViewHTML only sets the text. The movement
 * method is a shared single instance that a caller attaches with setMovementMethod; on release it
 * finds the first span under the finger and, if it is a URLSpan, passes its URL to this view's
 * OnUrlClickListener.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 解决链接点击与 ClickableSpan 触摸冲突的 TextView
 */
public class TextViewFixTouchConsume extends TextView {
    public OnUrlClickListener getmUrlClickListener() {
        return mUrlClickListener;
    }

    public void setmUrlClickListener(OnUrlClickListener mUrlClickListener) {
        this.mUrlClickListener = mUrlClickListener;
    }

    public OnUrlClickListener mUrlClickListener;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置html文本
     */
    public void setTextViewHTML(String html) {
        // Html.fromHtml turns anchors into URLSpan objects, which the movement method looks for.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        setText(strBuilder);
    }

    public static class UrlLinkMovementMethod extends LinkMovementMethod {
        private static UrlLinkMovementMethod instance = null;

        /**
         * Lazily created and shared by every view; it keeps no per-view state, because the
         * listener is read from the widget on each event.
         */
        public static UrlLinkMovementMethod getInstance() {
            if (instance == null)
                instance = new UrlLinkMovementMethod();

            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only down and up are handled here; moves and all other actions go straight to Touch
            // for scrolling.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch from view coordinates to text-layout coordinates by removing
                // padding and adding scroll. Example: x=50 with left padding 10 and scrollX 0
                // gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-width query returns the spans covering the character offset under the
                // touch.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    // Spans other than URLSpan are still consumed on release, but no click is
                    // delivered for them.
                    if (action == MotionEvent.ACTION_UP) {
                        if (links[0] instanceof URLSpan) {
                            URLSpan span = (URLSpan) links[0];
                            if (widget instanceof TextViewFixTouchConsume) {
                                TextViewFixTouchConsume textViewFix = (TextViewFixTouchConsume) widget;
                                OnUrlClickListener clickListener = textViewFix.getmUrlClickListener();
                                if (clickListener != null)
                                    clickListener.onUrlClick(widget, span.getURL());
                            }
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    return true;
                } else {
                    // With no span under the touch the highlight is cleared, Touch still handles
                    // scrolling, and false reports the event as not handled by this method.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    public interface OnUrlClickListener {
        public void onUrlClick(View view, String url);
    }
}
