/*
 * Shows the detail screen for the record whose "id" extra starts the activity. initListView reads
 * the "id" and "title" extras, puts an inflated header and footer around the review ListView,
 * wires the views through initView and requests the detail with API.getbiaoju. onSuccess then
 * fills the header fields, the image strip, the embedded reviews and the three certificate images
 * from the JSON response. The state it shares is data (strip image URLs), renzhengs and
 * renzhengIndex (certificate URLs and their positions) and phone, which the click handlers read
 * later.
 */
package com.solteto.ddbaobiao.ui.biaoju;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.adapter.BiaoJuDetailListAdapter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.HorizontalScrollViewAdapter;
import com.solteto.ddbaobiao.common.ImagePagerActivity;
import com.solteto.ddbaobiao.common.MyHorizontalScrollView;
import com.solteto.ddbaobiao.data.BiaoJuEvaluate;
import com.prinolin.ddbaobiao.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.task.API;
import com.task.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiaoJuDetailActivity extends BaseHead implements Task.DataListener {

    private ImageView headIv;
    private TextView nameTv;
    private TextView phoneTv;
    private RatingBar starIv;
    private TextView starTv;
    private TextView addrTv;
    private TextView descripe;
    private TextView biaojuNameTv;

    /**
     * Image URLs parsed from the "images" field, in response order; the strip adapter and the
     * image pager both read this same list.
     */
    ArrayList<String> data;
    
    /**
     * Reviews embedded in the detail response; the adapter holds this list, so onSuccess appends
     * to it and then notifies.
     */
    private ArrayList<BiaoJuEvaluate> biaojuEvaluateList = new ArrayList<BiaoJuEvaluate>();

    BiaoJuDetailListAdapter adapter;
    private TextView numTv;
    private LinearLayout evaluateLayout;
    private LinearLayout huanjing;
    ImageView left, right;
    private String id;
    ListView listView;
    Button moreBt;
    private Button phoneBt;
    /**
     * Number from "biaojuphone" dialed by the phone button; it stays null until the detail
     * response arrives.
     */
    String phone;
    RelativeLayout biaojuPic;

    private String biaojuName;
    MyHorizontalScrollView horizontalScrollView;

    private Context context;

    // 认证资质
    LinearLayout renzhengzizhiLayout, renzhengzizhiDdbjLayout, renzhengzizhiYyzzLayout,
            renzhengzizhiDlxkLayout;
    ImageView renzhengzizhiDdbjImg, renzhengzizhiYyzzImg, renzhengzizhiDlxkImg;
    /**
     * Certificate URLs in the fixed order ddbj, yyzz, dlxk, leaving out empty ones; renzhengIndex
     * maps each key to its position here, e.g. with only yyzz and dlxk present, yyzz→0 and dlxk→1.
     */
    ArrayList<String> renzhengs = new ArrayList<String>();
    Map<String, Integer> renzhengIndex = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // data must exist before onSuccess appends to it and before the strip adapter is built.
        data = new ArrayList<String>();
        setContentView(R.layout.biaojudetail_activity);
        context = this;
        initListView();
    }

    private void initView(View v) {
        headIv = FindView.byId(v, R.id.biaojudetail_head);
        nameTv = FindView.byId(v, R.id.biaojudetail_name);
        phoneTv = FindView.byId(v, R.id.biaojudetail_phone);
        starIv = FindView.byId(v, R.id.biaojudetail_stars);
        starTv = FindView.byId(v, R.id.biaojudetail_starstv);
        addrTv = FindView.byId(v, R.id.biaojudetail_addr);
        biaojuNameTv = FindView.byId(v, R.id.biaojudetail_biaojuname);
        // biaojuName is set from the "title" extra in initListView, so initView must run after the
        // extras are read.
        biaojuNameTv.setText("名称：" + biaojuName);
        descripe = FindView.byId(v, R.id.biaojudetail_describe);
        numTv = FindView.byId(v, R.id.biaojudetail_num);
        phoneBt = FindView.byId(v, R.id.biaojudetail_phone_bt);
        phoneBt.setOnClickListener(this);
        evaluateLayout = FindView.byId(v, R.id.biaojudetail_evaluation_layout);
        huanjing = FindView.byId(v, R.id.biaojudetail_huanjing);
        right = FindView.byId(v, R.id.biaojudetail_right);
        right.setOnClickListener(this);
        left = FindView.byId(v, R.id.biaojudetail_left);
        left.setOnClickListener(this);
        biaojuPic = FindView.byId(v, R.id.biaoju_pic);
        
        // 处理图片
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The three certificate thumbnails share the screen width minus 80dp of margins, and
        // height keeps a 96:68 ratio; e.g. width 1080 with dip2px giving 240 → (1080-240)/3 = 280
        // wide, 280*68/96 = 198 high.
        int imgWidth = (width - Tools.dip2px(context, 80)) / 3;
        FindView.byId(v, R.id.biaojudetail_renzhengzizhi_ddbj_img)
                .setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth * 68 / 96));
        FindView.byId(v, R.id.biaojudetail_renzhengzizhi_dlxk_img)
                .setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth * 68 / 96));
        FindView.byId(v, R.id.biaojudetail_renzhengzizhi_yyzz_img)
                .setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth * 68 / 96));

        renzhengzizhiLayout = FindView.byId(v, R.id.biaojudetail_renzhengzizhi_layout);
        renzhengzizhiDdbjLayout = FindView.byId(v, R.id.biaojudetail_renzhengzizhi_ddbj_layout);
        renzhengzizhiYyzzLayout = FindView.byId(v, R.id.biaojudetail_renzhengzizhi_yyzz_layout);
        renzhengzizhiDlxkLayout = FindView.byId(v, R.id.biaojudetail_renzhengzizhi_dlxk_layout);

        renzhengzizhiDdbjImg = FindView.byId(v, R.id.biaojudetail_renzhengzizhi_ddbj_img);
        // Each thumbnail opens the pager at its own position in renzhengs; a key with no image has
        // no entry, so get returns null and imageBrower ignores the tap.
        renzhengzizhiDdbjImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrower(renzhengIndex.get("ddbj"), renzhengs);
            }
        });
        renzhengzizhiYyzzImg = FindView.byId(v, R.id.biaojudetail_renzhengzizhi_yyzz_img);
        renzhengzizhiYyzzImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrower(renzhengIndex.get("yyzz"), renzhengs);
            }
        });
        renzhengzizhiDlxkImg = FindView.byId(v, R.id.biaojudetail_renzhengzizhi_dlxk_img);
        renzhengzizhiDlxkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrower(renzhengIndex.get("dlxk"), renzhengs);
            }
        });
    }

    private void init_horizontalView() {
        // Called only from onSuccess, and only when "images" is non-empty, so the adapter is built
        // over the already-filled data list.
        horizontalScrollView = FindView.byId(getWindow(),
                R.id.biaoju_horizontalScrollView);
        HorizontalScrollViewAdapter horizontalScrollViewAdapter = new HorizontalScrollViewAdapter(
                context, data);
        horizontalScrollView
                .setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // position indexes into data, the same list the adapter shows, so the
                        // pager opens on the tapped image.
                        imageBrower(position, data);
                    }
                });
        // 添加内容
        horizontalScrollView.initDatas(horizontalScrollViewAdapter);
    }

    private void imageBrower(Integer position, ArrayList<String> urls) {
        // A certificate tapped before the detail response has filled renzhengIndex opens nothing.
        if (position == null) {
            return;
        }
        // The pager receives the whole URL list plus a start index, so the user can swipe to the
        // other images.
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    private void initListView() {
        leftBtn(0);
        Bundle bd = this.getIntent().getExtras();
        // The caller must pass extras carrying "id" and "title"; without extras, getExtras returns
        // null and this line throws.
        id = bd.getString("id");
        biaojuName = bd.getString("title");

        setTitle("镖局详情");
        // The request goes out before initView assigns the views that onSuccess writes to, so the
        // response has to be delivered after this method returns.
        API.getbiaoju(context, this, id);
        LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.biaojudetailhead, null);
        LinearLayout foot = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.biaojudetailfoot, null);

        adapter = new BiaoJuDetailListAdapter(context, biaojuEvaluateList);
        listView = FindView.byId(getWindow(), R.id.biaojudetail_list);
        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(v);
        listView.addFooterView(foot);
        listView.setAdapter(adapter);
        // The "more" button lives in the footer layout, so it is looked up there rather than in
        // the window.
        moreBt = FindView.byId(foot, R.id.biaoju_more);
        moreBt.setOnClickListener(this);

        initView(v);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back button, the "more" button, dialing and the two strip arrows;
        // each is registered with this in initView or initListView.
        switch (v.getId()) {
            case R.id.header_left:
                finish();
                break;
            case R.id.biaoju_more:
                Bundle bd = new Bundle();
                bd.putString("id", id);
                // "from" = "biaoju" makes the evaluation screen request list type "1".
                bd.putString("from", "biaoju");
                UIswitch.bundle(context, BiaoJuDetailEvaluationActivity.class, bd);
                break;
            case R.id.biaojudetail_phone_bt:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
                break;
            case R.id.biaojudetail_left:
                // Each arrow tap scrolls the strip 80 pixels.
                horizontalScrollView.scrollBy(-80, 0);
                break;
            case R.id.biaojudetail_right:
                horizontalScrollView.scrollBy(80, 0);
                break;
        }

    }

    @Override
    public void onSuccess(String response, String taskType) {
        try {
            JSONObject jo = new JSONObject(response);
            String retcode = jo.getString("retcode");
            // Responses with any other retcode or task type are ignored without feedback.
            if (retcode.equals("1") && taskType.equals("getbiaoju")) {
                String pic = jo.optString("photo", "");
                headIv.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(pic, headIv);
                String name = jo.optString("name", "");
                nameTv.setText(name);
                phone = jo.optString("biaojuphone", "");
                String phone1 = jo.optString("phone", "");
                phoneTv.setText(phone1);
                String stars = jo.optString("level", "");
                starTv.setText(stars);
                // An empty "level" gives a 0 rating; otherwise the text is parsed, e.g. "4.5" →
                // 4.5 stars.
                starIv.setRating(stars.equals("") ? 0 : Float.parseFloat(stars));
                String addr = jo.optString("address", "");
                if (!addr.equals("")) {
                    // Only one trailing CRLF is removed, e.g. "abc\r\n" → "abc", while
                    // "abc\r\n\r\n" keeps one.
                    if (addr.endsWith("\r\n")) {
                        addr = addr.substring(0, addr.length() - 2);
                    }
                }
                addrTv.setText("地址：" + addr);
                String des = jo.optString("description", "");
                if (!des.equals("")) {
                    if (des.endsWith("\r\n")) {
                        des = des.substring(0, des.length() - 2);
                    }
                    // The description line is made visible only when the text is non-empty.
                    descripe.setVisibility(View.VISIBLE);
                    descripe.setText("服务项目：" + des);
                }
                String eval = jo.optString("evaluate", "");
                numTv.setText(eval + "条");
                String images = jo.optString("images", "");
                if (!images.equals("")) {
                    // Comma-separated URLs, e.g. "a.jpg,b.jpg" → two entries appended to data.
                    String[] strarray = images.split(",");
                    for (int i = 0; i < strarray.length; i++) {
                        data.add(strarray[i]);
                    }
                    init_horizontalView();
                    // Arrows show only for more than three images, e.g. 4, since three fit without
                    // scrolling.
                    if (data.size() > 3) {
                        right.setVisibility(View.VISIBLE);
                        left.setVisibility(View.VISIBLE);
                    }
                    biaojuPic.setVisibility(View.VISIBLE);
                } else {
                    huanjing.setVisibility(View.GONE);
                }
                JSONArray ja = jo.optJSONArray("evaluatelist");
                // optJSONArray returns null when "evaluatelist" is absent, and the loop condition
                // then skips every pass.
                for (int i = 0; ja != null && i < ja.length(); i++) {
                    if (ja.length() > 0) {
                        JSONObject tempObj = ja.getJSONObject(i);
                        if (tempObj != null) {
                            BiaoJuEvaluate temp = new BiaoJuEvaluate();
                            temp.phone = tempObj.optString("phone", "");
                            temp.level = tempObj.optString("level", "");
                            temp.content = tempObj.optString("content", "");
                            temp.createtime = tempObj.optString("createtime", "");
                            biaojuEvaluateList.add(temp);
                        }
                    }
                }
                // "evaluate" is the server's total review count. "More" appears only when it
                // exceeds the reviews embedded in this response, and the section hides when it is
                // 0 or missing.
                if (jo.optInt("evaluate", 0) > biaojuEvaluateList.size()) {
                    moreBt.setVisibility(View.VISIBLE);
                }
                if (jo.optInt("evaluate", 0) == 0) {
                    evaluateLayout.setVisibility(View.GONE);
                }
                
                //处理认证资质
                int tempIndex = 0;
                String ddbjPic = jo.optString("ddApproveImg", "");
                if (StringUtils.isEmpty(ddbjPic)) {
                    renzhengzizhiDdbjLayout.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(ddbjPic, renzhengzizhiDdbjImg);
                    renzhengs.add(ddbjPic);
                    renzhengIndex.put("ddbj", tempIndex++);
                }

                String yyzzPic = jo.optString("businessLicenseImg", "");
                if (StringUtils.isEmpty(yyzzPic)) {
                    renzhengzizhiYyzzLayout.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(yyzzPic, renzhengzizhiYyzzImg);
                    renzhengs.add(yyzzPic);
                    renzhengIndex.put("yyzz", tempIndex++);
                }

                String dlxkPic = jo.optString("roadPermitImg", "");
                if (StringUtils.isEmpty(dlxkPic)) {
                    renzhengzizhiDlxkLayout.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(dlxkPic, renzhengzizhiDlxkImg);
                    renzhengs.add(dlxkPic);
                    renzhengIndex.put("dlxk", tempIndex++);
                }

                // The whole certificate section is hidden when none of the three images is
                // present.
                if (StringUtils.isEmpty(ddbjPic) && StringUtils.isEmpty(yyzzPic)
                        && StringUtils.isEmpty(dlxkPic)) {
                    renzhengzizhiLayout.setVisibility(View.GONE);
                }
                
                // The adapter already holds biaojuEvaluateList, so a notify is enough to show the
                // new reviews.
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // A parse error stops filling at that point; fields set earlier stay on screen.
            e.printStackTrace();
        }

    }

    @Override
    public void onFail(Exception ex, String taskType) {
        // A failed request only shows a toast; it is not retried.
        Toasts.show(context, "获取网络失败");
    }

}
