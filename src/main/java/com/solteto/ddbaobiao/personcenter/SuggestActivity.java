/*
 * Takes feedback text and sends it through API.feedback, with this activity as the TaskPost
 * listener. The reply's retcode decides the result. "1" shows a dialog whose confirm closes the
 * screen, and "401" logs the user out and opens RegisterActivity. Any other code shows the
 * server's retmsg, and a network failure shows a fixed toast.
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
import com.solteto.ddbaobiao.common.Dialog;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;
import com.ta.utdid2.android.utils.StringUtils;
import com.task.API;
import com.task.TaskPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class SuggestActivity extends BaseHead implements TaskPost.DataListenerPost {

    private Context context;
    private EditText suggestEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_activity);
        context = this;
        initView();
    }

    private void initView() {

        leftBtn(0);
        setTitle("意见反馈");
        // This activity is the click handler for both the submit button and the header back
        // button, and onClick tells them apart by id.
        findViewById(R.id.suggest_btn).setOnClickListener(this);
        suggestEt = (EditText) findViewById(R.id.suggest_tv);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.header_left:
            finish();
            break;
        case R.id.suggest_btn:
            String suggest = suggestEt.getText().toString();
            // Empty input is rejected with a toast before any request is made.
            if (StringUtils.isEmpty(suggest)) {
                Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
            } else {
                API.feedback(context, this, suggest);
            }
            break;
        }
    }

    @Override
    public void onSuccesspost(String json, String type) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws if retcode is missing. The catch then shows the exception text as a
            // toast.
            String retcode = jsonObject.getString("retcode");
            if (retcode.equals("1")) {
                // Only the dialog's confirm closes the screen. Cancel leaves the user on the
                // feedback form.
                Dialog.showRadioDialog(context, "反馈提交成功，谢谢您的参与！", new Dialog.DialogClickListener() {

                    @Override
                    public void confirm() {

                        finish();
                    }

                    @Override
                    public void cancel() {

                    }
                }).show();
            } else if (retcode.equals("401")) {
                Toasts.show(context, "账号已过期，请重新登录");
                // The session is cleared before the screen finishes and RegisterActivity is
                // opened, so the new screen starts logged out.
                UserCenter.exit(context);
                finish();
                UIswitch.single(context, RegisterActivity.class);
            } else {
                // For any other code, retmsg is required. If it is absent, the catch shows the
                // exception text instead.
                Toasts.show(context, jsonObject.getString("retmsg"));
            }
        } catch (JSONException e) {
            Toasts.show(context, e.toString());
        }

    }

    @Override
    public void onFailpost(Exception e, String type) {

        // The type argument is ignored, so every failed post gets the same message.
        Toasts.show(context, "意见反馈失败，请稍后再试。");
    }
}
