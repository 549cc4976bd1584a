/*
 * Shows an order on a Baidu map. It plans a driving route from the jiedan coordinates to the fadan
 * coordinates and draws it with custom markers. When baobiaoType is "0", it also asks the server
 * for the biaoshi position every 20 seconds and redraws that marker. onCreate reads coordinates,
 * id and type from intent extras, then initView starts the route search and the first position
 * request. Tapping a marker fills the info panel and shows an info window, then reverse-geocodes
 * the marker's position; onGetReverseGeoCodeResult writes in the address.
 */
package com.solteto.ddbaobiao.personcenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.cicue.tools.Toasts;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.BaseHead;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetialDituActivity extends BaseHead implements 
		Task.DataListener,OnGetRoutePlanResultListener,OnMarkerClickListener,OnGetGeoCoderResultListener{

	/**
	 * Set from intent extras, which fall back to 0 when a key is missing.
	 */
	private Double fadanLat,jiedanLat;
	private Double fadanLng,jiedanLng;
	private String baobiaoId,baobiaoType;
	/**
	 * Icon for the polled biaoshi marker added in onSuccess.
	 */
	BitmapDescriptor wodeweizhi = 
			BitmapDescriptorFactory.fromResource(R.drawable.btn_ditu_biaoshi_weizhi);
	/**
	 * Icons for the route's end (fadan) and start (jiedan) markers in CustomDrivingRouteOverlay.
	 */
	BitmapDescriptor fadanweizhi=
			BitmapDescriptorFactory.fromResource(R.drawable.btn_ditu_biaozhu);
	BitmapDescriptor jiedanweizhi = 
			BitmapDescriptorFactory.fromResource(R.drawable.btn_ditu_biaoshi);
	/**
	 * Latest polled-position marker, kept so each server response can remove it before adding a
	 * new one, leaving at most one on the map.
	 */
	private Marker biaoshiMarker ;
	MapView mMapView = null;
	BaiduMap mBaidumap = null;
	RoutePlanSearch mSearch = null;
	private Context context ;
	//用于地理编码
	private GeoCoder geoCoder = null;
	private LinearLayout locationInfoLayout;
	private TextView locationInfoTypeTv,locationInfoLocTv;
	/**
	 * Reschedules itself only while the type is "0", so for any other type it runs once and does
	 * nothing.
	 */
	private Runnable updateBiaoshiLoc = new Runnable() {
		
		@Override
		public void run() {
			//类型为0时才定时更新镖师位置
			if(baobiaoType.equals("0"))
			{
				API.getlocation(context, false, OrderDetialDituActivity.this, baobiaoId);
				handler.postDelayed(this, 20000);
			}
		}
	};
	private Handler handler = new Handler();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending poll so no location request is sent after the activity is gone.
		handler.removeCallbacks(updateBiaoshiLoc);
		// The map view, route search and geocoder are released with the activity.
		mMapView.onDestroy();
		mSearch.destroy();
		geoCoder.destroy();
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail_ditu_activity);
        Bundle bundle = getIntent().getExtras();
        fadanLat = bundle.getDouble("fadanLat",0);
        fadanLng = bundle.getDouble("fadanLng",0);
        jiedanLat = bundle.getDouble("jiedanLat",0);
        jiedanLng = bundle.getDouble("jiedanLng",0);
        baobiaoId = bundle.getString("baobiaoId");
        baobiaoType = bundle.getString("baobiaoType");
        leftBtn(0);
        setTitle("地图");
        context = this;
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        initView();
        // First timed poll; for type "0" initView has already requested the position once, so
        // requests go out at 0 s, 20 s, 40 s and so on.
        handler.postDelayed(updateBiaoshiLoc, 20000);
	}
	private void initView() {
		locationInfoLayout = (LinearLayout)findViewById(R.id.location_info_layout);
		locationInfoLayout.setVisibility(View.GONE);
		locationInfoTypeTv = (TextView)findViewById(R.id.location_info_type_tv);
		locationInfoLocTv = (TextView)findViewById(R.id.location_info_location_tv);
		mMapView = (MapView) findViewById(R.id.order_detail_bmapView);
		mMapView.showZoomControls(false);
		mBaidumap = mMapView.getMap();
		mBaidumap.setMyLocationEnabled(false);
		mBaidumap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
			@Override
			public void onMapClick(LatLng point) {
				locationInfoLayout.setVisibility(View.GONE);
				mBaidumap.hideInfoWindow();
			}
		});
		// 初始化搜索模块，注册事件监听  
		mSearch = RoutePlanSearch.newInstance();  
		mSearch.setOnGetRoutePlanResultListener(this); 
		// The route runs from the jiedan point to the fadan point; the answer arrives
		// asynchronously in onGetDrivingRouteResult.
		LatLng start = new LatLng(jiedanLat, jiedanLng); 
		LatLng end = new LatLng(fadanLat, fadanLng); 
		PlanNode stNode = PlanNode.withLocation(start); 
		PlanNode enNode = PlanNode.withLocation(end); 
		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(enNode)); 
		if(biaoshiMarker!=null)
			biaoshiMarker.remove();
		if(baobiaoType.equals("0")){
			// 获取镖师当前位置 
			API.getlocation(context, false, this, baobiaoId);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 定义路线覆盖物的类 
	 *
	 */
	public class CustomDrivingRouteOverlay extends OverlayManager {

		/**
		 * Stays null until setData is called, and getOverlayOptions returns null while it is null.
		 */
		private DrivingRouteLine routeLine = null;

		/**
		 * 覆写此方法以改变默认起点图标
		 * 
		 * @return 起点图标
		 */
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.btn_ditu_biaoju);
		}

		/***
		 * 覆写此方法以改变默认终点图标
		 * 
		 * @return 终点图标
		 */
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.btn_ditu_biaoshi);
		}

		public CustomDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public final List<OverlayOptions> getOverlayOptions() {
			if (routeLine == null) {
				return null;
			}
			List<OverlayOptions> overlayList = new ArrayList<OverlayOptions>();
			if (routeLine.getStarting() != null) {
				Bundle bun = new Bundle();
				bun.putString("type", "start");
				overlayList.add(new MarkerOptions().position(routeLine.getStarting().getLocation())
						.icon(jiedanweizhi)
						.zIndex(10)
						.extraInfo(bun));
			}
			if (routeLine.getTerminal() != null) {
				Bundle bun = new Bundle();
				bun.putString("type", "end");
				overlayList.add(new MarkerOptions().position(routeLine.getTerminal().getLocation())
						.icon(fadanweizhi)
						.zIndex(10)
						.extraInfo(bun));
			}
			if( routeLine.getAllStep() != null && routeLine.getAllStep().size() > 0 ){
				LatLng latLngTmp = null;
				List<DrivingRouteLine.DrivingStep> drivingSteps = routeLine.getAllStep();
				for(int i = 0,drivingStepSize = drivingSteps.size() ; i < drivingStepSize ; i ++){
					DrivingRouteLine.DrivingStep drivingStep = drivingSteps.get(i);
					if( drivingStep.getWayPoints() != null && drivingStep.getWayPoints().size() > 0){
						ArrayList<LatLng> lls = new ArrayList<LatLng>();
						if(latLngTmp != null){
							lls.add(latLngTmp);
						}
						List<LatLng> wayPoints = drivingStep.getWayPoints();
						lls.addAll(wayPoints);
						overlayList.add(new PolylineOptions().points(lls)
								.width(10)
								.color(Color.argb(178, 0, 78, 255))
								.zIndex(0));
						latLngTmp = wayPoints.get(wayPoints.size() - 1);
					}
				}
			}
			return overlayList;
		}

		public void setData(DrivingRouteLine routeLine) {
			this.routeLine = routeLine;
		}

		/**
		 * 覆写此方法以改变默认节点点击处理
		 * 
		 * @param i
		 *            节点索引
		 * @return
		 */
		public boolean onRouteNodeClick(int i) {
			return false;
		}
		/**
		 * Passes the "index" extra to onRouteNodeClick and returns true so the click counts as
		 * handled.
		 */
		public final boolean onMarkerClick(Marker marker) {
			if(marker.getExtraInfo()!=null)
				onRouteNodeClick(marker.getExtraInfo().getInt("index"));
			return true;
		}

	}
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		//获取驾车线路规划结果
		if (result == null ||result.error != SearchResult.ERRORNO.NO_ERROR) {  
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();  
			return;
		}  
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){  
			return;  
		}  
		if (result.error == SearchResult.ERRORNO.NO_ERROR) { 
			CustomDrivingRouteOverlay overlay = new CustomDrivingRouteOverlay(mBaidumap);
			// Marker taps go to the activity's onMarkerClick, not to the overlay's own handler.
			mBaidumap.setOnMarkerClickListener(this);
			// Only the first route line returned is drawn, and zoomToSpan fits the camera to it.
			overlay.setData(result.getRouteLines().get(0));   
			overlay.addToMap();   
			overlay.zoomToSpan();
		}  
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// This label view is turned into a bitmap for the info window, and the -47 y offset lifts
		// it above the marker.
		TextView tv = new TextView(context);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.bg_ditubiaozhu);
		String type = marker.getExtraInfo().getString("type");
		if("start".equalsIgnoreCase(type)){//起点的位置
			locationInfoTypeTv.setText("接单位置");
			tv.setText("接单位置");
		}else if("end".equalsIgnoreCase(type)){//结束的位置
			locationInfoTypeTv.setText("发单位置");
			tv.setText("发单位置");
		}else if("biaoshi".equalsIgnoreCase(type)){//镖师当前的位置
			locationInfoTypeTv.setText("镖师当前位置");
			tv.setText("镖师当前位置");
		}
		// Placeholder text until onGetReverseGeoCodeResult supplies the address.
		locationInfoLocTv.setText("定位中");
		locationInfoLayout.setVisibility(View.VISIBLE);
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tv), marker.getPosition(),-47,
				new OnInfoWindowClickListener() {
		    public void onInfoWindowClick() {
		    	mBaidumap.hideInfoWindow();
		    	locationInfoLayout.setVisibility(View.GONE);
		    }
		});
		// showInfoWindow displays one window at a time; a map tap or a tap on the window hides it
		// again together with the panel.
		mBaidumap.showInfoWindow(mInfoWindow);
		//根据经纬度获取地址
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(marker.getPosition()));
		return false;
	}
	@Override
	public void onSuccess(String result, String flag) {
		try {
			JSONObject jsonObject= new JSONObject(result);
			// On retcode "1" the old marker is removed before the coordinates are checked, so a
			// success reply without usable coordinates leaves no biaoshi marker at all.
			if(jsonObject.getString("retcode").equals("1"))//1为成功
			{
				if(biaoshiMarker!=null)
					biaoshiMarker.remove();
				Double lat = jsonObject.optDouble("latitude",0);
				Double lng = jsonObject.optDouble("longitude",0);
				// Both values must be above zero. A missing field defaults to 0 through optDouble
				// and is skipped, and so is any negative latitude or longitude.
				if(lat.compareTo(0.0d)>0&&lng.compareTo(0.0d)>0){
					// 添加圆点到地图，表示当前位置 
					Bundle bun = new Bundle();
					bun.putString("type", "biaoshi");
					LatLng llC = new LatLng(lat, lng); 
					OverlayOptions ooMe = new MarkerOptions().  
							position(llC).icon(wodeweizhi).
							zIndex(15).draggable(true).extraInfo(bun);
					// zIndex 15 draws this marker above the route markers (10) and polylines (0).
					biaoshiMarker =  (Marker) (mBaidumap.addOverlay(ooMe)); 
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
			// Only a JSON parse failure, such as a missing retcode, reaches here, and it shows a
			// load-failure toast.
			Toasts.show(context, "网络加载失败");
		}
	}
	@Override
	public void onFail(Exception e, String flag) {
	}
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Replaces the placeholder with the address for the most recently tapped marker's
		// position.
		locationInfoLocTv.setText(result.getAddress());
	}
}
