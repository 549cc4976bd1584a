/*
 * Shows the photo and name passed in the intent extras "image" and "name", collects a star rating
 * and a text comment, and posts them with API.addevaluate for MainApplication.id. The rating
 * starts at 5 and is kept as a string in num. On retcode "1" the screen opens OrderDetialActivity
 * and closes. On "401" it logs out and opens the login screen.
 */
package com.solteto.ddbaobiao.personcenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.task.API;
import com.task.TaskPost;

import org.json.JSONException;
import org.json.JSONObject;

public class EvoluationActivity extends BaseHead implements TaskPost.DataListenerPost{
    private Context context;
    /**
     * Starts at "5" to match setRating(5.0f), so submitting without touching the bar sends "5".
     * After a change it holds the float's text, for example a rating of 3 becomes "3.0".
     */
    String num = "5";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evoluation_activity);
		// The launching intent must carry extras; getExtras returns null otherwise and the
		// getString calls would throw.
		Bundle bundle = getIntent().getExtras();
		String image = bundle.getString("image");
		String name = bundle.getString("name");
		context = this;
		initView();
		ImageView photeIv = FindView.byId(getWindow(), R.id.evolution_image);
		   ImageLoader.getInstance().displayImage(image,photeIv);
		   TextView nameTv = FindView.byId(getWindow(), R.id.evolution_name);
		   nameTv.setText(name);
	}

	private void initView() {
		leftBtn(0);
		setTitle("评价");
		FindView.byId(getWindow(), R.id.evolution_submit).setOnClickListener(this);
		RatingBar ratingBar = (RatingBar) findViewById(R.id.room_ratingbar);
		ratingBar.setRating(5.0f);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {  
            @Override  
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {  
            	num = rating+"";
            }  
        });  
	}

	@Override
	public void onClick(View v) {
      switch(v.getId()){
      case R.id.header_left:
    	  // Going back opens the order detail screen before closing, rather than only closing.
    	  UIswitch.single(context, OrderDetialActivity.class);
   	      finish();
         break;
      case R.id.evolution_submit:
    	  submit();
    	  break;
      }
	}

	private void submit() {
		EditText textEt = FindView.byId(getWindow(), R.id.evolution_text);
		String text;
		if (textEt.getText().toString() ==null) {
			text = "";
		}else {
			text = textEt.getText().toString();
		}
		// The comment may be empty; only the rating in num is always sent.
		API.addevaluate(context,this,MainApplication.id,num,text);
	}
	@Override
	public void onSuccesspost(String json, String type) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String retcode = jsonObject.getString("retcode");
			if (retcode.equals("1")) {
				Toasts.show(context, "评价成功");
				UIswitch.single(context, OrderDetialActivity.class);
	   	         finish();
			}else if (retcode.equals("401")) {
				Toasts.show(context, "账号已过期，请重新登录");
				UserCenter.exit(context);
				finish();
				UIswitch.single(context, RegisterActivity.class);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * Any transport failure only shows a toast, and the screen stays open so the user can retry.
	 */
	@Override
	public void onFailpost(Exception e, String type) {
		Toasts.show(context, "评价失败，请稍后再试。");
	}

   
}
