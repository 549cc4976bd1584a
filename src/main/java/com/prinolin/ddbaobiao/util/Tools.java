/*
 * Converts a dp length to whole pixels using the screen density, rounding half up; for example 3dp
 * at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.prinolin.ddbaobiao.util;

import android.content.Context;

public class Tools {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
