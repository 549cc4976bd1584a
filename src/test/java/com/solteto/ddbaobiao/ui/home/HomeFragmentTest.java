/*
 * Tests the home fragment of MainActivity against the backend's replies. It covers the location
 * fix stored in UserCenter, the map markers and the info panels that tapping them toggles, the
 * announcement bar, a failed list request, the service-type buttons, the booking guard, the
 * city-open check and the update prompt. Markers are found as MapView children whose tag is a
 * Marker, and they are told apart by the drawable resource of their image. openHome sets the
 * shared main and root fields that every helper reads, so each test calls it first; a later call
 * replaces both fields.
 */
package com.solteto.ddbaobiao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.WebActivity;
import com.solteto.ddbaobiao.ui.biaoju.BiaoJuDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home tab: fix, markers and panels, announcement, city check, update prompt, type buttons and booking. */
public class HomeFragmentTest extends AppTestBase {

	private MainActivity main;
	private View root;

	/** The splash has copied the area database before MainActivity opens; then the home tab is the first fragment. */
	private View openHome() {
		main = openMain();
		root = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		return root;
	}

	/**
	 * Keeps the children whose tag is a Marker and whose ImageView drawable was created from the
	 * given resource, in the MapView's child order; each tagged child is cast to ImageView.
	 */
	private List<Marker> markers(int icon) {
		MapView map = root.findViewById(R.id.bmapView);
		List<Marker> found = new ArrayList<Marker>();
		for (int i = 0; i < map.getChildCount(); i++) {
			View v = map.getChildAt(i);
			if (v.getTag() instanceof Marker && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == icon)
				found.add((Marker) v.getTag());
		}
		return found;
	}

