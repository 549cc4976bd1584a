/*
 * Shows a paged, sortable list of Biaoju entries under an advertisement slideshow, with both
 * loaded through API calls whose results come back to onSuccess or onFail. A list request goes out
 * from onRefresh or onLoadMore with offset start, page size 10 and the sortWay code. Each
 * successful list response also requests the advertisements, and that response rebuilds the
 * slideshow. The sort bar exists twice: as the second list header (head2) and pinned in
 * homeheadLayout, which onScroll shows once the first visible row passes 2, while sortWay()
 * repaints the highlight on whichever copy is in view. The fields refresh, start and totalnum are
 * shared by the loaders and onSuccess to decide between replacing and appending rows.
 */
package com.solteto.ddbaobiao.ui.biaoju;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.solteto.ddbaobiao.common.XListView;
import com.solteto.ddbaobiao.data.Advertise;
import com.solteto.ddbaobiao.data.Biaoju;
import com.solteto.ddbaobiao.ui.home.PwdLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slideviewpager.FlowIndicator;
import com.task.API;
import com.task.Task;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiaoJuFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener,
		Task.DataListener {
	private Context context;
	private MyAdapter myAdpter;
	private Button distanceBt, defaultBt, starBt;
	private View distanceView, defaultView, starView;
	/**
	 * Sort codes; sortWay holds one of them and it is sent in each list request as its decimal
	 * string.
	 */
	private final int DEFAULT = 0, DISTANCE = 1, STAR = 2;
	private int sortWay = 0;// 默认综合排序,0选中综合排,1选中距离最近,2选中星级排序;数据来自后台
	XListView xListView;
	EditText searchEt;
	ImageView nullImg;
	private FlowIndicator flowIndicator;
	private SlideShowView slideShowView;
	RelativeLayout advertiseView;
	private LinearLayout head2;
	private Handler mHandler;
	private ArrayList<Advertise> advertiseList = new ArrayList<Advertise>();
	private ArrayList<Biaoju> biaojuList = new ArrayList<Biaoju>();
	/**
	 * When true, the next list response clears biaojuList before adding rows. Every refresh and
	 * sort click sets it, and a list response clears it, so later pages are appended.
	 */
	private Boolean refresh = true;
	/**
	 * start counts rows loaded so far and is also the offset of the next page; totalnum is the
	 * server's totalrow. With totalrow 25, pages move start from 0 to 10, 20 and 25, after which
	 * onLoadMore stops.
	 */
	private int start = 0, totalnum = 0;
	/**
	 * Index of the first visible row from the last onScroll, read by sortWay() to choose which bar
	 * to highlight.
	 */
	private int firstPos;
	/**
	 * Set by a pinned-bar sort click so that the next advertisement response scrolls the list and
	 * hides the pinned bar; cleared there, or by a head2 click.
	 */
	Boolean select = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.biaoju_layout, container, false);
		context = getActivity();
		initView(v);
		return v;
	}

	/**
	 * Repaints the current sort choice on the pinned bar when the first visible row is above 2,
	 * otherwise on the head2 copy. It runs on every scroll event, so the highlight follows the
	 * list between the two bars.
	 */
	public void sortWay() {
		switch (sortWay) {
		case DEFAULT:
			if (firstPos > 2) {
				clearColor();
				defaultBt.setTextColor(getResources().getColor(R.color.head_bg));
				defaultView.setBackgroundResource(R.color.head_bg);
			} else {
				clearColorHead2();
				// Looked up from head2 each time rather than cached; this local hides the
				// pinned-bar field of the same name.
				Button defaultBt = FindView.byId(head2, R.id.home_list_default);
				defaultBt.setTextColor(getResources().getColor(R.color.head_bg));
				FindView.byId(head2, R.id.home_list_default1).setBackgroundResource(R.color.head_bg);

			}
			break;
		case DISTANCE:
			if (firstPos > 2) {
				clearColor();
				distanceBt.setTextColor(getResources().getColor(R.color.head_bg));
				distanceView.setBackgroundResource(R.color.head_bg);
			} else {
				clearColorHead2();
				Button distanceBt = FindView.byId(head2, R.id.home_list_distance);
				distanceBt.setTextColor(getResources().getColor(R.color.head_bg));
				FindView.byId(head2, R.id.home_list_distance1).setBackgroundResource(R.color.head_bg);

			}
			break;
		case STAR:
			if (firstPos > 2) {
				clearColor();
				starBt.setTextColor(getResources().getColor(R.color.head_bg));
				starView.setBackgroundResource(R.color.head_bg);
			} else {
				clearColorHead2();
				Button starBt = FindView.byId(head2, R.id.home_list_star);
				starBt.setTextColor(getResources().getColor(R.color.head_bg));
				FindView.byId(head2, R.id.home_list_star1).setBackgroundResource(R.color.head_bg);
			}
			break;
		default:
			break;
		}
	}

	private void initView(View view) {
		searchEt = FindView.byId(view, R.id.biaoju_searchet);
		nullImg = (ImageView) view.findViewById(R.id.biaoju_null);
		homeheadLayout = FindView.byId(view, R.id.home_head);
		Button personcenterBt = FindView.byId(view, R.id.personcenter);
		personcenterBt.setOnClickListener(this);
		Button searchBt = FindView.byId(view, R.id.biaoju_search);
		searchBt.setOnClickListener(this);
		defaultBt = FindView.byId(view, R.id.home_list_default);
		defaultView = FindView.byId(view, R.id.home_list_default1);
		// These buttons belong to the pinned bar. Each one resets paging to offset 0, and see()
		// asks (through onRefresh) for a fresh first page of 10 in the chosen order.
		defaultBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortWay = DEFAULT;
				clearColor();
				defaultBt.setTextColor(getResources().getColor(R.color.head_bg));
				defaultView.setBackgroundResource(R.color.head_bg);
				refresh = true;
				start = 0;
				select = true;
				xListView.see();
			}
		});
		distanceBt = FindView.byId(view, R.id.home_list_distance);
		distanceView = FindView.byId(view, R.id.home_list_distance1);
		distanceBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortWay = DISTANCE;
				clearColor();
				distanceBt.setTextColor(getResources().getColor(R.color.head_bg));
				distanceView.setBackgroundResource(R.color.head_bg);
				refresh = true;
				start = 0;
				select = true;
				xListView.see();
			}
		});
		starBt = FindView.byId(view, R.id.home_list_star);
		starView = FindView.byId(view, R.id.home_list_star1);
		starBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortWay = STAR;
				clearColor();
				starBt.setTextColor(getResources().getColor(R.color.head_bg));
				starView.setBackgroundResource(R.color.head_bg);
				refresh = true;
				start = 0;
				select = true;
				xListView.see();
			}
		});
		// First list header: the advertisement area holding the slideshow and its page indicator.
		LinearLayout headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.biaoju_list_head,
				null);
		advertiseView = FindView.byId(headView, R.id.adertise);
		init_slideView(headView);
		// Second list header, a scrolling copy of the sort bar. Its clicks reset paging like the
		// pinned ones but leave select false, so no jump follows the reload.
		head2 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.biaoju_list_head2, null);
		FindView.byId(head2, R.id.home_list_default).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortWay = DEFAULT;
				clearColorHead2();
				Button defaultBt = FindView.byId(head2, R.id.home_list_default);
				defaultBt.setTextColor(getResources().getColor(R.color.head_bg));
				FindView.byId(head2, R.id.home_list_default1).setBackgroundResource(R.color.head_bg);
				refresh = true;
				start = 0;
				xListView.see();
				select = false;

			}
		});
		FindView.byId(head2, R.id.home_list_distance).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortWay = DISTANCE;
				clearColorHead2();
				Button distanceBt = FindView.byId(head2, R.id.home_list_distance);
				distanceBt.setTextColor(getResources().getColor(R.color.head_bg));
				FindView.byId(head2, R.id.home_list_distance1).setBackgroundResource(R.color.head_bg);
				refresh = true;
				start = 0;
				xListView.see();
				select = false;
			}
		});
		FindView.byId(head2, R.id.home_list_star).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortWay = STAR;
				clearColorHead2();
				Button starBt = FindView.byId(head2, R.id.home_list_star);
				starBt.setTextColor(getResources().getColor(R.color.head_bg));
				FindView.byId(head2, R.id.home_list_star1).setBackgroundResource(R.color.head_bg);
				refresh = true;
				start = 0;
				xListView.see();
				select = false;
			}
		});

		// The adapter reads biaojuList directly, so every change to that list must be followed by
		// notifyDataSetChanged.
		myAdpter = new MyAdapter(context);
		mHandler = new Handler();
		xListView = FindView.byId(view, R.id.biaoju_list);
		xListView.setVerticalScrollBarEnabled(false);
		xListView.setAdapter(myAdpter);
		// headView is added before head2, and the items follow both headers.
		xListView.addHeaderView(headView);
		headView.setFocusable(true);
		xListView.addHeaderView(head2);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// First load, started as soon as the view is built.
		xListView.see();
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Beyond row 2 the pinned bar is shown; at or before row 2 it is hidden and head2
				// is used instead.
				firstPos = firstVisibleItem;
				if (firstVisibleItem > 2) {
					homeheadLayout.setVisibility(View.VISIBLE);
				} else {
					homeheadLayout.setVisibility(View.GONE);
				}
				sortWay();

			}
		});

		xListView.setOnItemClickListener(new onItemClickListener());

	}

	private void init_slideView(View view) {

		flowIndicator = FindView.byId(view, R.id.flowIndicator);
		slideShowView = FindView.byId(view, R.id.slideshowview);

	}

	/**
	 * Pinned sort bar container, shown or hidden by onScroll and hidden again after a pinned-bar
	 * sort reload.
	 */
	private LinearLayout homeheadLayout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personcenter:
			hideInputBoard();
			if (UserCenter.isLogin())
				MainActivity.mySlidMenu.toggle();
			else
				UIswitch.single(getActivity(), PwdLogin.class);
			break;
		case R.id.biaoju_search:
			hideInputBoard();
			// The search text goes to SearchActivity under "key"; it may be an empty string.
			String s = (searchEt.getText().toString() == null) ? "" : searchEt.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putString("key", s);
			UIswitch.bundle(context, SearchActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the keyboard through the decor view's window token, whichever field has focus; does
	 * nothing while the decor view does not exist yet.
	 */
	private void hideInputBoard() {

		View viewInput = getActivity().getWindow().peekDecorView();
		if (viewInput != null) {// 隐藏软键盘
			InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(viewInput.getWindowToken(), 0);
		}
	}

	/**
	 * Sets all three pinned-bar buttons and underlines to the unselected colours before one is
	 * highlighted.
	 */
	private void clearColor() {
		distanceBt.setTextColor(getResources().getColor(R.color.tv_shen));
		distanceView.setBackgroundResource(R.color.all_background);
		defaultBt.setTextColor(getResources().getColor(R.color.tv_shen));
		defaultView.setBackgroundResource(R.color.all_background);
		starBt.setTextColor(getResources().getColor(R.color.tv_shen));
		starView.setBackgroundResource(R.color.all_background);
	}

	/**
	 * Same reset for the head2 copy, finding each view again by id.
	 */
	private void clearColorHead2() {
		Button defaultBt = FindView.byId(head2, R.id.home_list_default);
		defaultBt.setTextColor(getResources().getColor(R.color.tv_shen));
		FindView.byId(head2, R.id.home_list_default1).setBackgroundResource(R.color.all_background);
		Button distanceBt = FindView.byId(head2, R.id.home_list_distance);
		distanceBt.setTextColor(getResources().getColor(R.color.tv_shen));
		FindView.byId(head2, R.id.home_list_distance1).setBackgroundResource(R.color.all_background);
		Button starBt = FindView.byId(head2, R.id.home_list_star);
		starBt.setTextColor(getResources().getColor(R.color.tv_shen));
		FindView.byId(head2, R.id.home_list_star1).setBackgroundResource(R.color.all_background);
	}

	/**
	 * Pull-to-refresh asks for offset 0 and size 10 in the current sort order at the user's
	 * current location. It also clears the shared static autoSwitch flag on SlideShowView.
	 */
	@Override
	public void onRefresh() {
		refresh = true;
		start = 0;
		SlideShowView.autoSwitch = false;
		API.getBiaojulist(context, this, "0", "10", sortWay + "", UserCenter.getCurLatitute(),
				UserCenter.getCurLongitute(), "");
		// Stops the loading indicator after 5 seconds even if no response arrives; when a response
		// does come, onLoad simply runs a second time.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 5000);

	}

	@Override
	public void onLoadMore() {
		// Once start reaches totalrow no request is made; the indicator closes at once and a
		// no-more-data toast appears. Before the first list response both are 0, so load-more does
		// nothing until a page arrives.
		if (start >= totalnum) {
			Toasts.show(context, "没有更多数据");
			onLoad();
			return;
		}
		// The next page begins at offset start; refresh is still false, so the response is
		// appended.
		API.getBiaojulist(context, this, start + "", "10", sortWay + "", UserCenter.getCurLatitute(),
				UserCenter.getCurLongitute(), "");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 5000);
	}

	/**
	 * Ends both pull states and sets the refresh time label; called by the response handlers and
	 * by the 5-second fallback.
	 */
	private void onLoad() {
		xListView.hide();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	private class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// the list has three header rows before the first item
			if (position - 2 <= biaojuList.size() && position >= 3) {

				Bundle bundle = new Bundle();
				// The detail screen receives the entry's id under "id" and its name under "title".
				bundle.putString("id", biaojuList.get(position - 3).id);
				bundle.putString("title", biaojuList.get(position - 3).name);
				UIswitch.bundle(context, BiaoJuDetailActivity.class, bundle);
			}
		}

	}

	@Override
	public void onSuccess(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Any retcode other than "1" only closes the loading indicators and leaves the lists
			// and the empty image unchanged.
			if (jsonObject.getString("retcode").equals("1")) {
				JSONArray jsonList;

				if (type.equals("advertisetype")) {

					// Advertisements are replaced on every response, and the slideshow is rebuilt
					// from the new list.
					advertiseList.clear();
					jsonList = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject tmpJson = jsonList.getJSONObject(i);
						if (tmpJson != null) {
							Advertise advertise = new Advertise();
							advertise.id = tmpJson.getString("id");
							advertise.img = tmpJson.getString("img");
							advertise.title = tmpJson.optString("title", "");
							advertiseList.add(advertise);
						}
					}

					if (advertiseList.size() == 0) {
						advertiseView.setVisibility(View.GONE);

					} else {
						advertiseView.setVisibility(View.VISIBLE);
						// The count comes from the JSON array length, which matches advertiseList
						// here because getJSONObject either returns an object or throws.
						flowIndicator.setCount(jsonList.length());
						flowIndicator.setFocus(0);
						slideShowView.initData(flowIndicator, advertiseList, 1);
						slideShowView.playLoop();

					}
					myAdpter.notifyDataSetChanged();
					// After a pinned-bar sort click, the list jumps to position 1 and the pinned
					// bar is hidden once the new data is shown. The flag is then cleared so later
					// advertisement responses do not jump.
					if (select) {
						xListView.setSelection(1);

						homeheadLayout.setVisibility(View.GONE);
						select = false;
					}
				} else if (type.equals("biaojulist")) {

					// Every list response, whether first page or later page, requests the
					// advertisements again, so the slideshow reloads with each page.
					API.getAdvertiselist(context, this, "0");
					// totalrow defaults to 0 when absent, which makes the next onLoadMore stop at
					// once.
					totalnum = jsonObject.optInt("totalrow", 0);
					if (refresh) {
						biaojuList.clear();
					}
					jsonList = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonList.length(); i++) {
						jsonList.length();
						JSONObject tmpJson = jsonList.getJSONObject(i);
						if (tmpJson != null) {
							Biaoju biaoju = new Biaoju();
							biaoju.id = tmpJson.optString("id", "");
							biaoju.name = tmpJson.optString("name", "");
							biaoju.logo = tmpJson.optString("logo", "");
							biaoju.distance = tmpJson.optInt("distance", 0);
							biaoju.level = tmpJson.optString("level", "");
							biaoju.ifapprove = tmpJson.optInt("ifapprove", 0);
							biaojuList.add(biaoju);
						}
					}
					// The offset advances by the rows received, not by the requested 10, so a
					// short last page leaves start equal to the number loaded.
					start += jsonList.length();
					refresh = false;
					myAdpter.notifyDataSetChanged();
					onLoad();

				}
				Resources res;
				// start is 0 only when no list rows are loaded, so this shows the no-data image
				// for an empty result. It also runs for advertisement responses, using the count
				// from the last list load.
				if (start == 0) {
					res = getResources();
					nullImg.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.tupian_zaiwushuju));
					nullImg.setVisibility(View.VISIBLE);
				} else {
					nullImg.setVisibility(View.GONE);
				}
			} else {
				onLoad();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onLoad();
			Resources res = getResources();
			nullImg.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.tupian_zaiwushuju));
			nullImg.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onFail(Exception e, String type) {
		// A failed refresh drops the old rows; a failed page load or advertisement request keeps
		// them. Either way the network-failure image is shown.
		if (refresh) {
			biaojuList.clear();
			myAdpter.notifyDataSetChanged();
		}
		Toasts.show(context, "获取数据失败");
		onLoad();
		Resources res = getResources();
		nullImg.setImageBitmap(BitmapFactory.decodeResource(res, R.drawable.tupian_wangluobugeili));
		nullImg.setImageResource(R.drawable.tupian_wangluobugeili);
		nullImg.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds a row's child views in the row's tag so that reused rows skip the id lookups.
	 */
	private class ViewHolder {
		TextView distance, name, level;
		RatingBar ratingBar;
		ImageView logo;
		ImageView ifapprove;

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
			return (biaojuList == null) ? 0 : biaojuList.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.biaoju_list_item, null);
				holder.distance = FindView.byId(convertView, R.id.biaoju_list_diatance);
				holder.name = FindView.byId(convertView, R.id.biaoju_list_name);
				holder.level = FindView.byId(convertView, R.id.biaoju_list_level);
				holder.ratingBar = FindView.byId(convertView, R.id.biaoju_list_levelr);
				holder.logo = FindView.byId(convertView, R.id.biaoju_list_logo);
				holder.ifapprove = FindView.byId(convertView, R.id.biaoju_list_renzheng_img);
				// Tapping the verified badge shows a short toast; the listener is attached once
				// per inflated row.
				holder.ifapprove.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(context, "通过滴滴保镖平台认证", Toast.LENGTH_SHORT).show();
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For a position beyond the current list the reused row is returned unchanged.
			if (biaojuList.size() > position) {
				// Below 1000 the distance is shown as whole metres, otherwise as kilometres
				// rounded half up to one decimal. For example, 1250 becomes 1.25 and then 1.3 km,
				// while 999 stays 999 metres.
				if (biaojuList.get(position).distance < 1000) {
					holder.distance.setText(biaojuList.get(position).distance + "米");
				} else {
					double distanceKm = biaojuList.get(position).distance / 1000.0;
					BigDecimal d = BigDecimal.valueOf(distanceKm).setScale(1, BigDecimal.ROUND_HALF_UP);
					holder.distance.setText(d + "公里");
				}
				holder.name.setText(biaojuList.get(position).name);
				holder.level.setText(biaojuList.get(position).level);
				// The level text is also the star rating; an empty level gives 0 stars.
				holder.ratingBar.setRating(biaojuList.get(position).level.equals("") ? 0
						: Float.parseFloat(biaojuList.get(position).level));
				holder.logo.setScaleType(ImageView.ScaleType.FIT_XY);

				// Only ifapprove equal to 1 shows the badge. Visibility is set both ways because
				// rows are reused.
				if (biaojuList.get(position).ifapprove == 1) {
					holder.ifapprove.setVisibility(View.VISIBLE);
				} else {
					holder.ifapprove.setVisibility(View.GONE);
				}
				// The logo is loaded by the shared ImageLoader instance into the reused image
				// view.
				ImageLoader.getInstance().displayImage(biaojuList.get(position).logo, holder.logo);

			}
			return convertView;
		}

	}
}
