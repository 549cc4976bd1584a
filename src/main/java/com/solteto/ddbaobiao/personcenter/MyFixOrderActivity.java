/*
 * Shows the user's repair orders in a pull-to-refresh list that loads ten rows per page through
 * API.getTasklist. onCreate, onRefresh and onLoadMore send requests with the offset in start.
 * onSuccess parses each reply into myFixList, advances start by the rows received and redraws the
 * adapter. The refresh flag, set by whichever of onRefresh or onLoadMore ran last, decides whether
 * a reply replaces the list or extends it. Tapping a row passes its id through MainApplication.id
 * and opens OrderDetialActivity, and a 401 reply logs the user out and opens RegisterActivity.
 */
package com.solteto.ddbaobiao.personcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.ProblemCache;
import com.solteto.ddbaobiao.common.XListView;
import com.solteto.ddbaobiao.data.TaskList;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFixOrderActivity extends BaseHead implements
		XListView.IXListViewListener, Task.DataListener {
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			finish();
			break;

		default:
			break;
		}
	}

	private Context context;
	private XListView xListView;
	private Handler mHandler;
	MyAdapter myAdapter;
	/**
	 * Offset of the next page, counting the rows received since the last refresh; after pages of
	 * 10 and 4 rows it is 14.
	 */
	private int start = 0;
	/**
	 * Server's totalrow; onLoadMore stops requesting once start reaches it.
	 */
	private int totalnum = 0;
	private List<TaskList> myFixList = new ArrayList<TaskList>();
	/**
	 * When true, the next tasklist reply clears myFixList before adding rows; onRefresh sets it
	 * and onLoadMore clears it.
	 */
	private Boolean refresh = true;

	ImageView nullImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfixorder_activity);
		context = this;
		// First page, offset "0" and size "10"; refresh starts true, so the reply replaces the
		// list.
		API.getTasklist(context, this, "0", "10");
		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("我的维修单");
		mHandler = new Handler();
		myAdapter = new MyAdapter(context);
		xListView = FindView.byId(getWindow(), R.id.myfixbook_list);
		xListView.setVerticalScrollBarEnabled(false);
		xListView.see();
		xListView.setAdapter(myAdapter);
		xListView.setOnItemClickListener(new onItemClickListener());
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		nullImg = FindView.byId(getWindow(), R.id.myfixbook_null);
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
			return myFixList == null ? 0 : myFixList.size();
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
			// Every call inflates a fresh row instead of reusing convertView, so the grey colour
			// set for a cancelled order never carries over to another row.
			convertView = inflater.inflate(R.layout.myfixorder_list_item, null);
			initListview(position, convertView);
			return convertView;
		}
	}

	private void initListview(int position, View convertView) {
		// Leaves the inflated row blank if the adapter asks for a position past the list.
		if (myFixList.size() > position) {
			TextView time = FindView.byId(convertView,
					R.id.myfixbook_list_maintenancetime);
			TextView problem = FindView.byId(convertView,
					R.id.myfixbook_list_maintenancetype);
			TextView num = FindView.byId(convertView,
					R.id.myfixbook_list_num);
			TextView status = FindView.byId(convertView,
					R.id.myfixbook_list_status);
			TextView textTv = FindView.byId(convertView,
					R.id.myfixbook_list_textdescription);

			time.setText("服务时间："
					+ myFixList.get(position).maintenancetime);
			
			// The problem label is looked up in the "problem" table of ProblemCache, reading
			// column "value" where code equals the order's maintenancetype.
			ProblemCache problemCache = new ProblemCache(context);
			String column[] = new String[] { "value" };
			String value[] = new String[] { myFixList.get(position).maintenancetype };
			String subcode = problemCache.query(context, "problem", column,
					"code=?", value);
			
			problem.setText("车辆问题：" + subcode);

			// Values other than "0" and "1", including the "" of a missing type, leave the order
			// number text as the layout default.
			switch (myFixList.get(position).type) {
			case "0":
				num.setText("实时订单：" + myFixList.get(position).taskno);
				break;
			case "1":
				num.setText("预约订单：" + myFixList.get(position).taskno);
				break;
			}
			textTv.setText(myFixList.get(position).textdescription);

			// Status codes 0 to 5 map to labels. Only 5 (cancelled) turns grey, and any other code
			// (or a missing status) keeps the layout's text.
			switch (myFixList.get(position).status) {
			case "0":
				status.setText("抢单中");
				break;
			case "1":
				status.setText("派单中");
				break;
			case "2":
				status.setText("服务中");
				break;
			case "3":
				status.setText("待评价");
				break;
			case "4":
				status.setText("已完成");
				break;
			case "5":
				status.setText("已取消");
				status.setTextColor(Color.parseColor("#b4b4b4"));
				break;
			default:
				break;
			}
		}
	}

	private class onItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the list header
			if (position <= myFixList.size() && position >= 1) {
				// Row positions are shifted by one, so tapping the first order (position 1) reads
				// myFixList index 0. The id is handed over through the static field, and this
				// screen then finishes.
				MainApplication.id = myFixList.get(position - 1).id;
				UIswitch.single(context, OrderDetialActivity.class);
				finish();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Resetting both the flag and the offset makes the reply replace the list from the first
		// row.
		refresh = true;
		start = 0;
		API.getTasklist(context, this, "" + 0, "10");

		// The pull indicator is stopped after 2000 ms whether or not a reply has come; onSuccess
		// and onFail also stop it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// With totalnum 23 and start 20, offset "20" is requested; once start reaches 23, the next
		// pull only shows the toast.
		if (start >= totalnum) {
			Toasts.show(context, "没有更多数据");
			onLoad();
		} else {
			refresh = false;
			API.getTasklist(context, MyFixOrderActivity.this, "" + start, "10");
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
		xListView.setRefreshTime("刚刚");
		
	}

	@Override
	public void onSuccess(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String retcode = jsonObject.getString("retcode");
			if (retcode.equals("1")) {
				if (type.equals("tasklist")) {

					JSONArray jsonList = jsonObject.getJSONArray("list");

					if (refresh) {
						myFixList.clear();
					}

					// A missing totalrow gives 0, after which onLoadMore reports no more data.
					totalnum = jsonObject.optInt("totalrow", 0);

					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject tmpJson = jsonList.getJSONObject(i);
						if (tmpJson != null) {
							TaskList task = new TaskList();
							task.id = tmpJson.optString("id", "");
							task.maintenancetime = tmpJson.optString(
									"maintenancetime", "");
							task.maintenancetype = tmpJson.optString(
									"maintenancetype", "");
							// optString without a default yields "" for a missing taskno or
							// status.
							task.taskno = tmpJson.optString("taskno");
							task.status = tmpJson.optString("status");
							task.textdescription = tmpJson.optString(
									"textdescription", "");
							task.type = tmpJson.optString("type", "");
							myFixList.add(task);
						}
					}
					myAdapter.notifyDataSetChanged();

					// Advances by the array length, so the next onLoadMore asks for the rows after
					// this page.
					start = start + jsonList.length();
				}
			} else if (retcode.equals("401")) {
				Toasts.show(context, "账号已过期，请重新登录");
				UserCenter.exit(context);
				finish();
				UIswitch.single(context, RegisterActivity.class);
			}
			// Runs for every retcode. start is still 0 only when no rows have arrived since the
			// last refresh, and then the empty-data image is shown.
			if (start == 0) {
				nullImg.setImageResource(R.drawable.tupian_zaiwushuju);
				nullImg.setVisibility(View.VISIBLE);
			} else {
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
		// On a failed request, the spinners are stopped and the network-error image is shown;
		// myFixList is left unchanged.
		Toasts.show(context, "获取失败，请稍后重试");
		onLoad();
		nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
		nullImg.setVisibility(View.VISIBLE);
	}
}
