/*
 * Shows a non-cancellable modal dialog and starts a thread that, after the given milliseconds,
 * asks the handler to close it and toast a timeout; dismissing first clears the field, so no toast
 * follows.
 */
package com.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solteto.ddbaobiao.R;

public class MyDialog {
	private Context context;
	private Dialog dialog;
	
	public MyDialog(Context context){
		this.context = context;
	}
	
	public void dismiss(){
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		} 
	}
	
	public void show(final int time){
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dialog_ios);
		dialog.setCancelable(false);// 不能用“返回键”取消
		dialog.setCanceledOnTouchOutside(false);// 点击其他地方不能取消
		dialog.show();
		
		// 超时后关闭对话框并提示
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(time);
					if (dialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Created with the object, so it binds to the constructing thread's looper; dismiss runs for
	 * any message, the toast only for what 1.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismiss();
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "服务器请求超时", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
}
