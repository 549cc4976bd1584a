/*
 * Logs a user in with phone number and password. The password's Secret.Md5 form is posted with the
 * phone, and a success reply is stored in UserCenter, registered with JPush, and closes the
 * screen. The screen also links to password recovery and two registration screens, and each link
 * switches to that screen and closes this one. A voice code can be requested here too; its reply
 * comes back through onSuccess and onFail, which only show a toast.
 */
package com.solteto.ddbaobiao.ui.home;

import android.content.Context;
import android.os.Bundle;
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
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PwdLogin extends BaseHead implements Task.DataListener {
	private Context context;
	private LinearLayout voiceLayout;
	private EditText phoneEditText;
	private EditText password;
	private TextView findPWD;
	private TextView RegisterLogin;
	private Button Register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_login);
		context = this;
		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("登录");
		Button submitBt = FindView
				.byId(getWindow(), R.id.register_submit);
		submitBt.setOnClickListener(this);
		phoneEditText = FindView.byId(getWindow(),
				R.id.register_phone);
		password = FindView.byId(getWindow(),
				R.id.password);
		voiceLayout = FindView.byId(getWindow(),
				R.id.register_voicelayout);
		findPWD = FindView.byId(getWindow(),
				R.id.findPWD);
		RegisterLogin = FindView.byId(getWindow(),
				R.id.RegisterLogin);
		Register = FindView.byId(getWindow(),
				R.id.Register);
		TextView voiceTv = FindView.byId(getWindow(),
				R.id.register_voice);
		voiceTv.setOnClickListener(this);
		findPWD.setOnClickListener(this);
		RegisterLogin.setOnClickListener(this);
		Register.setOnClickListener(this);
	}

	private String getPhone() {
		return phoneEditText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_voice:
			// Unlike the reset screen, the voice request here sends the phone without any format
			// check and starts no countdown.
			API.getPhoneCode(context, this, getPhone(), "2");
			break;
		case R.id.register_submit:
			login();
			break;
		case R.id.header_left:
			finish();
			break;
		case R.id.Register:
			// Each of these links switches screens with UIswitch.single and then finishes this
			// one.
			UIswitch.single(context,RegisterPwdActivity.class);
			finish();
			break;
		case R.id.findPWD:
			UIswitch.single(context,FindPWD.class);
			finish();
			break;
		case R.id.RegisterLogin:
			UIswitch.single(context,RegisterActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the phone, then the password, and reports only the first empty one. The request is
	 * sent only when both are filled.
	 */
	private void login() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", getPhone());
		String passwordStr;
		if (password.getText().toString() == null) {
			passwordStr = "";
		} else {
			passwordStr = password.getText().toString();
		}
		if (getPhone().equals("")) {
			Toasts.show(context, "请输入手机号");
		} else if (passwordStr.equals("")) {
			Toasts.show(context, "请输入密码");
		} else {
			// Only the Secret.Md5 form of the password is posted.
			String md5Password = Secret.Md5(passwordStr);
			params.addBodyParameter("password", md5Password);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, API.getLoginByPassword(), params,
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
								// Success needs a retcode of "1"; otherwise the server's retmsg is
								// shown.
								if (jsonObj.optString("retcode", "").equals("1")) {
									 UserCenter.setPhone(getPhone());
									 // A missing uid or token makes getString throw, ending in the
									 // catch with only the phone stored.
									 UserCenter.setUid(jsonObj
											.getString("uid"));
									 UserCenter.setToken(jsonObj
											.getString("token"));
									// finish() does not stop this method, so the nickname, push
									// setup, toast and menu toggle below still happen.
									finish();

									UserCenter.setNickName(jsonObj.optString(
											"nickName", ""));
									// The uid serves as the JPush alias and as the single tag.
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
									Toasts.show(context, "登录成功");
									// Toggles the slide menu held statically by MainActivity.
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
							// A network or HTTP failure only shows a toast; the typed fields stay
							// as they are.
							Toasts.show(context, "登录失败");
						}
					});
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			String retcode = jsonObj.getString("retcode");
			// A reply with any other retcode is dropped without a message.
			if (retcode.equals("1")) {
				Toasts.show(context, "验证码已发送，请注意查收");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "获取验证码失败");
	}
}
