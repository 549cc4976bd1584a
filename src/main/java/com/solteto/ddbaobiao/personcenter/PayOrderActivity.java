package com.solteto.ddbaobiao.personcenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.ProblemCache;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;
import com.task.API;
import com.task.Task;
import com.task.TaskPost;

import org.json.JSONException;
import org.json.JSONObject;

import pay.Wallet;

/**
 * 支付维修单：extras taskNo、problem（问题类型代码）、problemtext 显示订单，输入金额后用微信或支付宝支付。
 * 微信先向服务器取预支付单号（gettenprepayid）再付款，支付宝直接付款；付款成功后用 taskoper 记录支付方式
 * （微信 "2"、支付宝 "1"）和金额，再回到订单详情。付款未完成时订单保持原样。
 */
public class PayOrderActivity extends BaseHead implements Task.DataListener,
		TaskPost.DataListenerPost {

	private Context context;
	private String taskNo;
	private EditText moneyEt;
	private TextView priceTv;
	private RadioButton weixinRb;
	/** 本次支付的金额 */
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		context = this;
		leftBtn(0);
		setTitle("支付");
		Bundle bundle = getIntent().getExtras();
		taskNo = bundle.getString("taskNo");
		String problem = bundle.getString("problem");
		String problemtext = bundle.getString("problemtext");

		TextView taskNoTv = FindView.byId(getWindow(), R.id.orderdetail_taskNo);
		taskNoTv.setText("订单号：" + taskNo);
		// 问题类型代码在 problem 表中对应显示文字
		ProblemCache problemCache = new ProblemCache(context);
		String problemName = problemCache.query(context, "problem", new String[] { "value" },
				"code=?", new String[] { problem });
		TextView problemTv = FindView.byId(getWindow(), R.id.orderdetail_problem);
		problemTv.setText("车辆问题：" + problemName);
		TextView problemTextTv = FindView.byId(getWindow(), R.id.orderdetail_problem_tv);
		problemTextTv.setText(problemtext);

		moneyEt = FindView.byId(getWindow(), R.id.pay_money);
		priceTv = FindView.byId(getWindow(), R.id.pay_price);
		moneyEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				priceTv.setText("￥" + (s.length() == 0 ? "0" : s.toString()));
			}
		});
		weixinRb = FindView.byId(getWindow(), R.id.pay_weixin);
		FindView.byId(getWindow(), R.id.pay_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			backToDetail();
			break;
		case R.id.pay_submit:
			submit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToDetail();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToDetail() {
		UIswitch.single(context, OrderDetialActivity.class);
		finish();
	}

	private void submit() {
		price = moneyEt.getText().toString().trim();
		double money;
		try {
			money = Double.parseDouble(price);
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			Toasts.show(context, "请输入支付金额");
			return;
		}
		if (weixinRb.isChecked()) {
			API.gettenprepayid(context, this, taskNo, price);
		} else {
			pay("alipay", taskNo, "1");
		}
	}

	/**
	 * 向钱包付款，付款成功才向服务器记录支付
	 */
	private void pay(String channel, String orderNo, String paytype) {
		if (Wallet.pay(channel, orderNo, price)) {
			API.taskoper(context, this, MainApplication.id, "", "", "", paytype, price);
		} else {
			Toasts.show(context, "支付未完成");
		}
	}

	private void expired() {
		Toasts.show(context, "账号已过期，请重新登录");
		UserCenter.exit(context);
		finish();
		UIswitch.single(context, RegisterActivity.class);
	}

	@Override
	public void onSuccess(String json, String type) {
		reply(json, true);
	}

	@Override
	public void onSuccesspost(String json, String type) {
		reply(json, false);
	}

	/**
	 * gettenprepayid 的回复（prepay）接着向钱包付款；taskoper 的回复表示支付已记录，回到订单详情
	 */
	private void reply(String json, boolean prepay) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String retcode = jsonObject.getString("retcode");
			if (retcode.equals("1")) {
				if (prepay) {
					pay("weixin", jsonObject.getString("prepayid"), "2");
				} else {
					Toasts.show(context, "支付成功");
					backToDetail();
				}
			} else if (retcode.equals("401")) {
				expired();
			} else {
				Toasts.show(context, jsonObject.optString("retmsg", "支付失败"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toasts.show(context, "支付失败");
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "获取网络失败");
	}

	@Override
	public void onFailpost(Exception e, String type) {
		Toasts.show(context, "获取网络失败");
	}
}
