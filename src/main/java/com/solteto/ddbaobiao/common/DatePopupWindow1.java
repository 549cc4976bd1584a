/*
 * Date-only variant: reuses DatePopupWindow's logic with a layout that has no time picker, so only
 * year, month and day are set and returned.
 */
package com.solteto.ddbaobiao.common;

import android.app.Activity;

import com.solteto.ddbaobiao.R;

/**
 * 从底部弹出的日期选择框（布局 dateselect_dialog1）。确定后把选中的日期按 "yyyy-MM-dd" 交给
 * OnDateSelectListener。
 */
public class DatePopupWindow1 extends DatePopupWindow {

	/**
	 * @param date 初始显示的日期（"yyyy-MM-dd"），为空或无法解析时显示今天
	 */
	public DatePopupWindow1(Activity activity, String date, OnDateSelectListener listener) {
		super(activity, date, listener, R.layout.dateselect_dialog1, "yyyy-MM-dd");
	}
}
