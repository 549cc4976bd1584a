/*
 * Drives orders directly through the backend's HTTP API and then checks the app's order screens
 * against them. add books an order, dispatch assigns it, oper pays, cancels or deletes it, and
 * addevaluate rates it. The screens checked are MyFixOrderActivity's paged list,
 * OrderDetialActivity's status-dependent buttons, labels, worker panel, countdown, route button,
 * images and voice, and the cancel and evaluate screens. Status codes 0 to 5 match the label array
 * in statusesPickButtonsLabelsAndWorkerPanel. codes() must run before screens that show problem or
 * reason names, which come from local caches. detail() hands the order id through the static
 * MainApplication.id, which the list also sets on a row click.
 */
package com.solteto.ddbaobiao.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.ImagePagerActivity;
import com.solteto.ddbaobiao.common.InternetVoice;
import com.solteto.ddbaobiao.common.ProblemCache;
import com.solteto.ddbaobiao.common.ReasonCache;
import com.solteto.ddbaobiao.data.Reason;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Order list, order detail, cancel with a reason, evaluate (pay and route map: PayAndRouteTest). */
public class OrdersTest extends AppTestBase {

	/**
	 * The booking position used by most orders; orders booked at 45.0/125.0 are dispatched but
	 * stay at status 1.
	 */
	static final String LAT = "39.915", LNG = "116.404";

