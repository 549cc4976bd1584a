/*
 * Shows bitmaps from the given list as grid cells, one ImageView each, with the cell count capped
 * at MAX whatever the list size. setData swaps in a new list wholesale.
 */
package com.solteto.ddbaobiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solteto.ddbaobiao.R;

import java.util.ArrayList;

/**
 * 预约维修的照片格子：前面是已选的照片，最后一格是“添加图片”按钮（调用方放在列表末尾的那张图）。
 * 最多三张照片，满三张时不再显示添加按钮。
 */
public class BookFixCarGridviewAdapter extends BaseAdapter {

	/** 最近创建的适配器 */
	public static BookFixCarGridviewAdapter adapter;

	private static final int MAX = 3;

	private LayoutInflater inflater;
	private ArrayList<Bitmap> list;

	/** paths（照片的本地路径）和 pics（上传后的文件名）由页面自己维护，这里不用 */
	public BookFixCarGridviewAdapter(Context context, ArrayList<Bitmap> list,
			ArrayList<String> paths, ArrayList<String> pics) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the grid to redraw.
	 */
	public void setData(ArrayList<Bitmap> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Example: five bitmaps give three cells and two bitmaps give two; the list must not be
		// null.
		return Math.min(list.size(), MAX);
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
		// Recycled cells are reused, and only their bitmap is replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bookfixcar_gridview_item1, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv);
		image.setImageBitmap(list.get(position));
		return convertView;
	}
}
