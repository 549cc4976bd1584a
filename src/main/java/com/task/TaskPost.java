/*
 * Runs one HTTP POST off the main thread with the form pairs given at construction, and reports
 * the body text, or the failure, to a DataListenerPost on the main thread along with the caller's
 * type string. The flow matches the GET task: an optional dialog first, then
 * TaskHttpUtil.getEntity in the background with any caught exception kept as the result. Last come
 * dialog dismissal and a callback picked by the result's type.
 */
package com.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 异步加载http请求
 */
public class TaskPost extends AsyncTask<String, Void, Object> {

	private Context context;
	private MyDialog dialog;
	private DataListenerPost listener;
	private String type;
	/**
	 * Sent as a UTF-8 form body; null or empty sends none.
	 */
	private ArrayList<BasicNameValuePair> bodyParams;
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
	public TaskPost(Context context, boolean showDialog, DataListenerPost listener,
			ArrayList<BasicNameValuePair> bodyParams, String type) {
		this.context = context;
		this.showDialog = showDialog;
		this.dialog = new MyDialog(context);
		this.listener = listener;
		this.bodyParams = bodyParams;
		this.type = type;
	}

	/**
	 * @param context
	 *            上下文
	 * @param listener
	 *            监听事件
	 * @param type
	 *            请求网络类型
	 */
	public TaskPost(Context context, DataListenerPost listener,
			ArrayList<BasicNameValuePair> bodyParams, String type) {
		// showDialog stays false, so this task never shows its dialog.
		this.context = context;
		this.dialog = new MyDialog(context);
		this.listener = listener;
		this.bodyParams = bodyParams;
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
			// params[0] is the URL; any further params are ignored.
			HttpEntity httpEntity = TaskHttpUtil.getEntity(params[0], bodyParams,
					TaskHttpUtil.HTTP_POST);
			// A non-200 status throws, so onFailpost runs.
			if (httpEntity != null) {
				result = EntityUtils.toString(httpEntity);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Kept as the result so onPostExecute can pass it to onFailpost.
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
				// The dialog is dismissed already, but neither callback runs for a finishing
				// Activity.
				return;
			}

			if (result instanceof Exception) {
				listener.onFailpost((Exception)result, type);
			}
			if (result instanceof String) {
				listener.onSuccesspost((String)result, type);
			}

		}
	}

	public interface DataListenerPost {
		public void onSuccesspost(String datas, String type );

		public void onFailpost(Exception e, String type);
	}
}
