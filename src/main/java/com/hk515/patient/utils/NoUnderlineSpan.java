/*
 * Removes underlining from a TextView's text. The span lets the superclass prepare the paint and
 * then turns underlining off, and setUnderLineSpan lays the span over the whole text.
 */
package com.hk515.patient.utils;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

/**
 * 除去TextView中下划线
 */
public class NoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint tp) {
		super.updateDrawState(tp);
		// Runs after the superclass call, so this false overrides the underline that UnderlineSpan
		// switches on.
		tp.setUnderlineText(false);
	}

	/**
	 * 除去TextView中下划线
	 */
	public void setUnderLineSpan(TextView view) {
		// Text that is not Spannable, such as a plain String, is left unchanged.
		if (view.getText() instanceof Spannable) {
			Spannable span = (Spannable) view.getText();
			if (span != null) {
				span.setSpan(this, 0, span.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}

	}

}
