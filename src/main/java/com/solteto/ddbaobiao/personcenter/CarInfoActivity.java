/*
 * Loads the user's saved car details, lets the user edit them, and posts them back to the server.
 * onCreate requests the data with API.carinfo and shows a progress dialog until onSuccess or
 * onFail answers. A successful reply fills the plate, brand, insurance, maintenance record,
 * last-repair date and chassis fields, then attaches TextChange watchers so later edits set the
 * change flag. The brand comes back from BrandFilterActivity and the date from DatePopupWindow1.
 * submitData sends the fields through API.notecarinfo, and onSuccesspost handles the reply. The
 * back key and the header's left button both ask about saving while change is true.
 */
package com.solteto.ddbaobiao.personcenter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.DatePopupWindow1;
import com.solteto.ddbaobiao.common.Dialog;
import com.solteto.ddbaobiao.ui.brand.BrandFilterActivity;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;
import com.task.API;
import com.task.Task;
import com.task.TaskPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task.DataListener receives the initial "carinfo" load through onSuccess/onFail, and
 * TaskPost.DataListenerPost receives the "notecarinfo" submit reply through
 * onSuccesspost/onFailpost.
 */
public class CarInfoActivity extends BaseHead implements TaskPost.DataListenerPost ,Task.DataListener{
	
