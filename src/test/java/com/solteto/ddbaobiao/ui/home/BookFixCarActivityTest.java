/*
 * Books a repair, from the home screen's book button through to the order list. openBooking signs
 * in, starts MainActivity and opens the booking screen. The tests then fill in the address through
 * the map screen, the time through a date popup, a voice note through the record screen, and
 * photos through the camera, the gallery and the crop step. Results from started screens are fed
 * back with receiveResult; camera and crop output is written by writePhoto or by a copy, and the
 * Gallery provider answers the image query. Orders are read back from the test backend's task list
 * to check what was sent.
 */
package com.solteto.ddbaobiao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.personcenter.MyFixOrderActivity;
import com.solteto.ddbaobiao.personcenter.RecordActivityTest;
import com.task.TaskPost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Booking a repair, from HomeFragment's book button to the order list. */
public class BookFixCarActivityTest extends AppTestBase {

	/** Signs in, lets HomeFragment get its fix and city check, taps the type and the book button. */
	public static ActivityController<BookFixCarActivity> openBooking(String phone, int typeButton) {
		// Signing in and copying the database come before MainActivity starts, so the home screen
		// opens signed in.
		signIn(phone);
		copyDatabase();
		MainActivity main = start(MainActivity.class);
		main.findViewById(typeButton).performClick();
		Intent[] book = new Intent[1];
		// Each poll taps the book button again and drains every started intent, keeping the
		// booking intent if one appears. The tap only reaches the booking screen once the home
		// screen has its position fix and city check.
		assertTrue(await(() -> {
			main.findViewById(R.id.home_bookfixcar).performClick();
			Intent i;
			while ((i = next(main)) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(BookFixCarActivity.class.getName())) {
					book[0] = i;
				}
			}
			return book[0] != null;
		}));
		// setup runs the create, start and resume steps, so the returned controller can later
		// pause and resume the screen.
		return Robolectric.buildActivity(BookFixCarActivity.class, book[0]).setup();
	}

	/** The result a started screen set for its caller, handed back to the caller. */
	public static void returnResult(Activity caller, Intent request, Activity callee) {
		// Delivers the callee's result code and result intent to the caller's onActivityResult,
		// matched to the original request.
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private static PopupWindow popup() {
		// The date popup is the most recently shown PopupWindow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void pickTime(BookFixCarActivity book, int addDays) {
		book.findViewById(R.id.bookfixcar_time).performClick();
		PopupWindow pop = popup();
		Calendar c = Calendar.getInstance();
		// An addDays of 0 keeps today and the current time, which the screen refuses as not after
		// now. Negative values go into the past.
		c.add(Calendar.DAY_OF_MONTH, addDays);
		((DatePicker) pop.getContentView().findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		pop.getContentView().findViewById(R.id.ok).performClick();
	}

	/** Taps the grid's add cell and the popup's camera or gallery entry. */
	private static Intent addPhoto(BookFixCarActivity book, int entry) {
		GridView grid = book.findViewById(R.id.bookfixcar_grid);
		// The last grid cell is the add cell while there are fewer than three photos.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, last, last);
		popup().getContentView().findViewById(entry).performClick();
		// Returns the camera or gallery intent started by the popup entry.
		return next(book);
	}

	/** Stands in for the camera or gallery picture: a noisy JPEG at path. */
	private static void writePhoto(String path, int seed) throws Exception {
		// Random pixels from a fixed seed keep the JPEG large and repeatable, so the screen's
		// size-based compression has work to do.
		Bitmap b = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
		Random r = new Random(seed);
		for (int x = 0; x < 500; x++) {
			for (int y = 0; y < 400; y++) {
				b.setPixel(x, y, Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
			}
		}
		// The folder of the output path may not exist yet.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	private static JSONObject lastOrder() throws Exception {
		// Takes the first entry of the task list and loads that task's details.
		String id = new JSONObject(http("common/gettasklist.do?start=0&limit=10", null)).getJSONArray("list")
				.getJSONObject(0).getString("id");
		return new JSONObject(http("common/gettask.do?id=" + id, null)).getJSONObject("taskinfo");
	}

	@Test
	public void bookingSendsOrderAndOpensOrderList() throws Exception {
		UserCenter.setCarBrand("丰田 卡罗拉"); // as the car info screen stores it
		ActivityController<BookFixCarActivity> ctl = openBooking("13970000101", R.id.home_type_baoyang_layout);
		BookFixCarActivity book = ctl.get();
		assertEquals("保养", text(book, R.id.header_title));
		assertEquals("丰田 卡罗拉", text(book, R.id.bookfixcar_brand));

		book.findViewById(R.id.bookfixcar_addret).performClick();
		Intent mapIntent = next(book);
		MapCenterActivity map = start(MapCenterActivity.class, mapIntent);
		View mapView = map.findViewById(R.id.map_bmapView);
		// Drags the map 200 pixels downward; the address the map screen shows after settling is
		// the one expected in the booking.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
		settle(100);
		String addr = text(map, R.id.map_text);
		map.findViewById(R.id.header_left).performClick();
		// Pausing and resuming the booking lets it pick up the address chosen on the map.
		ctl.pause().resume();
		assertEquals(addr, text(book, R.id.bookfixcar_addret));

		pickTime(book, 1);
		String time = text(book, R.id.bookfixcar_time_tv);

		book.findViewById(R.id.bookfixcar_record).performClick();
		Intent recordIntent = next(book);
		// The record screen's result carries the voice file name under STEP1RESULT, which is
		// checked against the order below.
		Activity record = RecordActivityTest.recordAndSubmit(recordIntent);
		returnResult(book, recordIntent, record);

		Intent camera = addPhoto(book, R.id.takepic);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written where the camera would write it, at the EXTRA_OUTPUT path.
		writePhoto(out.getPath(), 1);
		shadowOf(book).receiveResult(camera, Activity.RESULT_OK, null);
		// A camera result leads to a crop request. A RESULT_OK crop with no data completes the
		// photo, which then appears in pics.
		Intent crop = next(book);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(book).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(await(() -> book.pics.size() == 1));

		((TextView) book.findViewById(R.id.bookfixcar_text)).setText("刹车异响");
		book.findViewById(R.id.bookfixcar_submit).performClick();
		// Submitting finishes the booking screen and opens the order list.
		assertTrue(await(() -> book.isFinishing()));
		assertEquals(MyFixOrderActivity.class.getName(), next(book).getComponent().getClassName());
		JSONObject o = lastOrder();
		// The order is new (status 0), has type 1 and maintenanceType 1 for the maintenance
		// button, and carries every filled field.
		assertEquals("0", o.getString("status"));
		assertEquals("1", o.getString("type"));
		assertEquals("1", o.getString("maintenanceType"));
		assertEquals("丰田 卡罗拉", o.getString("brand"));
		assertEquals(addr, o.getString("address"));
		assertTrue(o.getDouble("latitude") > 39.92);
		assertEquals(time, o.getString("maintenanceTime"));
		assertEquals("刹车异响", o.getString("textDescription"));
		String voice = shadowOf(record).getResultIntent().getStringExtra("STEP1RESULT");
		// The voice and image fields hold URLs that end in the uploaded file names.
		assertTrue(o.getString("voiceDescription").endsWith("/" + voice));
		assertTrue(o.getString("images").endsWith("/" + book.pics.get(0)));
	}

	@Test
	public void submitRefusesMissingFieldsAndPastTimes() throws Exception {
		BookFixCarActivity book = openBooking("13970000102", R.id.home_type_weixiu_layout).get();
		assertEquals("维修", text(book, R.id.header_title));
		TextView addr = book.findViewById(R.id.bookfixcar_addret);
		TextView time = book.findViewById(R.id.bookfixcar_time_tv);
		String now = time.getText().toString();
		// a time not after now is refused: the popup's own start (now), and yesterday
		pickTime(book, 0);
		assertEquals("不能选择当前时间之前的时间", toast());
		pickTime(book, -1);
		assertEquals("不能选择当前时间之前的时间", toast());
		// Refused picks leave the time text unchanged.
		assertEquals(now, time.getText().toString());

		String place = addr.getText().toString();
		// Each missing field is refused with its own toast, one field at a time, with the others
		// filled in.
		addr.setText("");
		book.findViewById(R.id.bookfixcar_submit).performClick();
		assertEquals("地址必须填写", toast());
		addr.setText(place);
		time.setText("");
		book.findViewById(R.id.bookfixcar_submit).performClick();
		assertEquals("时间必须填写", toast());
		time.setText(now);
		// A latitude of 0 counts as no service place chosen.
		BookFixCarActivity.latitude = 0d;
		book.findViewById(R.id.bookfixcar_submit).performClick();
		assertEquals("请选择服务地点", toast());
		settle(300);
		// None of the refused submits created an order.
		assertEquals(0, new JSONObject(http("common/gettasklist.do?start=0&limit=10", null)).getJSONArray("list").length());

		// a call that fails (nothing listens on the port) shows the failure toast
		int port;
		// Binding to port 0 picks a free port, and closing the socket leaves nothing listening
		// there.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The activity serves as both the context and the callback of a TaskPost tagged addtask,
		// so the failure reaches its handler.
		new TaskPost(book, book, new ArrayList<BasicNameValuePair>(), "addtask").execute("http://127.0.0.1:" + port + "/");
		assertTrue(await(() -> "下单失败".equals(toast())));
		// A failed order keeps the booking screen open.
		assertTrue(!book.isFinishing());
	}

	@Test
	public void uploadReplyWithoutFileNameShowsFailure() throws Exception {
		BookFixCarActivity book = openBooking("13970000104", R.id.home_type_weixiu_layout).get();
		UserCenter.setToken("expired"); // the upload then answers 401, with no file name
		Intent camera = addPhoto(book, R.id.takepic);
		writePhoto(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 2);
		shadowOf(book).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop intent is answered at once, and the upload that follows fails.
		shadowOf(book).receiveResult(next(book), Activity.RESULT_OK, null);
		assertTrue(await(() -> "文件上传失败".equals(toast())));
		// The failure hides the progress dialog and adds no photo.
		assertTrue(!book.progressDialog.isShowing());
		assertEquals(0, book.pics.size());
	}

	/** The gallery: one picture per id, its file path in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Holds file paths by position: the URI's last segment is the index, so .../media/2 reads
		 * files.get(2). A non-numeric segment throws NumberFormatException, and an index past the
		 * end throws IndexOutOfBoundsException. The list is static and shared, so tests clear it
		 * first.
		 */
		static final ArrayList<String> files = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each query answers with one row and a single DATA column holding the file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment())) });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void galleryPhotosAreCompressedLimitedToThreeAndJoined() throws Exception {
		BookFixCarActivity book = openBooking("13970000103", R.id.home_type_weixiu_layout).get();
		// Registers the provider under the media authority that the picked URIs use.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.files.clear();
		GridView grid = book.findViewById(R.id.bookfixcar_grid);
		for (int i = 0; i < 3; i++) {
			String path = new File(book.getExternalFilesDir(null), "pic" + i + ".jpg").getPath();
			writePhoto(path, 10 + i);
			Gallery.files.add(path);
			Intent pick = addPhoto(book, R.id.choosepic);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(book).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/" + i)));
			Intent crop = next(book);
			Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertNotEquals(Uri.fromFile(new File(path)), out); // the picked photo is not written over
			// Puts the picked photo at the crop output path before the crop result is delivered.
			Files.copy(new File(path).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(book).receiveResult(crop, Activity.RESULT_OK, null);
			final int n = i + 1;
			assertTrue(await(() -> book.pics.size() == n));
		}
		// three photos: the add cell is gone and a photo cell opens nothing
		assertEquals(3, grid.getAdapter().getCount());
		// Position 2 is a photo cell, not an add cell, so no popup or intent follows the click.
		grid.performItemClick(null, 2, 2);
		assertEquals(null, next(book));

		// the grid shows the photo re-encoded at the first quality (100, 90, ...) within 150 KB
		Bitmap orig = BitmapFactory.decodeFile(Gallery.files.get(0));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Repeats the expected compression: quality starts at 100 and drops by 10 while the JPEG
		// is over 150 KB. The integer division lets up to 150 KB plus 1023 bytes pass. A noisy
		// 500x400 image is over the limit at quality 100, hence q < 100.
		int q = 110;
		do {
			jpeg.reset();
			q -= 10;
			orig.compress(Bitmap.CompressFormat.JPEG, q, jpeg);
		} while (jpeg.size() / 1024 > 150);
		assertTrue(q < 100);
		// Grid items are Bitmaps, and the first one must match the re-encoded JPEG pixel for
		// pixel.
		Bitmap shown = (Bitmap) grid.getAdapter().getItem(0);
		assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())));

		book.findViewById(R.id.bookfixcar_submit).performClick();
		assertTrue(await(() -> book.isFinishing()));
		// The three uploads are joined by commas, in the order of pics.
		String[] images = lastOrder().getString("images").split(",");
		assertEquals(3, images.length);
		for (int i = 0; i < 3; i++) {
			assertTrue(images[i].endsWith("/" + book.pics.get(i)));
		}
	}
}
