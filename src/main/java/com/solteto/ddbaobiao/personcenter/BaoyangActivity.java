/*
 * Shows a paged list of car-maintenance article titles fetched with API.getArticlelist, and opens
 * the tapped article in WebActivity by its id and title. Pull-to-refresh resets the offset and
 * asks for the first 20 rows, and load-more asks for 10 rows from the current offset until that
 * offset reaches the server's total. Both request kinds answer in onSuccess or onFail, which share
 * the fields start, totalnum, refresh and baoyanList with the request methods. onSuccess parses
 * the JSON, then either replaces or extends the list, and shows an empty or failure image when
 * there is nothing to display.
 */
package com.solteto.ddbaobiao.personcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.WebActivity;
import com.solteto.ddbaobiao.common.XListView;
import com.solteto.ddbaobiao.data.Advertise;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoyangActivity extends BaseHead implements XListView.IXListViewListener,
		Task.DataListener {

	private Context context;
	
	private XListView xListView;
	private Handler mHandler;
	
	/**
	 * Offset of the next page: the number of rows received since the last refresh. totalnum holds
	 * the server's "totalrow" count, which ends paging.
	 */
	private int start;
	private int totalnum;
	private ArrayList<Advertise> baoyanList = new ArrayList<Advertise>();
	MyAdapter myAdapter;
	/**
	 * While true, the next successful response replaces the list instead of appending to it;
	 * onSuccess sets it back to false.
	 */
	Boolean refresh=true;
	
	ImageView nullImg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoyang_activity);

		context = this;

		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("车辆保养知识");
		mHandler = new Handler();

		myAdapter = new MyAdapter(context);
		xListView = FindView.byId(getWindow(), R.id.baoyang_list);
		xListView.setVerticalScrollBarEnabled(false);
		xListView.setAdapter(myAdapter);
		xListView.setOnItemClickListener(new onItemClickListener());
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.see();
		nullImg = FindView.byId(getWindow(), R.id.baoyang_null);
	}
	
	private void initListView(View convertView,int position) {
		TextView textTv = FindView.byId(convertView, R.id.singletext_text);
		textTv.setText(baoyanList.get(position).title);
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
	public void onRefresh() {
		// For example, a refresh that returns 20 rows leaves start at 20, so the next load-more
		// asks for 10 rows from offset 20.
		start = 0;
		refresh = true;
		API.getArticlelist(context, this, "0", "20");
		// The 2000 ms timer ends the refresh and load-more indicators even if no answer arrives; a
		// response also calls onLoad, so it may run twice.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		// Before any response, start and totalnum are both 0, so load-more only shows the
		// no-more-data toast.
		if(start>=totalnum){
			Toasts.show(context, "没有更多数据");
			onLoad();
		}else{
			API.getArticlelist(context, this, ""+start, "10");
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
			// totalrow is read before the retcode check, so a response with any other retcode
			// still resets totalnum, to 0 if the field is absent.
			totalnum = jsonObject.optInt("totalrow", 0);
			if(retcode.equals("1")){
				JSONArray jsonList = jsonObject.getJSONArray("list");
				// Only a refresh clears the list, so load-more pages are appended after the rows
				// already shown.
				if(refresh)
					baoyanList.clear();
				
				refresh = false;
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject tmpJson = jsonList.getJSONObject(i);
					if(tmpJson != null){
						Advertise advertise = new Advertise();
						advertise.title = tmpJson.optString("title");
						advertise.id = tmpJson.optString("id");
						baoyanList.add(advertise);
					}
				}
				myAdapter.notifyDataSetChanged();
				// Advances by the rows actually received, not the count requested; a short last
				// page of 4 after start 20 gives 24.
				start = jsonList.length() + start;
			}
			// start stays 0 only when nothing has arrived since the refresh, which is also the
			// case for a first response whose retcode is not "1".
			if(start==0){
				nullImg.setImageResource(R.drawable.tupian_zaiwushuju);
				nullImg.setVisibility(View.VISIBLE);
			}else{
				nullImg.setVisibility(View.GONE);
			}
			onLoad();
		} catch (JSONException e) {
			e.printStackTrace();
			onLoad();
			nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
			nullImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "获取网络失败");
		nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
		nullImg.setVisibility(View.VISIBLE);
		onLoad();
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
			// Items are read straight from baoyanList, so notifyDataSetChanged after editing it is
			// enough to redraw.
			return baoyanList == null ? 0 : baoyanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Advertise; the click listener reads
			// baoyanList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused.
			convertView = inflater.inflate(R.layout.singletext_item, null);
			initListView(convertView,position);
			return convertView;
		}
	}
	
	private class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the list header, so items are offset by one
			if (position > baoyanList.size() || position < 1) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("id", baoyanList.get(position-1).id);
			bundle.putString("title", baoyanList.get(position-1).title);
			UIswitch.bundle(context, WebActivity.class, bundle);
		}

	}
}
