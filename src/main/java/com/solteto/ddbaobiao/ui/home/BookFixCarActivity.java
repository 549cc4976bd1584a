/*
 * Collects a repair booking (brand, address, time, text, an optional voice recording and up to
 * three photos) and submits it through API.addtask. Each photo comes from the camera or gallery,
 * goes through the system crop activity into the file named by the static picdata, is compressed
 * for the grid preview and is uploaded on its own. Each filename the server returns is appended to
 * pics, which submit joins into one comma list. Location and address sit in static fields seeded
 * from UserCenter in onCreate, and onResume copies addr into the address box each time the screen
 * returns.
 */
package com.solteto.ddbaobiao.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.TextChange;
import com.cicue.tools.Toasts;
import com.cicue.tools.UIswitch;
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.adapter.BookFixCarGridviewAdapter;
import com.solteto.ddbaobiao.common.BaseHead;
import com.solteto.ddbaobiao.common.DatePopupWindow;
import com.solteto.ddbaobiao.data.Reason;
import com.solteto.ddbaobiao.personcenter.MyFixOrderActivity;
import com.solteto.ddbaobiao.personcenter.RecordActivity;
import com.solteto.ddbaobiao.ui.brand.BrandFilterActivity;
import com.prinolin.ddbaobiao.util.Constants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.task.API;
import com.task.TaskPost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BookFixCarActivity extends BaseHead implements View.OnClickListener,
		TaskPost.DataListenerPost {
	/**
	 * Request codes that onActivityResult switches on. CROP_BIG_PICTURE is also the type passed to
	 * getOutputMediaFile, and it is the only type for which that method creates a new file name.
	 */
	private static final int RECORD = 6;
	private static final int CHOOSE_BRAND = 100;
	private static final int TAKE_BIG_PICTURE = 1;
	private static final int CROP_BIG_PICTURE = 3;
	private static final int CHOOSE_BIG_PICTURE = 5;
	ProgressDialog progressDialog;

	ArrayList<Reason> reasonList;
	/**
	 * Zero means no location is known, and submit refuses to send in that case.
	 */
	public static double latitude = 0d;
	public static double logtitude = 0d;
	public static String addr;
	private EditText textEt;
	Bitmap bmp;
	private Context context;
	private Uri imageUri;
	/**
	 * Static and read in initView for the title and again at submit, so a value set before this
	 * screen starts is the one used.
	 */
	public static int questionType;
	private PopupWindow mPopupWindow;
	private EditText addrEt;
	private DatePopupWindow window;
	TextView timeTv;
	/**
	 * Stays empty unless the RECORD result supplies a path, and it is sent as is with the task.
	 */
	private String voicePath = "";
	Button voiceBt;
	EditText brandEt;
	/**
	 * Static, shared between getOutputMediaFile and onActivityResult. picdata names the file the
	 * CROP result is decoded from, and it is cleared once that photo is added.
	 */
	static File mediaFile = null;
	static String picdata = null;
	/**
	 * aList holds the preview bitmaps and always ends with the placeholder bmp. pathList holds
	 * local file paths and pics holds server filenames. The adapter receives all three lists.
	 */
	private ArrayList<Bitmap> aList;
	ArrayList<String> pathList;
	ArrayList<String> pics = new ArrayList<String>();
	private PreferencesCookieStore preferencesCookieStore;
	BookFixCarGridviewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookfixcar_activity);
		context = this;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据....");
		initView();
		// Runs after initView. The stored UserCenter values must be numeric strings, or
		// parseDouble throws.
		latitude = Double.parseDouble(UserCenter.getCurLatitute());
		logtitude = Double.parseDouble(UserCenter.getCurLongitute());
		addr = UserCenter.getCurAddr();

	}

	private void initView() {
		leftBtn(0);
		setTitle(Constants.TYPES.get(questionType));
		TextView tv3 = FindView.byId(getWindow(), R.id.bookfixcar_time1);
		TextChange.Color(tv3, getResources().getColor(R.color.tv_orange), 0, 1);
		TextView tv2 = FindView.byId(getWindow(), R.id.bookfixcar_addr);
		TextChange.Color(tv2, getResources().getColor(R.color.tv_orange), 0, 1);
		TextView tv1 = FindView.byId(getWindow(), R.id.bookfixcar_tishi);
		TextChange.Color(tv1, getResources().getColor(R.color.tv_orange), 2, 3);
		// Keeps the keyboard hidden on entry and resizes the layout when it does appear.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		LinearLayout timeLayout = FindView.byId(getWindow(),
				R.id.bookfixcar_time);
		timeLayout.setOnClickListener(this);
		timeTv = FindView.byId(getWindow(), R.id.bookfixcar_time_tv);
		GridView gridView = (GridView) findViewById(R.id.bookfixcar_grid);
		// The placeholder bitmap. The CROP handler relies on this instance to remove it and
		// re-append it behind each new photo.
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_tianjiatupian);
		aList = new ArrayList<Bitmap>();
		pathList = new ArrayList<String>();
		aList.add(bmp);
		adapter = new BookFixCarGridviewAdapter(context, aList, pathList, pics);
		BookFixCarGridviewAdapter.adapter = adapter;

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the trailing "add picture" cell opens the picker
				if (position < 3) {
					// With two photos, aList is [p1, p2, placeholder], so tapping position 2 opens
					// the picker. With three photos the placeholder sits at index 3, which the
					// position check rejects, so no more photos can be added.
					if (position == aList.size() - 1) {
						// Builds a new popup on every tap, and mPopupWindow always refers to the
						// latest one.
						init_pic_view();
						mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
						mPopupWindow.showAtLocation(
								(View) findViewById(R.id.bookfixcar_layout),
								Gravity.BOTTOM, 0, 0);
					}
				}
			}
		});
		addrEt = FindView.byId(getWindow(), R.id.bookfixcar_addret);
		addrEt.setOnClickListener(this);
		voiceBt = FindView.byId(getWindow(), R.id.bookfixcar_record);
		voiceBt.setOnClickListener(this);
		brandEt = FindView.byId(getWindow(), R.id.bookfixcar_brand);
		String brand = UserCenter.getCarBrand();
		brandEt.setText(brand);
		FindView.byId(getWindow(), R.id.bookfixcar_submit)
				.setOnClickListener(this);
		textEt = FindView.byId(getWindow(), R.id.bookfixcar_text);
		// Defaults to the current minute in the same pattern that showDataView parses.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		timeTv.setText(formatter.format(new Date()));
		FindView.byId(getWindow(), R.id.bookfixcar_brand_btn)
				.setOnClickListener(this);
	}

	/**
	 * Sends one file as a multipart POST with the user's uid and token headers; photos pass type
	 * "2". A failed upload leaves the bitmap in the grid, but no filename reaches pics, so that
	 * photo is left out of the submitted task.
	 */
	public void upload(String path, String type) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(path));
		params.addBodyParameter("type", type);
		params.addHeader("uid", UserCenter.getUid());
		params.addHeader("token", UserCenter.getToken());
		params.addHeader("sblx", "1");
		params.addHeader("ver", "1");
		params.addHeader("type", "1");

		HttpUtils http = new HttpUtils();
		http.configCookieStore(preferencesCookieStore);
		http.send(HttpRequest.HttpMethod.POST, API.postFileuplod(), params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							// The dialog appears on the first upload progress callback, and each
							// outcome below dismisses it.
							progressDialog.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {

							JSONObject jsonObj = new JSONObject(
									responseInfo.result);
							// Filenames are appended in the order replies arrive. A reply without
							// "filename" throws and is reported as a failed upload.
							pics.add(jsonObj.getString("filename"));
							progressDialog.dismiss();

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

	private void showDataView() {
		// Creates a fresh picker each time. The chosen string is parsed with the pattern used in
		// initView, and a time at or before now is refused; for example, picking 10:30 at 10:30 is
		// rejected. If parsing fails, the string is still shown.
		window = new DatePopupWindow(this, "",
				new DatePopupWindow.OnDateSelectListener() {
					@Override
					public void onDateSelect(String datestr) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						Date curDate = new Date(System.currentTimeMillis());
						try {
							Date date = formatter.parse(datestr);
							if (curDate.getTime() >= date.getTime()) {
								Toasts.show(context, "不能选择当前时间之前的时间");
								return;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						timeTv.setText(datestr);
					}
				});

		window.showWindow(timeTv);
	}

	/**
	 * The popup fills the screen. Its background, take, choose and cancel views all route to
	 * onClick, where a tap on the background dismisses it.
	 */
	private void init_pic_view() {
		LinearLayout picpopwindow_layout = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.pic_popwindow, null);
		mPopupWindow = new PopupWindow(picpopwindow_layout,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		picpopwindow_layout.setOnClickListener(this);
		picpopwindow_layout.findViewById(R.id.takepic).setOnClickListener(this);
		picpopwindow_layout.findViewById(R.id.choosepic).setOnClickListener(
				this);
		picpopwindow_layout.findViewById(R.id.pic_cancle).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		Intent brandIntent;
		// One handler serves the form's own views and the photo popup's views, which are told
		// apart by id.
		switch (v.getId()) {
		case R.id.bookfixcar_brand_btn:
			brandIntent = new Intent(this, BrandFilterActivity.class);
			startActivityForResult(brandIntent, CHOOSE_BRAND);
			break;
		case R.id.bookfixcar_addret:
			// The chosen address is not returned here; onResume reloads it from the static addr.
			UIswitch.single(context, MapCenterActivity.class);
			break;
		case R.id.bookfixcar_time:
			showDataView();
			break;
		case R.id.bookfixcar_record:
			Intent recordIntent = new Intent(this, RecordActivity.class);
			startActivityForResult(recordIntent, RECORD);
			break;
		case R.id.bookfixcar_submit:
			String brand;
			if (brandEt.getText().toString() == null) {
				brand = "";
			} else {
				brand = brandEt.getText().toString();
			}
			String address = addrEt.getText().toString();
			// The checks run in order: address, then time, then location. The first one that fails
			// shows a message and stops the submission.
			if (address == null || address.equals("")) {
				Toasts.show(context, "地址必须填写");
				return;
			}
			String textdescription;
			if (textEt.getText().toString() == null) {
				textdescription = "";
			} else {
				textdescription = textEt.getText().toString();
			}
			String time = timeTv.getText().toString();
			if (time == null || time.equals("")) {
				Toasts.show(context, "时间必须填写");
				return;
			}
			// For example, pics ["a.jpg", "b.jpg"] builds "a.jpg,b.jpg," and the substring drops
			// the trailing comma to give "a.jpg,b.jpg". With no photos, images stays "".
			String images = "";
			StringBuilder image = new StringBuilder();
			if (pics != null && pics.size() != 0) {
				for (String img : pics) {
					image.append(img + ",");
				}
				images = image.substring(0, image.length() - 1);
			}

			// A latitude of exactly 0 is treated as unset.
			if (latitude == 0d) {
				Toasts.show(context, "请选择服务地点");
				return;
			}
			// This activity is passed as the listener, so the reply comes back through
			// onSuccesspost or onFailpost.
			API.addtask(context, this, "1", brand, address, latitude + "",
					logtitude + "", Integer.toString(questionType), voicePath,
					textdescription, images, time);

			break;
		case R.id.header_left:
			finish();
			break;

		case R.id.picpopwindow_layout:
			mPopupWindow.dismiss();
			break;
		case R.id.takepic:
			mPopupWindow.dismiss();
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// getOutputMediaFile also stores the new file's path in picdata, which is where the
			// crop result is later decoded from.
			imageUri = getOutputMediaFileUri(CROP_BIG_PICTURE);
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(i, TAKE_BIG_PICTURE);// 拍照(大)
			break;
		case R.id.choosepic:
			mPopupWindow.dismiss();
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, CHOOSE_BIG_PICTURE);// 选择大图
			break;
		case R.id.pic_cancle:
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Lowers JPEG quality by 10 each pass until the size, in whole KB by integer division, is at
	 * most 150. For example, 400 KB at 100, 180 KB at 90 and 140 KB at 80 stops at quality 80. The
	 * result is used only for the preview; upload sends the file at picdata.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int quality = 100;
		while (baos.toByteArray().length / 1024 > 150) { // 循环判断如果压缩后图片是否大于150kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			quality = quality - 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and after every return from another screen, such as the map screen
		// opened from the address box.
		addrEt.setText(addr);
	}

	private static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Files go to DCIM/Camera on external storage, and the method returns null if that folder
	 * can't be created. For any type other than CROP_BIG_PICTURE it returns the previous static
	 * mediaFile. Names have second resolution, so two calls in the same second give the same path.
	 */
	private static File getOutputMediaFile(int type) {

		File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera/");

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {

				return null;
			}
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		if (type == CROP_BIG_PICTURE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
			picdata = mediaFile.getAbsolutePath();
		}
		return mediaFile;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and picdata keeps whatever it held.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_BIG_PICTURE:
				// The crop reads the camera file and writes back to the same imageUri, so picdata
				// still names the right file.
				cropImageUri(imageUri, 1250, 1000, CROP_BIG_PICTURE);
				// Asks the media scanner to index the file so that it shows up in the gallery.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
				break;
			case CHOOSE_BIG_PICTURE:
				Uri selectedImage = data.getData();
				// Resolves the picked content URI to a file path through the DATA column. The crop
				// reads that file and writes a new one, as for the camera, so the picked photo stays.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picdata = cursor.getString(columnIndex);
				cursor.close();
				Uri imageUri_from = Uri.fromFile(new File(picdata));
				// This also replaces picdata with the new file's path, so the CROP case decodes
				// the cropped copy and not the picked original.
				imageUri = getOutputMediaFileUri(CROP_BIG_PICTURE);
				cropImageUri(imageUri_from, 1250, 1000, CROP_BIG_PICTURE);

				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
				break;
			case CROP_BIG_PICTURE:

				// An empty picdata means there is no cropped file to add.
				if (!TextUtils.isEmpty(picdata)) {
					Bitmap addbmp = BitmapFactory.decodeFile(picdata);
					Bitmap compressedBmp = compressImage(addbmp);
					// keep the "add picture" placeholder as the last item
					aList.add(compressedBmp);
					// Example: [p1, placeholder] becomes [p1, placeholder, p2], then [p1, p2],
					// then [p1, p2, placeholder].
					aList.remove(bmp);
					aList.add(bmp);
					adapter.setData(aList);
					adapter.notifyDataSetChanged();
					pathList.add(picdata);
					upload(picdata, "2");
					// Cleared so that a later crop result cannot add the same file twice.
					picdata = null;
				}
				break;
			case RECORD:
				// The recorder returns its path under "STEP1RESULT", and the new button background
				// shows that a recording exists.
				voicePath = data.getStringExtra("STEP1RESULT");
				voiceBt.setBackgroundResource(R.drawable.voice_button_bg);
				break;
			case CHOOSE_BRAND:
				brandEt.setText(data.getStringExtra("content"));
				break;
			}

		}
	}

	/**
	 * The crop output goes to imageUri (the camera's file, or a new file for a gallery photo) and
	 * return-data is false. The result therefore arrives as that file, which picdata names, not as
	 * a bitmap in the intent.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// Writes to the imageUri field, not to the uri argument, so the source and destination can
		// differ.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, requestCode);
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	public void onSuccesspost(String result, String type) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (type.equals("addtask")) {
				String retcode = jsonObject.getString("retcode");
				if (retcode.equals("1")) {
					UIswitch.single(context, MyFixOrderActivity.class);
					finish();
				} else if (retcode.equals("401")) {
					Toasts.show(context, "账号已过期，请重新登录");
					UserCenter.exit(context);
					finish();
					UIswitch.single(context, RegisterActivity.class);
				} else {
					Toasts.show(context, jsonObject.getString("retmsg"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toasts.show(context, e.toString());
		}

	}

	@Override
	public void onFailpost(Exception ex, String type) {

		Toasts.show(context, "下单失败");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.mvoiceFileName = null;
		addr = "";
	}
}
