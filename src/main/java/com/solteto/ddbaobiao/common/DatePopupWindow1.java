package com.solteto.ddbaobiao.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.solteto.ddbaobiao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 从底部弹出的日期选择框（布局 dateselect_dialog1）。确定后把选中的日期按 "yyyy-MM-dd" 交给
 * OnDateSelectListener。
 */
public class DatePopupWindow1 extends PopupWindow {

	private static final String FORMAT = "yyyy-MM-dd";

	/**
	 * @param date 初始显示的日期（"yyyy-MM-dd"），为空或无法解析时显示今天
	 */
	public DatePopupWindow1(Activity activity, String date, final OnDateSelectListener listener) {
		super(LayoutInflater.from(activity).inflate(R.layout.dateselect_dialog1, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = getContentView();
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);

		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT).parse(date));
		} catch (ParseException e) {
			// 没有初始日期，显示今天
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				dismiss();
				listener.onDateSelect(new SimpleDateFormat(FORMAT).format(picked.getTime()));
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 在 anchor 所在窗口的底部弹出
	 */
	public void showWindow(View anchor) {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 选中日期的回调
	 */
	public interface OnDateSelectListener {
		void onDateSelect(String value);
	}
}
