/*
 * Shows a paged review list, 10 per request, with pull-to-refresh and load-more driven by
 * XListView callbacks. The "from" extra picks the list type sent to API.getevaluatelist ("0" for
 * "biaoshi", otherwise "1"). onSuccess appends each page, advances the offset start and records
 * totalnum from "totalrow". onLoadMore compares those two to decide whether to fetch again, and
 * onLoad ends the refresh and load indicators, either on a response or after a 2-second timer.
 */
package com.solteto.ddbaobiao.ui.biaoju;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.adapter.BiaoJuDetailListAdapter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.XListView;
import com.solteto.ddbaobiao.data.BiaoJuEvaluate;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiaoJuDetailEvaluationActivity extends BaseHead implements XListView.IXListViewListener, Task.DataListener{
    private Context context;

    BiaoJuDetailListAdapter adapter;
    private ArrayList<BiaoJuEvaluate> biaojuEvaluateList = new ArrayList<BiaoJuEvaluate>();
    private XListView xListView;
    /**
     * Offset sent for the next page; it equals the number of reviews received since the last
     * refresh.
     */
    private int start = 0;
    private Handler mHandler; 
    /**
     * Total from "totalrow"; it is 0 until a response arrives, so a load-more before then reports
     * no more data.
     */
    private int totalnum = 0;
    String id;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biaogudetail_evaluation);
        context = this;
        Bundle bd = this.getIntent().getExtras();
        id = bd.getString("id");
        from = bd.getString("from");
        initView();
    }
    
    private void initView() {
        leftBtn(0);
        setTitle("评价");
        adapter = new BiaoJuDetailListAdapter(context, biaojuEvaluateList);
        mHandler = new Handler();
        xListView = FindView.byId(getWindow(), R.id.biaojudetail_evaluation_list);
        xListView.setVerticalScrollBarEnabled(false);
        xListView.setAdapter(adapter);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.see();
    }

    @Override
    public void onRefresh() {
        // from comes from the caller's extras and must be non-null; BiaoJuDetailActivity sends
        // "biaoju", which selects type "1".
        if(from.equals("biaoshi")) {
            API.getevaluatelist(context, this, "0", "10", id, "0");
        } else {
            API.getevaluatelist(context, this, "0", "10", id, "1");
        }
        // Resetting after sending the request still works because the response arrives later and
        // appends to the cleared list.
        start = 0;
        biaojuEvaluateList.clear();
        adapter.notifyDataSetChanged();
        // Ends the indicators after 2 seconds even if no response arrives; onSuccess also calls
        // onLoad.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // E.g. totalrow 25: pages of 10, 10 and 5 bring start to 25, so the next load-more only
        // shows the toast.
        if (start >= totalnum) {
            onLoad();
            Toasts.show(context, "没有更多数据");
        } else {
            if(from.equals("biaoshi")) {
                API.getevaluatelist(context, this, "" + start, "10", id, "0");
            } else {
                API.getevaluatelist(context, this, "" + start, "10", id, "1");
            }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left:
                finish();
                break;
        }

    }

    @Override
    public void onSuccess(String response, String taskType) {
        try {
            JSONObject jo = new JSONObject(response);
            if (jo.getString("retcode").equals("1")) {
                if (taskType.equals("getevaluatelist")) {
                    JSONArray ja = jo.getJSONArray("list");
                    totalnum = jo.optInt("totalrow", 0);
                    for (int i = 0; i < ja.length(); i++) {
                        if (ja.length() > 0) {
                            JSONObject tempObj = ja.getJSONObject(i);
                            if(tempObj!=null){
                                BiaoJuEvaluate temp = new BiaoJuEvaluate();
                                temp.phone = tempObj.optString("phone", "");
                                temp.level = tempObj.optString("level", "");
                                temp.content = tempObj.optString("content", "");
                                temp.createtime = tempObj.optString("createtime", "");
                                biaojuEvaluateList.add(temp);
                            }
                        }
                    }
                    // Advances by the count actually received, so a short last page still lines up
                    // with totalnum.
                    start += ja.length();
                    adapter.notifyDataSetChanged();
                }
                onLoad();
            } else {
                // A non-"1" retcode still stops the indicators.
                onLoad();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onLoad();
        }

    }

    @Override
    public void onFail(Exception ex, String taskType) {
        // onLoad is not called here; the indicators stop through the 2-second timer.
        Toasts.show(context, "获取网络失败");
    }
}
