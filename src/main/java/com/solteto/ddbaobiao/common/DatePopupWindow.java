/*
 * Builds a focusable bottom popup from a layout that holds a DatePicker, an optional TimePicker,
 * and ok and cancel buttons. The constructor seeds the pickers by parsing the given text with the
 * format. Ok formats the picked values with that same format before passing them to the listener,
 * so input and output share one pattern. The protected constructor lets subclasses choose a layout
 * without a time picker and a shorter format.
 */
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
import android.widget.TimePicker;

import com.solteto.ddbaobiao.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 从底部弹出的日期时间选择框（布局 dateselect_dialog）。确定后把选中的时间按 "yyyy-MM-dd HH:mm"
 * 交给 OnDateSelectListener。没有 timepicker 的布局只选日期（见 DatePopupWindow1）。
 */
public class DatePopupWindow extends PopupWindow {

	/**
	 * @param date 初始显示的时间（"yyyy-MM-dd HH:mm"），为空或无法解析时显示当前时间
	 */
	public DatePopupWindow(Activity activity, String date, OnDateSelectListener listener) {
		this(activity, date, listener, R.layout.dateselect_dialog, "yyyy-MM-dd HH:mm");
	}

	protected DatePopupWindow(Activity activity, String date, final OnDateSelectListener listener,
			int layout, final String format) {
		// The last argument makes the popup focusable so the pickers can take input.
		super(LayoutInflater.from(activity).inflate(layout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = getContentView();
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		// Null when the layout has no timepicker; every later use checks for that.
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);

		// Starts at the current time; a ParseException leaves it unchanged.
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(format).parse(date));
		} catch (ParseException e) {
			// 没有初始时间，显示当前时间
		}
		// Calendar months are zero-based like DatePicker's, so MONTH passes straight through.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		if (timePicker != null) {
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}

		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts from the current time, so without a time picker the hour and minute stay
				// current and the date-only format drops them.
				Calendar picked = Calendar.getInstance();
				// The picker's month is zero-based; for example 2 is formatted as 03.
				picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				if (timePicker != null) {
					picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				}
				// The popup is dismissed before the callback, so the listener runs with it already
				// closed.
				dismiss();
				listener.onDateSelect(new SimpleDateFormat(format).format(picked.getTime()));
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
	 * 选中时间的回调
	 */
	public interface OnDateSelectListener {
		void onDateSelect(String value);
	}
}