	/**
	 * Takes key, value pairs and URL-encodes only the values; for example form("a", "x y", "b",
	 * "1") gives "a=x+y&b=1". An odd number of arguments throws ArrayIndexOutOfBoundsException.
	 */
	static String form(String... kv) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			s.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		return s.toString();
	}

	/** Books an order the way BookFixCarActivity sends it; returns its id. */
	static String add(String type, String lat, String lng, String problem, String images, String voice) throws Exception {
		// Brand, address, description and service time are fixed, so rows and details can be
		// checked against the same text for every order.
		return new JSONObject(http("biaozhu/addtask.do", form("type", type, "brand", "大众朗逸", "address", "北京市东城区东长安街",
				"latitude", lat, "longitude", lng, "maintenancetype", problem, "voicedescription", voice,
				"textdescription", "刹车异响", "images", images, "maintenancetime", "2026-12-20 10:00"))).getString("taskid");
	}

	static void oper(String id, String oper, String paytype, String price) throws Exception {
		// Reason fields are always empty here. In these tests oper "2" cancels, and an empty oper
		// with a paytype and price records payment, moving the order to status 3.
		http("biaozhu/taskoper.do", form("taskid", id, "oper", oper, "reasion", "", "reasiondesc", "", "paytype", paytype, "price", price));
	}

	static JSONObject task(String id) throws Exception {
		// Returns only the taskinfo object of the reply.
		return new JSONObject(http("common/gettask.do?id=" + id, null)).getJSONObject("taskinfo");
	}

	/** Fills the problem and reason tables from getcode, as SplashActivity does. */
	static void codes() throws Exception {
		JSONObject o = new JSONObject(http("common/getcode.do", null));
		ArrayList<ArrayList<Reason>> tables = new ArrayList<ArrayList<Reason>>();
		// Key "2" fills the first table, which goes to ReasonCache, and key "3" fills the second,
		// which goes to ProblemCache; changing the key order would swap the caches.
		for (String key : new String[] { "2", "3" }) {
			tables.add(new ArrayList<Reason>());
			for (int i = 0; i < o.getJSONArray(key).length(); i++) {
				Reason r = new Reason();
				r.code = o.getJSONArray(key).getJSONObject(i).getString("code");
				r.value = o.getJSONArray(key).getJSONObject(i).getString("value");
				// Appends to the table for the current key, which is always the last one added.
				tables.get(tables.size() - 1).add(r);
			}
		}
		new ReasonCache(RuntimeEnvironment.getApplication()).saveList(tables.get(0));
		new ProblemCache(RuntimeEnvironment.getApplication()).saveList(tables.get(1));
	}

	/** Opens the detail as the list row does (MainApplication.id) and waits for gettask. */
	static OrderDetialActivity detail(String id) {
		MainApplication.id = id;
		OrderDetialActivity a = start(OrderDetialActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetialActivity.class));
		// status stays null until the gettask reply has been handled, so every field is filled
		// once this returns.
		assertTrue(await(() -> a.status != null));
		return a;
	}

	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	static boolean shown(android.app.Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Which of cancel, pay, evaluate, delete, money, worker panel, route button show. */
	static String buttons(OrderDetialActivity a) {
		// Each visible view adds its letter from "cpedmwr" at the same index; for example, visible
		// cancel, pay, worker panel and route give "cpwr".
		int[] ids = { R.id.myorder_cancle, R.id.myorder_pay, R.id.myorder_evaluate, R.id.myorder_delete,
				R.id.orderdetail_moneylay, R.id.orderdetail_biaoshi, R.id.orderdetail_nav_ditu_img };
		String s = "";
		for (int i = 0; i < ids.length; i++)
			s += shown(a, ids[i]) ? "cpedmwr".charAt(i) : "";
		return s;
	}

	@Test
	public void j25_ordersFromMenuPageAndOpenDetail() throws Exception {
		signIn("13990000101");
		codes();
		String[] ids = new String[12];
		for (int i = 0; i < 12; i++)
			ids[i] = add("" + i % 2, i == 7 ? "45.0" : LAT, i == 7 ? "125.0" : LNG, "" + i % 5, "", "");
		// These calls leave orders 11 to 6 at statuses 5, 2, 3, 4, 1 and 0, which the rows below
		// show in that order.
		oper(ids[11], "2", "", "");
		backend().dispatch(ids[10]);
		backend().dispatch(ids[9]);
		oper(ids[9], "", "1", "30");
		backend().dispatch(ids[8]);
		oper(ids[8], "", "2", "40");
		http("common/addevaluate.do", form("taskid", ids[8], "level", "5", "content", "好"));
		backend().dispatch(ids[7]);

		MainActivity main = openMain();
		main.findViewById(R.id.personcenter).performClick();
		ListView menu = (ListView) main.findViewById(R.id.personcenter_list);
		// Row 0 of the menu opens the order list.
		menu.performItemClick(null, 0, 0);
		MyFixOrderActivity a = start(MyFixOrderActivity.class, next(main));
		ListView list = (ListView) a.findViewById(R.id.myfixbook_list);
		assertTrue(await(() -> list.getAdapter().getCount() == 12)); // header, 10 rows, footer
		String[] labels = { "已取消", "服务中", "待评价", "已完成", "派单中", "抢单中" };
		String[] names = { "维修", "保养", "洗车", "快检", "救援" };
		for (int r = 0; r < 6; r++) {
			View row = list.getAdapter().getView(r + 1, null, list);
			// Newest first: row r shows order 11-r. For example, r=0 is order 11, which is
			// cancelled, has problem names[1] and is of type 1, so it uses the booked-order
			// prefix.
			int n = 11 - r;
			assertEquals(labels[r], text(row, R.id.myfixbook_list_status));
			assertEquals("车辆问题：" + names[n % 5], text(row, R.id.myfixbook_list_maintenancetype));
			assertEquals((n % 2 == 0 ? "实时订单：" : "预约订单：") + task(ids[n]).getString("taskNo"), text(row, R.id.myfixbook_list_num));
			assertEquals("服务时间：2026-12-20 10:00", text(row, R.id.myfixbook_list_maintenancetime));
			// Only the cancelled row, r=0, has its status drawn in grey.
			assertEquals(r == 0, ((TextView) row.findViewById(R.id.myfixbook_list_status)).getCurrentTextColor() == Color.parseColor("#b4b4b4"));
		}
		list.getAdapter().getView(11, null, list).performClick(); // the load-more footer
		// The second page holds the remaining 2 of the 12 orders, giving 14 entries.
		assertTrue(await(() -> list.getAdapter().getCount() == 14));
		// Clicking the footer again with nothing left only shows a toast and adds no rows.
		list.getAdapter().getView(13, null, list).performClick();
		assertEquals("没有更多数据", toast());
		assertEquals(14, list.getAdapter().getCount());

		// Position 2 is the second order row, which is order 10; the click stores its id before
		// starting the detail.
		list.performItemClick(null, 2, 2);
		assertEquals(ids[10], MainApplication.id);
		assertEquals(OrderDetialActivity.class.getName(), cls(next(a)));
	}

	@Test
	public void orderRowWithoutTypeOrStatusStillDraws() throws Exception {
		signIn("13990000181");
		add("0", LAT, LNG, "0", "", "");
		MyFixOrderActivity a = start(MyFixOrderActivity.class);
		ListView list = (ListView) a.findViewById(R.id.myfixbook_list);
		// 3 entries are the header, one order row and the footer.
		assertTrue(await(() -> list.getAdapter().getCount() == 3));
		JSONObject reply = new JSONObject(http("common/gettasklist.do?start=0&limit=10", null));
		// Type and status are removed from the first order, and the reply is fed straight into the
		// "tasklist" handler.
		reply.getJSONArray("list").getJSONObject(0).remove("type");
		reply.getJSONArray("list").getJSONObject(0).remove("status");
		a.onSuccess(reply.toString(), "tasklist");
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("服务时间：2026-12-20 10:00", text(row, R.id.myfixbook_list_maintenancetime));
	}

	@Test
	public void j26_assignedOrderDetail() throws Exception {
		signIn("13990000102");
		codes();
		// Problem code "2" is the third entry in the problem table; the images and voice file are
		// stored with the order.
		String id = add("0", LAT, LNG, "2", "p1.jpg,p2.jpg", "v1.amr");
		backend().dispatch(id);
		JSONObject t = task(id);
		OrderDetialActivity a = detail(id);
		assertEquals("实时订单：" + t.getString("taskNo"), text(a, R.id.orderdetail_taskNo));
		assertEquals("服务中", text(a, R.id.orderdetail_status));
		assertEquals("车型：大众朗逸", text(a, R.id.orderdetail_brand));
		assertEquals("服务时间：2026-12-20 10:00", text(a, R.id.orderdetail_time));
		assertEquals("服务地点：北京市东城区东长安街", text(a, R.id.orderdetail_addr));
		assertEquals("车辆问题：洗车", text(a, R.id.orderdetail_problem));
		assertEquals("刹车异响", text(a, R.id.orderdetail_problem_tv));
		assertEquals("张师傅", text(a, R.id.orderdetail_user_name));
		assertEquals("5.0", text(a, R.id.orderdetail_user_leveltv));
		// The worker's level is shown both as text and on the rating bar.
		assertEquals(5f, ((RatingBar) a.findViewById(R.id.orderdetail_user_level)).getRating(), 0);
		assertEquals("取消合作", text(a, R.id.myorder_cancle));

		a.findViewById(R.id.orderdetail_user_phone).performClick();
		assertEquals("tel:13800130001", next(a).getDataString());

		GridView grid = (GridView) a.findViewById(R.id.order_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking the second image passes the full image list, and the pager's indicator shows
		// image 2 of 2.
		grid.performItemClick(null, 1, 1);
		Intent pager = next(a);
		assertEquals(Arrays.asList(t.getString("images").split(",")), pager.getStringArrayListExtra("image_urls"));
		assertEquals("2/2", text(start(ImagePagerActivity.class, pager), R.id.indicator));

		// Gives ShadowMediaPlayer a 3000 ms clip for the voice URL so it can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.getString("voiceDescription")), new ShadowMediaPlayer.MediaInfo(3000, 0));
		View voice = a.findViewById(R.id.myorder_voice);
		// The first click plays and switches to the selected icon, the second stops playback and
		// clears the static player, and the third plays again until the clip ends on its own.
		voice.performClick();
		assertEquals(R.drawable.btn_yuyin2_selected, shadowOf(voice.getBackground()).getCreatedFromResId());
		assertTrue(InternetVoice.mMediaPlayer.isPlaying());
		voice.performClick();
		assertNull(InternetVoice.mMediaPlayer);
		assertEquals(R.drawable.btn_yuyin2, shadowOf(voice.getBackground()).getCreatedFromResId());
		voice.performClick();
		later(3100); // plays to its end
		assertNull(InternetVoice.mMediaPlayer);
		assertEquals(R.drawable.btn_yuyin2, shadowOf(voice.getBackground()).getCreatedFromResId());

		a.findViewById(R.id.orderdetail_nav_ditu_img).performClick();
		Intent map = next(a);
		assertEquals(OrderDetialDituActivity.class.getName(), cls(map));
		// fadan fields hold the order's position and jiedan fields hold the worker's position.
		assertEquals(39.915, map.getDoubleExtra("fadanLat", 0), 1e-9);
		assertEquals(t.getDouble("baobiaolongitude"), map.getDoubleExtra("jiedanLng", 0), 1e-3); // the worker is on his way
		assertEquals("0", map.getStringExtra("baobiaoType"));

		// Both the back key and the header's back button return to the order list, and the back
		// key also finishes the detail screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MyFixOrderActivity.class.getName(), cls(next(a)));
		assertTrue(a.isFinishing());
		OrderDetialActivity b = detail(id);
		b.findViewById(R.id.header_left).performClick();
		assertEquals(MyFixOrderActivity.class.getName(), cls(next(b)));
	}

	@Test
	public void statusesPickButtonsLabelsAndWorkerPanel() throws Exception {
		signIn("13990000103");
		// ids[s] is made to end at status s: s=0 is left untouched, s=1 is far away and
		// dispatched, s=2 is a type-1 order dispatched at a nearby spot, s=3 is paid, s=4 is paid
		// and evaluated, and s=5 is cancelled.
		String[] ids = { add("0", LAT, LNG, "0", "", ""), add("0", "45.0", "125.0", "0", "", ""),
				add("1", "40.35", "116.80", "0", "", ""), add("0", LAT, LNG, "0", "", ""),
				add("0", LAT, LNG, "0", "", ""), add("0", LAT, LNG, "0", "", "") };
		for (int s = 1; s <= 4; s++)
			backend().dispatch(ids[s]);
		oper(ids[3], "", "1", "50");
		oper(ids[4], "", "0", "60");
		http("common/addevaluate.do", form("taskid", ids[4], "level", "5", "content", "好"));
		oper(ids[5], "2", "", "");
		// For example, status 2 shows cancel, pay, worker panel and route, status 3 swaps cancel
		// and pay for evaluate plus the paid amount, statuses 0 and 1 show only cancel, and status
		// 5 shows only delete.
		String[] want = { "c", "c", "cpwr", "emwr", "dmwr", "d" };
		String[] label = { "抢单中", "派单中", "服务中", "待评价", "已完成", "已取消" };
		for (int s = 0; s < 6; s++) {
			OrderDetialActivity a = detail(ids[s]);
			assertEquals("" + s, a.status);
			assertEquals(want[s], buttons(a));
			// The status 0 label is skipped because it holds a running countdown.
			if (s > 0)
				assertEquals(label[s], text(a, R.id.orderdetail_status));
			if (s == 2) { // an agency (type 1) took it
				assertEquals("预约订单：" + task(ids[2]).getString("taskNo"), text(a, R.id.orderdetail_taskNo));
				assertEquals("顺义路路通镖局", text(a, R.id.orderdetail_user_name));
				assertEquals(4f, ((RatingBar) a.findViewById(R.id.orderdetail_user_level)).getRating(), 0);
				a.findViewById(R.id.orderdetail_user_phone).performClick();
				assertEquals("tel:13910000011", next(a).getDataString());
			}
			if (s == 3)
				assertEquals("支付宝成功支付：50元", text(a, R.id.orderdetail_money));
			if (s == 4)
				assertEquals("现金成功支付：60元", text(a, R.id.orderdetail_money));
		}
	}

	@Test
	public void countdownShowsMinutesSecondsThenDispatching() throws Exception {
		signIn("13990000104");
		OrderDetialActivity a = detail(add("0", LAT, LNG, "0", "", ""));
		// The text is minutes and two-digit seconds, so a.time of 65 seconds shows as 1:05. When
		// the countdown runs out, the status changes to the dispatching label.
		assertTrue(await(() -> text(a, R.id.orderdetail_status).matches("抢单中1:5\\d")));
		a.time = 65;
		assertTrue(await(() -> text(a, R.id.orderdetail_status).equals("抢单中1:05")));
		a.time = 2;
		assertTrue(await(() -> text(a, R.id.orderdetail_status).equals("抢单中0:02")));
		assertTrue(await(() -> text(a, R.id.orderdetail_status).equals("派单中")));
	}

	@Test
	public void routeButtonNeedsFourPositiveCoordinates() throws Exception {
		signIn("13990000105");
		String id = add("0", LAT, LNG, "0", "", "");
		backend().dispatch(id);
		OrderDetialActivity a = detail(id);
		assertTrue(shown(a, R.id.orderdetail_nav_ditu_img));
		String reply = http("common/gettask.do?id=" + id, null);
		String[] keys = { "latitude", "longitude", "baobiaolatitude", "baobiaolongitude" };
		for (int k = 0; k < 4; k++) {
			JSONObject r = new JSONObject(reply);
			// Latitudes are set to 0 and longitudes to -1 in turn; any one non-positive coordinate
			// hides the route button, and the original reply shows it again.
			r.getJSONObject("taskinfo").put(keys[k], k % 2 == 0 ? 0 : -1);
			a.onSuccess(r.toString(), "gettask");
			assertTrue(keys[k], !shown(a, R.id.orderdetail_nav_ditu_img));
		}
		a.onSuccess(reply, "gettask");
		assertTrue(shown(a, R.id.orderdetail_nav_ditu_img));
	}

	@Test
	public void failedDetailLoadClosesLoadingAndIsAskedOnceMore() throws Exception {
		signIn("13990000182");
		MainApplication.id = add("0", LAT, LNG, "0", "", "");
		// While down is set the backend fails every request; the finally block clears it so other
		// tests are not affected.
		backend().down = true;
		OrderDetialActivity a;
		try {
			a = start(OrderDetialActivity.class);
			android.app.Dialog loading = ShadowDialog.getLatestDialog(); // the page's loading dialog
			// The test expects two failure toasts, from the first request and one repeat, with the
			// loading dialog already closed.
			assertTrue(await(() -> ShadowToast.shownToastCount() == 2));
			assertFalse(loading.isShowing());
			settle(1000);
		} finally {
			backend().down = false;
		}
		settle(1500); // a request sent again would now be answered
		// The backend is up again and status is still null, so no further request was sent.
		assertNull(a.status);
	}

	@Test
	public void unknownOrderClosesLoadingWithTheReason() throws Exception {
		signIn("13990000183");
		// No order has this id, so the server's reason is shown as a toast and the loading dialog
		// closes.
		MainApplication.id = "999999";
		OrderDetialActivity a = start(OrderDetialActivity.class);
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(await(() -> "订单不存在".equals(toast())));
		assertFalse(loading.isShowing());
	}

	@Test
	public void newOrderCancelsAfterDialogAndDeletes() throws Exception {
		signIn("13990000106");
		String id = add("0", LAT, LNG, "0", "", "");
		OrderDetialActivity a = detail(id);
		a.findViewById(R.id.myorder_cancle).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("取消", ((TextView) d.findViewById(R.id.cancel)).getText().toString());
		d.findViewById(R.id.cancel).performClick(); // 取消: nothing is sent
		settle(300);
		// Status "0" means the order is still new.
		assertEquals("0", backend().order(id).getString("status"));
		a.findViewById(R.id.myorder_cancle).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("确定", ((TextView) d.findViewById(R.id.ok)).getText().toString());
		d.findViewById(R.id.ok).performClick(); // 确定: taskoper 2
		assertTrue(await(() -> a.isFinishing()));
		// Status 5 is cancelled; deleting it afterwards removes the order from the backend
		// entirely.
		assertEquals("5", backend().order(id).getString("status"));
		assertEquals(MyFixOrderActivity.class.getName(), cls(next(a)));

		OrderDetialActivity b = detail(id);
		b.findViewById(R.id.myorder_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // taskoper 3
		assertTrue(await(() -> b.isFinishing()));
		assertNull(backend().order(id));
		assertEquals(MyFixOrderActivity.class.getName(), cls(next(b)));
	}

	@Test
	public void j27_cancelAssignedOrderWithReason() throws Exception {
		signIn("13990000107");
		codes();
		String id = add("0", LAT, LNG, "0", "", "");
		backend().dispatch(id);
		OrderDetialActivity a = detail(id);
		a.findViewById(R.id.myorder_cancle).performClick();
		// An assigned order's cancel button opens CancleOrderActivity, whereas a new order asks in
		// a dialog.
		Intent i = next(a);
		assertEquals(CancleOrderActivity.class.getName(), cls(i));
		CancleOrderActivity c = start(CancleOrderActivity.class, i);
		c.findViewById(R.id.cancel_order_layout).performClick();
		ListView reasons = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The 5 reasons come from ReasonCache, filled by codes().
		assertEquals(5, reasons.getAdapter().getCount());
		reasons.performItemClick(null, 2, 2);
		assertEquals("价格太高", text(c, R.id.cancel_order_tv));
		((EditText) c.findViewById(R.id.cancel_reasonet)).setText("改天再修");
		c.findViewById(R.id.cancel_submit).performClick();
		assertTrue(await(() -> c.isFinishing()));
		assertEquals(OrderDetialActivity.class.getName(), cls(next(c)));
		JSONObject o = backend().order(id);
		assertEquals("5", o.getString("status"));
		assertEquals("价格太高", o.getString("reason"));
		assertEquals("改天再修", o.getString("reasondesc"));
		CancleOrderActivity again = start(CancleOrderActivity.class, i); // opened once more: refused now
		again.findViewById(R.id.cancel_submit).performClick();
		assertTrue(await(() -> "订单当前状态不能取消".equals(toast())));
	}

	@Test
	public void j28_evaluatePaidOrder() throws Exception {
		signIn("13990000108");
		String id = add("0", LAT, LNG, "0", "", "");
		backend().dispatch(id);
		// Payment with paytype 2 moves the order to status 3, awaiting evaluation.
		oper(id, "", "2", "80");
		OrderDetialActivity a = detail(id);
		a.findViewById(R.id.myorder_evaluate).performClick();
		Intent i = next(a);
		assertEquals(EvoluationActivity.class.getName(), cls(i));
		EvoluationActivity e = start(EvoluationActivity.class, i);
		assertEquals("张师傅", text(e, R.id.evolution_name));
		assertEquals(task(id).getJSONObject("biaoshi").getString("image"), i.getStringExtra("image"));
		((RatingBar) e.findViewById(R.id.room_ratingbar)).setRating(4f);
		((EditText) e.findViewById(R.id.evolution_text)).setText("修得很快 13990000108");
		e.findViewById(R.id.evolution_submit).performClick();
		assertTrue(await(() -> e.isFinishing()));
		assertEquals("评价成功", toast());
		assertEquals(OrderDetialActivity.class.getName(), cls(next(e)));
		// Evaluating moves the order to status 4.
		assertEquals("4", backend().order(id).getString("status"));
		// The content includes this test's phone number, so its entry can be found among worker
		// 1's evaluations from other tests; the rating of 4 comes back as "4.0".
		JSONArray list = new JSONObject(http("common/getevaluatelist.do?baobiaotype=0&baobiaoid=1&start=0&limit=1000", null)).getJSONArray("list");
		String level = null;
		for (int k = 0; k < list.length(); k++)
			if (list.getJSONObject(k).getString("content").equals("修得很快 13990000108"))
				level = list.getJSONObject(k).getString("level");
		assertEquals("4.0", level);
	}
}
