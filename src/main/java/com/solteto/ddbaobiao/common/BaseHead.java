/*
 * Gives subclasses the shared header. leftBtn shows or hides the back button and routes its click
 * here, where it finishes the activity; setTitle fills in the title.
 */
package com.solteto.ddbaobiao.common;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solteto.ddbaobiao.R;

/**
 * 带公共标题栏（head_activity：返回按钮 header_left、标题 header_title）的页面基类。
 * 标题栏在子类 setContentView 之后才能找到，所以在各方法中查找。
 */
public class BaseHead extends Activity implements View.OnClickListener {

	/**
	 * 设置左侧返回按钮的可见性（View.VISIBLE 等），并由本页面接收它的点击
	 */
	public void leftBtn(int visibility) {
		View left = findViewById(R.id.header_left);
		left.setVisibility(visibility);
		left.setOnClickListener(this);
	}

	/**
	 * 设置标题栏文字
	 */
	public void setTitle(String title) {
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(title);
	}

	/**
	 * Subclasses that override onClick must call super to keep the back button closing the page.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_left) {
			finish();
		}
	}
}
