/*
 * Feeds a list with one text row per model, showing the model's name with its year. Rows are
 * recycled through a ViewHolder kept in the view's tag, and reSetAdapter swaps in a new list and
 * refreshes the view.
 */
package com.solteto.ddbaobiao.ui.brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solteto.ddbaobiao.R;

import java.util.ArrayList;

public class FilterModelAdapter extends BaseAdapter {
	
	private Context mCtx = null;
	private ArrayList<FilterModelBean> modelList = new ArrayList<FilterModelBean>();
	/**
	 * Overwritten on each getView call, so it only holds the row most recently bound.
	 */
	private FilterModelBean bean = null;
	
	public FilterModelAdapter(Context ctx,ArrayList<FilterModelBean> list){
		mCtx = ctx;
		// The list is kept as given, so callers that change it must call notifyDataSetChanged.
		modelList = list;
	}
	public void reSetAdapter(Context ctx,ArrayList<FilterModelBean> list){
		mCtx = ctx;
		modelList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public FilterModelBean getItem(int position) {
		return modelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		FilterModelAdapter.ViewHolder holder;
		if (view == null) {
			holder = new FilterModelAdapter.ViewHolder();			
			view = LayoutInflater.from(mCtx).inflate(R.layout.item_adapter_model, null);
			
			holder.modelTv = (TextView) view.findViewById(R.id.item_adapter_model_name_tv);
			
			// Lets a recycled row skip the findViewById lookup on later binds.
			view.setTag(holder);
		} else {
			holder = (FilterModelAdapter.ViewHolder) view.getTag();
		}
		
		bean = getItem(pos);
		
		holder.modelTv.setText(bean.getNameWithYear());
		
		return view;
	}
	
	class ViewHolder { 
		TextView modelTv;
	}

}
