/*
 * Shows one repair order. onCreate asks API.gettask for the order of MainApplication.id, and
 * onSuccess fills the page from the "taskinfo" object. The status decides which buttons, layouts
 * and map button are shown, and baobiaoType decides whether the provider header comes from the
 * "biaoshi" or the "biaotou" object. Status "0" starts a one-second Timer whose ticks reach the
 * Handler, which counts the remaining seconds down in statusTv. The onClick actions either open
 * other screens with a Bundle or send API.taskoper, whose reply returns to onSuccesspost. Fields
 * such as status, voice, phoneNum and the coordinates are set by onSuccess and read later by
 * onClick, so the buttons depend on the load having succeeded.
 */
package com.solteto.ddbaobiao.personcenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.Dialog;
import com.solteto.ddbaobiao.common.ImagePagerActivity;
import com.solteto.ddbaobiao.common.InternetVoice;
import com.solteto.ddbaobiao.common.ProblemCache;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.task.API;
import com.task.Task;
import com.task.TaskPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives two kinds of reply: Task.DataListener for the order load (onSuccess and onFail) and
 * TaskPost.DataListenerPost for order operations (onSuccesspost and onFailpost).
 */
public class OrderDetialActivity extends BaseHead implements Task.DataListener,
		TaskPost.DataListenerPost {

	Button	recordBt, cancleBt, payBt, evaluateBt, deleteBt;
	TextView taskNoTv, statusTv, brandTv, timeTv, addrTv, problemTv;
	private TextView moneyTv;
	GridView gridView;

	TextView								problemTextTv;
	LinearLayout							biaoshiLayout;
	private LinearLayout					moneylay;
	String									name, image;
	private Context							context;
	ProgressDialog							progressDialog;
	/**
	 * Photo URLs shown by the grid and handed to ImagePagerActivity; onSuccess appends to this
	 * list.
	 */
	ArrayList<String>						carPic	= new ArrayList<String>();
	MyAdapter								adapter;
	/**
	 * True while no voice clip is playing; onClick and onDestroy use it to tell whether
	 * InternetVoice.mMediaPlayer is live.
	 */
	private Boolean	recordFlag	= true;
	String									taskNo, problem, problemtext, status,
			voice, baobiaoType;
	private String							phoneNum;
	/**
	 * Position of the order (fadan) and of the provider (jiedan), read from the reply; each is 0
	 * when the key is absent.
	 */
	private Double fadanLat, fadanLng, jiedanLat, jiedanLng;
	private Button dituBtn;
	String baobiaoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail_activity);

		leftBtn(0);
		setTitle("维修单详情");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据....");
		context = this;
		// The reply comes back later through onSuccess or onFail with this activity as listener,
		// and the dialog shown below stays up until one of them dismisses it.
		API.gettask(context, true, this, MainApplication.id);
		initView();
		progressDialog.show();
	}

	private void initView() {

		Button usephoneBt = FindView.byId(getWindow(),
				R.id.orderdetail_user_phone);
		usephoneBt.setOnClickListener(this);
		recordBt = FindView.byId(getWindow(), R.id.myorder_voice);
		recordBt.setOnClickListener(this);
		cancleBt = FindView.byId(getWindow(), R.id.myorder_cancle);
		cancleBt.setOnClickListener(this);
		payBt = FindView.byId(getWindow(), R.id.myorder_pay);
		payBt.setOnClickListener(this);
		evaluateBt = FindView.byId(getWindow(), R.id.myorder_evaluate);
		evaluateBt.setOnClickListener(this);
		deleteBt = FindView.byId(getWindow(), R.id.myorder_delete);
		deleteBt.setOnClickListener(this);

		gridView = FindView.byId(getWindow(), R.id.order_gridview);
		// The adapter reads carPic directly, so new entries only need notifyDataSetChanged to
		// appear.
		adapter = new MyAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the whole list and the tapped index, so the pager opens on the tapped
				// photo.
				imageBrower(position, carPic);

			}
		});
		taskNoTv = FindView.byId(getWindow(),
				R.id.orderdetail_taskNo);
		statusTv = FindView
				.byId(getWindow(), R.id.orderdetail_status);
		brandTv = FindView.byId(getWindow(), R.id.orderdetail_brand);
		timeTv = FindView.byId(getWindow(), R.id.orderdetail_time);
		addrTv = FindView.byId(getWindow(), R.id.orderdetail_addr);
		problemTv = FindView.byId(getWindow(),
				R.id.orderdetail_problem);
		problemTextTv = FindView.byId(getWindow(),
				R.id.orderdetail_problem_tv);

		biaoshiLayout = FindView.byId(getWindow(),
				R.id.orderdetail_biaoshi);
		moneylay = FindView.byId(getWindow(),
				R.id.orderdetail_moneylay);
		moneyTv = FindView.byId(getWindow(),
				R.id.orderdetail_money);
		
		// Its visibility is set later in onSuccess from the status and the coordinates.
		this.dituBtn = FindView.byId(getWindow(), R.id.orderdetail_nav_ditu_img);
		this.dituBtn.setOnClickListener(this);

	}

	private void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:

			UIswitch.single(context, MyFixOrderActivity.class);
			finish();
			break;
		case R.id.orderdetail_nav_ditu_img:
			// 导航(地图)
			Bundle dituBundle = new Bundle();
			// These Double fields are unboxed here, so onSuccess must have set them before this
			// button is tapped.
			dituBundle.putDouble("fadanLat", this.fadanLat);
			dituBundle.putDouble("fadanLng", this.fadanLng);
			dituBundle.putDouble("jiedanLat", this.jiedanLat);
			dituBundle.putDouble("jiedanLng", this.jiedanLng);
			dituBundle.putString("baobiaoId", this.baobiaoId);
			dituBundle.putString("baobiaoType", this.baobiaoType);
			UIswitch.bundle(context, OrderDetialDituActivity.class,dituBundle);
			break;
		case R.id.orderdetail_user_phone:

			// phoneNum comes from the provider header parsed in biaoShi or biaoJu. ACTION_DIAL
			// only opens the dialer with the number filled in and does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phoneNum));
			startActivity(intent);

			break;
		case R.id.myorder_voice:
			// The first tap plays the voice URL and swaps the button image; the completion
			// listener restores the image, the flag and the shared player. A tap while playing
			// stops the clip and resets the same state.
			if (recordFlag) {
				InternetVoice.init_mediaPlayer(voice);

				recordBt.setBackgroundResource(R.drawable.btn_yuyin2_selected);
				InternetVoice.mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								recordBt.setBackgroundResource(R.drawable.btn_yuyin2);
								InternetVoice.mMediaPlayer = null;
								recordFlag = true;
							}
						});
				// Set after the listener is attached, so the next tap takes the stop branch.
				recordFlag = false;
			} else {
				InternetVoice.mMediaPlayer.stop();

				recordFlag = true;
				InternetVoice.mMediaPlayer = null;
				recordBt.setBackgroundResource(R.drawable.btn_yuyin2);
			}
			break;
		case R.id.myorder_cancle:
			// 状态0、1可直接取消订单，其他状态进入取消合作页面
			if (status.equals("0") || status.equals("1")) {
				Dialog.cancle = "取消";
				Dialog.ok = "确定";

				Dialog.showSelectDialog(this, "您确定要取消订单？取消之后将无法恢复。",
						new Dialog.DialogClickListener() {

							@Override
							public void confirm() {

							}

							@Override
							public void cancel() {
								// Operation code "2" goes to API.taskoper with empty extra
								// arguments. The reply is handled in onSuccesspost, which returns
								// to the order list when it succeeds.
								API.taskoper(context, OrderDetialActivity.this,
										MainApplication.id, "2", "", "", "", "");
							}
						});
			} else {
				// For the other statuses, CancleOrderActivity is opened without any order data
				// from this screen.
				UIswitch.single(context, CancleOrderActivity.class);
				finish();
			}

			break;
		case R.id.myorder_pay:
			Bundle bundle = new Bundle();
			// The pay screen gets the order number, the problem code and the text description that
			// onSuccess loaded.
			bundle.putString("taskNo", taskNo);
			bundle.putString("problem", problem);
			bundle.putString("problemtext", problemtext);
			UIswitch.bundle(context, PayOrderActivity.class, bundle);
			finish();
			break;
		case R.id.myorder_evaluate:
			Bundle evaluateBundle = new Bundle();
			// name and image hold whichever provider header biaoShi or biaoJu parsed.
			evaluateBundle.putString("name", name);
			evaluateBundle.putString("image", image);
			UIswitch.bundle(context, EvoluationActivity.class, evaluateBundle);
			finish();
			break;
		case R.id.myorder_delete:
			Dialog.cancle = "取消";
			Dialog.ok = "确定";

			Dialog.showSelectDialog(this, "您确定要删除订单？删除之后将无法恢复。",
					new Dialog.DialogClickListener() {

						@Override
						public void confirm() {

						}

						@Override
						public void cancel() {
							// Operation code "3" is sent for deletion and is handled by
							// onSuccesspost in the same way as the cancel.
							API.taskoper(context, OrderDetialActivity.this,
									MainApplication.id, "3", "", "", "", "");
						}
					});

			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the page stops the countdown and releases the voice player it started.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// recordFlag is false only while a clip is playing, so the player is released here. After
		// playback has finished, the completion listener has already cleared it.
		if (!recordFlag) {
			InternetVoice.mMediaPlayer.release();
			InternetVoice.mMediaPlayer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the order list just like the header button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIswitch.single(context, MyFixOrderActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onSuccess(String response, String type) {
		// 获取任务详情中返回的值
		// The loading dialog is dismissed for every reply.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {

			// The type argument is not checked; every reply that reaches here is parsed as an
			// order load.
			JSONObject responseObject = new JSONObject(response);

			String retcode = responseObject.getString("retcode");

			if (retcode.equals("1")) {
				JSONObject taskObject = responseObject
						.getJSONObject("taskinfo");
				taskNo = taskObject.optString("taskNo", "");
				String takeno = taskObject.optString("taskNo", "");
				status = taskObject.optString("status", "");
				String brand = taskObject.optString("brand", "");
				String maintenanceTime = taskObject.optString(
						"maintenanceTime", "");
				String addr = taskObject.optString("address", "");
				problem = taskObject.optString("maintenanceType", "");
				problemtext = taskObject.optString("textDescription", "");
				voice = taskObject.optString("voiceDescription", "");
				String image = taskObject.optString("images", "");
				// A type of "0" selects the first taskNoTv prefix below; any other value selects
				// the second.
				String types = taskObject.optString("type", "");// 0代表实时
				baobiaoType = taskObject.optString("baobiaoType", "");
				String endtime = taskObject.optString("taskEndTime", "");
				String payType = taskObject.optString("payType", "");
				String price = taskObject.optString("price", "");
				
				// A payType other than "0", "1" or "2" leaves moneyTv unchanged. moneylay is shown
				// only for statuses "3" and "4".
				if(payType.equals("0")){
					moneyTv.setText("现金成功支付："+price+"元");
				}else if(payType.equals("1")){
					moneyTv.setText("支付宝成功支付："+price+"元");
				}else if(payType.equals("2")){
					moneyTv.setText("微信成功支付："+price+"元");
				}
				
				// baobiaoType picks which provider object fills the header and phoneNum; any other
				// value leaves them unset.
				if (baobiaoType.equals("0")) {
					biaoShi(taskObject);
				} else if (baobiaoType.equals("1")) {
					biaoJu(taskObject);
				}
				// 车辆照片的数组
				if (!image.equals("")) {
					gridView.setVisibility(View.VISIBLE);

					String[] urls = image.split(",");
					for (int i = 0; i < urls.length; i++) {
						carPic.add(urls[i]);
					}
					adapter.notifyDataSetChanged();
				}
				if (types.equals("0")) {
					taskNoTv.setText("实时订单：" + takeno);
				} else {
					taskNoTv.setText("预约订单：" + takeno);
				}

				// Gives the whole seconds left until taskEndTime, truncated by the integer
				// division; an end time 90 500 ms away gives 90. If parsing fails, time keeps its
				// earlier value (0 at first), so the countdown ends on its first tick.
				Date curDate;
				try {
					curDate = new Date(System.currentTimeMillis());
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date endDate = formatter.parse(endtime);
					time = (int) ((endDate.getTime() - curDate.getTime()) / 1000);

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// For status "0" the status text comes from the countdown handler. Values outside
				// "0" to "5" change no views here.
				switch (status) {
				case "0":
					timer();
					biaoshiLayout.setVisibility(View.GONE);
					cancleBt.setVisibility(View.VISIBLE);
					break;
				case "1":
					statusTv.setText("派单中");
					biaoshiLayout.setVisibility(View.GONE);
					cancleBt.setVisibility(View.VISIBLE);
					break;
				case "2":

					statusTv.setText("服务中");
					cancleBt.setVisibility(View.VISIBLE);
					cancleBt.setText("取消合作");
					payBt.setVisibility(View.VISIBLE);
					this.dituBtn.setVisibility(View.VISIBLE);
					break;
				case "3":
					statusTv.setText("待评价");
					evaluateBt.setVisibility(View.VISIBLE);
					moneylay.setVisibility(View.VISIBLE);
					this.dituBtn.setVisibility(View.VISIBLE);
					break;
				case "4":
					statusTv.setText("已完成");
					deleteBt.setVisibility(View.VISIBLE);
					moneylay.setVisibility(View.VISIBLE);
					this.dituBtn.setVisibility(View.VISIBLE);
					break;
				case "5":
					statusTv.setText("已取消");
					biaoshiLayout.setVisibility(View.GONE);
					deleteBt.setVisibility(View.VISIBLE);
					break;
				}

				brandTv.setText("车型：" + brand);
				timeTv.setText("服务时间：" + maintenanceTime);
				addrTv.setText("服务地点：" + addr);
				// The problem label is the "value" column of the row in the "problem" table whose
				// code equals maintenanceType.
				ProblemCache problemCache = new ProblemCache(context);
				String[] colunm = { "value" };
				String[] valute = { problem };
				String where = "code=?";
				String reasonType = problemCache.query(context, "problem",
						colunm, where, valute);
				problemTv.setText("车辆问题：" + reasonType);

				problemTextTv.setText(problemtext);
				if (!voice.equals("")) {
					recordBt.setVisibility(View.VISIBLE);
				}
				this.fadanLat = taskObject.optDouble("latitude", 0d);// 发单位置纬度
				this.fadanLng = taskObject.optDouble("longitude", 0d);// 经度
				this.jiedanLat = taskObject.optDouble("baobiaolatitude", 0d);// 纬度
				this.jiedanLng = taskObject.optDouble("baobiaolongitude", 0d);// 经度
				this.baobiaoId = taskObject.optString("baobiaoId", "");
				// If any coordinate is 0 or less, including a missing one that defaulted to 0, the
				// map button is hidden, overriding what the status switch showed.
				if(fadanLat.compareTo(new Double(0)) <= 0 ||fadanLng.compareTo(new Double(0)) <= 0
						 ||jiedanLat.compareTo(new Double(0)) <= 0 ||jiedanLng.compareTo(new Double(0)) <= 0){

					this.dituBtn.setVisibility(View.GONE);
				}
			} else {
				Toasts.show(context, responseObject.getString("retmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toasts.show(context, "网络加载失败");
		}

	}

	/**
	 * Countdown seconds left. onSuccess sets it, and the handler lowers it by one on each tick.
	 */
	int time = 0;
	private Timer			mTimer;
	/**
	 * Created on the main thread along with the activity, so messages sent from the Timer thread
	 * are handled there and can update views.
	 */
	private Handler	handler	= new Handler() {
														@Override
														public void handleMessage(
																Message msg) {
															if (msg.what == 1) {
																// With time = 125, mm is "2" and ss is "05", so the
																// text ends in 2:05 and time becomes 124. Once time
																// is 1 or less, including a negative value from an
																// end time already past, the timer stops and the
																// fixed status text is shown.
																if (time > 1) {
																	String ss = String
																			.format("%02d",
																					time % 60);
																	String mm = time / 60
																			+ "";
																	statusTv.setText("抢单中"
																			+ mm
																			+ ":"
																			+ ss);
																	time--;
																} else {
																	mTimer.cancel();
															
																	statusTv.setText("派单中");
																}
															}
														}
													};

	/**
	 * Runs with no delay and then every 1000 ms. The TimerTask runs on the Timer's own thread and
	 * only posts message 1; onDestroy cancels mTimer.
	 */
	public void timer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	// 镖局信息
	private void biaoJu(JSONObject json) {

		try {
			// If the "biaotou" object is missing, JSONException is caught and the header, name,
			// image and phoneNum keep their earlier values.
			JSONObject biaojuObject = json.getJSONObject("biaotou");
			image = biaojuObject.optString("biaojuPhoto", "");
			name = biaojuObject.optString("biaojuName", "");
			String level = biaojuObject.optString("biaojuLevel", "");
			phoneNum = biaojuObject.optString("biaojuPhone", "");
			initHeadView(image, name, level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 标师信息
	private void biaoShi(JSONObject json) {

		try {
			// Same flow as biaoJu, but it reads the "biaoshi" object and its image, name, level
			// and phone keys.
			JSONObject biaoshiObject = json.getJSONObject("biaoshi");
			image = biaoshiObject.optString("image", "");
			name = biaoshiObject.optString("name", "");
			String level = biaoshiObject.optString("level", "");
			phoneNum = biaoshiObject.optString("phone", "");
			initHeadView(image, name, level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the header views on each call and fills them from the parsed provider fields.
	 */
	private void initHeadView(String image, String name, String level) {
		ImageView headImage = FindView.byId(getWindow(),
				R.id.orderdetail_user_photo);
		// ImageLoader loads the photo from its URL into headImage without blocking this call.
		ImageLoader.getInstance().displayImage(
				image, headImage);
		TextView usernameTv = FindView.byId(getWindow(),
				R.id.orderdetail_user_name);
		usernameTv.setText(name);
		TextView userlevelTv = FindView.byId(getWindow(),
				R.id.orderdetail_user_leveltv);
		userlevelTv.setText(level);
		RatingBar ratingBar = FindView.byId(getWindow(),
				R.id.orderdetail_user_level);
		// A numeric level gives the stars; an empty one shows none.
		ratingBar.setRating(level.equals("") ? 0 : Float.parseFloat(level));
	}

	@Override
	public void onFail(Exception error, String type) {
		// A failed first load closes the loading dialog and is requested once more; a later
		// failure only shows the toast.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			API.gettask(context, true, this, MainApplication.id);
		}
		Toasts.show(context, "网络加载失败");

	}

	@Override
	public void onSuccesspost(String response, String type) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			// 获取任务操作中返回的值
			if (type.equals("taskoper")) {

				String retcode = jsonObject.getString("retcode");
				// retcode "1" returns to the order list. "401" clears the user through
				// UserCenter.exit and opens RegisterActivity. Any other code shows retmsg.
				if (retcode.equals("1")) {

					UIswitch.single(context, MyFixOrderActivity.class);
					finish();

				} else if (retcode.equals("401")) {
					Toasts.show(context, "账号已过期，请重新登录");
					UserCenter.exit(context);
					finish();
					UIswitch.single(context, RegisterActivity.class);
				} else {
					String retmsg = jsonObject.getString("retmsg");
					Toasts.show(context, retmsg);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toasts.show(context, e.toString());
		}
	}

	@Override
	public void onFailpost(Exception error, String type) {
		Toasts.show(context, "获取网络失败");
	}

	/**
	 * Grid adapter over carPic. getItem returns the position, not the URL.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater	inflater	= null;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return carPic.size();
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

			// Inflates a new item view on every call instead of reusing convertView, then loads
			// the URL at this position into it.
			convertView = inflater.inflate(R.layout.bookfixcar_gridview_item,
					null);
			ImageView imageView = FindView
					.byId(convertView, R.id.iv);

			ImageLoader.getInstance().displayImage(
					carPic.get(position), imageView);
			return convertView;
		}
	};

}
