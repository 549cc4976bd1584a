/*
 * Shows a splash screen for two seconds while fetching a server start image and two code lists. It
 * then opens the guide on first launch and the main screen otherwise. Both requests answer through
 * onSuccess/onFail, which branch on the type string. The delayed jump runs independently of them,
 * so a slow or failed request does not hold the screen. The "2" and "3" arrays of the code reply
 * become Reason lists saved to ReasonCache and ProblemCache.
 */
package com.solteto.ddbaobiao.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseFragment;
import com.solteto.ddbaobiao.common.ProblemCache;
import com.solteto.ddbaobiao.common.ReasonCache;
import com.solteto.ddbaobiao.data.Reason;
import com.solteto.ddbaobiao.db.DBManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseFragment implements Task.DataListener {

	private Handler mHandler;
	private Runnable splashRunnable = null;
	private Context context;
	/**
	 * Filled from the "2" array of the getcode reply. problemList is filled the same way from "3".
	 */
	private ArrayList<Reason> reasonList = new ArrayList<Reason>();
	private ArrayList<Reason> problemList = new ArrayList<Reason>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		context = this;
		API.getstartimage(context, this);
		API.getcode(context, false, this);
		DBManager.getInstance(context);
		initDelay();
	}

	private void initDelay() {
		mHandler = new Handler();
		splashRunnable = new Runnable() {
			@Override
			public void run() {
				jump();
			}
		};
		// The 2000 ms delay is fixed, whether or not the two requests have answered.
		mHandler.postDelayed(splashRunnable, 2000);
	}

	private void jump() {
		if (UserCenter.isFirstOpen()) {
			UIswitch.single(context, GuideActivity.class);
		} else {
			UIswitch.single(context, MainActivity.class);
		}
		// Finishing removes the splash, so pressing back on the next screen does not return here.
		finish();
	}

	@Override
	public void onSuccess(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Both replies are handled only when retcode is "1". Otherwise nothing is shown or
			// cached.
			if (jsonObject.getString("retcode").equals("1")) {
				if (type.equals("getstartimage")) {
					String imageUrl = jsonObject.optString("image", "");
					ImageView iv = FindView.byId(getWindow(),
							R.id.splash_img);

					// The bundled start drawable is shown while loading and on failure. RGB_565
					// uses 2 bytes per pixel instead of 4, and memory and disk caching are enabled
					// for the image.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.start)
							.showImageOnFail(R.drawable.start)
							.cacheInMemory(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					
					// FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageLoader.getInstance().displayImage(imageUrl, iv, options);
				} else if (type.equals("getcode")) {
					// getJSONArray throws if key "2" is missing, which skips the "3" list too. An
					// empty array leaves that cache untouched.
					JSONArray reasonJsonList = jsonObject.getJSONArray("2");
					if (reasonJsonList.length() > 0) {
						ReasonCache reasonCache = new ReasonCache(context);
						for (int i = 0; i < reasonJsonList.length(); i++) {
							JSONObject tmpJson = reasonJsonList.getJSONObject(i);
							// Null entries are skipped. Missing code or value fields become empty
							// strings through optString.
							if (tmpJson != null) {
								Reason reason = new Reason();
								reason.code = tmpJson.optString("code");
								reason.value = tmpJson.optString("value");
								reasonList.add(reason);
							}
						}
						reasonCache.saveList(reasonList);
					}
					JSONArray problemJsonList = jsonObject.getJSONArray("3");
					if (problemJsonList.length() > 0) {
						ProblemCache problemCache = new ProblemCache(context);
						for (int i = 0; i < problemJsonList.length(); i++) {
							JSONObject tmpJson = problemJsonList.getJSONObject(i);
							if (tmpJson != null) {
								Reason reason = new Reason();
								reason.code = tmpJson.optString("code");
								reason.value = tmpJson.optString("value");
								problemList.add(reason);
							}
						}
						problemCache.saveList(problemList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// This toast is shown for a failure of either request, and the delayed jump still goes
		// ahead.
		Toasts.show(context, "获取网络失败");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash (back) drops the pending jump, so no screen opens after it.
		mHandler.removeCallbacks(splashRunnable);
	}

}
