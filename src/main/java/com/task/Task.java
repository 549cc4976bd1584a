/*
 * Runs one HTTP GET off the main thread and reports the body text, or the failure, to a
 * DataListener on the main thread, tagged with the caller's type string. onPreExecute may show a
 * dialog. doInBackground fetches through TaskHttpUtil.getEntity and keeps either the body String
 * or the caught exception as its result. onPostExecute then dismisses the dialog and picks the
 * callback by the result's runtime type.
 */
package com.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class Task extends AsyncTask<String, Void, Object> {

	private Context context;
	private MyDialog dialog;
	private DataListener listener;
	private String type;
	private boolean showDialog;

	/**
	 * @param context
	 *            上下文
	 * @param showDialog
	 *            是否显示dialog
	 * @param listener
	 *            监听事件
	 * @param type
	 *            请求网络类型
	 */
	public Task(Context context, boolean showDialog, DataListener listener,
			String type) {
		this.context = context;
		this.showDialog = showDialog;
		this.dialog = new MyDialog(context);
		this.type=type;
		this.listener = listener;
	}

	/**
	 * @param context
	 * @param listener
	 * @param type
	 *            请求网络类型
	 */
	public Task(Context context, DataListener listener, String type) {
		// showDialog keeps its default false, so no dialog is shown, but one is still built so
		// onPostExecute can dismiss it.
		this.context = context;
		this.dialog = new MyDialog(context);
		this.listener = listener;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog) {
			dialog.show(5000);
		}

	}

	@Override
	protected Object doInBackground(String... params) {
		Object result = null;
		try {
			// params[0] is the URL and no query pairs are added. A non-200 status throws, so
			// onFail runs.
			HttpEntity httpEntity = TaskHttpUtil.getEntity(params[0], null,
					TaskHttpUtil.HTTP_GET);
			// With a null entity the result stays null and no callback runs.
			if (httpEntity != null) {
				result = EntityUtils.toString(httpEntity);

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// The exception becomes the result instead of propagating, which lets onPostExecute
			// hand it to onFail.
			result = e;
		} catch (IOException e) {
			e.printStackTrace();
			result = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// 关闭对话框
		if (dialog != null) {
			dialog.dismiss();
		}
		// 返回数据处理
		if (result != null && listener != null) {

			// 如果当前上下文已经销毁，不执行下列语句
			if (context instanceof Activity
					&& ((Activity) context).isFinishing()) {
				// The dialog is already dismissed at this point; only the callbacks are skipped.
				return;
			}

			if (result instanceof Exception) {
				listener.onFail((Exception)result, type);
			}

			if (result instanceof String) {
				
				
				listener.onSuccess((String)result, type);
			}
		}
	}

	public interface DataListener {
		public void onSuccess(String datas, String type );
		public void onFail(Exception e, String type );
	}
}
