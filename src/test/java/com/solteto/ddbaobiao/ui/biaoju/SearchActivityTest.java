/*
 * Starts SearchActivity with a key extra and checks paging, an empty level, how the key is sent
 * and the empty-state images against the test backend. Result rows sit at positions 1 to n between
 * the list header and footer, so a page of 10 results gives a count of 12. Tests that edit backend
 * data or take the backend down restore it in finally.
 */
package com.solteto.ddbaobiao.ui.biaoju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.XListView;

import org.json.JSONObject;
import org.junit.Test;

/** Search (SearchActivity) started as BiaoJuFragment starts it. */
public class SearchActivityTest extends AppTestBase {

	private static SearchActivity search(String key) {
		// The intent is built as the agencies tab builds it, with only the key extra.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class);
		i.putExtra("key", key);
		return start(SearchActivity.class, i);
	}

	@Test
	public void keyIsSentWithEveryPage() {
		// 12 agencies have 北京 in their address, 2 are in 上海
		SearchActivity a = search("北京");
		XListView list = a.findViewById(R.id.search_listview);
		// The first page holds 10 of the 12 matches, plus the header and the footer.
		assertTrue(await(() -> list.getAdapter().getCount() == 12));
		assertEquals("安达汽车服务镖局", text(list.getAdapter().getView(1, null, list), R.id.biaoju_list_name));
		BiaoJuListTest.footer(list).performClick();
		// The footer fetches the last 2 matches, which arrive only if the key is sent again with
		// the page request.
		assertTrue(await(() -> list.getAdapter().getCount() == 14));
		settle(300);
		assertEquals(14, list.getAdapter().getCount());
		assertEquals("望京精工汽修镖局", text(list.getAdapter().getView(12, null, list), R.id.biaoju_list_name));
		BiaoJuListTest.footer(list).performClick();
		assertEquals("没有更多数据", toast());
		// Position 12 is the 12th result, which has id 12.
		list.performItemClick(list.getAdapter().getView(12, null, list), 12, 12);
		assertEquals("12", next(a).getStringExtra("id"));
		// When there are results, the no-result image stays gone.
		assertEquals(android.view.View.GONE, a.findViewById(R.id.search_null).getVisibility());
	}

	@Test
	public void aResultWithAnEmptyLevelShowsNoStars() throws Exception {
		JSONObject first = backend().data().getJSONArray("biaoju").getJSONObject(0);
		Object level = first.get("level");
		first.put("level", "");
		try {
			XListView list = search("北京").findViewById(R.id.search_listview);
			assertTrue(await(() -> list.getAdapter().getCount() == 12));
			android.view.View row = list.getAdapter().getView(1, null, list);
			assertEquals("", text(row, R.id.biaoju_list_level));
			assertEquals(0f, ((RatingBar) row.findViewById(R.id.biaoju_list_levelr)).getRating(), 0f);
		} finally {
			first.put("level", level);
		}
	}

	@Test
	public void aKeyWithSpacesAndAnAmpersandIsSentWhole() throws Exception {
		JSONObject first = backend().data().getJSONArray("biaoju").getJSONObject(0);
		Object description = first.get("description");
		// Only agency 1's description holds the key. One result plus the header and footer, 3
		// rows, shows the key was not cut at the space or the ampersand.
		first.put("description", "钣金 & 喷漆");
		try {
			XListView list = search("钣金 & 喷漆").findViewById(R.id.search_listview);
			assertTrue(await(() -> list.getAdapter().getCount() == 3));
			assertEquals("安达汽车服务镖局", text(list.getAdapter().getView(1, null, list), R.id.biaoju_list_name));
		} finally {
			first.put("description", description);
		}
	}

	@Test
	public void noResultImageWhenNothingMatches() {
		SearchActivity a = search("无此镖局");
		ImageView none = a.findViewById(R.id.search_null);
		assertTrue(await(() -> none.getVisibility() == android.view.View.VISIBLE));
		// The no-result drawable is told apart from the network drawable by its resource id.
		assertEquals(R.drawable.tupian_sousuowujieguo, shadowOf(none.getDrawable()).getCreatedFromResId());
		// With nothing found, only the header and the footer remain.
		assertEquals(2, a.<XListView>findViewById(R.id.search_listview).getAdapter().getCount());
	}

	@Test
	public void networkImageWhenTheBackendFails() {
		// With the backend down, the same image view shows the network drawable instead.
		backend().down = true;
		try {
			SearchActivity a = search("北京");
			ImageView none = a.findViewById(R.id.search_null);
			assertTrue(await(() -> none.getVisibility() == android.view.View.VISIBLE));
			assertEquals(R.drawable.tupian_wangluobugeili, shadowOf(none.getDrawable()).getCreatedFromResId());
		} finally {
			backend().down = false;
		}
	}
}
