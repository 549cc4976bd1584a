/*
 * Turns a list of BiaoJuEvaluate records into review rows, binding phone, time, rating and content
 * through a ViewHolder cached in each row's tag.
 */
package com.solteto.ddbaobiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.data.BiaoJuEvaluate;

import java.util.ArrayList;

/**
 * 评价列表：每行显示评价人手机号、评价时间、星级和内容（布局 biaojudetail_list）。
 */
public class BiaoJuDetailListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BiaoJuEvaluate> list;

	public BiaoJuDetailListAdapter(Context context, ArrayList<BiaoJuEvaluate> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be set before data arrives.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows look up their child views once and store them in the tag; recycled rows take
		// them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.biaojudetail_list, null);
			holder = new ViewHolder();
			holder.user = (TextView) convertView.findViewById(R.id.biaoju_list_user);
			holder.time = (TextView) convertView.findViewById(R.id.biaoju_list_time);
			holder.star = (RatingBar) convertView.findViewById(R.id.biaoju_list_star);
			holder.content = (TextView) convertView.findViewById(R.id.biaoju_list_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binds the record at this position. Level text such as "4.5" becomes 4.5 stars, and text
		// that is not a number throws NumberFormatException when parsed.
		BiaoJuEvaluate evaluate = list.get(position);
		holder.user.setText(evaluate.phone);
		holder.time.setText(evaluate.createtime);
		// level 为空时不显示星
		holder.star.setRating(evaluate.level == null || evaluate.level.equals("") ? 0
				: Float.parseFloat(evaluate.level));
		holder.content.setText(evaluate.content);
		return convertView;
	}

	/**
	 * Holds a row's views so getView can skip findViewById on recycled rows.
	 */
	private class ViewHolder {
		TextView user, time, content;
		RatingBar star;
	}
}
