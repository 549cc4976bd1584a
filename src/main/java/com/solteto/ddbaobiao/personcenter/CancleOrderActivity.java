/*
 * Lets the user cancel an order by choosing a reason from a drop-down list filled from
 * ReasonCache, adding optional free text, and submitting both through API.taskoper with
 * MainApplication.id. Tapping the reason row builds and shows the popup; picking an entry stores
 * its index in reason and shows its text. A response of type "taskoper" with retcode "1" opens
 * OrderDetialActivity and closes this screen; any other retcode shows the server's "retmsg". The
 * header back button and the device back key both lead to OrderDetialActivity instead of simply
 * popping this screen.
 */
package com.solteto.ddbaobiao.personcenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.TextChange;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.adapter.SpinnerAdapter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.ReasonCache;
import com.solteto.ddbaobiao.data.Reason;
import com.task.API;
import com.task.TaskPost;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CancleOrderActivity extends BaseHead implements TaskPost.DataListenerPost {


	private Context context;
    /**
     * Index in reasonList of the chosen reason, sent as a string; stays 0 if the user never opens
     * the popup.
     */
    private int reason=0;
    ArrayList<Reason> reasonList;
    LinearLayout fixcarLayout;
    private PopupWindow pop;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancelorder_activity);

		context = this;

		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("取消订单");
		TextView tv = FindView.byId(getWindow(), R.id.cancel_reason);
		TextChange.Color(tv, getResources().getColor(R.color.tv_orange),
				0, 1);
		TextView tv1 = FindView.byId(getWindow(), R.id.cancel_order_tishi);
		TextChange.Color(tv1, getResources().getColor(R.color.tv_orange),
				2, 3);
		fixcarLayout = FindView.byId(getWindow(), R.id.cancel_order_layout);
		fixcarLayout.setOnClickListener(this);
		Button submit= FindView.byId(getWindow(), R.id.cancel_submit);
		submit.setOnClickListener(this);
	}


	/**
	 * Rebuilds the text from its plain string, which drops any existing spans, and colors
	 * characters start through end-1; for example 0 and 1 color only the first character. setSpan
	 * throws if end is past the text length.
	 */
	private void text(TextView tv, int color, int start, int end) {
		SpannableStringBuilder style = new SpannableStringBuilder(tv.getText()
				.toString());
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(style);
	}
	
    /**
     * A new popup is built on every tap, and the reasons are reloaded from ReasonCache each time.
     */
    private void init_popwindow() {
 	ReasonCache reasonCache=new ReasonCache(context);
 	reasonList=reasonCache.getList();
		ListView listView = new ListView(getApplicationContext());
		listView.setCacheColorHint(Color.TRANSPARENT);
		SpinnerAdapter adapter= new SpinnerAdapter(context,reasonList);
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// The popup takes the reason row's width so the list lines up under it when shown as a
		// drop-down; it is focusable, so it takes input while open.
		pop = new PopupWindow(listView, fixcarLayout.getWidth(),
				LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop.showAsDropDown(fixcarLayout, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		          TextView tv=(TextView)fixcarLayout.findViewById(R.id.cancel_order_tv);
		          // Both the visible label and the submitted index come from the same position, so
		          // they always match.
		          tv.setText(reasonList.get(position).value);
		          reason=position;
		          pop.dismiss();		
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left:
			UIswitch.single(context, OrderDetialActivity.class);
			finish();
			break;
		case R.id.cancel_order_layout:
			init_popwindow();
			break;
		case R.id.cancel_submit:
			EditText reasonEt= FindView.byId(getWindow(), R.id.cancel_reasonet);
			String reasonText=reasonEt.getText().toString()==null?"":reasonEt.getText().toString();
			// Submits the typed text together with the selected index; the text may be empty.
			API.taskoper(context, this, MainApplication.id,"1",""+reason,reasonText,"","");
			break;	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed and reopens the order detail screen, matching the header back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UIswitch.single(context, OrderDetialActivity.class);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	


	
	@Override
	public void onSuccesspost(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Responses of any other type are ignored.
			if (type.equals("taskoper")) {
				if (jsonObject.getString("retcode").equals("1")) {
					UIswitch.single(context, OrderDetialActivity.class);
					finish();
				}else {
					Toasts.show(context, jsonObject.getString("retmsg"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response is shown to the user as the exception text.
			Toasts.show(context, e.toString());
		}
	}

	@Override
	public void onFailpost(Exception e, String type) {
		// A network failure only shows a toast; the screen stays open so the user can submit
		// again.
		Toasts.show(context, "获取网络失败");
	}

}
