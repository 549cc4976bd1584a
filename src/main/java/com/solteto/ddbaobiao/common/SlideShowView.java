package com.solteto.ddbaobiao.common;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.slideviewpager.FlowIndicator;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.data.Advertise;

import java.util.ArrayList;

/**
 * 轮播图：每个 Advertise 的 img 一页，指示点跟随当前页，playLoop() 之后每隔几秒自动翻页。
 */
public class SlideShowView extends FrameLayout {

	/** 自动翻页开关，所有轮播图共用；置为 false 后停止翻页，playLoop() 重新打开 */
	public static boolean autoSwitch = true;

	/** 自动翻页的间隔 */
	private static final int INTERVAL = 4000;

	private ViewPager viewPager;
	private FlowIndicator flowIndicator;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/** 每次自动翻页前进的页数 */
	private int step = 1;
	private Handler handler = new Handler();

	private Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			if (!autoSwitch || imageViews.size() < 2) {
				return;
			}
			viewPager.setCurrentItem((viewPager.getCurrentItem() + step) % imageViews.size());
			handler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewPager = new ViewPager(context);
		addView(viewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (flowIndicator != null) {
					flowIndicator.setFocus(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 用广告列表建立页面，从第一页开始显示
	 * 
	 * @param indicator 指示点，焦点跟随当前页
	 * @param list 每项的 img 为一页图片
	 * @param step 自动翻页每次前进的页数（调用方都传 1）
	 */
	public void initData(FlowIndicator indicator, ArrayList<Advertise> list, int step) {
		this.flowIndicator = indicator;
		this.step = step;
		imageViews.clear();
		for (Advertise advertise : list) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.tupian_moren_banner);
			ImageLoader.getInstance().displayImage(advertise.img, imageView);
			imageViews.add(imageView);
		}
		viewPager.setAdapter(new SlideAdapter());
	}

	/**
	 * 打开自动翻页，每隔 INTERVAL 毫秒翻到下一页，最后一页之后回到第一页
	 */
	public void playLoop() {
		autoSwitch = true;
		handler.removeCallbacks(switchTask);
		handler.postDelayed(switchTask, INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 滑出列表再回来时接着翻页
		if (autoSwitch) {
			handler.removeCallbacks(switchTask);
			handler.postDelayed(switchTask, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(switchTask);
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
