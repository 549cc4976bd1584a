// Working replacement for utdid2's StringUtils: only isEmpty is used.
package com.ta.utdid2.android.utils;

public class StringUtils {

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