	EditText platenoEt,brandEt,dipanNoEt,insuranceEt,maintainrecordEt;
	TextView timeTv;
	ImageView timeDeleteIv;
	ProgressDialog progressDialog;
	private DatePopupWindow1 window;
	private Context context;
	String brand;
	/**
	 * Holds the date text read by the most recent submitData call; it is empty until then.
	 */
	private String time = "";
	private static final int CHOOSE_BRAND = 100;
	/**
	 * Set to true by any TextChange watcher; it decides whether leaving the screen asks to save
	 * first.
	 */
	private boolean change = false;
	private DatePickerDialog.OnDateSetListener DatePickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carinfo_activity);
		context = this;
		// The reply comes back as type "carinfo" in onSuccess or onFail, and both dismiss the
		// progress dialog shown in initView.
		API.carinfo(context, false, this);
		progressDialog = new ProgressDialog(this);
         progressDialog.setMessage("正在加载数据....");
		initView();
	}

	private void initView() {
		leftBtn(0);
		setTitle("车辆信息");
		// Stays visible until the first carinfo response reaches onSuccess or onFail, which
		// dismisses it and sets it to null.
		progressDialog.show();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LinearLayout time = FindView.byId(getWindow(), R.id.carinfo_time);
		time.setOnClickListener(this);
		platenoEt = FindView.byId(getWindow(), R.id.carinfo_num);
		brandEt = FindView.byId(getWindow(), R.id.carinfo_brand);
		insuranceEt = FindView.byId(getWindow(), R.id.carinfo_insure);
		maintainrecordEt = FindView.byId(getWindow(), R.id.carinfo_fixinfo);
		timeTv = FindView.byId(getWindow(), R.id.carinfo_time_tv);
		timeDeleteIv = FindView.byId(getWindow(), R.id.carinfo_time_delete);
		timeDeleteIv.setOnClickListener(this);
		dipanNoEt = FindView.byId(getWindow(), R.id.carinfo_dipan_num);
		FindView.byId(getWindow(), R.id.carinfo_submit).setOnClickListener(this);
		FindView.byId(getWindow(), R.id.carinfo_brand_btn).setOnClickListener(this);
	}
	
	private void showDataView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |  WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A new popup is built on every tap of the date row, anchored to timeTv; a chosen date
		// fills timeTv and reveals the delete icon.
		window = new DatePopupWindow1(this,"", new DatePopupWindow1.OnDateSelectListener() {
			@Override
			public void onDateSelect(String value) {
				timeTv.setText(value);
				timeDeleteIv.setVisibility(View.VISIBLE);
			}
		});
		window.showWindow(timeTv);
	}

	@Override
	public void onClick(View v) {
	   switch(v.getId()){
	   case R.id.carinfo_brand_btn:
		   Intent choseBrand = new Intent(this,BrandFilterActivity.class);
			// onActivityResult matches CHOOSE_BRAND. The chosen brand
			// comes back in the "content" extra.
			startActivityForResult(choseBrand, CHOOSE_BRAND);
		break;
	   case R.id.carinfo_time:
		   showDataView();
		   break;
       case R.id.carinfo_time_delete:
    	   // Once the load has succeeded, timeTv has a watcher, so clearing the date here also
    	   // sets change.
    	   timeTv.setText("");;
    	   timeDeleteIv.setVisibility(View.GONE);
    	   break;
       case R.id.carinfo_submit:
    	   submitData();
    	   break;
       case R.id.header_left:
    	   if (change) {
    		   // The labels are written to Dialog's fields right before showing; confirm() submits
    		   // the edits and cancel() leaves without saving.
    		   Dialog.cancle = "保存";
				Dialog.ok = "不保存";
				Dialog.showSelectDialog(this, "您还未保存所编辑的内容，返回后内容将会丢失。", new Dialog.DialogClickListener() {
					@Override
					public void confirm() {
						submitData();
					}
					@Override
					public void cancel() {
						CarInfoActivity.this.finish();
					}
				});
    	   }else {
    		   finish();
    	   }
       break;
	   }
	}

	@SuppressWarnings("deprecation")
	private void submitData() {
		// Reads the five watched fields into locals; brand is kept in the field so onSuccesspost
		// can store it in UserCenter after a successful save.
		String plateno;
		if (platenoEt .getText().toString() == null) {
			plateno ="";
		}else{
			plateno = platenoEt.getText().toString();
		}
		if (brandEt.getText().toString() == null) {
			brand = "";
		}else {
			brand = brandEt.getText().toString();
		}
		String insurance;
		if (insuranceEt.getText().toString() == null) {
			insurance = "";
		}else {
			insurance = insuranceEt.getText().toString();
		}
		String maintainrecord;
		if (maintainrecordEt.getText().toString() == null) {
			maintainrecord = "";
		}else {
			maintainrecord = maintainrecordEt.getText().toString();
		}
		if (timeTv.getText().toString() == null) {
			time = "";
		}else { 
			time = timeTv.getText().toString();
		}
		// The chassis number is not part of this check, so a form with only a chassis number
		// filled shows the toast and sends nothing.
		if (plateno.equals("")&&brand.equals("")&&insurance.equals("")&&maintainrecord.equals("")&&time.equals("")) {
			Toasts.show(context, "请填写相关内容");
		}else {
			String dipanNum = dipanNoEt.getText().toString();
			 // The empty strings fill request slots this screen has no input for; the chassis
			 // number goes last.
			 API.notecarinfo(context,this,"", plateno,brand,"", insurance, maintainrecord, time, "",dipanNum);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled (repeat count 0), so holding the key does not
		// reopen the dialog; returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (change) {
				Dialog.cancle = "保存";
				Dialog.ok = "不保存";
				Dialog.showSelectDialog(this, "您还未保存所编辑的内容，返回后内容将会丢失。", new Dialog.DialogClickListener() {
					@Override
					public void confirm() {
						submitData();
					}
					@Override
					public void cancel() {
						CarInfoActivity.this.finish();
					}
				});
			}else {
				finish();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onSuccesspost(String json, String type) {
	  try {
		JSONObject jsonObject = new JSONObject(json);
		if (type.equals("notecarinfo")) {
			// Only retcode "1" counts as saved: the brand is stored in UserCenter and the screen
			// closes. Any other code shows the failure toast and keeps the screen open.
			if (jsonObject.getString("retcode").equals("1")) {
				UserCenter.setCarBrand(brand);
				Toasts.show(context, "提交成功");
				finish();
			}else{
				Toasts.show(context, "提交失败");
			}
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}

	@Override
	public void onFailpost(Exception e, String type) {
		Toasts.show(context, "提交失败");
		// The progress dialog is still present only when the initial load has not answered yet;
		// otherwise it is already null.
		if (progressDialog !=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		// Setting the field to null after dismissing lets the later null checks in onFail and
		// onFailpost skip it.
		if (progressDialog !=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	  try {
		JSONObject jsonObject = new JSONObject(json);
		if (type.equals("carinfo")) {
			String retcode = jsonObject.getString("retcode");
			if (retcode.equals("1")) {
				String plateno = jsonObject.optString("plateno", "");
				String brand = jsonObject.optString("brand", "");
				String insurance = jsonObject.optString("insurance", "");
				String maintainrecord = jsonObject.optString("maintainrecord", "");
				String lastrepairtime = jsonObject.optString("lastrepairtime", "");
				String dipanNum = jsonObject.optString("chassisNo", "");
				platenoEt.setText(plateno);
				brandEt.setText(brand);
				insuranceEt.setText(insurance);
				maintainrecordEt.setText(maintainrecord);
				timeTv.setText(lastrepairtime);
				if (!lastrepairtime.equals("")) {
					timeDeleteIv.setVisibility(View.VISIBLE);
				}
				// The watchers are attached only after the server values are set, so filling the
				// form does not count as an edit. If the load fails, no watchers exist and change
				// stays false.
				platenoEt.addTextChangedListener(new TextChange());;
				brandEt.addTextChangedListener(new TextChange());
				insuranceEt.addTextChangedListener(new TextChange());
				maintainrecordEt.addTextChangedListener(new TextChange());
				timeTv.addTextChangedListener(new TextChange());
				// The chassis field gets no watcher, so editing it alone never sets change.
				dipanNoEt.setText(dipanNum);
			}else if (retcode.equals("401")) {
				Toasts.show(context, "账号已过期，请重新登录");
				UserCenter.exit(context);
				finish();
				UIswitch.single(context, RegisterActivity.class);
			}
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "网络加载失败");
		if (progressDialog !=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	/**
	 * One instance is attached per field; any character change sets change to true, and the other
	 * callbacks do nothing.
	 */
	private class TextChange implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			change = true;
		}

		@Override
		public void afterTextChanged(Editable s) {}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled brand pick returns without RESULT_OK and leaves the field as it is. After a
		// successful load, setting the brand here triggers its watcher and marks the form changed.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_BRAND:
				brandEt.setText(data.getStringExtra("content"));
				break;
			}
		}
	}
}
