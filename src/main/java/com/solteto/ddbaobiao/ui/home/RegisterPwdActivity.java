/*
 * Registers with phone, SMS code, password and a second code field, then logs the user in. The
 * password goes through Secret.Md5 and the yzcodeEditText text is sent as "code" to
 * API.getRegisterPWD(). Codes are requested through API.getPhoneCodeByYZ, whose reply comes back
 * to onSuccess/onFail. The code button disables itself and starts a per-second Timer; handler
 * counts the label down, while a rejected code request resets the countdown at once. On retcode
 * "1" the session goes into UserCenter, push is bound to the uid, the screen closes and the main
 * slide menu toggles.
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

/**
 * 注册登录页面
 */
public class RegisterPwdActivity extends BaseHead implements Task.DataListener{
	private EditText phoneEditText,codeEditText,passwordEditText,yzcodeEditText;
	private Button registerCodeBt;
	private LinearLayout voiceLayout;
	private Context context;
	/**
	 * Seconds left on the countdown. It is reset to 60 both by the handler's end branch and by a
	 * rejected code request in onSuccess.
	 */
	int time = 60;
	/**
	 * A new Timer is created by each timer() call and cancelled by the handler, by onSuccess on
	 * rejection, and by onDestroy.
	 */
	private Timer mTimer;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_pwd);
		context = this;
		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("注册登录");
		Button submitBt = FindView.byId(getWindow(), R.id.register_submit);
		submitBt.setOnClickListener(this);
		registerCodeBt = FindView.byId(getWindow(), R.id.register_code);
		registerCodeBt.setOnClickListener(this);
		phoneEditText = FindView.byId(getWindow(), R.id.register_phone);
		codeEditText = FindView.byId(getWindow(), R.id.register_codeet);
		voiceLayout = FindView.byId(getWindow(), R.id.register_voicelayout);
		passwordEditText= FindView.byId(getWindow(),R.id.password);
		yzcodeEditText= FindView.byId(getWindow(),R.id.code);
		TextView voiceTv = FindView.byId(getWindow(),R.id.register_voice);
		voiceTv.setOnClickListener(this);
	}

	private void register() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", getPhone());
		String code = codeEditText.getText().toString() == null ? ""
				: codeEditText.getText().toString();
		// Only the phone and SMS code are required. The password and second code are sent even
		// when empty, and an empty password still goes through Secret.Md5.
		if(getPhone().equals("")){
			Toasts.show(context, "请输入手机号");
		}
		else if(code.equals("")){
			Toasts.show(context, "请输入验证码");
		}else{
			params.addBodyParameter("verificationcode", code);
			// The password text is sent only after passing through Secret.Md5, never as typed.
			String password= Secret.Md5(passwordEditText.getText().toString());
			params.addBodyParameter("password", password);
			params.addBodyParameter("code", yzcodeEditText.getText().toString());
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,  API.getRegisterPWD(),
					params, new RequestCallBack<String>() {	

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
								final JSONObject jsonObj = new JSONObject(responseInfo.result);
								// A missing retcode falls to the else branch. A missing uid or
								// token makes getString throw, and the catch only logs it.
								if(jsonObj.optString("retcode", "").equals("1")){
									UserCenter.setPhone(getPhone());
									UserCenter.setUid(jsonObj.getString("uid"));
									UserCenter.setToken(jsonObj.getString("token"));
									finish();
									UserCenter.setNickName(jsonObj.optString("nickName", ""));
									//极光推送打标签
							    	String alias = jsonObj.getString("uid");
							    	Set<String> tag = new LinkedHashSet<String>();//LinkedHashSet 是set的一个子类，值保持唯一。
							    	tag.add(jsonObj.getString("uid"));
							    	JPushInterface.setAliasAndTags(context, alias, tag,new TagAliasCallback() {
										
										@Override
										public void gotResult(int code, String alias, Set<String> tags) {
											
										}
									});
							    	//恢复推送
							    	JPushInterface.resumePush(getApplicationContext());
									Toasts.show(context,"注册成功");
									
									MainActivity.mySlidMenu.toggle();
								}
								else {
									// A reply without retmsg throws here and is caught, so no
									// toast appears.
									Toasts.show(context,jsonObj.getString("retmsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toasts.show(context, "注册失败");
						}
					});
		}


		
	}

	private String getPhone() {
		return phoneEditText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.register_code:
			String phone = getPhone();
			if (phone == null||phone.equals("")) {
				Toasts.show(context, "请输入手机号");
				break;
			}
			if (!Tools.isMobileNo(phone)) {
				Toasts.show(context, "输入手机号格式错误");
				break;
			}
			// The disabled button keeps taps from starting a second Timer. The handler also relies
			// on this disabled state to know a countdown is running.
			registerCodeBt.setEnabled(false);
			timer();
			API.getPhoneCodeByYZ(context, this, phone, "1");

			break;
		case R.id.register_voice:
			// The voice request passes "2" and skips the phone checks and the countdown.
			API.getPhoneCodeByYZ(context, this, getPhone(), "2");
			break;
		case R.id.register_submit:
			register();
            break;
		case R.id.header_left:
			finish();
			break;
		default:
			break;
		}
	}
	// 每秒更新一次验证码按钮的倒计时（只在按钮禁用、倒计时进行中时），结束后恢复按钮并显示语音验证入口
	private Handler handler = new Handler() {
		// Ticks come from the Timer thread. This Handler, created with the activity, applies them
		// to the views on the thread that owns them.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				// The button is re-enabled either by a finished countdown or by the rejection
				// branch in onSuccess. After the latter, ticks queued before mTimer.cancel() land
				// here and are dropped, so they cannot decrement the freshly reset time.
				if (registerCodeBt.isEnabled()) {
					break;
				}
				// The first tick fires at once, so the label shows 59 down to 1. The next tick,
				// about 59 s after the tap, ends the countdown and shows the voice entry.
				if (time > 1) {
					time--;
					registerCodeBt.setText(time + "");
				} else {
					mTimer.cancel();
					registerCodeBt.setText("验证");
					registerCodeBt.setEnabled(true);
					voiceLayout.setVisibility(View.VISIBLE);
					time = 60;
				}

			}

		}
	};

	public void timer() {

		mTimer = new Timer();

		// Delay 0 and a 1000 ms period give an immediate first tick, then one per second.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	@Override
	public void onSuccess(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String retCode = jsonObject.getString("retcode");
			if (retCode.equals("1")) {
				Toasts.show(context, "验证码已发送，请注意查收");
			}else{
				// A rejected code request undoes the countdown at once, with the same steps as the
				// handler's end branch, so the user can retry straight away and sees the server's
				// retmsg.
				mTimer.cancel();
				registerCodeBt.setText("验证");
				registerCodeBt.setEnabled(true);
				voiceLayout.setVisibility(View.VISIBLE);
				time = 60;
				// If retmsg is missing, this throws after the reset has already happened, so only
				// the message is lost.
				Toasts.show(context, jsonObject.getString("retmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// This toast covers SMS and voice request failures alike. The countdown is left running.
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
