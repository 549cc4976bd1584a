/*
 * Feeds a list with category rows, each under a group header that is shown only where the group
 * name differs from the row above. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag. reSetAdapter swaps in a new list and refreshes the list view.
 */
package com.solteto.ddbaobiao.ui.brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solteto.ddbaobiao.R;

import java.util.ArrayList;

public class FilterCategoryAdapter extends BaseAdapter {
	
	private Context mCtx = null;
	/**
	 * Rows of one group must be adjacent, or the header appears again. For groups A, A, B the
	 * headers show on rows 0 and 2 and hide on row 1.
	 */
	private ArrayList<FilterCategoryBean> categoryList = new ArrayList<FilterCategoryBean>();
	/**
	 * Overwritten on each getView call, so it only holds the row most recently bound.
	 */
	private FilterCategoryBean bean = null;
	
	/**
	 * The given list is kept as is, so later changes to it show up after notifyDataSetChanged.
	 */
	public FilterCategoryAdapter(Context ctx,ArrayList<FilterCategoryBean> list){
		mCtx = ctx;
		categoryList = list;
	}
	public void reSetAdapter(Context ctx,ArrayList<FilterCategoryBean> list){
		mCtx = ctx;
		categoryList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public FilterCategoryBean getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		FilterCategoryAdapter.ViewHolder holder;
		if (view == null) {
			holder = new FilterCategoryAdapter.ViewHolder();
			view = LayoutInflater.from(mCtx).inflate(R.layout.item_adapter_category, null);
			
			holder.groupLayout = (LinearLayout) view.findViewById(R.id.item_adapter_group_layout);
			holder.groupTv = (TextView) view.findViewById(R.id.item_adapter_group_tv);
			holder.categoryTv = (TextView) view.findViewById(R.id.item_adapter_category_name_tv);
			
			// The holder is stored on the row so that recycled rows skip the findViewById lookups.
			view.setTag(holder);
		} else {
			holder = (FilterCategoryAdapter.ViewHolder) view.getTag();
		}
		
		bean = getItem(pos);
		
		String group = bean.getGroupName();
		// The first row has no predecessor, so its header is always visible.
		if(pos == 0){
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.groupTv.setText(group);
		}else{
			if(group.equals(getItem(pos-1).getGroupName())){
				// Visibility is set in both branches because a recycled row may still carry the
				// previous row's state.
				holder.groupLayout.setVisibility(View.GONE);
			}else{
				holder.groupLayout.setVisibility(View.VISIBLE);
				holder.groupTv.setText(group);
			}
		}
		
		holder.categoryTv.setText(bean.getName());
		
		return view;
	}
	
	class ViewHolder {
		LinearLayout groupLayout;
		TextView groupTv;
		TextView categoryTv;
	}

}
