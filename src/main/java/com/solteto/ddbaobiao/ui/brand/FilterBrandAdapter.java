/*
 * Turns the brand list into ListView rows, each with a logo, a name and, above the first brand of
 * each initial letter, a letter header. Rows are recycled through a ViewHolder stored as the view
 * tag. The header is shown or hidden by comparing a row's letter with the letter of the row above.
 */
package com.solteto.ddbaobiao.ui.brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.ImageLoaderManager;

import java.util.ArrayList;

/**
 * 品牌列表适配器
 */
public class FilterBrandAdapter extends BaseAdapter {
	/**上下文*/
	private Context mCtx = null;
	/**图片加载管理类*/
	private ImageLoaderManager imgUtil = null;
	/**品牌列表*/
	private ArrayList<FilterBrandBean> brandList = new ArrayList<FilterBrandBean>();
	/**品牌实体*/
	private FilterBrandBean bean = null;

	/**
	 * 构造方法
	 */
	public FilterBrandAdapter(Context context, ArrayList<FilterBrandBean> list) {
		this.mCtx = context;
		// The list is kept by reference, so notifyDataSetChanged shows changes made to this same
		// list object.
		this.brandList = list;
		imgUtil = ImageLoaderManager.getImgMager(R.drawable.moren_logo_pinpai);
	}

	@Override
	public int getCount() {
		return brandList.size();
	}

	@Override
	public FilterBrandBean getItem(int position) {
		return brandList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated once, and its child views are cached in the holder for later
		// reuse.
		if (view == null) {
			view = LayoutInflater.from(mCtx).inflate(R.layout.item_adapter_brand, null);
			holder = new ViewHolder();
			holder.alephLayout = (LinearLayout)view.findViewById(R.id.item_adapter_aleph_layout);
			holder.alephTv = (TextView)view.findViewById(R.id.item_adapter_aleph_tv);
			holder.logoImg = (ImageView)view.findViewById(R.id.item_adapter_logo_iv);
			holder.nameTv = (TextView)view.findViewById(R.id.item_adapter_name_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		FilterBrandBean bean = brandList.get(pos);
		if (bean != null) {
			String aleph = bean.getAleph();
			// Row 0 always shows its header; any other row shows one only when its letter differs
			// from the row above. Example: letters A,A,B give headers on rows 0 and 2.
			if (pos == 0) {
				holder.alephLayout.setVisibility(View.VISIBLE);
				holder.alephTv.setText(aleph);
			} else {
				//字母分组
				if (aleph.equals(getItem(pos - 1).getAleph())) {
					holder.alephLayout.setVisibility(View.GONE);
				} else {
					holder.alephLayout.setVisibility(View.VISIBLE);
					holder.alephTv.setText(aleph);
				}
				// Sets the logo visible for every row after the first.
				holder.logoImg.setVisibility(View.VISIBLE);
			}
			// Logos load through the loader created with the default brand drawable.
			imgUtil.loadImg(holder.logoImg, bean.getLogo());
			holder.nameTv.setText(bean.getName());
		}
		return view;
	}

	class ViewHolder {
		/**字母分组布局**/
		LinearLayout alephLayout = null;
		/**分组标题**/
		TextView alephTv = null;
		/**Logo*/
		ImageView logoImg = null;
		/**品牌Name*/
		TextView nameTv = null;
	}
}
