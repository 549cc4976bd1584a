/*
 * Walks the user through three list pages held in a ViewFlipper: brands, then the chosen brand's
 * series, then that series' models. It hands the final choice back to the caller as the activity
 * result. Each page's rows are read from DBManager on a new background thread, which also builds
 * the index of each group's first row. That thread then posts a message so mHandler attaches or
 * refreshes the page's adapter on the main thread. Item clicks move forward and set pageIndex,
 * while header taps, the left button and the back key move backward by reading pageIndex.
 */
package com.solteto.ddbaobiao.ui.brand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.ImageLoaderManager;
import com.solteto.ddbaobiao.db.DBManager;
import com.solteto.ddbaobiao.widget.RightCharacterView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 品牌、车型筛选界面<br>
 * 根据品牌、车系、车型筛选车辆，选中车型（或不限车型）时才将信息返回
 */
public class BrandFilterActivity extends BaseHead implements
		View.OnClickListener, RightCharacterView.OnTouchingLetterChangedListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**Handler消息标识*/
	private static final int BRANDDATA_RESULT = 0;
	private static final int CATEGORYDATA_RESULT = 1;
	private static final int MODELDATA_RESULT = 2;
	/**当前页面标识*/
	private int pageIndex = 0;
	/**上下文*/
	private Context mCtx = null;
	/**数据库管理类*/
	private DBManager dbMagr = null;
	/**图片加载管理类*/
	private ImageLoaderManager imgUtil = null;
	/**品牌列表适配器*/
	private FilterBrandAdapter brandAdapter =  null;
	/**车系列表适配器*/
	private FilterCategoryAdapter categoryAdapter =  null;
	/**车型列表适配器*/
	private FilterModelAdapter modelAdapter =  null;
	/**页面切换控件*/
	private ViewFlipper pageFlipper = null;
	/**品牌数据列表*/
	private ListView brandListView = null;
	/**品牌列表悬浮标题—父布局*/
	private LinearLayout brandTitleLayout = null;
	/**品牌列表悬浮标题—TextView**/
	private TextView brandTitleTv = null;
	/**品牌列表首字母字符显示控件*/
	private RightCharacterView rightCharView = null;
	/**品牌列表首字母字符显示框布局*/
	private RelativeLayout charPopView = null;
	/**首字母字符展示TextView*/
	private TextView charPopTv = null;
	/**车系页面品牌指示标志—Logo*/
	private ImageView categoryBrandLogoIv = null;
	/**车系页面品牌指示标志—Name*/
	private TextView categoryBrandNameTv = null;
	/**车系数据列表*/
	private ListView categoryListView = null;
	/**车系列表分组标题布局*/
	private LinearLayout categoryTitleLayout = null;
	/**车系列表分组标题**/
	private TextView categoryTitleTv = null;
	/**车型页面品牌指示标志—Logo*/
	private ImageView modelBrandLogoIv = null;
	/**车型页面品牌指示标志—Name*/
	private TextView modelBrandNameTv = null;
	/**车型页面车系指示标志—CategoryName*/
	private TextView modelCategoryNameTv = null;
	/**车型数据列表*/
	private ListView modelListView = null;
	
	/**品牌数据列表*/
	private ArrayList<FilterBrandBean> brandList = new ArrayList<FilterBrandBean>();
	/**品牌首字母【字母，position】*/
	private HashMap<String, Integer> alephMap = new HashMap<String, Integer>();
	/**首字母第一个条目的位置position**/
	private ArrayList<Integer> alephPosList = new ArrayList<Integer>();
	/**当前选中的品牌实体**/
	private FilterBrandBean brandBean = null;
	
	
	/**车系数据列表*/
	private ArrayList<FilterCategoryBean> categoryList = new ArrayList<FilterCategoryBean>();
	/**分组标题字母【字母，position】*/
	private HashMap<String, Integer> cateAlephMap = new HashMap<String, Integer>();
	/**分组标题第一个条目的位置position**/
	private ArrayList<Integer> groupPosList = new ArrayList<Integer>();
	/**当前选中的车系实体**/
	private FilterCategoryBean categoryBean = null;
	
	/**车型名称列表*/
	private ArrayList<FilterModelBean> modelList = new ArrayList<FilterModelBean>();
	/**当前选中的车型实体**/
	private FilterModelBean modelBean = null;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * Loader threads only send a message code here, and every adapter creation or refresh happens
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BRANDDATA_RESULT:
				// The first brand result creates the adapter over brandList and attaches it. Any
				// later result only notifies the adapter that already exists.
				if (brandAdapter == null) {
					brandAdapter = new FilterBrandAdapter(mCtx, brandList);
					brandListView.setAdapter(brandAdapter);
				} else {
					brandAdapter.notifyDataSetChanged();
				}
				break;
			case CATEGORYDATA_RESULT:
				// Later series loads pass the newly loaded list to reSetAdapter instead of
				// building a second adapter, so the same adapter serves every brand chosen.
				if (categoryAdapter == null) {
					categoryAdapter = new FilterCategoryAdapter(mCtx, categoryList);
					categoryListView.setAdapter(categoryAdapter);
				} else {
					categoryAdapter.reSetAdapter(mCtx, categoryList);
				}
				break;
			case MODELDATA_RESULT:
				// The model page follows the same pattern: one adapter, reset with each new model
				// list.
				if (modelAdapter == null) {
					modelAdapter = new FilterModelAdapter(mCtx, modelList);
					modelListView.setAdapter(modelAdapter);
				} else {
					modelAdapter.reSetAdapter(mCtx, modelList);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_filter);
		mCtx = BrandFilterActivity.this;
		imgUtil = ImageLoaderManager.getImgMager(R.drawable.moren_logo_pinpai);
		dbMagr = DBManager.getInstance(getApplicationContext());
		initViews();
	}
	
	/**
	 * 初始化View
	 */
	private void initViews() {
		leftBtn(0);
		setTitle("品牌选择");
		pageFlipper = (ViewFlipper)findViewById(R.id.brand_filter_flipper);
		initBrandView();
		initCategoryView();
		initModelView();
		// Runs last because the load's result ends in brandListView.setAdapter, so the list views
		// must already be found.
		initBrandData();
	}
	
	/**
	 * 初始化品牌列表页面View
	 */
	private void initBrandView() {
		brandListView = (ListView)findViewById(R.id.brand_page_brand_listview);
		// The activity is the scroll and click listener for every list and tells them apart by
		// view id in onScroll and onItemClick.
		brandListView.setOnScrollListener(this);
		brandListView.setOnItemClickListener(this);
		brandTitleLayout = (LinearLayout)findViewById(R.id.brand_page_brand_title_layout);
		brandTitleTv = (TextView)findViewById(R.id.brand_page_brand_title);
		rightCharView = (RightCharacterView)findViewById(R.id.brand_page_brand_rightchars_view);
		rightCharView.setOnTouchingLetterChangedListener(this);
		charPopView = (RelativeLayout)findViewById(R.id.brand_page_brand_popup_layout);
		charPopTv = (TextView)findViewById(R.id.brand_page_brand_popup_char_tv);
	}
	
	/**
	 * 初始化车系列表页面View
	 */
	private void initCategoryView() {
		// Tapping the brand header on the series page goes back to the brand page; see onClick.
		findViewById(R.id.brand_page_category_top_layout).setOnClickListener(this);
		categoryBrandLogoIv = (ImageView)findViewById(R.id.brand_page_category_top_logo_iv);
		categoryBrandNameTv = (TextView)findViewById(R.id.brand_page_category_top_name_tv);
		categoryListView = (ListView)findViewById(R.id.brand_page_category_listview);
		categoryListView.setOnScrollListener(this);
		categoryListView.setOnItemClickListener(this);
		categoryTitleLayout = (LinearLayout)findViewById(R.id.brand_page_category_title_layout);
		categoryTitleTv = (TextView)findViewById(R.id.brand_page_category_title);
	}
	
	/**
	 * 初始化车型列表页面View
	 */
	private void initModelView() {
		// Both headers on the model page are tappable: one returns to the brands, the other to the
		// series.
		findViewById(R.id.brand_page_model_brand_layout).setOnClickListener(this);
		findViewById(R.id.brand_page_model_category_layout).setOnClickListener(this);
		modelBrandLogoIv = (ImageView)findViewById(R.id.brand_page_model_brand_logo_iv);
		modelBrandNameTv = (TextView)findViewById(R.id.brand_page_model_brand_name_tv);
		modelCategoryNameTv = (TextView)findViewById(R.id.brand_page_model_category_name_tv);
		modelListView = (ListView)findViewById(R.id.brand_page_model_listview);
		// No scroll listener is set here, because the model page keeps no sticky group title.
		modelListView.setOnItemClickListener(this);
	}
	
	/**
	 * 加载品牌列表数据
	 */
	private void initBrandData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread. alephMap keeps only the first index seen for each
				// letter, and alephPosList holds the same indexes in list order. Example: letters
				// A,A,B,C,C give the map {A=0,B=2,C=3} and the list [0,2,3].
				brandList = dbMagr.getBrandList();
				for (int i = 0; i < brandList.size(); i++) {
					String aleph = brandList.get(i).getAleph();
					if (!alephMap.containsKey(aleph)) {
						alephMap.put(aleph, i);
						alephPosList.add(i);
					}
				}
				mHandler.sendEmptyMessage(BRANDDATA_RESULT);
			}
		}).start();
	}
	
	/**
	 * 加载车系数据列表
	 */
	private void initCategoryData() {
		//Logo
		imgUtil.loadImg(categoryBrandLogoIv, brandBean.getLogo());
		//BrandName
		categoryBrandNameTv.setText(brandBean.getName());
		//清除上一个品牌的分组信息
		cateAlephMap.clear();
		// Cleared here, before the thread starts, so group starts from the previously chosen brand
		// are not mixed into the new brand's groups; the sticky title's group positions restart too.
		groupPosList.clear();
		// The series scroll positions are reset along with the group indexes, so title tracking
		// starts from the top of the new brand's list.
		currCateAlephPos = lastCateAlephPos = nextCateAlephPos = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// brandBean is read inside the thread, so it must already hold the brand that
				// onItemClick set before calling this method.
				categoryList = dbMagr.getCategoryList(brandBean.getCode());
				for (int i = 0; i < categoryList.size(); i++) {
					String aleph = categoryList.get(i).getGroupName();
					// The first row of each group name is recorded once, the same way brand
					// letters are, e.g. groups X,X,Y give starts [0,2].
					if (!cateAlephMap.containsKey(aleph)) {
						cateAlephMap.put(aleph, i);
						groupPosList.add(i);
					}
				}
				mHandler.sendEmptyMessage(CATEGORYDATA_RESULT);
			}
		}).start();
	}
	
	/**
	 * 加载车型列表数据
	 */
	private void initModelData() {
		//Logo
		imgUtil.loadImg(modelBrandLogoIv, brandBean.getLogo());
		//BrandName
		modelBrandNameTv.setText(brandBean.getName());
		//CategoryName
		modelCategoryNameTv.setText(categoryBean.getName());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads categoryBean inside the thread, so onItemClick must set it before calling
				// this method.
				modelList = dbMagr.getModelList(categoryBean.getCode());
				FilterModelBean bean = new FilterModelBean();
				bean.setName("不限车型");
				// A placeholder bean carrying only a name is inserted at index 0, so the list has
				// at least one row and position 0 means "any model" in onItemClick. Real models
				// therefore start at position 1.
				modelList.add(0,bean);
				mHandler.sendEmptyMessage(MODELDATA_RESULT);
			}
		}).start();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			backMethod();
			break;
		// The series page sits one flipper child after the brand page, so showPrevious returns to
		// the brands.
		case R.id.brand_page_category_top_layout:
			setTitle("品牌选择");
			pageFlipper.setInAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.in_from_left));
			pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.out_to_right));
			pageFlipper.showPrevious();
			pageIndex = 0;
			break;
		case R.id.brand_page_model_brand_layout:
			setTitle("品牌选择");
			pageFlipper.setInAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.in_from_left));
			pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.out_to_right));
			// From the model page the brands are reached with showNext, which depends on the
			// ViewFlipper wrapping from its last child to its first. The left-in, right-out
			// animations still make it look like going back.
			pageFlipper.showNext();
			pageIndex = 0;
			break;
		case R.id.brand_page_model_category_layout:
			setTitle("车系选择");
			pageFlipper.setInAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.in_from_left));
			pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.out_to_right));
			// Moves one child back, from the model page to the series page, so pageIndex becomes
			// 1.
			pageFlipper.showPrevious();
			pageIndex = 1;
			break;
		default:
			break;
		}
	}

	@Override
	public void onTouchingLetterChanged(String letter, boolean isShow) {
		if (isShow) {
			if (!charPopView.isShown()) {//首字母弹窗未展示时执行
				charPopView.setVisibility(View.VISIBLE);
				brandTitleLayout.setVisibility(View.GONE);
			}
			charPopTv.setText(letter);
			// Jumps only while the brand list is on screen. Letters with no brand are ignored and
			// the list stays where it is.
			if (brandListView.isShown()) {
				if (brandList != null && brandList.size() > 0 && alephMap.size() > 0
						&& alephMap.containsKey(letter)) {
					int pos = alephMap.get(letter);//对应字母的position
					brandListView.setSelection(pos);//跳转到对应字母的首条条目
				}
			}
		} else if (charPopView.isShown()) {//字母弹窗显示，手指点击消失时执行
			charPopView.setVisibility(View.GONE);
			brandTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * These values persist between scroll callbacks. They hold the index of the current group and
	 * the start positions of the previous and next groups, and they are only refreshed when the
	 * first visible row is itself a group start (the category ones are reset for each new brand).
	 */
	int currBrandAlephPos = 0, lastBrandAlephPos = 0, nextBrandAlephPos = 0;
	int currCateAlephPos = 0, lastCateAlephPos = 0, nextCateAlephPos = 0;
	/**
	 * Keeps the sticky group title in step with the first visible row of the brand or series list.
	 * The model list never reaches here because it has no scroll listener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		ViewGroup.MarginLayoutParams params = null;
		switch (view.getId()) {
		case R.id.brand_page_brand_listview://品牌条目滚动过程中——设置首字母
			// These positions are updated only when the top row opens a group; finding it is a
			// linear scan of the group starts. Example: starts [0,5,9] with firstVisibleItem 5
			// give currBrandAlephPos 1, lastBrandAlephPos 0 and nextBrandAlephPos 9.
			if (alephPosList.size() > 0 && alephPosList.contains(firstVisibleItem)) {
				brandTitleTv.setText(String.valueOf(brandList.get(firstVisibleItem).getAleph()));
				for (int i = 0; i < alephPosList.size(); i++) {
					if (firstVisibleItem == alephPosList.get(i).intValue()) {
						currBrandAlephPos = i;
						break;
					}
				}
				// At the first group there is no earlier start, and at the last group no later
				// one. In those cases last or next keep the values they already held.
				if (currBrandAlephPos > 0) {
					lastBrandAlephPos = alephPosList.get(currBrandAlephPos - 1).intValue();
				}
				if (currBrandAlephPos + 1 < alephPosList.size()) {
					nextBrandAlephPos = alephPosList.get(currBrandAlephPos + 1).intValue();
				}
			}
			// When the next group begins in the second visible row, the title's top margin becomes
			// the first row's bottom minus the title height. Example: height 40 and bottom 25 give
			// topMargin -15. Once the bottom is at least the height, the margin goes back to 0.
			if (nextBrandAlephPos == firstVisibleItem + 1) {//即将到达下一个字母的下一条项
				View childView = view.getChildAt(0);
				if (childView != null) {
					int titleHeight = brandTitleLayout.getHeight();
					int bottom = childView.getBottom();
					params = (ViewGroup.MarginLayoutParams)brandTitleLayout.getLayoutParams();
					if (bottom < titleHeight) {
						float pushedDistance = bottom - titleHeight;
						params.topMargin = (int)pushedDistance;
						brandTitleLayout.setLayoutParams(params);
					} else {
						if (params.topMargin != 0) {
							params.topMargin = 0;
							brandTitleLayout.setLayoutParams(params);
						}	
					}
				}
			}
			// For a first row strictly between the previous and next group starts, the margin is
			// set to 0 and the title text is taken from that row's letter. This covers rows
			// reached without the top row being a group start.
			if (firstVisibleItem > lastBrandAlephPos && firstVisibleItem < nextBrandAlephPos) {
				params = (ViewGroup.MarginLayoutParams)brandTitleLayout.getLayoutParams();
				params.topMargin = 0;
				brandTitleLayout.setLayoutParams(params);
				brandTitleTv.setText(String.valueOf(brandList.get(firstVisibleItem).getAleph()));
			}
			break;
		case R.id.brand_page_category_listview://车系Title滑动逻辑
			// Same steps as the brand branch, using series group names and the state that
			// initCategoryData resets for each brand.
			if (groupPosList.size() > 0 && groupPosList.contains(firstVisibleItem)) {
				categoryTitleTv.setText(String.valueOf(categoryList.get(firstVisibleItem).getGroupName()));
				for (int i = 0; i < groupPosList.size(); i++) {
					if (firstVisibleItem == groupPosList.get(i).intValue()) {
						currCateAlephPos = i;
						break;
					}
				}
				if (currCateAlephPos > 0) {
					lastCateAlephPos = groupPosList.get(currCateAlephPos - 1).intValue();
				}
				if (currCateAlephPos + 1 < groupPosList.size()) {
					nextCateAlephPos = groupPosList.get(currCateAlephPos + 1).intValue();
				}
			}
			if (nextCateAlephPos == firstVisibleItem + 1) {//即将到达下一个分组的下一条项
				View childView = view.getChildAt(0);
				if (childView != null) {
					int titleHeight = categoryTitleLayout.getHeight();
					int bottom = childView.getBottom();
					params = (ViewGroup.MarginLayoutParams)categoryTitleLayout.getLayoutParams();
					if (bottom < titleHeight) {
						float pushedDistance = bottom - titleHeight;
						params.topMargin = (int)pushedDistance;
						categoryTitleLayout.setLayoutParams(params);
					} else {
						if (params.topMargin != 0) {
							params.topMargin = 0;
							categoryTitleLayout.setLayoutParams(params);
						}	
					}
				}
			}
			if (firstVisibleItem < nextCateAlephPos && firstVisibleItem > lastCateAlephPos) {
				params = (ViewGroup.MarginLayoutParams)categoryTitleLayout.getLayoutParams();
				params.topMargin = 0;
				categoryTitleLayout.setLayoutParams(params);
				categoryTitleTv.setText(String.valueOf(categoryList.get(firstVisibleItem).getGroupName()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Required by AbsListView.OnScrollListener; all title handling happens in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	/**
	 * pos indexes the activity's own lists directly, matching the adapters built over them.
	 */
	@Override
	public void onItemClick(AdapterView<?> view, View v, int pos, long id) {
		switch (view.getId()) {
		case R.id.brand_page_brand_listview:
			if (brandList.size() > 0) {
				brandBean = brandList.get(pos);
				// A brand with code 0 is ignored, and the page does not change.
				if (brandBean.getCode() != 0) {//编码为0的品牌点击无效
					setTitle("车系选择");
					pageIndex = 1;
					pageFlipper.setInAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.in_from_right));
					pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.out_to_left));
					pageFlipper.showNext();
					// Called after brandBean is set, since both the series header and the
					// background query read it.
					initCategoryData();
				}
			}
			break;
		case R.id.brand_page_category_listview://车系列表项目监听
			if (categoryList.size() > 0) {
				categoryBean = categoryList.get(pos);
				if (categoryBean.getCode() != 0) {//编码为0的车系点击无效
					setTitle("车型选择");
					pageIndex = 2;
					pageFlipper.setInAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.in_from_right));
					pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.out_to_left));
					pageFlipper.showNext();
					initModelData();
				}
			}
			break;
		case R.id.brand_page_model_listview://车型点击
			if (modelList.size() > 0) {
				// Position 0 is the "any model" placeholder added in initModelData, so only brand
				// and series are returned.
				if (pos == 0) {//选择不限车型
					// The launching intent is reused to carry the result, so any extras it already
					// held go back along with these.
					Intent i  = getIntent();
					i.putExtra("filterId", 2);//二级品牌、车系选择
					i.putExtra("brandCode", brandBean.getCode());
					i.putExtra("categoryCode", categoryBean.getCode());
					i.putExtra("content", brandBean.getName()+" "+categoryBean.getName());
					setResult(Activity.RESULT_OK, i);
					finish();
				} else {
					// A real model from position 1 on, returned with its code and car type plus a
					// content string of brand, series and the model's name with year.
					modelBean = modelList.get(pos);
					Intent i  = getIntent();
					i.putExtra("filterId", 3);//三级品牌、车系、车型选择
					i.putExtra("brandCode", brandBean.getCode());
					i.putExtra("categoryCode", categoryBean.getCode());
					i.putExtra("modelCode", modelBean.getCode());
					i.putExtra("cartype", modelBean.getCarType());
					i.putExtra("content", brandBean.getName()+" "+categoryBean.getName()
							+" "+modelBean.getNameWithYear());
					setResult(Activity.RESULT_OK, i);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Every back press goes through backMethod, so back steps one page at a time and leaves the
	 * activity only from the brand page. The method returns false for every key without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backMethod();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Moves one page back based on pageIndex, which each forward and backward move sets. Page 0
	 * finishes the activity; pages 1 and 2 step back with showPrevious and restore the earlier
	 * page's title.
	 */
	private void backMethod() {
		switch (pageIndex) {
		case 0://品牌列表
			finish();
			break;
		case 1://车系列表
			pageFlipper.setInAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.in_from_left));
			pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.out_to_right));
			pageFlipper.showPrevious();
			pageIndex = 0;
			setTitle("品牌选择");
			break;
		case 2://车型列表
			pageFlipper.setInAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.in_from_left));
			pageFlipper.setOutAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.out_to_right));
			pageFlipper.showPrevious();
			pageIndex = 1;
			setTitle("车系选择");
			break;
		default:
			break;
		}
	}
}
