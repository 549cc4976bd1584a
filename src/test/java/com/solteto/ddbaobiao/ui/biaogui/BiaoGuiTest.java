/*
 * Tests the goods tab opened from the main screen and the goods detail screen. openTab keeps the
 * pull-to-refresh view, its inner ListView and the adapter wrapped inside the
 * HeaderViewListAdapter, so row(i) builds goods rows without header offsets; each row shows two
 * goods in a first and a second cell. pull() sends a simulated finger drag, first scrolling to the
 * bottom for a pull up, and this drives the load-more and reload paths. The detail tests start the
 * screen directly with a goods cell's extras and read its description through page().
 */
package com.solteto.ddbaobiao.ui.biaogui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.SlideShowView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** Goods tab (BiaoGuiFragment) and goods detail (BiaoGuiGoodsDetailActivity). */
public class BiaoGuiTest extends AppTestBase {

	/**
	 * Set by openTab; JUnit creates a new instance for each test method, so these fields never
	 * carry over between tests.
	 */
	private MainActivity main;
	private PullToRefreshListView ptr;
	private ListView list;
	private ListAdapter rows;

	/** Opens the goods tab as a user does after the splash. */
	private void openTab() {
		main = openMain();
		main.findViewById(R.id.personcenter_layout).performClick();
		ptr = main.findViewById(R.id.pull_refresh_listview);
		list = ptr.getRefreshableView();
		// The wrapped adapter holds only goods rows, while the outer one also counts the header
		// views, such as the slide show, and any footer.
		rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private View row(int i) {
		return rows.getView(i, null, list);
	}

	/** Drags a finger down (pull down) or up (pull up) across the list and lifts it. */
	private void pull(boolean down) {
		if (!down) {
			// the last goods row in view
			list.setSelection(list.getCount() - 2);
			// later(100) lets the list settle at its new position before the drag starts.
			later(100);
		}
		// The drag starts at the centre of the view.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twelve moves of 40 px each, 16 ms apart, cover 480 px: downward for a pull down and
		// upward for a pull up.
		for (int i = 1; i <= 12; i++) {
			y += down ? 40 : -40;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts at the last moved position, 300 ms after the press.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void goodsTabShowsTwoToARowAndOpensDetail() {
		openTab();
		// Refreshing starts as soon as the tab opens and stops once the first page arrives.
		assertTrue(ptr.isRefreshing());
		// The first page asks for 10 goods, as the query below shows, and two goods to a row gives
		// 5 rows.
		assertTrue(await(() -> rows.getCount() == 5));
		assertFalse(ptr.isRefreshing());
		// The slide show is inside the last header view, at getHeaderViewsCount() - 1 in the outer
		// adapter.
		SlideShowView ads = (SlideShowView) list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list)
				.findViewById(R.id.slideshowview);
		// The first child of the SlideShowView is the ViewPager; its two ads load asynchronously.
		assertTrue(await(() -> ((ViewPager) ads.getChildAt(0)).getAdapter() != null
				&& ((ViewPager) ads.getChildAt(0)).getAdapter().getCount() == 2));
		View first = row(0);
		assertEquals("机油滤芯", text(first, R.id.goods_first_name_tv));
		assertEquals("￥35", text(first, R.id.goods_first_price_tv));
		assertEquals("空气滤芯", text(first, R.id.goods_second_name_tv));
		// The second cell of row 0 holds goods id 2 and passes its id, name and price as extras.
		first.findViewById(R.id.goods_second_layout).performClick();
		Intent detail = next(main);
		assertEquals(BiaoGuiGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("空气滤芯", detail.getStringExtra("name"));
		assertEquals("45", detail.getStringExtra("price"));
	}

	@Test
	public void pullUpAddsPagesUntilTotalrowAndPullDownReloads() {
		openTab();
		assertTrue(await(() -> rows.getCount() == 5));
		pull(false);
		// 13 goods: six full rows and a last row with its second cell hidden
		assertTrue(await(() -> rows.getCount() == 7));
		View last = row(6);
		assertEquals("洗车液", text(last, R.id.goods_first_name_tv));
		assertEquals(View.VISIBLE, last.findViewById(R.id.goods_first_layout).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.goods_second_layout).getVisibility());
		assertEquals(View.VISIBLE, row(5).findViewById(R.id.goods_second_layout).getVisibility());
		settle(500);
		// A second pull up, after all goods are loaded, gets a toast and no new rows; settle lets
		// the refused load finish before the count is checked.
		pull(false);
		assertEquals("没有更多数据了", toast());
		settle(500);
		assertEquals(7, rows.getCount());
		ViewPager ads = (ViewPager) ((SlideShowView) list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list)
				.findViewById(R.id.slideshowview)).getChildAt(0);
		// The old adapter is kept so the test can see the ad pager receive a new one after the
		// reload.
		Object shown = ads.getAdapter();
		list.setSelection(0);
		later(100);
		// A pull down from the top reloads from start 0, so the count drops back to 5 and the ads
		// are fetched again.
		pull(true);
		assertTrue(await(() -> rows.getCount() == 5 && ads.getAdapter() != shown));
		assertEquals(2, ads.getAdapter().getCount());
	}

	@Test
	public void pullDownEndsOnARefusalAndStillReplacesWhenOnlyTheAdsFail() throws Exception {
		// The raw first-page reply is fetched in advance so it can be handed to the fragment by
		// hand later.
		String page = http("biaozhu/getgoodslist.do?start=0&limit=10", null);
		openTab();
		assertTrue(await(() -> rows.getCount() == 5));
		settle(300);
		list.setSelection(0);
		later(100);
		BiaoGuiFragment tab = (BiaoGuiFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		// the pulls' requests are held; their replies are handed over in the order each fault needs
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		// With the executor paused, the pull's own requests never complete by themselves; only the
		// onSuccess and onFail calls below deliver replies.
		pull(true);
		later(1000);
		assertTrue(ptr.isRefreshing());
		// A reply with retcode 0 is a refusal, and it must still end the refresh.
		tab.onSuccess("{\"retcode\":\"0\",\"retmsg\":\"失败\"}", "getgoodslist");
		assertFalse(ptr.isRefreshing());
		pull(true);
		later(1000);
		// The ads request fails but the goods page succeeds, and the rows are still replaced,
		// staying at 5.
		tab.onFail(new java.io.IOException("ads"), "advertisetype");
		tab.onSuccess(page, "getgoodslist");
		assertEquals(5, rows.getCount());
	}

	/** Started with the extras a goods cell passes. */
	private static BiaoGuiGoodsDetailActivity detail(String id, String name, String price) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BiaoGuiGoodsDetailActivity.class);
		i.putExtra("id", id);
		i.putExtra("name", name);
		i.putExtra("price", price);
		return start(BiaoGuiGoodsDetailActivity.class, i);
	}

