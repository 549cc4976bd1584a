/*
 * Shows the detail page of the person whose id arrives in the "id" intent extra. onCreate starts
 * the API.getbiaoche request with this activity as listener, then builds the list with its header
 * and footer. onSuccess fills the header from the JSON reply, turns the image URLs into a
 * scrollable strip, and appends evaluations to the list. It uses right, left, moreBt,
 * evaluateLayout and adapter, which initListView sets, so the reply must arrive after onCreate has
 * finished. onClick handles the back button, the more-evaluations button and the two
 * strip-scrolling arrows.
 */
package com.solteto.ddbaobiao.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.adapter.BiaoJuDetailListAdapter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.HorizontalScrollViewAdapter;
import com.solteto.ddbaobiao.common.ImagePagerActivity;
import com.solteto.ddbaobiao.common.MyHorizontalScrollView;
import com.solteto.ddbaobiao.data.BiaoJuEvaluate;
import com.solteto.ddbaobiao.ui.biaoju.BiaoJuDetailEvaluationActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiaoShiDetailActivity extends BaseHead implements Task.DataListener {
	BiaoJuDetailListAdapter adapter;
	MyHorizontalScrollView horizontalScrollView;
	private Context context;
	/**
	 * Image URLs from the reply, shared with the strip adapter and the full-screen pager.
	 */
	ArrayList<String> data = new ArrayList<String>();
	RelativeLayout biaoshiPic;
	String id;
	Button moreBt;
	LinearLayout evaluateLayout;
	ImageView right,left;

	private ArrayList<BiaoJuEvaluate> biaojuEvaluateList = new ArrayList<BiaoJuEvaluate>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biaoshidetail_activity);
		context = this;
		// The starting intent must carry extras with an "id" string.
		id=getIntent().getExtras().getString("id");
		API.getbiaoche(context, true, this,id);
        initListView();
	}
	private void initView(View headView){
		evaluateLayout = FindView.byId(headView, R.id.biaoshi_evaluate_layout);
		right= FindView.byId(headView, R.id.biaoshidetail_right);
		// Both arrows send their clicks to this activity's onClick, which tells them apart by view
		// id.
		right.setOnClickListener(this);
		left= FindView.byId(headView, R.id.biaoshidetail_left);
		left.setOnClickListener(this);
		biaoshiPic= FindView.byId(headView, R.id.biaoshi_pic);
		}

	private void init_horizontalView() {
		
		horizontalScrollView = FindView.byId(
				getWindow(), R.id.biaoshi_horizontalScrollView);

		// The adapter is built from data after onSuccess has filled it.
		HorizontalScrollViewAdapter horizontalScrollViewAdapter = new HorizontalScrollViewAdapter(context, data);

		horizontalScrollView
				.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
					@Override
					public void onClick(View view, int position) {
						imageBrower(position, data);
					}
				});
		horizontalScrollView.initDatas(horizontalScrollViewAdapter);
	}

	private void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// The list goes as a Serializable extra, together with the tapped index, so the pager
		// opens on that image.
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		}

	private void initListView() {
		leftBtn(0);
		setTitle("镖师信息");
		
		LinearLayout headView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.biaoshidetailhead, null);
		LinearLayout footView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.biaojudetailfoot, null);
		
		adapter = new BiaoJuDetailListAdapter(context, biaojuEvaluateList);
		ListView listView = FindView.byId(getWindow(), R.id.biaoshidetail_list);
		// Header and footer are added before setAdapter, which older Android versions require.
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		
		moreBt = FindView.byId(footView, R.id.biaoju_more);
		moreBt.setOnClickListener(this);
		
		// Runs after the header is inflated so that it can find the header's widgets.
		initView(headView);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			finish();
			break;
		case R.id.biaoju_more:
			// 点击更多评论
			Bundle bundle=new Bundle();
			bundle.putString("id", id);
			// Tells the evaluation screen that the id belongs to this kind of page.
			bundle.putString("from", "biaoshi");
			UIswitch.bundle(context, BiaoJuDetailEvaluationActivity.class, bundle);
			break;
		case R.id.biaoshidetail_left:
			// A negative x scrolls the strip 80 pixels to the left.
			horizontalScrollView.scrollBy(-80, 0);
			break;
			
		case R.id.biaoshidetail_right:

			horizontalScrollView.scrollBy(80, 0);
			break;
		}
	}

	@Override
	public void onSuccess(String result, String tag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing retcode throws and is caught below. Any value other than "1" leaves the
			// page unfilled without a message.
			String retcode = jsonObject.getString("retcode");
			if (retcode.equals("1")) {

				String photo = jsonObject.optString("photo", "");
				ImageView photoTv = FindView
						.byId(getWindow(),R.id.biaoshidetail_photo);
				photoTv.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(photo, photoTv);

				String name = jsonObject.optString("name", "");
				TextView nameTv = FindView
						.byId(getWindow(),R.id.biaoshidetail_name);
				nameTv.setText(name);

				int ddApprove = jsonObject.optInt("ddApprove", 0);

				// Only a value of exactly 1 shows the badge. Any other value leaves it as the
				// layout has it.
				if (1 == ddApprove) {
					ImageView ddApproveImg = FindView
							.byId(getWindow(),R.id.biaoshidetail_ddapprove_img);
					ddApproveImg.setVisibility(View.VISIBLE);
					ddApproveImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(context, "通过滴滴保镖平台认证",
									Toast.LENGTH_SHORT).show();
						}
					});

				}

				int technicianApprove = jsonObject.optInt("technicianApprove",
						0);
				if (1 == technicianApprove) {
					final ImageView technicianApproveImg = FindView
							.byId(getWindow(),R.id.biaoshidetail_technicianapprove_img);
					technicianApproveImg.setVisibility(View.VISIBLE);
					technicianApproveImg
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Toast.makeText(context, "通过技师证认证",
											Toast.LENGTH_SHORT).show();
								}
							});
				}

				final String phone = jsonObject.optString("phone", "");
				Button button = FindView
						.byId(getWindow(),R.id.biaoshidetail_phone);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone));
						startActivity(intent);
					}
				});
				String level = jsonObject.optString("level", "");
				TextView levelTv = FindView.byId(getWindow(),R.id.biaoshidetail_leveltv);
				levelTv.setText(level);
				
				RatingBar ratingBar = FindView
						.byId(getWindow(),R.id.biaoshidetail_level);
				// A numeric level, for example "4.5", gives four and a half stars; a missing or empty
				// one gives none. The same text is also shown in levelTv.
				ratingBar.setRating((float) jsonObject.optDouble("level", 0));

				String serviceinfo = jsonObject.optString("serviceinfo", "");

				TextView serveTv = FindView
						.byId(getWindow(),R.id.biaoshidetail_serve);
				// The service line stays hidden when the reply has no service info.
				if(!serviceinfo.equals("")){
					serveTv.setVisibility(View.VISIBLE);
				serveTv.setText("服务项目：" + serviceinfo);
				}

				String images = jsonObject.optString("images", "");
				if (!images.equals("")) {
					// For "a,b,c" three URLs are appended to data. They are added to what data
					// already holds rather than replacing it.
					String[] strarray = images.split(",");
					for (int i = 0; i < strarray.length; i++) {
						data.add(strarray[i]);
					}
					init_horizontalView();
					// The arrows appear only with more than three images: four shows them, three
					// does not.
					if (data.size()>3) {
						right.setVisibility(View.VISIBLE);
						left.setVisibility(View.VISIBLE);
					}
					biaoshiPic.setVisibility(View.VISIBLE);
				}

				String carno = jsonObject.optString("carno", "");
				TextView carnoTv = FindView
						.byId(getWindow(),R.id.biaoshidetail_carno);
				carnoTv.setText("镖车号：" + carno);

				String plateno = jsonObject.optString("plateno", "");
				TextView platenoTv = FindView
						.byId(getWindow(),R.id.biaoshidetail_plateno);
				platenoTv.setText("车牌号：" + plateno);

				String evaluate = jsonObject.optString("evaluate", "");
				TextView evaluateTv = FindView
						.byId(getWindow(),R.id.biaoshidetail_evaluate);
				evaluateTv.setText(evaluate+"条");

				// A missing evaluatelist throws. The header fields above stay filled, but the more
				// button, the section hiding and the adapter refresh are skipped.
				JSONArray jsonList = jsonObject.getJSONArray("evaluatelist");

				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject tmpJson = jsonList.getJSONObject(i);
					if (tmpJson != null) {
						BiaoJuEvaluate biaojuEvaluate = new BiaoJuEvaluate();
						
						biaojuEvaluate.phone = tmpJson.optString("phone", "");
						biaojuEvaluate.level =  tmpJson.optString("level", "");
						biaojuEvaluate.content =  tmpJson.optString("content", "");
						biaojuEvaluate.createtime =  tmpJson.optString("createtime", "");
						biaojuEvaluateList.add(biaojuEvaluate);
					}
				}

				// evaluate is the total count and the list holds only what came with this reply.
				// For example, 12 total with 5 loaded shows the more button. A missing or empty
				// count is read as 0.
				if (jsonObject.optInt("evaluate", 0) > biaojuEvaluateList.size()) {
					moreBt.setVisibility(View.VISIBLE);
				}
				// With no evaluations at all, the whole evaluation section is hidden.
				if (jsonObject.optInt("evaluate", 0) == 0) {
					evaluateLayout.setVisibility(View.GONE);
				}
				
				// The list has grown in place, so the adapter must be told to redraw it.
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(Exception e, String tag) {
		// A failed request only shows a toast, and the page keeps its empty layout.
		Toasts.show(context, "获取网络失败");
	}
}