	/**
	 * Compares tags by identity and clicks every matching child, so a marker that is no longer on
	 * the map leads to no click.
	 */
	private void tap(Marker marker) {
		MapView map = root.findViewById(R.id.bmapView);
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() == marker)
				map.getChildAt(i).performClick();
		}
	}

	/**
	 * Matches both coordinates within 1e-6 degrees and returns the first match or null; for
	 * example, 39.9207,116.4325 finds the partner agency.
	 */
	private Marker at(List<Marker> list, double lat, double lng) {
		for (Marker m : list) {
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6)
				return m;
		}
		return null;
	}

	/**
	 * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
	 */
	private boolean shown(int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String message(AlertDialog d) {
		// String.valueOf turns a null message into "null", so a startsWith check fails instead of
		// throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void fixPlacesMeWorkersAgenciesPanelsAndAnnouncement() throws Exception {
		openHome();
		assertEquals("39.915", UserCenter.getCurLatitute());
		assertEquals("116.404", UserCenter.getCurLongitute());
		assertEquals("北京市东城区东长安街", UserCenter.getCurAddr());
		assertEquals(1, markers(R.drawable.btn_ditu_wodeweizhi).size());
		assertTrue(shown(R.id.home_meinfo));
		assertEquals("北京市东城区东长安街", text(root, R.id.home_me_addr));
		assertEquals("北京市", text(root, R.id.home_city_tv));

		// Makes the same list request as the fragment, so the expected counts follow the backend
		// data rather than fixed numbers.
		JSONObject reply = new JSONObject(http("biaozhu/getbaobiaolist.do?latitude=39.915&longitude=116.404", null));
		JSONArray workers = reply.getJSONArray("biaoche");
		// The workers' markers appear only after the fragment's own asynchronous request, so the
		// count is polled.
		assertTrue(await(() -> markers(R.drawable.btn_ditu_biaoshi).size() == workers.length()));
		// partner agency 1 gets the agency icon, agency 2 (not a partner) the other-garage icon
		Marker partner = at(markers(R.drawable.btn_ditu_biaoju), 39.9207, 116.4325);
		Marker other = at(markers(R.drawable.btn_ditu_qitaqixiuchang), 39.9297, 116.4575);
		assertNotNull(partner);
		assertNotNull(other);
		// Each agency entry gets exactly one of the two icons, so the two counts add up to the
		// reply's length.
		assertEquals(reply.getJSONArray("biaoju").length(),
				markers(R.drawable.btn_ditu_biaoju).size() + markers(R.drawable.btn_ditu_qitaqixiuchang).size());

		// announcement bar opens WebActivity with the ad
		assertTrue(shown(R.id.home_news_layout));
		assertEquals("滴滴保镖北京、上海地区已开通", text(root, R.id.home_news_tv));
		root.findViewById(R.id.home_news_tv).performClick();
		Intent web = next(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("401", web.getExtras().getString("id"));

		// worker panel, its dial and its detail
		Marker worker = markers(R.drawable.btn_ditu_biaoshi).get(0);
		// The first marker in child order need not be the first worker in the reply, so the
		// panel's name is used below to find the matching JSON entry.
		tap(worker);
		assertTrue(shown(R.id.home_biaoshiinfo));
		assertTrue(!shown(R.id.home_meinfo));
		JSONObject w = null;
		for (int i = 0; i < workers.length(); i++) {
			if (workers.getJSONObject(i).getString("name").equals(text(root, R.id.home_biaoshi_name)))
				w = workers.getJSONObject(i);
		}
		assertNotNull(w);
		assertEquals("编号：" + w.getString("carno"), text(root, R.id.home_biaoshi_carno));
		assertEquals("车牌号：" + w.getString("plateno"), text(root, R.id.home_biaoshi_plateno));
		assertEquals(w.getString("level"), text(root, R.id.home_biaoshi_star_tv));
		root.findViewById(R.id.home_biaoshi_phone).performClick();
		Intent dial = next(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + w.getString("phone"), dial.getDataString());
		root.findViewById(R.id.home_biaoshi_detail).performClick();
		Intent detail = next(main);
		assertEquals(BiaoShiDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(w.getString("id"), detail.getExtras().getString("id"));

		// agency panel (zizhi 0: head agency), dial and detail
		tap(partner);
		assertTrue(shown(R.id.home_storeinfo));
		assertTrue(!shown(R.id.home_biaoshiinfo));
		assertEquals("安达汽车服务镖局(总镖局)", text(root, R.id.biaojustore_name));
		assertEquals("北京市朝阳区建国路88号", text(root, R.id.biaojustore_addr));
		assertEquals("4.5", text(root, R.id.biaojustore_startv));
		root.findViewById(R.id.biaojustore_phone).performClick();
		assertEquals("tel:010-65550000", next(main).getDataString());
		root.findViewById(R.id.biaojustore_detail).performClick();
		Intent agency = next(main);
		assertEquals(BiaoJuDetailActivity.class.getName(), agency.getComponent().getClassName());
		assertEquals("1", agency.getExtras().getString("id"));
		tap(other);
		// The second agency gets the (分镖局) suffix, where the partner had (总镖局).
		assertEquals("朝阳快修镖局(分镖局)", text(root, R.id.biaojustore_name));

		// "me" panel; a map tap hides the panel
		tap(markers(R.drawable.btn_ditu_wodeweizhi).get(0));
		assertTrue(shown(R.id.home_meinfo));
		assertTrue(!shown(R.id.home_storeinfo));
		((MapView) root.findViewById(R.id.bmapView)).performClick();
		assertTrue(!shown(R.id.home_meinfo));

		// the locate button recentres on the fix
		MapView map = root.findViewById(R.id.bmapView);
		// Moves the map away first, so the later check shows that the button actually recentred
		// it.
		map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.95, 116.3)));
		root.findViewById(R.id.home_dingwei).performClick();
		settle(50);
		assertEquals(39.915, map.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(116.404, map.getMap().getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void panelsOfEntriesWithoutLevelOrZizhi() throws Exception {
		// The backend data is changed in place before openHome, so the fragment's request sees the
		// blank fields; the JSON is saved as strings and restored in finally so that other tests
		// see the original entries.
		JSONArray agencies = backend().data().getJSONArray("biaoju"), workers = backend().data().getJSONArray("biaoche");
		String savedAgencies = agencies.toString(), savedWorkers = workers.toString();
		try {
			for (int i = 0; i < agencies.length(); i++)
				agencies.getJSONObject(i).put("level", "").put("zizhi", "");
			for (int i = 0; i < workers.length(); i++)
				workers.getJSONObject(i).put("level", "");
			openHome();
			assertTrue(await(() -> at(markers(R.drawable.btn_ditu_biaoju), 39.9207, 116.4325) != null));
			tap(at(markers(R.drawable.btn_ditu_biaoju), 39.9207, 116.4325));
			assertEquals("安达汽车服务镖局", text(root, R.id.biaojustore_name)); // zizhi "0" would add (总镖局)
			// A blank level gives a rating of 0.
			assertEquals(0f, ((RatingBar) root.findViewById(R.id.biaojustore_star)).getRating(), 0);
			tap(markers(R.drawable.btn_ditu_biaoshi).get(0));
			assertTrue(shown(R.id.home_biaoshiinfo));
			assertEquals(0f, ((RatingBar) root.findViewById(R.id.home_biaoshi_star)).getRating(), 0);
		} finally {
			backend().data().put("biaoju", new JSONArray(savedAgencies)).put("biaoche", new JSONArray(savedWorkers));
		}
	}

	@Test
	public void failedListRequestIsNotRepeatedAtOnce() {
		openHome();
		// Waits for the first list and then settles 300 ms, so the initial load has finished
		// before the failure is injected.
		assertTrue(await(() -> markers(R.drawable.btn_ditu_biaoshi).size() > 0));
		settle(300);
		Marker shown = markers(R.drawable.btn_ditu_biaoshi).get(0);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// Calls the failure callback directly with the list request's tag, as a timed-out network
		// call would.
		home.onFail(new IOException("timed out"), "getbaobiaolist");
		assertEquals("获取网络失败", toast());
		settle(1000);
		// The same Marker objects are still on the map a second later.
		assertTrue(markers(R.drawable.btn_ditu_biaoshi).contains(shown)); // no new list replaced the markers
	}

	@Test
	public void typeButtonsAndBookingGuard() {
		openHome();
		// signed out: the book button goes to the login screen
		root.findViewById(R.id.home_bookfixcar).performClick();
		assertEquals(PwdLogin.class.getName(), next(main).getComponent().getClassName());
		signIn("13960000601");

		// one type selected at a time (the third field is the type code)
		int[][] types = { { R.id.home_type_xiche_layout, R.id.home_type_xiche_img, 2 },
				{ R.id.home_type_jiuyuan_layout, R.id.home_type_jiuyuan_img, 4 },
				{ R.id.home_type_baoyang_layout, R.id.home_type_baoyang_img, 1 },
				{ R.id.home_type_weixiu_layout, R.id.home_type_weixiu_img, 0 },
				{ R.id.home_type_kuaijian_layout, R.id.home_type_kuaijian_img, 3 } };
		// Clicking each layout in turn must select only its own image; u == t compares array
		// identity, so only the clicked row expects the selected drawable.
		for (int[] t : types) {
			root.findViewById(t[0]).performClick();
			for (int[] u : types) {
				int res = shadowOf(((ImageView) root.findViewById(u[1])).getDrawable()).getCreatedFromResId();
				assertEquals(u == t ? R.drawable.btn_xuanze_xiuche_selected : R.drawable.btn_xuanze_xiuche, res);
			}
		}
		// once checkcityshow has opened 北京 (131) the booking opens with the chosen type (快检 3)
		assertTrue(await(() -> {
			root.findViewById(R.id.home_bookfixcar).performClick();
			Intent i = next(main);
			return i != null && i.getComponent().getClassName().equals(BookFixCarActivity.class.getName());
		}));
		assertEquals(3, BookFixCarActivity.questionType);

		// without a stored fix the booking is refused
		UserCenter.setCurAddr("");
		root.findViewById(R.id.home_fixcar).performClick();
		assertEquals("位置信息获取失败，请检查网络！", toast());
		assertNull(next(main));
	}

	@Test
	public void cityMissingFromTableOrClosedGetsNotice() {
		// The location system properties drive the fix; they are saved here and written back in
		// finally.
		String city = System.getProperty("location.city"), province = System.getProperty("location.province");
		String address = System.getProperty("location.address");
		try {
			// no usable fix yet: booking says the position is still being located
			System.clearProperty("location.address");
			openHome();
			signIn("13960000602");
			root.findViewById(R.id.home_bookfixcar).performClick();
			assertEquals("正在获取位置信息，暂时还不能为您提供服务。", message(ShadowAlertDialog.getLatestAlertDialog()));
			assertNull(next(main));
			System.setProperty("location.address", address);
			// reset clears the earlier dialog, so getLatestAlertDialog only returns one opened
			// after this point.
			ShadowAlertDialog.reset();

			// a city the area table lacks is closed at once
			System.setProperty("location.city", "拉萨市");
			System.setProperty("location.province", "西藏自治区");
			openHome();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(d);
			// The dialog for a city missing from the area table is already open when openHome
			// returns, so no wait is needed; Guangzhou's closed state comes from a reply, so that
			// case polls.
			assertTrue(message(d).startsWith("拉萨市地区尚未开放"));
			root.findViewById(R.id.home_bookfixcar).performClick();
			// The booking button repeats the notice, with more text after the city name.
			assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("拉萨市地区尚未开放，暂时"));

			// a city in the table that checkcityshow reports closed (广州 257)
			ShadowAlertDialog.reset();
			System.setProperty("location.city", "广州市");
			System.setProperty("location.province", "广东省");
			openHome();
			assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("广州市地区尚未开放"));
		} finally {
			System.setProperty("location.city", city);
			System.setProperty("location.province", province);
			System.setProperty("location.address", address);
		}
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		openHome();
		settle(800);
		// The backend's last version equals the installed one, so after 800 ms no prompt has
		// appeared.
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // appver 1 is the installed version
		// Raising the backend's version to 2 makes the next home tab offer the update; finally
		// sets it back to 1.
		backend().setLastVersion(2);
		try {
			openHome();
			assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("版本升级了，马上点击更新吧！", message(d));
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the tasks queued by the button click before reading the started intent.
			settle(0);
			Intent view = next(main);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString().endsWith("ddbaobiao.apk"));
		} finally {
			backend().setLastVersion(1);
		}
	}
}