	/** What the WebView shows: loadData's text is a data: URL that ends at its first '#'; loadDataWithBaseURL's shows whole. */
	private static String page(WebView web) {
		ShadowWebView.LoadData d = shadowOf(web).getLastLoadData();
		ShadowWebView.LoadDataWithBaseURL b = shadowOf(web).getLastLoadDataWithBaseURL();
		// loadData takes priority when both exist. split keeps the text before the first '#', or
		// the whole text when there is none. null means neither method has run yet, which the
		// await calls poll on.
		return d != null ? d.data.split("#")[0] : b != null ? b.data : null;
	}

	@Test
	public void goodsDetailShowsExtrasAtOnceThenItsDetail() {
		BiaoGuiGoodsDetailActivity a = detail("1", "机油滤芯", "35");
		assertEquals("机油滤芯", text(a, R.id.goods_name_tv));
		assertEquals("￥35", text(a, R.id.goods_price_tv));
		WebView web = a.findViewById(R.id.goods_desc_webview);
		// The description loads asynchronously.
		assertTrue(await(() -> page(web) != null));
		assertTrue(page(web).contains("机油滤芯，原厂品质"));
		ViewPager pager = (ViewPager) ((SlideShowView) a.findViewById(R.id.slideshowview)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		a.findViewById(R.id.goods_call_btn).performClick();
		assertEquals("tel:4000-123-456", next(a).getDataString());
	}

	@Test
	public void goodsDetailDefaultsForMissingImagesContentAndPhone() {
		// 洗车液 has only its list image, no content and no phone
		BiaoGuiGoodsDetailActivity a = detail("13", "洗车液", "25");
		WebView web = a.findViewById(R.id.goods_desc_webview);
		assertTrue(await(() -> page(web) != null));
		assertTrue(page(web).contains("暂无商品描述信息"));
		ViewPager pager = (ViewPager) ((SlideShowView) a.findViewById(R.id.slideshowview)).getChildAt(0);
		assertEquals(1, pager.getAdapter().getCount());
		// This item has no phone of its own, yet the call button still shows and dials the same
		// number as item 1.
		assertEquals(View.VISIBLE, a.findViewById(R.id.goods_call_layout).getVisibility());
		a.findViewById(R.id.goods_call_btn).performClick();
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000-123-456", dial.getDataString());
	}
}
