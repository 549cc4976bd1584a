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
 * 交给 OnDateSelectListener。
 */
public class DatePopupWindow extends PopupWindow {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	/**
	 * @param date 初始显示的时间（"yyyy-MM-dd HH:mm"），为空或无法解析时显示当前时间
	 */
	public DatePopupWindow(Activity activity, String date, final OnDateSelectListener listener) {
		super(LayoutInflater.from(activity).inflate(R.layout.dateselect_dialog, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = getContentView();
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);

		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat(FORMAT).parse(date));
		} catch (ParseException e) {
			// 没有初始时间，显示当前时间
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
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
	 * 选中时间的回调
	 */
	public interface OnDateSelectListener {
		void onDateSelect(String value);
	}
}
