/*
 * Shows one goods item: name and price come straight from the launching intent's extras, and the
 * rest is fetched from the server. onCreate binds the views and, when an "id" extra is present,
 * calls API.getgoodsDetail with this activity as the listener. onSuccess then parses the reply and
 * fills the image slide show, the HTML description web view and the dial button, while onFail only
 * shows a toast.
 */
package com.solteto.ddbaobiao.ui.biaogui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.SlideShowView;
import com.solteto.ddbaobiao.data.Advertise;
import com.slideviewpager.FlowIndicator;
import com.ta.utdid2.android.utils.StringUtils;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the click listener for the header back button and as the Task data listener that
 * receives the goods-detail reply.
 */
public class BiaoGuiGoodsDetailActivity extends BaseHead implements Task.DataListener {
    private Context context;
    private WebView goodsDescWebView;
    private SlideShowView slideShowView;
    private TextView goodsNameTv;
    private TextView goodsPriceTv;
    private LinearLayout callLayout;
    private Button callBtn;
    private FlowIndicator flowIndicator;
    /**
     * Slides for the slide show; cleared and refilled on each successful reply, so a repeated
     * reply does not duplicate images.
     */
    private ArrayList<Advertise> goodImgList = new ArrayList<Advertise>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_left:
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biaogui_good_detail_activity);
        context = this;
        setTitle("商品详情");
        findViewById(R.id.header_left).setOnClickListener(this);

        //获取镖柜商品轮播图
        slideShowView = (SlideShowView) findViewById(R.id.slideshowview);
        flowIndicator = (FlowIndicator) findViewById(R.id.flowIndicator);
        goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
        goodsPriceTv = (TextView) findViewById(R.id.goods_price_tv);
        goodsDescWebView = (WebView) findViewById(R.id.goods_desc_webview);
        // Loads clicked links in this same web view and returns true, instead of handing the URL
        // to another app.
        goodsDescWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        callLayout = (LinearLayout) findViewById(R.id.goods_call_layout);
        callBtn = (Button) findViewById(R.id.goods_call_btn);
        // Each extra is checked on its own: a missing name or price leaves the layout's text in
        // place, and a missing id means no request is sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("id")) {
            API.getgoodsDetail(context, this, bundle.getString("id"));
        }
        if (bundle != null && bundle.containsKey("name")) {
            goodsNameTv.setText(bundle.getString("name"));
        }
        if (bundle != null && bundle.containsKey("price")) {
            goodsPriceTv.setText("￥" + bundle.getString("price"));
        }

    }

    @Override
    public void onSuccess(String json, String type) {
        try {
            final JSONObject jsonObject = new JSONObject(json);
            // Replies whose retcode is not "1", or that belong to another request type, are
            // dropped silently; a missing retcode or goods object throws JSONException, which is
            // only logged.
            if (jsonObject.getString("retcode").equals("1") && type.equals("getgoodsDetail")) {
                JSONObject good = jsonObject.getJSONObject("goods");
                // Prefers the comma-separated "images" field and falls back to the single "image"
                // field; if both are absent, imgs stays empty and the slide show gets no slides.
                String imgs = good.optString("images", "");
                if(StringUtils.isEmpty(imgs))
                {
                    imgs=good.optString("image", "");
                }
                String content = good.optString("content", "暂无商品描述信息");
                // optString's default only covers a missing key; this check also replaces an empty
                // string with the placeholder text, and the phone check below does the same for a
                // fixed fallback number.
                if(StringUtils.isEmpty(content))
                {
                    content="暂无商品描述信息";
                }
                String tel=good.optString("phone", "4000-123-456");
                if(StringUtils.isEmpty(tel))
                {
                    tel="4000-123-456";
                }
                // Copied into a final local so the button's anonymous click listener can capture
                // it.
                final String phone=tel;
                // loadData would read the '#' of the CSS colour as a URL fragment and cut the page.
                goodsDescWebView.loadDataWithBaseURL(null, html_content_pre + content
                        + html_content_suf, "text/html", "UTF-8", null);
                goodImgList.clear();
                // Example: "a.jpg,,b.jpg" splits into three parts, and the empty middle part is
                // skipped, giving two slides.
                String[] imgArray = imgs.split(",");
                for (String img : imgArray) {
                    if(!StringUtils.isEmpty(img))
                    {
                        Advertise slide = new Advertise();
                        slide.img = img;
                        goodImgList.add(slide);
                    }
                }
                // The indicator count is set from the list before initData receives both, and
                // focus starts on the first dot.
                flowIndicator.setCount(goodImgList.size());
                flowIndicator.setFocus(0);
                slideShowView.initData(flowIndicator, goodImgList, 1);
                slideShowView.playLoop();
                // Hides the call row when no number is known; otherwise the button opens the
                // dialer pre-filled with the number, which needs no call permission.
                if(StringUtils.isEmpty(phone))
                {
                    callLayout.setVisibility(View.GONE);
                }else{
                    callBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }
                    });
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the description with a light grey background on every element and with images scaled
     * to the view's width, keeping their aspect ratio.
     */
    private static final String html_content_pre = "<html><head><style type=\"text/css\">*{background-color:#f3f3f3} img{width:100%;height:auto;}</style></head>";
    private static final String html_content_suf = "</body></html>";

    @Override
    public void onFail(Exception e, String type) {
        // Every failed request gets the same toast, whatever its type; the views keep the values
        // taken from the extras.
        Toasts.show(context, "获取网络失败");
    }}
