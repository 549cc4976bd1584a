/*
 * Supplies one ImageView per image address for MyHorizontalScrollView and loads each through
 * ImageLoader with its default options. It is not an Android adapter;
 * MyHorizontalScrollView.initDatas calls getCount and getView directly.
 */
package com.solteto.ddbaobiao.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solteto.ddbaobiao.R;

import java.util.ArrayList;

/**
 * MyHorizontalScrollView 的数据：每个图片地址一个 ImageView（布局 gallery_item）。
 */
public class HorizontalScrollViewAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mDatas;

	public HorizontalScrollViewAdapter(Context context, ArrayList<String> mDatas) {
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// initDatas passes null, so each call inflates a fresh item that uses parent's layout
			// params but is not added to it.
			convertView = mInflater.inflate(R.layout.gallery_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
		// Loads asynchronously; ImageLoader must already be initialised, as MainApplication does
		// at startup.
		ImageLoader.getInstance().displayImage(mDatas.get(position), imageView);
		return convertView;
	}
}
