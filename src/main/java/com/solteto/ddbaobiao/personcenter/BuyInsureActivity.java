/*
 * Lists insurance providers fetched with API.getinsurancelist in a paged XListView, with each row
 * showing contact and name text and an image loaded through ImageLoader. A tap on the row's phone
 * view opens the dialer with that provider's number. Refresh resets the offset and sets refresh so
 * that onSuccess clears the list. Load-more clears the flag and requests the next 10 rows from the
 * current offset until it reaches the server total. onSuccess handles only successful
 * "getinsurancelist" responses and advances the offset by the rows received.
 */
package com.solteto.ddbaobiao.personcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.XListView;
import com.solteto.ddbaobiao.data.Insurance;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyInsureActivity extends BaseHead implements XListView.IXListViewListener,
		Task.DataListener {

	private Context context;

	private XListView xListView;
	private Handler mHandler;

	/**
	 * Offset for the next load-more, equal to the rows received since the last refresh; compared
	 * with totalnum from "totalrow".
	 */
	private int start = 0;
	private int totalnum = 0;
	private ArrayList<Insurance> insuranceList = new ArrayList<Insurance>();
	MyAdapter myAdapter;
	/**
	 * Chosen by the request methods and read in onSuccess to decide between replacing and
	 * appending.
	 */
	private Boolean refresh = true;
	
	ImageView nullImg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyinsure_activity);

		context = this;

		initView();
	}

	private void initView() {
		leftBtn(0);
		
		setTitle("我要买保险");
		
		mHandler = new Handler();
		myAdapter = new MyAdapter(context);

		xListView = FindView
				.byId(getWindow(), R.id.buyinsure_list);
		xListView.setVerticalScrollBarEnabled(false);
		xListView.setAdapter(myAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.see();
		nullImg = FindView.byId(getWindow(), R.id.buyinsure_null);
	}

	private void initListview(View convertView,final int position) {
		// Guards against the adapter asking for a row the list no longer holds.
		if(insuranceList.size()>position){
			TextView contact = FindView.byId(convertView, R.id.insurance_contact);
			TextView name = FindView.byId(convertView, R.id.insurance_name);
			TextView phone = FindView.byId(convertView, R.id.insurance_phone);
			ImageView img = FindView.byId(convertView, R.id.insurance_img);
			
			contact.setText(insuranceList.get(position).contact);
			name.setText(insuranceList.get(position).name);
			// position is captured as final, so the number is looked up from the list when the
			// view is clicked.
			phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_DIAL only opens the dialer with the number filled in and does
							// not place the call; an empty phone gives just "tel:".
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + insuranceList.get(position).phone));
							startActivity(intent);
						}
					});
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(insuranceList.get(position).img, img);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loaded rows when the screen is destroyed.
		insuranceList.clear();
	}

	@Override
	public void onRefresh() {
		refresh = true;
		start = 0;
		// Unlike the article list, a refresh also asks for 10 rows, starting at offset 0.
		API.getinsurancelist(context, this, "0", "10");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		if (start >= totalnum) {
			Toasts.show(context, "没有更多数据");
			onLoad();
		} else {
			// Cleared here, before the request, so the coming page is appended to the rows already
			// listed.
			refresh = false;
			API.getinsurancelist(context, this, "" + start, "10");
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoad();
				}
			}, 2000);
		}
	}

	private void onLoad() {
		xListView.hide();
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onSuccess(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String retcode = jsonObject.getString("retcode");
			if (retcode.equals("1")) {
				// totalnum is only updated by a successful list response, so a failed or unrelated
				// reply keeps the previous total.
				if (type.equals("getinsurancelist")) {
					if(refresh)
						insuranceList.clear();
					totalnum = jsonObject.optInt("totalrow", 0);

					JSONArray jsonList = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject tmpJson = jsonList.getJSONObject(i);
						if (tmpJson != null) {
							Insurance insurance = new Insurance();

							insurance.id = tmpJson.optString("id","");
							insurance.img = tmpJson.optString("img","");
							insurance.name = tmpJson.optString("name","");
							insurance.contact = tmpJson.optString("contact","");
							insurance.phone = tmpJson.optString("phone","");

							insuranceList.add(insurance);
						}
					}
					myAdapter.notifyDataSetChanged();
					// For example, a refresh returning 10 rows gives start 10, and a following
					// page of 3 gives 13, which stops paging if totalrow is 13.
					start = jsonList.length() + start;
				}
				// Runs only for retcode "1"; for any other retcode nothing here ends the loading
				// indicators, and the 2000 ms timer does it.
				if(start==0){
					nullImg.setImageResource(R.drawable.tupian_zaiwushuju);
					nullImg.setVisibility(View.VISIBLE);
				}else{
					nullImg.setVisibility(View.GONE);
				}
				onLoad();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON is shown with the same network-failure image as onFail.
			onLoad();
			nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
			nullImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "获取网络失败");
		onLoad();
		nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
		nullImg.setVisibility(View.VISIBLE);
	}

	private class MyAdapter extends BaseAdapter {
		Context context = null;
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return insuranceList == null ? 0 : insuranceList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row each time without reusing convertView, and binds it by position.
			convertView = inflater.inflate(R.layout.buyinsurance_list_item, null);
			initListview(convertView, position);
			return convertView;
		}
	}

}
