/*
 * Shows a swipeable list of images from the intent's address list, starting at the given index.
 * Each page inflates its own view, loads its image through ImageLoader and shows a progress bar
 * until loading ends. A text indicator shows the one-based position over the total. It is updated
 * on each page change and once at start.
 */
package com.solteto.ddbaobiao.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solteto.ddbaobiao.R;

import java.util.ArrayList;

/**
 * 图片浏览：extras "image_urls"（图片地址列表）逐张左右滑动查看，从 "image_index" 那一张开始，
 * 底部显示“当前/总数”。
 */
public class ImagePagerActivity extends Activity {

	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ArrayList<String> urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// A missing extra becomes an empty list, so the adapter and indicator never see null.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		// Defaults to the first image when no index is passed.
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// ViewPager clamps an out-of-range index, so the indicator below reads getCurrentItem
		// rather than index.
		pager.setCurrentItem(index);
		// Set explicitly because selecting the page already shown, such as index 0, does not fire
		// onPageSelected.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Example: position 2 with five urls shows 3/5.
		indicator.setText((position + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching and added below, so this adapter owns both the add and
			// the matching remove in destroyItem.
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(
					R.layout.image_detail_fragment, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
			ImageLoader.getInstance().displayImage(urls.get(position), imageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The spinner stays visible until the failure or completion callback
							// hides it.
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added.
			container.removeView((View) object);
		}
	}
}
