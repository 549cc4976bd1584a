/*
 * Shows the message center as a pull-to-refresh list that pages ten messages at a time through
 * API.getMessage. onCreate only builds the views, and requests go out from onRefresh and
 * onLoadMore. A refresh empties newsList before the reply arrives, and onSuccess always appends
 * the parsed page and advances start by its size. Each successful page sets the static
 * MainActivity.newmes flag, and a 401 reply logs the user out and opens RegisterActivity.
 */
package com.solteto.ddbaobiao.personcenter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.XListView;
import com.solteto.ddbaobiao.data.News;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseHead implements XListView.IXListViewListener,
		Task.DataListener {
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
	private int start = 0;
	/**
	 * Server's totalrow; onLoadMore stops once start reaches it.
	 */
	private int totalnum = 0;
	private List<News> newsList = new ArrayList<News>();

	ImageView nullImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		context = this;
		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("消息中心");
		mHandler = new Handler();
		myAdapter = new MyAdapter(context);
		xListView = FindView.byId(getWindow(), R.id.news_list);
		xListView.setVerticalScrollBarEnabled(false);
		xListView.setAdapter(myAdapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.see();
		nullImg = FindView.byId(getWindow(), R.id.news_null);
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
			return newsList == null ? 0 : newsList.size();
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
			// A fresh row is inflated on every call, so a read marker hidden for one message is
			// never hidden on another row.
			convertView = inflater.inflate(R.layout.news_list_item, null);
			initListview(position, convertView);
			return convertView;
		}
	}

	private void initListview(int position, View convertView) {
		if (newsList.size() > position) {
			TextView time = FindView.byId(convertView,
					R.id.news_list_createtime);
			TextView content = FindView.byId(convertView,
					R.id.news_list_content);
			TextView isread = FindView.byId(convertView,
					R.id.news_list_isread);

			time.setText(newsList.get(position).createtime);
			content.setText(newsList.get(position).content);
			// Only "1" hides the unread marker; any other value leaves it visible. getString in
			// onSuccess guarantees isread is not null.
			if (newsList.get(position).isread.equals("1")) {
				isread.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh() {
		// The list is cleared and redrawn at once, so the reply to this offset-0 request is
		// appended to an empty list.
		start = 0;
		API.getMessage(context, this, "" + 0, "10");
		newsList.clear();
		myAdapter.notifyDataSetChanged();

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
			// Here the request itself waits 2000 ms, reading start when the runnable runs, and
			// onLoad runs right after sending rather than after the reply.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					API.getMessage(context, NewsActivity.this, "" + start, "10");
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
				JSONArray jsonList = jsonObject.getJSONArray("list");

				totalnum = jsonObject.optInt("totalrow", 0);

				// Rows are added to the list only after the whole page has parsed.
				List<News> page = new ArrayList<News>();
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject tmpJson = jsonList.getJSONObject(i);
					if (tmpJson != null) {
						News news = new News();
						// getString throws if any item lacks one of these keys, which sends the
						// whole reply to the catch below and drops the page.
						news.content = tmpJson.getString("content");
						news.createtime = tmpJson.getString("createtime");
						news.isread = tmpJson.getString("isread");
						news.messageid = tmpJson.getString("messageid");
						page.add(news);
					}
				}
				// Always appends; replacing the list depends on onRefresh having cleared it.
				newsList.addAll(page);
				myAdapter.notifyDataSetChanged();

				start = start + jsonList.length();
				// start is still 0 only if no messages have arrived since the last refresh, and
				// then the empty-data image is shown.
				if (start == 0) {
					nullImg.setImageResource(R.drawable.tupian_zaiwushuju);
					nullImg.setVisibility(View.VISIBLE);
				} else {
					nullImg.setVisibility(View.GONE);
				}
				onLoad();
				MainActivity.newmes = true;
			} else if (retcode.equals("401")) {
				Toasts.show(context, "账号已过期，请重新登录");
				UserCenter.exit(context);
				finish();
				UIswitch.single(context, RegisterActivity.class);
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
		Toasts.show(context, "获取失败，请稍后重试");
		nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
		nullImg.setVisibility(View.VISIBLE);
	}
}
