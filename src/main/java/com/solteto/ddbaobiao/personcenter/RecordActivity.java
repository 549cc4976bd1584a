/*
 * Lets the user hold a button to record a voice clip, tap the button to replay it, and submit it
 * to the server. The clip's timestamped .m4a path is kept in MainApplication.mvoiceFileName, so it
 * persists across visits to this screen. A long-press creates the path and starts Record, and
 * commitRecord stops it when the finger is lifted or the screen resumes. Afterwards, a tap plays
 * the clip through Record.mPlayer. Three flags order these steps: recordFlag marks a recording in
 * progress, playFlag marks a clip ready to replay, and isPlaying blocks recording during playback.
 * Submitting posts the file as multipart data, and a parsed reply returns the server's filename to
 * the caller under STEP1RESULT.
 */
package com.solteto.ddbaobiao.personcenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.Record;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.task.API;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BaseHead implements View.OnClickListener {
    private Context context;
    private PreferencesCookieStore preferencesCookieStore;
    ProgressDialog progressDialog;
    /**
     * True once a clip path exists and nothing is playing. A tap starts playback and clears it,
     * and the completion listener sets it again.
     */
    private boolean playFlag = false;
    /**
     * Set by the long-press that starts recording. commitRecord acts only while it is set, so
     * extra finger-ups or resumes do nothing.
     */
    private boolean recordFlag = false;
    Button speakBt;
    TextView describeTv;
    ImageView anime;// 录音动画第一层
    private Animation myAnimation_Scale;
    AnimationSet set;
    AlphaAnimation animation;
    /**
     * True from a tap-started playback until the player completes. While it is set, a long-press
     * does not start a new recording.
     */
    private boolean isPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);
        context = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载数据....");
        initView();
    }

    private void initView() {
        leftBtn(0);
        setTitle("语音");
        Button submitBt = FindView.byId(getWindow(), R.id.record_submit);
        submitBt.setOnClickListener(this);
        describeTv = FindView.byId(getWindow(), R.id.record_desc);
        anime = FindView.byId(getWindow(), R.id.record_anime);
        // The ring grows from 1x to 4x around its
        // own centre while the alpha fades to 0.1.
        myAnimation_Scale = new ScaleAnimation(1, 4, 1, 4, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One AnimationSet drives the ring for both recording and playback. commitRecord and the
        // playback completion listener cancel it along with both child animations.
        myAnimation_Scale.setRepeatCount(100);
        animation = new AlphaAnimation(1, 0.1f);
        animation.setRepeatCount(100);
        set = new AnimationSet(true);
        set.addAnimation(myAnimation_Scale);
        set.addAnimation(animation);
        set.setDuration(800);

        speakBt = FindView.byId(getWindow(), R.id.record_play);
        speakBt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // file() must run before Record.onRecordStart, because it writes the path that the
                // call reads from MainApplication.
                if (!isPlaying && !recordFlag) {
                    recordFlag = true;
                    file();
                    anime.setVisibility(View.VISIBLE);
                    anime.setAnimation(set);
                    set.startNow();
                    Record.onRecordStart(context,MainApplication.mvoiceFileName);
                }
                // Returning true consumes the long-press even when the guard skipped recording, so
                // the click listener below does not fire for this press.
                return true;
            }
        });

        speakBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        commitRecord();
                        break;
                }
                // Returning false lets the button go on to its own long-press and click handling,
                // so lifting the finger both ends a recording and can count as a tap.
                return false;
            }

        });
        speakBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays only when playFlag is set. A tap during playback is ignored, because
                // playFlag stays false until completion.
                if (playFlag) {
                    Record.onPlayStart(context,MainApplication.mvoiceFileName);
                    anime.setAnimation(set);
                    anime.setVisibility(View.VISIBLE);
                    set.startNow();
                    playFlag = false;
                    speakBt.setBackgroundResource(R.drawable.btn_yuyin_bofang);
                    isPlaying = true;
                    // The listener is attached right after onPlayStart, so Record.mPlayer must
                    // already be non-null here. On completion the button switches back to the
                    // replay image and mPlayer is cleared.
                    Record.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            speakBt.setBackgroundResource(R.drawable.btn_yuyin_chongting);
                            playFlag = true;
                            Record.mPlayer = null;
                            set.cancel();
                            animation.cancel();
                            myAnimation_Scale.cancel();
                            anime.setVisibility(View.INVISIBLE);
                            isPlaying = false;
                        }
                    });
                }
            }
        });
        // A path left in MainApplication from an earlier recording makes the clip replayable as
        // soon as the screen opens.
        if (MainApplication.mvoiceFileName != null && !MainApplication.mvoiceFileName.equals("")) {
            speakBt.setBackgroundResource(R.drawable.btn_yuyin_chongting);
            playFlag = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ends any recording still flagged as running when the screen comes back to the
        // foreground.
        commitRecord();
    }

    /**
     * Stops the animation and Record, then switches the button to replay mode and sets playFlag.
     * This runs only while recordFlag is set, so it is harmless to call repeatedly.
     */
    private void commitRecord() {
        if (recordFlag) {
            set.cancel();
            animation.cancel();
            myAnimation_Scale.cancel();
            Record.onRecordStop();
            speakBt.setBackgroundResource(R.drawable.btn_yuyin_chongting);
            describeTv.setText("点击可重听录音，长按话筒可重新录音");
            recordFlag = false;
            playFlag = true;
            anime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 创建录音文件夹并生成录音文件名
     */
    public void file() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/DDBaoBiao");
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs only shows a toast. The clip path is still built and stored below.
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(this, "创建文件夹失败", Toast.LENGTH_SHORT).show();
            }
        }
        // The stamp has one-second resolution. The result is <dir>/<stamp>.m4a, and it replaces
        // whatever path MainApplication held before.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        MainApplication.mvoiceFileName = mediaStorageDir + File.separator + timeStamp + ".m4a";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left:
                Intent it = new Intent();
                // The back button still reports RESULT_OK, but with an empty STEP1RESULT, so the
                // caller sees no uploaded file.
                it.putExtra("STEP1RESULT", "");
                setResult(Activity.RESULT_OK, it);
                finish();
                break;
            case R.id.record_submit:
                // Nothing is sent until a clip path exists. The literal "3" goes out as the type
                // body field.
                if (MainApplication.mvoiceFileName != null && !MainApplication.mvoiceFileName.equals("")) {
                    upload(MainApplication.mvoiceFileName, "3");
                }
                break;
        }
    }

    public void upload(String file, String type) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(file));
        params.addBodyParameter("type", type);
        params.addHeader("uid", UserCenter.getUid());
        params.addHeader("token", UserCenter.getToken());
        // The uid and token headers come from UserCenter, and the remaining three headers are
        // fixed values.
        params.addHeader("sblx", "1");
        params.addHeader("ver", "1");
        params.addHeader("type", "1");
        HttpUtils http = new HttpUtils();
        http.configCookieStore(preferencesCookieStore);
        // Callbacks arrive asynchronously. Only a reply that parses closes the screen; any failure
        // keeps it open with a toast.
        http.send(HttpRequest.HttpMethod.POST, API.postFileuplod(), params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // show() is called on every upload progress callback. The dialog is dismissed only
                // in onSuccess or onFailure.
                if (isUploading) {
                    progressDialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The reply must be JSON with a filename string. Bad JSON or a missing key
                    // falls into the catch, which dismisses the dialog and shows a toast instead
                    // of finishing.
                    JSONObject jsonObj = new JSONObject(responseInfo.result);
                    Intent it = new Intent();
                    it.putExtra("STEP1RESULT", jsonObj.getString("filename"));
                    setResult(Activity.RESULT_OK, it);
                    progressDialog.dismiss();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toasts.show(context, "文件上传失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progressDialog.dismiss();
                Toasts.show(context, "文件上传失败");
            }
        });
    }
}
