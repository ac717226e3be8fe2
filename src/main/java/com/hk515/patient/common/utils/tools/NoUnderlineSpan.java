/*
 * An UnderlineSpan whose drawing always switches the underline off, so a span applied over a
 * TextView's whole Spannable text suppresses underlines, such as link underlines, while drawing.
 */
package com.hk515.patient.common.utils.tools;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class NoUnderlineSpan extends UnderlineSpan {
	@Override
	public void updateDrawState(TextPaint ds) {
		// super turns underlining on, so the false setting must come after it to take effect.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
	
	public void setUnderLineSpan(TextView textView){
		// Only acts when the current text is already a Spannable. Otherwise nothing changes.
		if (textView.getText() instanceof Spannable) {
			Spannable s = (Spannable) textView.getText();
			if(s != null){
				s.setSpan(this, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
