/*
 * Shows a paged list of help titles from API.getHelplist in an XListView and opens a tapped entry
 * in WebActivity with its id and title. A refresh resets the offset start and asks for 20 rows
 * from 0. A load-more asks for 10 from start until start reaches totalnum, which the server
 * reports as "totalrow". onSuccess clears the list only after a refresh, appends the rows, and
 * advances start by the number received. Each request also posts a 2-second delayed onLoad that
 * stops the list's indicators.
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

/**
 * @category 帮助手册
 */
public class HelpActivity extends BaseHead implements XListView.IXListViewListener,Task.DataListener{
	
	  private ArrayList<Advertise> helpList = new ArrayList<Advertise>();
	  private XListView xListView;
	  MyAdapter myAdapter;
	  private Handler mHandler;
	  private int start;
	  private Context context;
	  private int totalnum;
	  /**
	   * True until the next successful reply after a refresh, so that reply replaces the list and
	   * the following pages append to it.
	   */
	  Boolean refresh = true;
	  ImageView nullImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		context = this;
		initView();
	}
	private void initView() {
		leftBtn(0);
		setTitle("帮助手册");
	    mHandler = new Handler();
	    myAdapter = new MyAdapter(context);
		xListView = FindView.byId(getWindow(), R.id.help_list);
		xListView.setVerticalScrollBarEnabled(false);
		xListView.setAdapter(myAdapter);
		xListView.setOnItemClickListener(new onItemClickListener());
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.see();
		nullImg = FindView.byId(getWindow(), R.id.help_null);
	}

  private class MyAdapter extends BaseAdapter{
	   Context context = null;
	   private LayoutInflater inflater = null;
	   public MyAdapter(Context context){
		   this.context = context;
		   inflater = LayoutInflater.from(context);
	   }
	@Override
	public int getCount() {
		// The row count follows helpList; getItem and getItemId both return the position itself,
		// not the entry.
		return helpList == null ? 0 : helpList.size();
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
		// A new row is inflated on every call and labelled with the title at that position.
		convertView = inflater.inflate(R.layout.singletext_item, null);
		initListView(convertView,position);
		return convertView;
	}
}
  private void initListView(View convertView, int position) {
	  TextView textTv = FindView.byId(convertView, R.id.singletext_text);
	  textTv.setText(helpList.get(position).title);
  }

   @Override
   public void onClick(View v) {
	   switch(v.getId()){
	   case R.id.header_left:
		   finish();
		   break;
	   }
   }
   
	@Override
    public void onRefresh() {
    	start = 0;
    	refresh = true;
    	API.getHelplist(context, this, "0", "20");
    	// This stops the refresh indicator after 2 seconds even if no reply has arrived; onSuccess
    	// and onFail also call onLoad.
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}

		}, 2000);
    }

    @Override
	public void onLoadMore() {
		  // Example: with totalrow 25, a refresh returns 20 rows and start becomes 20. A load-more
		  // fetches the remaining 5 and start becomes 25. The next load-more only shows "no more
		  // data".
		  if (start >= totalnum) {
			Toasts.show(context, "没有更多数据");
			onLoad();
		}else{
			API.getHelplist(context, this,start+"", "10");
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
			// totalnum is updated even when retcode is not "1".
			totalnum = jsonObject.optInt("totalrow", 0);
			if (retcode.equals("1")) {
				JSONArray jsonList = jsonObject.getJSONArray("list");
				if (refresh) {
					helpList.clear();
				}
				refresh = false;
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject tmpJson = jsonList.getJSONObject(i);
					if (tmpJson != null) {
						Advertise advertise = new Advertise();
						advertise.title = tmpJson.optString("title");
						advertise.id = tmpJson.optString("id");
						helpList.add(advertise);
					}
				}
				myAdapter.notifyDataSetChanged();
				start = jsonList.length()+start;
			}
			// start stays 0 when nothing has loaded yet or the first reply held no rows, so the
			// empty-state picture is shown.
			if (start == 0) {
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
	
	private class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 is not a list entry, so position p maps to helpList[p-1], and only positions 1
			// to the list size open a page.
			if (position <= helpList.size() && position >= 1) {
				Bundle bundle = new Bundle();
				bundle.putString("id", helpList.get(position-1).id);
				bundle.putString("title", helpList.get(position-1).title);
				UIswitch.bundle(context, WebActivity.class, bundle);
			}
		}
		
	}
}
