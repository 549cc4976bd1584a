/*
 * Exercises the agencies tab inside MainActivity. openTab waits for a location, switches to the
 * tab and waits for the first page; each test then reads rows through the adapter and taps list
 * items, sort bars, the footer and buttons. Rows 0 to 2 are the pull header, the carousel and the
 * inline sort bar, so agency n (counting from 0) sits at row n + 3, with the footer after the last
 * agency. Tests that change backend data or system properties put the old values back in finally
 * blocks.
 */
package com.solteto.ddbaobiao.ui.biaoju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.SlideShowView;
import com.solteto.ddbaobiao.common.XListView;
import com.solteto.ddbaobiao.ui.home.PwdLogin;

import org.json.JSONObject;
import org.junit.Test;

/** Agencies tab (BiaoJuFragment): pages, sort bars, distances, badge, detail, search, carousel, person button. */
public class BiaoJuListTest extends AppTestBase {

	/**
	 * Both fields are set by openTab and are usable only after it has run.
	 */
	private MainActivity main;
	private XListView list;

	/** Opens the agencies tab once the position is known, and waits for the first page. */
	private void openTab() {
		main = openMain();
		// The tab opens only once a latitude is stored, since the expected distances and sort
		// order depend on the position.
		assertTrue(await(() -> !UserCenter.getCurLatitute().isEmpty()));
		main.findViewById(R.id.message_layout).performClick();
		list = main.findViewById(R.id.biaoju_list);
		// XListView's header, the carousel head, the inline sort bar, 10 agencies, the footer
		assertTrue(await(() -> list.getAdapter().getCount() == 14));
	}

	private View row(int pos) {
		// A null convertView makes the adapter build a fresh row, so no read ever sees a recycled
		// view.
		return list.getAdapter().getView(pos, null, list);
	}

	private String name(int pos) {
		return text(row(pos), R.id.biaoju_list_name);
	}

	static View footer(View list) {
		// The grandparent of the hint text is the footer view that takes the load-more click. This
		// method is static so the search and review list tests can use it too.
		return (View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent().getParent();
	}

	@Test
	public void agenciesTabShowsPageAdsAndOpensScreens() {
		openTab();
		assertEquals("上次更新：刚刚", text(row(0), R.id.xlistview_header_text));
		assertEquals("下拉刷新", text(row(0), R.id.xlistview_header_hint_textview));
		SlideShowView ads = row(1).findViewById(R.id.slideshowview);
		assertTrue(await(() -> ((ViewPager) ads.getChildAt(0)).getAdapter() != null
				&& ((ViewPager) ads.getChildAt(0)).getAdapter().getCount() == 3));
		// Row 3 is the first agency.
		assertEquals("安达汽车服务镖局", name(3));
		assertEquals("4.5", text(row(3), R.id.biaoju_list_level));
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.biaoju_list_renzheng_img).getVisibility());
		assertEquals("丰台诚信汽修镖局", name(8));
		assertEquals(View.GONE, row(8).findViewById(R.id.biaoju_list_renzheng_img).getVisibility());

		// Clicking the first agency's row hands its id and name to the detail screen.
		list.performItemClick(row(3), 3, 3);
		Intent detail = next(main);
		assertEquals(BiaoJuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		assertEquals("安达汽车服务镖局", detail.getStringExtra("title"));

		((EditText) main.findViewById(R.id.biaoju_searchet)).setText("朝阳");
		main.findViewById(R.id.biaoju_search).performClick();
		Intent search = next(main);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("朝阳", search.getStringExtra("key"));

		// The person button sits two levels above the list. Signed out, it opens the password
		// login; after signIn, the same tap opens the slide menu.
		View person = ((View) list.getParent().getParent()).findViewById(R.id.personcenter);
		person.performClick();
		assertEquals(PwdLogin.class.getName(), next(main).getComponent().getClassName());
		signIn("13980000801");
		person.performClick();
		assertTrue(MainActivity.mySlidMenu.isOpened());
	}

