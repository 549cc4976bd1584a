// Working replacement for the cicue tools' TextChange: colours part of a TextView's current text.
package com.cicue.tools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextChange {

	/** Colours the characters start..end-1 of the text the view shows now. */
	public static void Color(TextView tv, int color, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText());
		builder.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(builder);
	}
}
