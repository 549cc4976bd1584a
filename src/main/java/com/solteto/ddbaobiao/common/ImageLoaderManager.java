/*
 * Wraps one set of display options that shows the same drawable while loading, for an empty
 * address and on failure, with memory and disk caching on. Each getImgMager call builds a new set.
 */
package com.solteto.ddbaobiao.common;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 按指定默认图加载网络图片：加载中、地址为空和加载失败时显示默认图
 */
public class ImageLoaderManager {

	private DisplayImageOptions options;

	private ImageLoaderManager(int defaultRes) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static ImageLoaderManager getImgMager(int defaultRes) {
		return new ImageLoaderManager(defaultRes);
	}

	/**
	 * Requires ImageLoader to be initialised first, which MainApplication does at startup.
	 */
	public void loadImg(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
