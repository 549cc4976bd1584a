package com.solteto.ddbaobiao.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;

import java.util.ArrayList;

/**
 * 首次打开的引导页：三页左右滑动，最后一页的按钮进入主页面，之后启动不再显示引导页
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	private Context context;
	private ArrayList<View> pages = new ArrayList<View>();
	private ArrayList<ImageView> dots = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		context = this;
		UserCenter.setFirstOpen(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		pages.add(inflater.inflate(R.layout.what_new_one, null));
		pages.add(inflater.inflate(R.layout.what_new_two, null));
		View last = inflater.inflate(R.layout.what_new_three, null);
		pages.add(last);
		last.findViewById(R.id.iv_start_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIswitch.single(context, MainActivity.class);
				finish();
			}
		});

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ll);
		int margin = (int) (5 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			dotLayout.addView(dot, params);
			dots.add(dot);
		}
		setDot(0);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	/** 当前页的圆点用 dot，其他用 dot1 */
	private void setDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.dot : R.drawable.dot1);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setDot(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
