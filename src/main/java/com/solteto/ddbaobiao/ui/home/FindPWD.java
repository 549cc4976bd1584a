/*
 * Runs the password reset screen. The user enters a phone number, asks the server for a
 * verification code by text or by voice, then submits the code with a new password. Asking for a
 * text code disables the code button and starts a Timer; its ticks reach the main thread through
 * the Handler, which counts the button label down and re-enables the button at the end. The
 * Handler, the code-request callbacks and onDestroy all share the countdown state (mTimer, time
 * and the button's enabled flag), and each of them can stop it. A successful reset stores the
 * returned session in UserCenter and registers the user with JPush.
 */
package com.solteto.ddbaobiao.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cicue.tools.FindView;
import com.cicue.tools.Secret;
import com.cicue.tools.Toasts;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.task.API;
import com.task.Task;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPWD extends BaseHead implements Task.DataListener {
	private Context context;
	private Button registerCodeBt;
	private LinearLayout voiceLayout;
	private EditText phoneEditText;
	private EditText codeEditText;
	private Timer mTimer;
	private EditText passwordEditText;
	/**
	 * Seconds left on the countdown. It starts at 60 and is put back to 60 whenever the countdown
	 * ends or is cut short, so the next request starts fresh.
	 */
	int time = 60;
	/**
	 * Runs on the main thread, so the button can be changed here even though the ticks come from
	 * the Timer's own thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Ticks are ignored once the button is enabled again, which covers a tick already
			// queued when the countdown was stopped. Trace: the first tick turns 60 into 59, the
			// tick at about 58 s leaves 1, and the next tick, about 59 s after the start, takes
			// the else branch.
			if (msg.what == 1 && !registerCodeBt.isEnabled()) {
				if (time > 1) {
					time -= 1;
					registerCodeBt.setText(time + "");
				} else {
					// Ending the countdown stops the ticks, restores the label, re-enables the
					// button and shows the voice option.
					mTimer.cancel();
					registerCodeBt.setText("验证");
					registerCodeBt.setEnabled(true);
					voiceLayout.setVisibility(View.VISIBLE);
					time = 60;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity_pwd);
		context = this;
		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("找回密码");
		Button submitBt = FindView
				.byId(getWindow(), R.id.register_submit);
		submitBt.setOnClickListener(this);
		registerCodeBt = FindView.byId(getWindow(),
				R.id.register_code);
		registerCodeBt.setOnClickListener(this);
		phoneEditText = FindView.byId(getWindow(),
				R.id.register_phone);
		codeEditText = FindView.byId(getWindow(),
				R.id.register_codeet);
		voiceLayout = FindView.byId(getWindow(),
				R.id.register_voicelayout);
		passwordEditText = FindView.byId(getWindow(),
				R.id.password);
		TextView voiceTv = FindView.byId(getWindow(),
				R.id.register_voice);
		voiceTv.setOnClickListener(this);
	}

	/**
	 * Posts a tick every 1000 ms, with the first one at once. The code button creates a fresh
	 * Timer for each request.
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

	private String getPhone() {
		return phoneEditText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_code:
			String phone = getPhone();
			if (phone == null || phone.equals("")) {
				Toasts.show(context, "请输入手机号");
			} else if (!Tools.isMobileNo(phone)) {
				Toasts.show(context, "输入手机号格式错误");
			} else {
				// The button is disabled before the timer starts because the Handler counts down
				// only while the button is disabled.
				registerCodeBt.setEnabled(false);
				timer();
				// This request uses type "1" and the voice link uses "2". Both replies come back
				// through onSuccess or onFail below.
				API.getPhoneCode(context, this, phone, "1");
			}
			break;
		case R.id.register_voice:
			// The voice request checks only the number's format, with no separate empty check, and
			// starts no countdown.
			if (!Tools.isMobileNo(getPhone())) {
				Toasts.show(context, "输入手机号格式错误");
				break;
			}
			API.getPhoneCode(context, this, getPhone(), "2");
			break;
		case R.id.register_submit:
			resetPassword();
			break;
		case R.id.header_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fields are checked in the order phone, code, password, and only the first empty one is
	 * reported. Nothing is sent until all three are filled.
	 */
	private void resetPassword() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", getPhone());
		String codeStr;
		if (codeEditText.getText().toString() == null) {
			codeStr = "";
		} else {
			codeStr = codeEditText.getText().toString();
		}
		if (getPhone().equals("")) {
			Toasts.show(context, "请输入手机号");
		} else if (codeStr.equals("")) {
			Toasts.show(context, "请输入验证码");
		} else if (passwordEditText.getText().toString().equals("")) {
			Toasts.show(context, "请输入密码");
		} else {
			// The password is sent in its Secret.Md5 form rather than as typed, alongside the
			// phone and the code.
			String password = Secret.Md5(passwordEditText.getText().toString());
			params.addBodyParameter("password", password);
			params.addBodyParameter("verificationcode", codeStr);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, API.getfindPWD(), params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObj = new JSONObject(
										responseInfo.result);
								// Only a retcode of "1" counts as success; any other value shows
								// the server's retmsg.
								if (jsonObj.optString("retcode", "").equals("1")) {
									 UserCenter.setPhone(getPhone());
									 // getString throws if uid or token is absent, which ends in
									 // the catch below with the phone already stored.
									 UserCenter.setUid(jsonObj.getString("uid"));
									 UserCenter.setToken(jsonObj.getString("token"));
									// finish() only schedules the close, so the rest of this
									// branch still runs.
									finish();
									UserCenter.setNickName(jsonObj.optString(
											"nickName", ""));
									// The uid is used both as the JPush alias and as the only tag.
									String alias = jsonObj.getString("uid");
									Set<String> tag = new LinkedHashSet<String>();
									tag.add(jsonObj.getString("uid"));
									JPushInterface.setAliasAndTags(context,
											alias, tag, new TagAliasCallback() {

												@Override
												public void gotResult(
														int code, String alias,
														Set<String> tags) {
												}
											});
									JPushInterface
											.resumePush(getApplicationContext());
									Toasts.show(context, "密码修改成功");
									// Toggles the slide menu held in a static field of
									// MainActivity.
									MainActivity.mySlidMenu.toggle();
								} else {
									Toasts.show(context,
											jsonObj.getString("retmsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Any network or HTTP failure shows this one fixed message; the typed
							// fields are left as they are.
							Toasts.show(context, "注册失败");
						}
					});
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			String retcode = jsonObj.getString("retcode");
			if (retcode.equals("1")) {
				Toasts.show(context, "验证码已发送，请注意查收");
			} else {
				// A reply that is not a success undoes the countdown the same way the Handler does
				// at its end, so the user can ask again at once.
				mTimer.cancel();
				registerCodeBt.setText("验证");
				registerCodeBt.setEnabled(true);
				voiceLayout.setVisibility(View.VISIBLE);
				time = 60;
				Toasts.show(context, jsonObj.getString("retmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "获取验证码失败");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
