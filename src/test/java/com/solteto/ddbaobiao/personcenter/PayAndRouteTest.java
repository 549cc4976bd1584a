/*
 * Runs the payment screen and the route map for an order that has been dispatched. payScreen
 * reaches PayOrderActivity through the order detail's pay button. pay() types an amount, sets
 * whether Wallet answers paid, submits, and lets 300 ms of background work run. The map test finds
 * markers by scanning the MapView's children for a Marker tag whose extra info carries a type of
 * start, end or biaoshi, then advances the clock to check that the worker's marker is replaced
 * while the screen lives and stays unchanged after it is destroyed.
 */
package com.solteto.ddbaobiao.personcenter;

import static com.solteto.ddbaobiao.personcenter.OrdersTest.LAT;
import static com.solteto.ddbaobiao.personcenter.OrdersTest.LNG;
import static com.solteto.ddbaobiao.personcenter.OrdersTest.add;
import static com.solteto.ddbaobiao.personcenter.OrdersTest.cls;
import static com.solteto.ddbaobiao.personcenter.OrdersTest.codes;
import static com.solteto.ddbaobiao.personcenter.OrdersTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.R;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pay.Wallet;

/** Pay and route map. */
public class PayAndRouteTest extends AppTestBase {

	/** From the detail of an order in service, the pay button's screen with its extras. */
	private PayOrderActivity payScreen(String id) {
		OrderDetialActivity a = detail(id);
		a.findViewById(R.id.myorder_pay).performClick();
		Intent i = next(a);
		assertEquals(PayOrderActivity.class.getName(), cls(i));
		return start(PayOrderActivity.class, i);
	}

	private static void pay(PayOrderActivity p, String amount, boolean paid) {
		((EditText) p.findViewById(R.id.pay_money)).setText(amount);
		// Wallet.setPaid decides the answer the payment step gets back. The finally block puts it
		// back to false even when the click throws, so a paid flag cannot carry into the next call
		// or the next test.
		Wallet.setPaid(paid);
		try {
			p.findViewById(R.id.pay_submit).performClick();
			// The request and its reply run during settle, before the caller checks the toast or
			// the backend.
			settle(300);
		} finally {
			Wallet.setPaid(false);
		}
	}

	@Test
	public void j29_wechatPaymentRecordedOnlyWhenPaid() throws Exception {
		signIn("13990000109");
		codes();
		String id = add("0", LAT, LNG, "2", "", "");
		backend().dispatch(id);
		PayOrderActivity p = payScreen(id);
		assertEquals("订单号：" + backend().order(id).getString("taskNo"), text(p, R.id.orderdetail_taskNo));
		assertEquals("车辆问题：洗车", text(p, R.id.orderdetail_problem));
		assertEquals("刹车异响", text(p, R.id.orderdetail_problem_tv));

		// With an unpaid answer, the screen must stay open showing ￥88, the order must keep status
		// 2, and no next screen may start.
		pay(p, "88", false);
		assertTrue(await(() -> "支付未完成".equals(toast())));
		assertEquals("￥88", text(p, R.id.pay_price));
		JSONObject o = backend().order(id);
		assertEquals("2", o.getString("status"));
		assertTrue(o.has("prepayid")); // WeChat asked gettenprepayid first
		assertNull(next(p));

		// With a paid answer, the screen finishes and opens the order detail, and the order moves
		// to status 3 with payType 2 and the typed price. The detail screen then reads those same
		// values back.
		pay(p, "88", true);
		assertTrue(await(() -> p.isFinishing()));
		assertEquals("支付成功", toast());
		assertEquals(OrderDetialActivity.class.getName(), cls(next(p)));
		o = backend().order(id);
		assertEquals("3", o.getString("status"));
		assertEquals("2", o.getString("payType"));
		assertEquals("88", o.getString("price"));
		OrderDetialActivity a = detail(id);
		assertEquals("微信成功支付：88元", text(a, R.id.orderdetail_money));
		assertEquals("待评价", text(a, R.id.orderdetail_status));
	}