	@Test
	public void pagingStopsAtTotalrowAndClicksSkipThreeHeaders() {
		openTab();
		// Row 2 is the inline sort bar, so a click on it starts nothing.
		list.performItemClick(row(2), 2, 2);
		assertNull(next(main));
		footer(list).performClick();
		// The second page brings the last 4 of the 14 agencies, in rows 13 to 16, and the footer
		// moves to row 17.
		assertTrue(await(() -> list.getAdapter().getCount() == 18));
		assertEquals("大兴金盾汽车镖局", name(12));
		assertEquals("徐汇快捷汽服镖局", name(16));
		list.performItemClick(row(16), 16, 16);
		// Row 16 holds agency index 13, the 14th agency, hence id 14.
		assertEquals("14", next(main).getStringExtra("id"));
		footer(list).performClick();
		assertEquals("没有更多数据", toast());
		settle(300);
		// After the toast, no further request adds rows.
		assertEquals(18, list.getAdapter().getCount());
	}

	@Test
	public void bothSortBarsChangeTheOrderSent() {
		openTab();
		// The distance sort in the inline bar reorders the first page.
		row(2).findViewById(R.id.home_list_distance).performClick();
		assertTrue(await(() -> "东城老马汽修镖局".equals(name(3))));
		assertEquals("安达汽车服务镖局", name(4));

		// The star sort in the top header bar reorders the list too, and the page stays at 10
		// agencies.
		main.findViewById(R.id.home_head).findViewById(R.id.home_list_star).performClick();
		assertTrue(await(() -> "海淀车管家镖局".equals(name(3))));
		settle(500);
		assertEquals(14, list.getAdapter().getCount());
		// the next page keeps the order: levels 3.5 (nearest first), 3.0, 2.5 end the list
		footer(list).performClick();
		assertTrue(await(() -> list.getAdapter().getCount() == 18));
		assertEquals("大兴金盾汽车镖局", name(13));
		assertEquals("昌平百顺汽修镖局", name(16));
	}

	@Test
	public void listShowsANewPageAndAFailedRefreshEmptiesIt() throws Exception {
		// ad 301 without its image: the ad request fails, so only the page's own reply can tell the list
		JSONObject ad = backend().data().getJSONArray("ads").getJSONObject(0);
		Object img = ad.remove("img");
		try {
			openTab();
			settle(300);
			row(2).findViewById(R.id.home_list_distance).performClick();
			assertTrue(await(() -> "东城老马汽修镖局".equals(name(3))));
			settle(300);
			// The row read here is the one actually on screen, not a fresh adapter view, so the
			// visible list must have been redrawn in the new order.
			View shown = list.getChildAt(3 - list.getFirstVisiblePosition());
			assertEquals("东城老马汽修镖局", text(shown, R.id.biaoju_list_name));
		} finally {
			ad.put("img", img);
		}
		// A sort tap while the backend is down empties the list to the three head rows and the
		// footer, 4 rows in all.
		backend().down = true;
		try {
			row(2).findViewById(R.id.home_list_default).performClick();
			assertTrue(await(() -> list.getAdapter().getCount() == 4));
			assertEquals(4, list.getCount());
		} finally {
			backend().down = false;
		}
	}

	@Test
	public void anAgencyWithAnEmptyLevelShowsNoStars() throws Exception {
		JSONObject first = backend().data().getJSONArray("biaoju").getJSONObject(0);
		Object level = first.get("level");
		// An empty level string is expected to show as blank text and zero stars.
		first.put("level", "");
		try {
			openTab();
			assertEquals("", text(row(3), R.id.biaoju_list_level));
			assertEquals(0f, ((RatingBar) row(3).findViewById(R.id.biaoju_list_levelr)).getRating(), 0f);
		} finally {
			first.put("level", level);
		}
	}

	@Test
	public void distancesInMetresBelow1000AndKilometresAbove() {
		// stand 556 m from 东城老马汽修镖局
		System.setProperty("location.latitude", "39.9337");
		System.setProperty("location.longitude", "116.4125");
		try {
			openTab();
		} finally {
			// These coordinates are put back in finally so later tests start from them.
			System.setProperty("location.latitude", "39.915");
			System.setProperty("location.longitude", "116.404");
		}
		// Distances of 1000 m or more show kilometres with one decimal, while shorter ones show
		// whole metres, as the 556 m row does.
		assertEquals("2.2公里", text(row(3), R.id.biaoju_list_diatance));
		assertEquals("3.9公里", text(row(4), R.id.biaoju_list_diatance));
		assertEquals("东城老马汽修镖局", name(6));
		assertEquals("556米", text(row(6), R.id.biaoju_list_diatance));
	}
}
