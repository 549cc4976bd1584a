/*
 * Drives the home map screen. Location fixes arrive in MyLocationListenner, which stores each
 * accepted position and address in UserCenter, redraws the user's own marker and asks the server
 * for nearby entries. onSuccess then rebuilds the BiaoShi and BiaoJuLocal lists with one map
 * marker per entry. Tapping a marker shows a bubble and one of three detail panels, held in
 * storeLayout so a later tap can hide it. While isOpen is still null, each fix also resolves the
 * city and checks whether it is open. That flag, together with login and a stored address, gates
 * the repair booking buttons.
 */
package com.solteto.ddbaobiao.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.Tools;
import com.solteto.ddbaobiao.common.WebActivity;
import com.solteto.ddbaobiao.data.BiaoJuLocal;
import com.solteto.ddbaobiao.data.BiaoShi;
import com.solteto.ddbaobiao.db.DBManager;
import com.solteto.ddbaobiao.ui.biaoju.BiaoJuDetailActivity;
import com.prinolin.ddbaobiao.util.Constants;
import com.prinolin.ddbaobiao.util.VersionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Task.DataListener it receives every reply in onSuccess or onFail, told apart only by the
 * type string: getbaobiaolist, checkcityshow or lastversion.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,Task.DataListener{

	View view;
	private Context context;
	private TextView personCenterTv;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Stays true until the first accepted fix has placed the own marker and bound the me panel.
	 * onDestroyView sets it back, so a recreated view repeats that setup.
	 */
	private boolean first=true;
	private ImageView baoyangImg;
	private ImageView jiuyuanImg;
	private ImageView kuaijianImg;
	private ImageView weixiuImg;
	private ImageView xicheImg;
	private LinearLayout homeNewsLayout;
	private TextView homeNewsTitle;
	LocationClient mLocClient;
    //构建Marker图标  
    BitmapDescriptor dbbiaoju= BitmapDescriptorFactory.fromResource(R.drawable.btn_ditu_qitaqixiuchang);
    BitmapDescriptor dbbiaojuHezuo= BitmapDescriptorFactory.fromResource(R.drawable.btn_ditu_biaoju);
    BitmapDescriptor bdbiaoshi= BitmapDescriptorFactory.fromResource(R.drawable.btn_ditu_biaoshi);
    /**
     * The four icons are created once per fragment and shared by every marker drawn with them.
     */
    BitmapDescriptor bdwo= BitmapDescriptorFactory.fromResource(R.drawable.btn_ditu_wodeweizhi);
  	private InfoWindow mInfoWindow; 
    /**
     * Replaced on every accepted fix: the old overlay is removed and a new one added, so the map
     * holds one own marker at a time.
     */
    private Marker mMarkerMe;
    /**
     * Each entry keeps its own Marker, and the marker click handler finds the entry by comparing
     * references. The index found is then passed to biaoshiDetail.
     */
    private ArrayList<BiaoShi> biaoshiList=new ArrayList<BiaoShi>(); //标师的全局变量
    /**
     * Same pairing as biaoshiList. biaojuDetail reads the entry by its index.
     */
    private ArrayList<BiaoJuLocal> biaojuList=new ArrayList<BiaoJuLocal>(); //镖局的全局变量
    /**
     * The detail panel now on screen, or null after a map click. Marker clicks hide it before
     * showing another, so at most one panel is visible.
     */
    private LinearLayout storeLayout;//存储点详情的layout
	/**
	 * Passed to BookFixCarActivity.questionType when a repair is booked. It changes only through
	 * changeType.
	 */
	private int currentType = Constants.TYPES_WEIXIU;//0:维修 1:保养 2：洗车 3：快检 4:救援
	private TextView homeCityTv;//城市
	/**
	 * Turns false once an ad with both an id and a title has been shown. Later list replies then
	 * leave the notice as it is, even after the user closes it.
	 */
	private boolean isNeedUpdateMes=true;//是否要更新公告
	/**
	 * Stay null until an ad arrives. The news bar that opens WebActivity with them is visible only
	 * after they are set.
	 */
	private String mesId=null;
	private String mesTitle=null;
	/**
	 * Filled from the local area database and sent as text to the city check.
	 */
	private int cityCode;
	private String cityName;
	/**
	 * Three states: null means no answer yet, and the booking buttons then say location is still
	 * being fetched. true allows booking; false means the city is closed.
	 */
	private Boolean isOpen=null; //当前城市是否开放
	/**
	 * Bound only in the first-fix branch of the listener. Every later fix writes the current
	 * address into it.
	 */
	TextView addr;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Location is started before the map is set up. Fixes arrive through the listener, which
		// uses mBaiduMap and the views found in initView.
		view = inflater.inflate(R.layout.home_layout, container, false);
		context = getActivity();
		initLocation();
		initView(view);
		// The reply is handled by the lastversion branch of onSuccess.
		API.getLastVersion(context, this);
		return view;
	}
	
	private void initLocation() {
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(new MyLocationListenner()); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll is the coordinate system the map expects, so fixes can be placed on it without
		// conversion.
		option.setCoorType("bd09ll");
		// Requests a fix every 10000 ms, which is 10 seconds. Each accepted fix with a network
		// connection also sends a list request.
		option.setScanSpan(10000);
		// The address is required: the listener drops any fix whose address string is empty.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	private void initView(View view){
		FindView.byId(view, R.id.home_dingwei).setOnClickListener(this);
		mMapView = FindView.byId(view, R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// The SDK's built-in location layer stays off. The user's position is drawn instead as the
		// custom bdwo marker added in the listener.
		mBaiduMap.setMyLocationEnabled(false);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			public boolean onMapPoiClick(MapPoi poi) {
				
				return false;
			}
			// 地图点击事件处理
			public void onMapClick(LatLng point) {
				// 销毁掉当前的信息窗口
				if(storeLayout!=null){
					storeLayout.setVisibility(View.GONE);
					storeLayout=null;
				}
				mBaiduMap.hideInfoWindow();
			}
		});
		// 设置marker覆盖物点击事件监听者
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {	
			 // Tests the own marker first, then every entry of both lists. Each addOverlay call
			 // returns a separate marker, so at most one branch matches. Returning true consumes
			 // the tap.
			 public boolean onMarkerClick(Marker marker) {
				 if(storeLayout!=null){
						storeLayout.setVisibility(View.GONE);
						storeLayout=null;
					}
				 
				 // Tapping the bubble hides only the bubble; the detail panel stays until tapped
				 // or the map is clicked.
				 InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					if(marker==mMarkerMe){
						//弹出气泡
				    	TextView tv=initInfoWindowContent("我的位置");
				    	//设置InfoWindow的弹出位置
						 mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tv), 
					                marker.getPosition(), -47, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
						storeLayout= FindView.byId(view, R.id.home_meinfo);
						// The panel's clicks go to onClick, whose home_meinfo, home_storeinfo and
						// home_biaoshiinfo cases hide it.
						storeLayout.setOnClickListener(HomeFragment.this);
						TextView addr=(TextView)storeLayout.findViewById(R.id.home_me_addr);
						addr.setText(UserCenter.getCurAddr());
						storeLayout.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < biaojuList.size(); i++) {
						if (marker == biaojuList.get(i).marker) {
							//弹出气泡
					    	TextView tv=initInfoWindowContent(biaojuList.get(i).name);
					    	//设置InfoWindow的弹出位置
							mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tv), 
					                marker.getPosition(), -47, listener);
							mBaiduMap.showInfoWindow(mInfoWindow);
							// storeLayout must be assigned before biaojuDetail runs, because that
							// method finds its detail button through storeLayout rather than its
							// view argument.
							storeLayout= FindView.byId(view, R.id.home_storeinfo);
							storeLayout.setOnClickListener(HomeFragment.this);
							biaojuDetail(storeLayout,i);
							storeLayout.setVisibility(View.VISIBLE);
						} 
					}
					for (int i = 0; i < biaoshiList.size(); i++) {
						if (marker == biaoshiList.get(i).marker) {
							//弹出气泡
					    	TextView tv=initInfoWindowContent("编号："+biaoshiList.get(i).carno+biaoshiList.get(i).name);
					    	//设置InfoWindow的弹出位置
							mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tv), 
					                marker.getPosition(), -47, listener);
							mBaiduMap.showInfoWindow(mInfoWindow);
							// Must be set before biaoshiDetail, which reads its detail button
							// through storeLayout.
							storeLayout= FindView.byId(view, R.id.home_biaoshiinfo);
							storeLayout.setOnClickListener(HomeFragment.this);
							biaoshiDetail(storeLayout,i);
							storeLayout.setVisibility(View.VISIBLE);
						} 
					}
				return true;
			}
		});
		personCenterTv = FindView.byId(view, R.id.personcenter);
		personCenterTv.setOnClickListener(this);
		Button fixCarBookBt= FindView.byId(view, R.id.home_bookfixcar);
		fixCarBookBt.setOnClickListener(this);
		//报修
		TextView fixcarTv= FindView.byId(view, R.id.home_fixcar);
		fixcarTv.setOnClickListener(this);
		//保养
		FindView.byId(view, R.id.home_type_baoyang_layout).setOnClickListener(this);
		baoyangImg= FindView.byId(view, R.id.home_type_baoyang_img);
		
		//救援
		FindView.byId(view, R.id.home_type_jiuyuan_layout).setOnClickListener(this);
		jiuyuanImg= FindView.byId(view, R.id.home_type_jiuyuan_img);
		
		//快检
		FindView.byId(view, R.id.home_type_kuaijian_layout).setOnClickListener(this);
		kuaijianImg= FindView.byId(view, R.id.home_type_kuaijian_img);
		
		//维修
		FindView.byId(view, R.id.home_type_weixiu_layout).setOnClickListener(this);
		weixiuImg= FindView.byId(view, R.id.home_type_weixiu_img);
		
		//洗车
		FindView.byId(view, R.id.home_type_xiche_layout).setOnClickListener(this);
		xicheImg= FindView.byId(view, R.id.home_type_xiche_img);
		homeNewsLayout= FindView.byId(view, R.id.home_news_layout);
		homeNewsTitle= FindView.byId(view, R.id.home_news_tv);
		homeNewsTitle.setOnClickListener(this);
		FindView.byId(view, R.id.home_news_laba).setOnClickListener(this);
		FindView.byId(view, R.id.home_news_close).setOnClickListener(this);
		// The news bar and city label start hidden. The first appears when an ad is received; the
		// second when the listener resolves a city.
		homeNewsLayout.setVisibility(View.GONE);
		homeCityTv= FindView.byId(view, R.id.home_city_tv);
		homeCityTv.setVisibility(View.GONE);
	}
	/**
	 * The TextView is turned into a bitmap by BitmapDescriptorFactory.fromView. Later changes to
	 * it would not reach a bubble already shown.
	 */
	private TextView initInfoWindowContent(String content){
		TextView tv=new TextView(getActivity());
		tv.setTextColor(getResources().getColor(R.color.white)); 
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.bg_ditubiaozhu); 
		tv.setText(content);
		return tv;
	}
	
	/**
	 * pos is captured by the click listeners, which read biaoshiList at click time rather than
	 * copying the values now.
	 */
	private void biaoshiDetail(View view,final int pos){
		 TextView carnoTv= FindView.byId(view, R.id.home_biaoshi_carno);
		 carnoTv.setText("编号："+biaoshiList.get(pos).carno);
		 
		 TextView nameTv= FindView.byId(view, R.id.home_biaoshi_name);
		 nameTv.setText(biaoshiList.get(pos).name);
		 
		 TextView plateTv= FindView.byId(view, R.id.home_biaoshi_plateno);
		 plateTv.setText("车牌号："+biaoshiList.get(pos).plateno);
		 
		 RatingBar ratingBar= FindView.byId(view, R.id.home_biaoshi_star);
		 // level 为空时不显示星
		 ratingBar.setRating(biaoshiList.get(pos).level.equals("") ? 0 : Float.parseFloat(biaoshiList.get(pos).level));
		 
		 TextView starTv= FindView.byId(view, R.id.home_biaoshi_star_tv);
		 starTv.setText(biaoshiList.get(pos).level);
		 
		 
		 TextView phoneTv= FindView.byId(view, R.id.home_biaoshi_phone);
		 phoneTv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			
				// ACTION_DIAL opens the dialer with the number filled in and places no call.
				Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+biaoshiList.get(pos).phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		 
		 TextView  detailTv=(TextView)storeLayout.findViewById(R.id.home_biaoshi_detail);  
		 detailTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					// The detail screen receives only the id. The agency detail in biaojuDetail
					// also sends a title.
					bundle.putString("id", biaoshiList.get(pos).id);
					  UIswitch.bundle(getActivity(), BiaoShiDetailActivity.class, bundle);
				}
			});	 
		 ImageView logoIV= FindView.byId(view, R.id.home_biaoshi_logo);
		 logoIV.setScaleType(ImageView.ScaleType.FIT_XY);
		 ImageLoader.getInstance().displayImage(biaoshiList.get(pos).logo,logoIV);
	}
	private void biaojuDetail(View view,final int pos){
		TextView nameTv= FindView.byId(view, R.id.biaojustore_name);
		// zizhi "0" adds a head-agency suffix to the name and "1" adds a branch suffix. Any other
		// value, or none, shows the bare name.
		switch (biaojuList.get(pos).zizhi) {
		// zizhi comes from optString with a default of "", so the string switch never receives
		// null for entries built in onSuccess.
		case "0":
			nameTv.setText(biaojuList.get(pos).name+"(总镖局)");
			break;
		case "1":
			nameTv.setText(biaojuList.get(pos).name+"(分镖局)");
			break;

		default:
			nameTv.setText(biaojuList.get(pos).name);
			break;
		}
		
		 RatingBar ratingBar= FindView.byId(view, R.id.biaojustore_star);
		 // Stars are worked out as in biaoshiDetail: an empty level gives 0, otherwise the parsed
		 // number.
		 ratingBar.setRating(biaojuList.get(pos).level.equals("") ? 0 : Float.parseFloat(biaojuList.get(pos).level));
		 TextView starTv= FindView.byId(view, R.id.biaojustore_startv);
		 starTv.setText(biaojuList.get(pos).level);
		 TextView addrTv= FindView.byId(view, R.id.biaojustore_addr);
		 addrTv.setText(biaojuList.get(pos).address);
		 TextView phoneTv= FindView.byId(view, R.id.biaojustore_phone);
		 phoneTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+biaojuList.get(pos).phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});			
		 // Found through storeLayout, which the marker handler set to this same panel before
		 // calling.
		 TextView  detailTv=(TextView)storeLayout.findViewById(R.id.biaojustore_detail);  
		 detailTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("id",biaojuList.get(pos).id);
				bundle.putString("title", biaojuList.get(pos).name);
				  UIswitch.bundle(getActivity(), BiaoJuDetailActivity.class, bundle);
			}
		});	  
		  ImageView logoIV= FindView.byId(view, R.id.biaojustore_logo);
		  logoIV.setScaleType(ImageView.ScaleType.FIT_XY);
		  ImageLoader.getInstance().displayImage(biaojuList.get(pos).logo,logoIV);
	}
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Restarts the updates that onPause stopped. The first start happens in initLocation.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		// Stopping here means no fixes, and so no list or city requests, while the fragment is
		// paused.
		if (mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMapView.onDestroy();
		  // The map is destroyed with the view. Resetting first makes the next view's first fix
		  // add a fresh own marker and rebind addr and storeLayout from the new layout.
		  first=true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The icons outlive the view: a view made again from the back stack uses them for its
		// new markers, so they are freed only with the fragment.
		//回收bitmap资源
		  dbbiaoju.recycle();
		  dbbiaojuHezuo.recycle();
		  bdwo.recycle();
		  bdbiaoshi.recycle();
	}
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.personcenter:
		// Logged-out users go to the login screen. Otherwise the side menu held statically by
		// MainActivity is toggled.
		if(UserCenter.isNotLogin()) 
			UIswitch.single(getActivity(), PwdLogin.class);
		else
			MainActivity.mySlidMenu.toggle();
		break;
	case R.id.home_news_laba:
	case R.id.home_news_tv:
		Bundle bundle=new Bundle();
		bundle.putString("id", mesId);
		bundle.putString("title", mesTitle);
		 UIswitch.bundle(context, WebActivity.class, bundle);
		break;
	case R.id.home_news_close:
		homeNewsLayout.setVisibility(View.GONE);
		break;
	case R.id.home_dingwei:
		// Recenters only when both stored coordinates are non-empty; until the first accepted fix
		// the button does nothing.
		if(!UserCenter.getCurLatitute().equals("")&&!UserCenter.getCurLongitute().equals("")){
	    	LatLng ll = UserCenter.getCurLatLng();
	    	MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(ll);
		    mBaiduMap.animateMapStatus(u);
		}
		break;
	case R.id.home_type_xiche_layout://洗车
		changeType(Constants.TYPES_XICHE);
		break;
	case R.id.home_type_jiuyuan_layout://救援
		changeType(Constants.TYPES_JIUYUAN);
		break;
	case R.id.home_type_baoyang_layout://保养
		changeType(Constants.TYPES_BAOYANG);
		break;
	case R.id.home_type_weixiu_layout://维修
		changeType(Constants.TYPES_WEIXIU);
		break;
	case R.id.home_type_kuaijian_layout://快检
		changeType(Constants.TYPES_KUAIJIAN);
		break;
	case R.id.home_fixcar://报修
	case R.id.home_bookfixcar:
		if(UserCenter.isNotLogin()) 
			UIswitch.single(getActivity(), PwdLogin.class);
		else{
			// A null isOpen means the city check has not answered. The message depends on
			// cityName: null gives the still-locating text, otherwise the city-not-open text.
			if(isOpen==null||!isOpen){
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setTitle("提示");
				String msg=cityName==null?"正在获取位置信息，暂时还不能为您提供服务。":cityName+"地区尚未开放，暂时还不能为您提供服务。";
				builder.setMessage(msg);
				builder.setPositiveButton("好的，再等等", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
				       
					}
				});
				builder.show();
			return;}
			// Booking also needs a stored position and address, which come only from accepted
			// fixes.
			if(UserCenter.getCurLatitute().equals("")||UserCenter.getCurLongitute().equals("")||StringUtils.isEmpty(UserCenter.getCurAddr())){
				Toasts.show(context, "位置信息获取失败，请检查网络！");
				return;
			}
			// The type is handed over through a static field set just before the activity starts.
			BookFixCarActivity.questionType=currentType;
			UIswitch.single(getActivity(), BookFixCarActivity.class);
		}
		break;
		// Tapping any of the three panels hides it and the bubble. Unlike a map click, storeLayout
		// keeps its reference here.
		case R.id.home_storeinfo:
		storeLayout.setVisibility(View.GONE);
			mBaiduMap.hideInfoWindow();
			break;
			case R.id.home_biaoshiinfo:
			storeLayout.setVisibility(View.GONE);
			mBaiduMap.hideInfoWindow();
			break;
			case R.id.home_meinfo:
			storeLayout.setVisibility(View.GONE);
			mBaiduMap.hideInfoWindow();
	}
	
	}
	/**
	 * For example, with maintenance-type WEIXIU current, tapping the wash layout resets the WEIXIU
	 * image, marks XICHE as selected and stores XICHE. Tapping the current type changes nothing.
	 */
	private void changeType(int type){
		if(currentType!=type){
			//还原以前的选择状态
			select(currentType,R.drawable.btn_xuanze_xiuche);
			//选择当前
			select(type,R.drawable.btn_xuanze_xiuche_selected);
			currentType=type;
		}
	}
	/**
	 * Maps a type constant to its image. A value matching none of the five constants changes no
	 * image.
	 */
	private void select(int type,int resId){
		if(Constants.TYPES_BAOYANG==type){//保养
			 baoyangImg.setImageResource(resId);
		}
		else if(Constants.TYPES_JIUYUAN==type){//救援
			jiuyuanImg.setImageResource(resId);
		}
		else if(Constants.TYPES_KUAIJIAN==type){//快检
			kuaijianImg.setImageResource(resId);
		}
		else if(Constants.TYPES_WEIXIU==type){//维修
			weixiuImg.setImageResource(resId);
		}
		else if(Constants.TYPES_XICHE==type){//洗车
			xicheImg.setImageResource(resId);
		}
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Drops fixes that are null, have a latitude or longitude of zero or below, or have no
			// address. Those leave the stored location and markers as they were.
			if (location == null||location.getLatitude()<=0||location.getLongitude()<=0||StringUtils.isEmpty(location.getAddrStr()))
				return;
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// Other code reads these stored values: onClick uses them for recentering and booking,
			// and the list requests send them.
			UserCenter.setCurLocation(locData);
			// 更新经纬度
			UserCenter.setCurLatitute(locData.latitude + "");
			UserCenter.setCurLongitute(locData.longitude + "");
			UserCenter.setCurAddr(location.getAddrStr());
			
			// On the first fix the own marker is added at z-index 9, the map pans to it, and the
			// me panel is shown and its address view bound.
			if(first){
				   //定义Maker坐标点  
					LatLng llC = UserCenter.getCurLatLng();  
				    //构建MarkerOption，用于在地图上添加Marker  
				    OverlayOptions ooMe = new MarkerOptions().position(llC).icon(bdwo)  
				    .zIndex(9).draggable(true);  
				    //在地图上添加Marker，并显示  
				    mMarkerMe=(Marker) (mBaiduMap.addOverlay(ooMe));
			    	LatLng ll = UserCenter.getCurLatLng();
			    	MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(ll);
				    mBaiduMap.animateMapStatus(u);
				    first=false;
				    //弹出气泡
			    	TextView tv=new TextView(getActivity());
			    	tv.setText("我的位置");
			    	tv.setTextColor(getResources().getColor(R.color.white)); 
					tv.setGravity(Gravity.CENTER);
					tv.setBackgroundResource(R.drawable.bg_ditubiaozhu); 
					//设置InfoWindow的弹出位置
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tv), 
					           ll, -47, null);
					mBaiduMap.showInfoWindow(mInfoWindow);
					storeLayout= FindView.byId(view, R.id.home_meinfo);
					storeLayout.setOnClickListener(HomeFragment.this);
					addr=(TextView)storeLayout.findViewById(R.id.home_me_addr);
					storeLayout.setVisibility(View.VISIBLE);
			}
			  //将之前的Marker清除掉，重新赋值
			mMarkerMe.remove();
		    //定义Maker坐标点  
			    LatLng llC = UserCenter.getCurLatLng();  
			    //构建MarkerOption，用于在地图上添加Marker  
			    OverlayOptions ooMe = new MarkerOptions().position(llC).icon(bdwo)  
			    .zIndex(15).draggable(true);  
			    //在地图上添加Marker，并显示  
			    mMarkerMe=(Marker) (mBaiduMap.addOverlay(ooMe));
			    addr.setText(UserCenter.getCurAddr());
				if(Tools.isNetwork(context)){
					API.getbaobiaolist(context, HomeFragment.this, UserCenter.getCurLatitute(), UserCenter.getCurLongitute());
				}
			
			        // 隐藏信息窗口
				    mBaiduMap.hideInfoWindow();
					String province=location.getProvince();
					String city=location.getCity();
				// Runs on every fix while isOpen is null. A city code found locally leads to a
				// server check. With no code, the city is marked closed at once and a notice is
				// shown.
				if(isOpen==null){
					Map<String, Integer> citys = DBManager.getInstance(context).getAreaCode(province,city);
					 if(citys.get("cityCode")!=null){
						 homeCityTv.setText(city);
						 homeCityTv.setVisibility(View.VISIBLE);
						 cityCode=citys.get("cityCode");
						 cityName=city;
						 API.checkcityshow(context, false,HomeFragment.this, String.valueOf(cityCode));
					 }
					 else{
						 isOpen=false;
						 homeCityTv.setText(city);
						 cityName=city;
						 AlertDialog.Builder builder=new AlertDialog.Builder(context);
						 builder.setTitle("提示");
						 builder.setMessage(city+      "地区尚未开放，敬请期待! 诚邀加盟：4000-000-000");
						 builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						 			@Override
						 			public void onClick(
						 					DialogInterface dialog, int whichButton) {
						 			}
						 		});
						 builder.show();
					 }
				}
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}

	@Override
	public void onSuccess(String json,String type) {
	
		try {
			JSONObject jsonObject=new JSONObject(json);
			String retcode=jsonObject.getString("retcode");
			if("getbaobiaolist".equals(type)){
				// Only retcode "1" replaces the lists. Any other code leaves the previous markers
				// and entries on the map.
				if(retcode.equals("1")){
					//先清除以前的
					for(BiaoShi biaoShi:biaoshiList){
						biaoShi.marker.remove();
					}
					biaoshiList.clear();
					
				   	// If biaoche is missing, the throw lands in the catch after biaoshiList was
				   	// cleared. biaojuList and its markers are then left unchanged.
				   	JSONArray biaoshiJsonArray=jsonObject.getJSONArray("biaoche");
				   	for(int i=0;i<biaoshiJsonArray.length();i++){
				   		JSONObject biaoshiJsonObj=biaoshiJsonArray.getJSONObject(i);
				   		
				   		if(biaoshiJsonObj!=null){
				   			// A missing coordinate becomes 0, and the marker is still added at
				   			// that value.
				   			double latitue=biaoshiJsonObj.optDouble("latitude",0);
				   			double longitude=biaoshiJsonObj.optDouble("longitude",0);
							   //定义Maker坐标点  
							    LatLng llB = new LatLng(latitue, longitude);  
							    //构建MarkerOption，用于在地图上添加Marker  
							    OverlayOptions ooBiaoshi = new MarkerOptions().position(llB).icon(bdbiaoshi)  
							    .zIndex(12).draggable(true);  
							    //在地图上添加Marker，并显示  
							    Marker marker=(Marker) (mBaiduMap.addOverlay(ooBiaoshi));
							    BiaoShi biaoShi=new BiaoShi();
							    biaoShi.marker=marker;
							    biaoShi.carno=biaoshiJsonObj.optString("carno","");
							    biaoShi.plateno=biaoshiJsonObj.optString("plateno","");
							    biaoShi.name=biaoshiJsonObj.optString("name","").trim();
							    biaoShi.level=biaoshiJsonObj.optString("level","");
							    biaoShi.phone=biaoshiJsonObj.optString("phone","");
							    biaoShi.id=biaoshiJsonObj.optString("id","");
							    biaoShi.logo=biaoshiJsonObj.optString("logo","");
							    biaoshiList.add(biaoShi);
				   		}
				   	}
				   	
				   	
				   	
				 	//先清除以前的
					for(BiaoJuLocal biaoju:biaojuList){
						biaoju.marker.remove();
					}
					
					biaojuList.clear();
					JSONArray biaojujsonList=jsonObject.getJSONArray("biaoju");
					for(int i=0;i<biaojujsonList.length();i++){
				   		JSONObject biaojuJsonObject=biaojujsonList.getJSONObject(i);
				   		if(biaojuJsonObject!=null){
				   			   //定义Maker坐标点  
				   			String ifHezuo=biaojuJsonObject.optString("ifpartner","0");
				   			double latitue=biaojuJsonObject.optDouble("latitude",0);
				   			double longitude=biaojuJsonObject.optDouble("longitude",0);
							    LatLng llB = new LatLng(latitue, longitude);  
							    //构建MarkerOption，用于在地图上添加Marker  
							    OverlayOptions biaojuOverlayOptions;
							    if("1".equals(ifHezuo))
								biaojuOverlayOptions= new MarkerOptions().position(llB).icon(dbbiaojuHezuo)  
								    .zIndex(10).draggable(true);  
								else 
									biaojuOverlayOptions=new MarkerOptions().position(llB).icon(dbbiaoju)  
										    .zIndex(9).draggable(true);  
							    //在地图上添加Marker，并显示
							    Marker marker=(Marker) (mBaiduMap.addOverlay(biaojuOverlayOptions));
							    BiaoJuLocal biaoju=new BiaoJuLocal();
							    biaoju.marker=marker;
							    biaoju.name=biaojuJsonObject.optString("name","").trim();
							    biaoju.level=biaojuJsonObject.optString("level","");
							    biaoju.phone=biaojuJsonObject.optString("phone","");
							    biaoju.id=biaojuJsonObject.optString("id","");
							    biaoju.address=biaojuJsonObject.optString("address","").trim();
							    biaoju.logo=biaojuJsonObject.optString("logo","");
							    biaoju.zizhi=biaojuJsonObject.optString("zizhi","");
							    biaoju.ifHezuo=ifHezuo;
							    biaojuList.add(biaoju);
				   		}
					   
				   	}
					
					   			// The notice is shown only when the ad has both a non-empty id and
					   			// a non-empty title. Until then each list reply checks again.
					   			if(isNeedUpdateMes){
				   			if(jsonObject.has("ad")){
							JSONObject adObject=jsonObject.getJSONObject("ad");
							String id=adObject.optString("id","");
							String title=adObject.optString("title","");
								if(id.length()>0&&title.length()>0){
									homeNewsLayout.setVisibility(View.VISIBLE);
									homeNewsTitle.setText(title);
									mesTitle=title;
									mesId=id;
									isNeedUpdateMes=false;
								}
							}
						   }
				}
			}
			else if("checkcityshow".equals(type)){
				// Only retcode "1" opens the city. Any other code sets isOpen to false, so later
				// fixes stop checking.
				if(retcode.equals("1"))//"城市已开放"
					isOpen=true;
				else{
					isOpen=false;
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage(cityName+      "地区尚未开放，敬请期待! 诚邀加盟：4000-000-000");
					builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int whichButton) {
						}
					});
					builder.show();
				}
			}
			else if(type.equals("lastversion")){
				 // A missing appver counts as 1. For example, appver 12 against an installed
				 // version code of 11 shows the dialog, while 11 shows nothing.
				 int    versionCode=jsonObject.optInt("appver",1);
				 // getString throws if downloadurl is missing, so no update dialog appears even
				 // when appver is higher.
				 final String    downLoadUrl=jsonObject.getString("downloadurl");
				   if(versionCode>VersionUtils.getVersionCode(context)){
					  AlertDialog.Builder builder=new AlertDialog.Builder(context);
					  builder.setTitle("滴滴保镖");
					  builder.setMessage("版本升级了，马上点击更新吧！");
					  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			    			@Override
			    			public void onClick(
			    					DialogInterface dialog, int whichButton) {
			    				// ACTION_VIEW hands the URL to whatever app handles it, usually a
			    				// browser.
			    				Uri uri = Uri.parse(downLoadUrl);  
			    	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    	            startActivity(intent);
			    			}
			    		
		    	});
		    	builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog,
		    				int whichButton) {
		    		}
		    	});
		    	  builder.show();
				   }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * This runs for every request type, including version and city checks. A failed version or city
	 * check triggers a new list request if the network is up; a failed list request does not
	 * repeat itself, the next fix asks again. A failed city check leaves isOpen null, so the next
	 * fix tries again.
	 */
	@Override
	public void onFail(Exception e, String type) {
		// The toast appears for every failed type. It comes before the retry below.
		Toasts.show(context, "获取网络失败");
		if(!"getbaobiaolist".equals(type)&&Tools.isNetwork(context)){
			API.getbaobiaolist(context, HomeFragment.this, UserCenter.getCurLatitute(), UserCenter.getCurLongitute());
		}
	}
	
}
