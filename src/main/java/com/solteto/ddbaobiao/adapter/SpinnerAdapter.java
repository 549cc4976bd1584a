/*
 * Shows each Reason's value as a plain white text row built in code, without a layout file.
 */
package com.solteto.ddbaobiao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solteto.ddbaobiao.data.Reason;

import java.util.ArrayList;

/**
 * 下拉选择列表：每行一个原因的 value。
 */
public class SpinnerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Reason> list;

	public SpinnerAdapter(Context context, ArrayList<Reason> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			// Rows are built in code with 12dp padding converted to pixels for this screen, for
			// example 24px at density 2, and 15sp text.
			textView = new TextView(context);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					context.getResources().getDisplayMetrics());
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setBackgroundColor(Color.WHITE);
		} else {
			// Recycled views are always the TextViews built above, so the cast holds.
			textView = (TextView) convertView;
		}
		textView.setText(list.get(position).value);
		return textView;
	}
}
