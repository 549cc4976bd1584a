/*
 * Builds no-title dialogs from two layouts and puts the message in the view toast.
 * showSelectDialog shows its dialog at once and wires two buttons to the listener. showRadioDialog
 * returns an unshown dialog with one button. Both dismiss the dialog before calling the listener.
 */
package com.solteto.ddbaobiao.common;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solteto.ddbaobiao.R;

/**
 * 提示对话框。调用前可设置两个按钮的文字：按钮 cancle 点击回调 confirm()，按钮 ok 点击回调 cancel()。
 */
public class Dialog {

	/** 回调 confirm() 的按钮文字 */
	public static String cancle = "确定";
	/** 回调 cancel() 的按钮文字 */
	public static String ok = "取消";

	public interface DialogClickListener {
		void confirm();

		void cancel();
	}

	/**
	 * 显示带两个按钮的对话框
	 */
	public static void showSelectDialog(Context context, String message,
			final DialogClickListener listener) {
		// Button texts are read from the static fields at this point, and those fields stay in
		// effect for every later dialog until they are changed.
		final android.app.Dialog dialog = create(context, R.layout.dialog, message);
		// The button with id cancel shows cancle and calls confirm; the button with id ok shows ok
		// and calls cancel.
		Button cancleBt = (Button) dialog.findViewById(R.id.cancel);
		cancleBt.setText(cancle);
		cancleBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.confirm();
			}
		});
		Button okBt = (Button) dialog.findViewById(R.id.ok);
		okBt.setText(ok);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * 创建只有一个按钮的对话框，按钮回调 confirm()，由调用者 show()
	 */
	public static android.app.Dialog showRadioDialog(Context context, String message,
			final DialogClickListener listener) {
		// Not shown here; the caller calls show on the returned dialog.
		final android.app.Dialog dialog = create(context, R.layout.dialog_radio, message);
		dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.confirm();
			}
		});
		return dialog;
	}

	private static android.app.Dialog create(Context context, int layout, String message) {
		android.app.Dialog dialog = new android.app.Dialog(context);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.toast)).setText(message);
		return dialog;
	}
}
