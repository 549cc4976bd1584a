/*
 * Lets the user pick a service location by panning a Baidu map. Whenever the map stops moving, the
 * point at its centre is reverse-geocoded. If an address comes back, the coordinates and address
 * are written into BookFixCarActivity's static fields and shown in the text view. The map opens at
 * zoom 14, centred on the location held in UserCenter, and the saved address is shown first.
 */
package com.solteto.ddbaobiao.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cicue.tools.FindView;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.ta.utdid2.android.utils.StringUtils;

public class MapCenterActivity extends BaseHead implements OnGetGeoCoderResultListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Context context;
	TextView addrTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapcenter_activity);
		context = this;
		leftBtn(0);
		setTitle("选择服务地点");
		addrTv = FindView.byId(getWindow(), R.id.map_text);
		String curAddr = UserCenter.getCurAddr();
		if (!curAddr.equals("")) {
			addrTv.setText(curAddr);
			// Seeds the booking address from the saved one, so it is set even if the map is never
			// moved; the coordinates are set only by a geocode result.
			BookFixCarActivity.addr = curAddr;
		}
		initMap();
	}

	private void initMap() {
		mMapView = FindView.byId(getWindow(), R.id.map_bmapView);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		// Shows the user's position from UserCenter, then animates the map centre to the stored
		// LatLng.
		mBaiduMap.setMyLocationData(UserCenter.getCurLocation());
		LatLng ll = UserCenter.getCurLatLng();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus status) {
			}

			public void onMapStatusChangeFinish(MapStatus status) {
				// Reads the centre from the map itself rather than from the status argument.
				LatLng target = mBaiduMap.getMapStatus().target;
				mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(target));
			}

			public void onMapStatusChange(MapStatus status) {
			}
		});
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * Created at the end of initMap, after the status listener is attached; onDestroy calls
	 * destroy on it.
	 */
	GeoCoder mSearch = null;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A result with an empty address leaves the previously chosen location and the shown text
		// unchanged.
		if (!StringUtils.isEmpty(result.getAddress())) {
			LatLng latlng = result.getLocation();
			BookFixCarActivity.latitude = latlng.latitude;
			BookFixCarActivity.logtitude = latlng.longitude;
			BookFixCarActivity.addr = result.getAddress();
			addrTv.setText(BookFixCarActivity.addr);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_left:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView follows the activity lifecycle through these forwarding calls.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view and the geocoder are released with the activity.
		mMapView.onDestroy();
		mSearch.destroy();
	}

}