	@Test
	public void alipayNeedsAmountAndPaidAnswer() throws Exception {
		signIn("13990000110");
		String id = add("0", LAT, LNG, "0", "", "");
		backend().dispatch(id);
		PayOrderActivity p = payScreen(id);
		// The method is switched before paying. Here payType becomes 1 and no prepayid is stored,
		// unlike the WeChat case above.
		p.findViewById(R.id.pay_zhifubao).performClick();
		// An empty amount is refused with a toast even though Wallet is set to answer paid.
		pay(p, "", true);
		assertEquals("请输入支付金额", toast());
		pay(p, "45", false);
		assertEquals("支付未完成", toast());
		JSONObject o = backend().order(id);
		assertEquals("2", o.getString("status"));
		assertTrue(!o.has("prepayid"));
		pay(p, "45", true);
		assertTrue(await(() -> p.isFinishing()));
		o = backend().order(id);
		assertEquals("1", o.getString("payType"));
		assertEquals("45", o.getString("price"));
	}

	/** The marker of that type on the map (the stand-in's marker views carry their Marker as tag). */
	private static View marker(MapView map, String type) {
		// Linear scan of the map's child views; the first child whose tag is a Marker of the given
		// type wins. null means no such marker exists yet, which the await calls rely on.
		for (int i = 0; i < map.getChildCount(); i++) {
			Object tag = map.getChildAt(i).getTag();
			if (tag instanceof Marker && type.equals(((Marker) tag).getExtraInfo().getString("type")))
				return map.getChildAt(i);
		}
		return null;
	}

	private static Marker at(MapView map, String type) {
		// This throws NullPointerException when no marker of that type exists, so callers first
		// wait for marker() to return non-null.
		return (Marker) marker(map, type).getTag();
	}

	@Test
	public void j30_routeMapWithLiveWorker() throws Exception {
		signIn("13990000111");
		String id = add("0", LAT, LNG, "0", "", "");
		backend().dispatch(id);
		OrderDetialActivity a = detail(id);
		a.findViewById(R.id.orderdetail_nav_ditu_img).performClick();
		Intent i = next(a);
		ActivityController<OrderDetialDituActivity> ctl = Robolectric.buildActivity(OrderDetialDituActivity.class, i).setup();
		OrderDetialDituActivity d = ctl.get();
		MapView map = (MapView) d.findViewById(R.id.order_detail_bmapView);
		// All three markers appear asynchronously, so the test waits for each of them before
		// reading positions.
		assertTrue(await(() -> marker(map, "start") != null && marker(map, "end") != null && marker(map, "biaoshi") != null));
		Marker start = at(map, "start");
		// The start marker sits at the coordinates the intent carries as jiedanLat and jiedanLng;
		// the 1e-9 tolerance allows only floating-point rounding.
		assertEquals(i.getDoubleExtra("jiedanLat", 0), start.getPosition().latitude, 1e-9);
		assertEquals(i.getDoubleExtra("jiedanLng", 0), start.getPosition().longitude, 1e-9);
		assertEquals(39.915, at(map, "end").getPosition().latitude, 1e-9);
		assertEquals(116.404, at(map, "end").getPosition().longitude, 1e-9);

		marker(map, "start").performClick();
		assertTrue(d.findViewById(R.id.location_info_layout).getVisibility() == View.VISIBLE);
		assertEquals("接单位置", text(d, R.id.location_info_type_tv));
		// The expected address text is latitude,longitude with six decimals, and Locale.US keeps
		// the separator a dot: a latitude of 39.915 prints as 39.915000. It is filled
		// asynchronously, hence the await.
		String addr = String.format(Locale.US, "%.6f,%.6f", start.getPosition().latitude, start.getPosition().longitude);
		assertTrue(await(() -> addr.equals(text(d, R.id.location_info_location_tv))));
		marker(map, "biaoshi").performClick();
		assertEquals("镖师当前位置", text(d, R.id.location_info_type_tv));
		// A tap on the map itself hides the info panel again.
		map.performClick();
		assertEquals(View.GONE, d.findViewById(R.id.location_info_layout).getVisibility());

		View first = marker(map, "biaoshi");
		// later(20000) advances the clock by 20 s. The await below needs a different view object,
		// not the same one, which proves the marker was replaced rather than kept.
		later(20000); // the next getlocation replaces the worker's marker
		assertTrue(await(() -> marker(map, "biaoshi") != null && marker(map, "biaoshi") != first));
		View second = marker(map, "biaoshi");
		// After the screen is destroyed, 40 s more pass. The very same view must remain, showing
		// that no further location update reached the map.
		ctl.pause().stop().destroy();
		later(40000);
		settle(500);
		assertTrue(marker(map, "biaoshi") == second);
	}
}
