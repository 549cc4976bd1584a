/*
 * Shows goods two per row below a header with an ad slideshow. Goods and ads load on entry and on
 * every pull-down, and each pull-up fetches the next page of goods. Both requests report to
 * onSuccess and onFail, where a type of "advertisetype" or "getgoodslist" tells them apart. A
 * pull-down sets isRefreshing so that the next goods reply replaces goodList. A pull-up asks from
 * offset goodList.size() and appends. Once totalrow is reached, isAll makes later pull-ups show a
 * toast and end the indicator through mHandler. The header button opens the side menu for a
 * logged-in user and the login screen otherwise.
 */
package com.solteto.ddbaobiao.ui.biaogui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.SlideShowView;
import com.solteto.ddbaobiao.data.Advertise;
import com.solteto.ddbaobiao.data.Goods;
import com.solteto.ddbaobiao.ui.home.PwdLogin;
import com.prinolin.ddbaobiao.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slideviewpager.FlowIndicator;
import com.ta.utdid2.android.utils.StringUtils;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiaoGuiFragment extends Fragment implements View.OnClickListener, Task.DataListener {


    RelativeLayout    advertiseView;                          // 广告
    private Context   context;
    PullToRefreshListView listView;
    MyAdapter         viewAdapter;
    private FlowIndicator flowIndicator;// POINT
    private SlideShowView slideShowView;
    /**
     * Rebuilt from scratch by each ad reply and handed to slideShowView.
     */
    private ArrayList<Advertise> advertiseList         = new ArrayList<Advertise>();
    /**
     * Set by a pull-down, so the next goods response replaces the list instead of appending. Reset
     * after that response or when the goods request fails.
     */
    private boolean isRefreshing         = false;
    /**
     * Set when goodList.size() reaches the server's totalrow and cleared when it falls short.
     * Pull-up consults it before requesting more.
     */
    private boolean isAll                = false;       // 是否所有数据已经刷新完毕
    /**
     * Flat list of every loaded goods item. Adapter row r shows the items at indices 2r and 2r+1.
     */
    private ArrayList<Goods> goodList = new ArrayList<Goods>();


    /***********************************android 基本方法***********************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.biaogui_layout, container, false);
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {

        Button personcenterBt = FindView.byId(view, R.id.personcenter);
        personcenterBt.setOnClickListener(this);
        initListview(view);
    }

    // 初始化ListView
    private void initListview(View view) {

        listView = FindView.byId(view, R.id.pull_refresh_listview);
        // BOTH enables pull-down refresh as well as pull-up paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        viewAdapter = new MyAdapter(context);
        listView.setAdapter(viewAdapter);
        // 添加头布局
        LinearLayout headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.biaoju_list_head, null);
        advertiseView = FindView.byId(headView, R.id.adertise);
        flowIndicator = FindView.byId(headView, R.id.flowIndicator);
        slideShowView = FindView.byId(headView, R.id.slideshowview);

        // The header goes on the inner ListView, so it scrolls with the rows and stays outside the
        // adapter's count.
        listView.getRefreshableView().addHeaderView(headView);

        // 下拉刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // This must be set before the request, so that onSuccess clears the old list when
                // this page arrives.
                isRefreshing = true;
                // Passes offset "0" and page size "10", and fetches ads in parallel. The two
                // replies may arrive in either order.
                API.getGoodslist(context, BiaoGuiFragment.this, "0", "10");
                API.getAdvertiselist(context, BiaoGuiFragment.this, "1");
            }

            // 上拉刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (isAll) {
                    Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    // Posting what=0 lets mHandler end the pull-up indicator on a later pass of
                    // the message loop rather than inside this callback.
                    mHandler.sendEmptyMessage(0);
                } else {
                    // Pages by the number of items already held. For example, with 20 goods loaded
                    // the request is ("20", "10").
                    API.getGoodslist(context, BiaoGuiFragment.this, goodList.size() + "", "10");
                }
            }
        });
        // 进入Fragment开始加载数据
        listView.setRefreshing(true);
        // setRefreshing only shows the indicator in the served library (2.1.1): load as a pull-down does
        API.getGoodslist(context, BiaoGuiFragment.this, "0", "10");
        API.getAdvertiselist(context, BiaoGuiFragment.this, "1");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.personcenter:
            if (UserCenter.isLogin()) {
                // Opens the side menu held statically by MainActivity. A logged-out user goes to
                // PwdLogin instead.
                MainActivity.mySlidMenu.toggle();
            } else {
                UIswitch.single(getActivity(), PwdLogin.class);
            }
            break;
        default:
            break;
        }
    }

    /***********************************加载数据部分***********************************/
    @Override
    public void onSuccess(String json, String type) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // A non-"1" ad reply is ignored. A non-"1" goods reply only ends refreshing, in the
            // branch below.
            if(jsonObject.getString("retcode").equals("1")) {
                if(type.equals("advertisetype")) {
                    advertiseList.clear();
                    JSONArray jsonList = jsonObject.getJSONArray("list");
                    for(int i = 0; i < jsonList.length(); i++) {
                        JSONObject tmpJson = jsonList.getJSONObject(i);
                        if(tmpJson != null) {
                            Advertise advertise = new Advertise();
                            advertise.id = tmpJson.getString("id");
                            advertise.img = tmpJson.getString("img");
                            // The title is optional and defaults to empty. A missing id or img
                            // throws, which aborts the whole parse in the catch.
                            advertise.title = tmpJson.optString("title", "");
                            advertiseList.add(advertise);
                        }
                    }
                    // With no ads the header banner collapses. Otherwise the dot indicator is
                    // sized and focused on the first ad before the slideshow starts looping.
                    if(advertiseList.size() == 0) {
                        advertiseView.setVisibility(View.GONE);
                    } else {
                        advertiseView.setVisibility(View.VISIBLE);
                        flowIndicator.setCount(jsonList.length());
                        flowIndicator.setFocus(0);
                        slideShowView.initData(flowIndicator, advertiseList, 1);
                        slideShowView.playLoop();
                    }
                } else if(type.equals("getgoodslist")) {
                    if(isRefreshing) {
                        goodList.clear();
                        isRefreshing = false;
                    }
                    // totalrow defaults to 0 when absent. That makes the check below mark
                    // everything as loaded after any reply.
                    int totalnum = jsonObject.optInt("totalrow", 0);
                    JSONArray jsonList = jsonObject.getJSONArray("list");
                    for(int i = 0; i < jsonList.length(); i++) {
                        JSONObject tmpJson = jsonList.getJSONObject(i);
                        if(tmpJson!=null) {
                            Goods goods = new Goods();
                            goods.id = tmpJson.getString("id");
                            goods.name = tmpJson.getString("name");
                            goods.image = tmpJson.getString("image");
                            goods.price = tmpJson.getString("price");
                            goods.unit = tmpJson.getString("unit");
                            goodList.add(goods);
                        }
                    }
                    // For example, with totalrow 25, pages of 10, 10 and 5 bring the size to 25,
                    // and isAll then stops further requests.
                    if (totalnum <= goodList.size()) {
                        isAll = true;
                    }else{
                        // Restores pull-up as well as pull-down whenever more goods remain on the
                        // server.
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                        isAll = false;
                    }
                    viewAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            } else if(type.equals("getgoodslist")) {
                // A refused goods request ends the refresh as a failed one does.
                listView.onRefreshComplete();
                isRefreshing = false;
            }
        } catch (JSONException e) {
            // The error is only logged. Items parsed before a bad entry stay in goodList, and
            // neither notifyDataSetChanged nor onRefreshComplete runs on this path.
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Exception e, String type) {

        // Ends the indicator for a failure of either request type.
        listView.onRefreshComplete();
        // Only a failed goods request clears the flag: a failed pull-down leaves the old list in
        // place, while a failed ad request leaves the goods reply to replace it.
        if (type.equals("getgoodslist")) {
            isRefreshing = false;
        }
        Toasts.show(context, "网络请求失败");
    }

    /***********************************GridView和刷新***********************************/
    // 布局适配器，每行显示两个商品
    private class MyAdapter extends BaseAdapter {


        private LayoutInflater inflater = null;

        public MyAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            // Rounds size/2 up. For example, 5 goods give 3 rows with one item in the last row,
            // and 4 goods give 2 full rows.
            return goodList.size() / 2 + (goodList.size() % 2 == 0 ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {

            // The row index itself stands in as the item, since rows are built directly from
            // goodList in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so a slot hidden in
            // one row never carries into another.
            final int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // Each image is square, with a side of half the screen width after 48dp of margins.
            // For example, a 1080 px screen where 48dp is 144 px gives (1080 − 144) / 2 = 468 px.
            final int imgWidth = (screenWidth - Tools.dip2px(context, 48)) / 2;
            final View view = inflater.inflate(R.layout.biaogui_gridview_item, null);

            /****** 初始化 ******/
            LinearLayout goodsFirstLayout = FindView.byId(view, R.id.goods_first_layout);// 第一个商品
            ImageView goodsFirstImgView = FindView.byId(view, R.id.goods_first_img);
            TextView goodsFirstPrice = FindView.byId(view, R.id.goods_first_price_tv);
            TextView goodsFirstName = FindView.byId(view, R.id.goods_first_name_tv);

            LinearLayout goodsSecondLayout = FindView.byId(view, R.id.goods_second_layout);// 第二个商品
            ImageView goodsSecondImgView = FindView.byId(view, R.id.goods_second_img);
            TextView goodsSecondPrice = FindView.byId(view, R.id.goods_second_price_tv);
            TextView goodsSecondName = FindView.byId(view, R.id.goods_second_name_tv);

            goodsFirstImgView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
            goodsSecondImgView.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));

            // Row p holds goods 2p and 2p+1. Only the second slot of the last row of an odd-length
            // list can fall past the end and be hidden.
            if (position * 2 < goodList.size()) { // 第一个商品

                final Goods firstGood = goodList.get(position * 2);
                // An empty image URL skips loading, so the image view keeps its layout default.
                if (!StringUtils.isEmpty(firstGood.image)) {
                	ImageLoader.getInstance().displayImage(firstGood.image, goodsFirstImgView);
                }
                goodsFirstPrice.setText("￥" + firstGood.price);
                goodsFirstName.setText(firstGood.name);
                goodsFirstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        // The detail screen receives the id, name and price as extras. The other
                        // fields stay in this list only.
                        intent.putExtra("id", firstGood.id);
                        intent.putExtra("name", firstGood.name);
                        intent.putExtra("price", firstGood.price);
                        intent.setClass(context, BiaoGuiGoodsDetailActivity.class);
                        startActivity(intent);
                    }
                });

            } else
                goodsFirstLayout.setVisibility(View.GONE); // 隐藏

            if (position * 2 + 1 < goodList.size()) { // 第二个商品

                final Goods secondGood = goodList.get(position * 2 + 1);
                if (!StringUtils.isEmpty(secondGood.image)) {
                	ImageLoader.getInstance().displayImage(secondGood.image, goodsSecondImgView);
                }
                goodsSecondPrice.setText("￥" + secondGood.price);
                goodsSecondName.setText(secondGood.name);
                goodsSecondLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.putExtra("id", secondGood.id);
                        intent.putExtra("name", secondGood.name);
                        intent.putExtra("price", secondGood.price);
                        intent.setClass(context, BiaoGuiGoodsDetailActivity.class);
                        startActivity(intent);
                    }
                });

            } else
                goodsSecondLayout.setVisibility(View.GONE); // 隐藏

            return view;
        }
    }

    // handler(设置下拉刷新停止状态)
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    listView.onRefreshComplete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

}
