/*
 * Shows a paged, pull-to-refresh list of Biaoju search results for the "key" string passed in the
 * launching intent. onRefresh and onLoadMore request pages of 10 through API.getBiaojulist, and
 * the reply arrives in onSuccess, which parses each entry into biaojuList, advances start and
 * stores totalrow in totalnum. The refresh flag makes the first reply after a refresh replace the
 * list rather than extend it. MyAdapter draws rows from biaojuList through initListview, and
 * tapping a row opens BiaoJuDetailActivity with that entry's id and name.
 */
package com.solteto.ddbaobiao.ui.biaoju;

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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.XListView;
import com.solteto.ddbaobiao.data.Biaoju;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.task.API;
import com.task.Task;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity  extends BaseHead implements XListView.IXListViewListener,Task.DataListener{


	private Context context;
	private Handler mHandler;
	ImageView nullImg;
	MyAdapter myAdapter;
	private XListView xListView;
	/**
	 * Shared by the adapter and onSuccess; row positions index straight into this list.
	 */
	private ArrayList<Biaoju> biaojuList = new ArrayList<Biaoju>();
	/**
	 * While true, the next biaojulist reply clears the list before adding entries; onRefresh sets
	 * it and every parsed reply resets it to false.
	 */
	private Boolean refresh = true;
	/**
	 * start counts the entries loaded so far and is sent as the request offset; totalnum holds the
	 * server's totalrow. With totalrow 25, start goes 10, 20, 25, and the next onLoadMore stops at
	 * 25 >= 25.
	 */
	private int start = 0, totalnum=0;
	String key="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		context=this;
		// The launching intent must carry extras with a "key" string; it is sent as the last
		// argument of every list request.
		key = getIntent().getExtras().getString("key");
		initView();

	}
	private void initView() {
		leftBtn(0);
		setTitle("搜索结果");
		mHandler = new Handler();
		myAdapter = new MyAdapter(context);
		xListView = FindView.byId(getWindow(), R.id.search_listview);
		xListView.setVerticalScrollBarEnabled(false);
		xListView.setAdapter(myAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.see();
		xListView.setOnItemClickListener(new onItemClickListener());
		
		nullImg = FindView.byId(getWindow(), R.id.search_null);
		
	}


	private class MyAdapter extends BaseAdapter{
		Context context = null;
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return biaojuList == null ? 0 : biaojuList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call instead of reusing convertView, then fills it from
			// the entry at this position.
			View view = inflater.inflate(R.layout.biaoju_list_item, null);
			initListview(position, view);
			return view;
		}

	}
	private void initListview(int position, View convertView) {
		// A position past the end of the list leaves the inflated row unfilled.
		if(biaojuList.size()>position) {
			TextView distance = FindView.byId(convertView, R.id.biaoju_list_diatance);
			TextView name = FindView.byId(convertView, R.id.biaoju_list_name);
			TextView level = FindView.byId(convertView, R.id.biaoju_list_level);
			RatingBar ratingBar = FindView.byId(convertView, R.id.biaoju_list_levelr);
			ImageView logo = FindView.byId(convertView, R.id.biaoju_list_logo);
			// Distances are in metres: 850 shows as "850米", while 1250 becomes 1.25 and rounds
			// half-up to "1.3公里".
			if(biaojuList.get(position).distance<1000) {
				distance.setText(biaojuList.get(position).distance+"米");
			}else {
				double distanceKm = (double)biaojuList.get(position).distance/1000;
				BigDecimal d = BigDecimal.valueOf(distanceKm).setScale(1, BigDecimal.ROUND_HALF_UP);  
				distance.setText(d+"公里");
			}
			name.setText(biaojuList.get(position).name);
			level.setText(biaojuList.get(position).level);
			// The level string is both shown as text and parsed as the star rating; an empty one
			// shows no stars.
			ratingBar.setRating(biaojuList.get(position).level.equals("") ? 0 : Float.parseFloat(biaojuList.get(position).level));
			logo.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(biaojuList.get(position).logo, logo);
			ImageView ifapprove = FindView.byId(convertView, R.id.biaoju_list_renzheng_img);
			// The badge's toast only matters when the badge is visible, which requires ifapprove
			// == 1.
			ifapprove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(context, "通过示例平台认证", Toast.LENGTH_SHORT).show();
				}
			});
			if(biaojuList.get(position).ifapprove==1) {
				ifapprove.setVisibility(View.VISIBLE);
			}else {
				ifapprove.setVisibility(View.GONE);
			}
		}
	}
	private class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position 0 is the list header
			if (position <=biaojuList.size() && position >= 1) {
				Bundle bundle = new Bundle();				
				bundle.putString("id",biaojuList.get(position-1).id);
				bundle.putString("title",biaojuList.get(position-1).name);
				UIswitch.bundle(context,BiaoJuDetailActivity.class, bundle);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.header_left:
			finish();
			break;
		}
	}
	@Override
	public void onRefresh() {
		refresh = true;
		start = 0;
		// A refresh always asks for the first page: offset "0", size "10".
		API.getBiaojulist(context, this,"0", "10", "0",UserCenter.getCurLatitute(),UserCenter.getCurLongitute(), key);
		// Stops the refresh and load-more indicators after five seconds, even if no reply arrives;
		// onSuccess also stops them when it runs.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				onLoad();
			}
		}, 5000);
	}

	@Override
	public void onLoadMore() {
		// Once start reaches totalnum, no request is made, and the footer is stopped at once.
		if(start>=totalnum) {
			Toasts.show(context, "没有更多数据");
			onLoad();
		}else {
			API.getBiaojulist(context,this, start+"", "10", "0",UserCenter.getCurLatitute(),UserCenter.getCurLongitute(), key);
			mHandler.postDelayed(new Runnable() {
				public void run() {
					onLoad();
				}
			}, 5000);
		}

	}
	/**
	 * Hides the list's indicator and ends both refresh and load-more states; runs after every
	 * parsed reply and from the delayed timers.
	 */
	private void onLoad() {
		xListView.hide();
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
	@Override
	public void onSuccess(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getString("retcode").equals("1")) {
				if(type.equals("biaojulist")){
					if (refresh) {
						biaojuList.clear();
					}
					// A missing totalrow gives 0, so the next onLoadMore reports that there is no
					// more data.
					totalnum = jsonObject.optInt("totalrow", 0);
					JSONArray jsonList = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonList.length(); i++) {
						if (jsonList.length() >= 1) {
							JSONObject tmpJson = jsonList.getJSONObject(i);
							if (tmpJson != null) {
								Biaoju biaoju = new Biaoju();
								biaoju.id = tmpJson.optString("id", "");
								biaoju.name = tmpJson.optString("name","");
								biaoju.logo = tmpJson.optString("logo","");
								biaoju.distance =tmpJson.optInt("distance", 0);
								biaoju.level = tmpJson.optString("level", "");
								biaoju.ifapprove = tmpJson.optInt("ifapprove", 0);
								biaojuList.add(biaoju);
							}
						}
					}
					myAdapter.notifyDataSetChanged();
					// Advances by the number of entries actually received, not by the requested
					// page size of 10.
					start +=jsonList.length();
					refresh = false;
				}
				// start is still 0 only when no entries have loaded since the last refresh, so the
				// tupian_sousuowujieguo image is shown.
				if(start==0) {
					nullImg.setImageResource(R.drawable.tupian_sousuowujieguo);
					nullImg.setVisibility(View.VISIBLE);
				}else {
					nullImg.setVisibility(View.GONE);
				}
				onLoad();
			} else {
				// Any retcode other than "1" keeps the current rows but shows the
				// tupian_wangluobugeili image.
				onLoad();
				nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
				nullImg.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onLoad();
			nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
			nullImg.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onFail(Exception e, String type) {
		// The indicators are not stopped here; the delayed onLoad posted with the request does
		// that.
		Toasts.show(context, "网络请求失败");
		nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
		nullImg.setVisibility(View.VISIBLE);

	}
}
