/*
 * Initialises UserCenter's preferences and ImageLoader's default configuration at process start,
 * before any screen uses them. It also holds two static values that screens share.
 */
package com.solteto.ddbaobiao;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends Application {

	/** 当前查看的维修单 id，订单列表点击时设置，详情、取消、评价页面读取 */
	public static String id;
	/** 当前录音文件路径，录音页面开始录音时生成，没有录音时为 null */
	public static String mvoiceFileName;

	@Override
	public void onCreate() {
		super.onCreate();
		UserCenter.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
