/*
 * Places one marker on a Baidu map at the latitude and longitude passed as string extras, along
 * with a phone, address, name and number to show for it. onCreate reads the extras into fields
 * before initView, because init_map and initOverlay parse those fields. Tapping the marker opens
 * an info window with the number and reveals a details panel whose phone entry opens the dialer,
 * while tapping anywhere else on the map hides both. The MapView receives the activity's resume,
 * pause and destroy calls, and onResume rebuilds the marker.
 */
package com.solteto.ddbaobiao.ui.biaogui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cicue.tools.FindView;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.BaseHead;

import java.util.ArrayList;

public class BiaoguiMapActivity extends BaseHead implements View.OnClickListener {
	private Context context;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * 构建资源
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.btn_ditu_biaogui);
	// 显示Marker,默认可拖动
	Marker markera;

	// 镖柜信息（镖柜的电话、位置等）
	private String phone; // 镖柜电话
	private String addr; // 镖柜地址
	private String name; // 镖柜负责人
	private String num; // 镖柜编号
	private String latitude;// 镖柜纬度
	private String logitude;// 镖柜经度
	private LinearLayout biaoguiInfoLayout;// 标记图标点击显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biaogui_layout1);
		context = this;
		// 镖柜信息
		Bundle bundle = getIntent().getExtras();
		// The latitude and longitude extras must hold decimal strings such as "31.2", because
		// Double.parseDouble throws NumberFormatException on anything else.
		phone = bundle.getString("phone");
		addr = bundle.getString("addr");
		name = bundle.getString("name");
		num = bundle.getString("num");
		latitude = bundle.getString("latitude");
		logitude = bundle.getString("longitude");
		initView();
	}

	private void initView() {
		leftBtn(0); // 返回按钮
		setTitle("镖柜");
		// init_map must run first, since it assigns mBaiduMap, which initOverlay adds the marker
		// to.
		init_map();
		initOverlay();
	}

	/**
	 * 初始化地图
	 */
	private void init_map() {
		mMapView = FindView.byId(getWindow(), R.id.biaogui_bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图的缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(msu);
		// 去除缩放的控件
		mMapView.showZoomControls(false)
		;
		// 设置地图的中心点坐标（以传递的来经纬度为中心）
		LatLng ll = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(logitude));
		// Moves the camera to the same point where initOverlay places the marker, after the zoom
		// level is set.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// The panel is only looked up on the first marker tap, so before that it is null
				// and only the info window is hidden.
				if (biaoguiInfoLayout != null)
					biaoguiInfoLayout.setVisibility(View.GONE);
				mBaiduMap.hideInfoWindow();
			}
		});
		// 镖柜图标点击显示镖柜信息
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				//判断是那个标记物被电击了
				if (marker == markera) {
					// Tapping the info window itself closes it but leaves the details panel
					// visible.
					InfoWindow.OnInfoWindowClickListener listener;
					listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng ll = marker.getPosition();	
					//创建InfoWindow的View
					TextView tv = new TextView(context);
					tv.setText("编号："+num);
					tv.setTextColor(getResources().getColor(R.color.white));
					tv.setGravity(Gravity.CENTER);
					tv.setBackgroundResource(R.drawable.bg_ditubiaozhu);
					
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory
							.fromView(tv), ll, -47, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					// The panel is looked up and refilled from the fields on each tap of the
					// marker.
					biaoguiInfoLayout = FindView.byId(
							getWindow(), R.id.biaoguiinfo);
					biaoguiView(biaoguiInfoLayout);	//创建镖柜信息视图
					biaoguiInfoLayout.setVisibility(View.VISIBLE);//控制镖柜信息的显示与隐藏
				}
				// Returns true whether or not the tapped marker is markera.
				return true;
			}
		});
	}

	private InfoWindow mInfoWindow;

	/**
	 * 创建镖柜信息视图
	 * @param view
	 */
	private void biaoguiView(View view) {
		// Fills the panel's number, address and name from the fields read in onCreate.
		TextView biaoguiNum = FindView.byId(view, R.id.biaogui_num);
		biaoguiNum.setText("镖柜编号：" + num);
		TextView biaoguiAddr = FindView.byId(view, R.id.biaogui_addr);
		biaoguiAddr.setText(addr);
		TextView biaoguiName = FindView
				.byId(view, R.id.biaogui_name);
		biaoguiName.setText("责任人：" + name);
		TextView biaoguiPhone = FindView.byId(view,
				R.id.biaogui_phone);
		// Only the phone entry is clickable; it opens the dialer with the extra's number rather
		// than placing the call.
		biaoguiPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone));
				startActivity(intent);
			}
		});
	}

	/**
	 * 添加覆盖物
	 */
	public void initOverlay() {
		LatLng llB = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(logitude));
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions ooBiaoshi = new MarkerOptions().position(llB).icon(bdA)
				.zIndex(9).draggable(true);
		// 添加Marker并保存其引用
		markera =  (Marker) (mBaiduMap.addOverlay(ooBiaoshi));
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(bdA);
	}

	public void clearOverlay(View view) {
		// Removes every overlay from the map, so markera points at a removed marker until
		// initOverlay adds a new one.
		mBaiduMap.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// onCreate has already added a marker, so clearing before re-adding leaves a single marker
		// on the first resume and on every later one, and gives markera the fresh reference that
		// the click listener compares against.
		clearOverlay(null);
		initOverlay();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The shared icon is recycled only after the map view that drew it has been destroyed.
		bdA.recycle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			finish();
			break;
		case R.id.biaoguiinfo:
			// Tapping the panel hides it together with the info window, the same as a tap on the
			// map.
			biaoguiInfoLayout.setVisibility(View.GONE);
			mBaiduMap.hideInfoWindow();
		default:
			break;
		}

	}
}
