/*
 * Lets the user edit their name and send it with API.changeNickName. The field is prefilled from
 * UserCenter. A success reply stores the sent name in UserCenter and closes the screen, a 401
 * reply logs the user out, and any other reply shows the server's retmsg.
 */
package com.solteto.ddbaobiao.personcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;
import com.ta.utdid2.android.utils.StringUtils;
import com.task.API;
import com.task.TaskPost;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameActivity extends BaseHead implements TaskPost.DataListenerPost {
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			finish();
			break;
		case R.id.commit_btn:
			// The text is saved into a field at click time, so onSuccesspost stores exactly the
			// name that was sent.
			nickname = nicknameEt.getText().toString();
			if (StringUtils.isEmpty(nickname)) {
				// Empty input is rejected locally and no request is sent.
				Toast.makeText(context, "请输入姓名", Toast.LENGTH_SHORT).show();
			} else {
				API.changeNickName(context, this, nickname);
			}
			break;
		}
	}

	private Context context;
	private EditText nicknameEt;

	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nickname_activity);
		context = this;
		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("姓名");
		findViewById(R.id.commit_btn).setOnClickListener(this);
		nicknameEt = (EditText) findViewById(R.id.nickname_tv);

		nicknameEt.setText(UserCenter.getNickName());
	}

	@Override
	public void onSuccesspost(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String retcode = jsonObject.getString("retcode");
			if (retcode.equals("1")) {
				UserCenter.setNickName(nickname);
				finish();
			} else if (retcode.equals("401")) {
				Toasts.show(context, "账号已过期，请重新登录");
				UserCenter.exit(context);
				finish();
				UIswitch.single(context, RegisterActivity.class);
			} else {
				// If retmsg is missing, getString throws and the catch shows the exception text
				// instead.
				Toasts.show(context, jsonObject.getString("retmsg"));
			}
		} catch (JSONException e) {
			Toasts.show(context, e.toString());
		}
	}

	@Override
	public void onFailpost(Exception e, String type) {
		Toasts.show(context, "姓名修改失败，请稍后再试。");
	}
}
