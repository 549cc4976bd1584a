/*
 * Checks paging and read marks in NewsActivity, opened from menu row 2. The list has a header and
 * a load-more footer, so rows() subtracts two and row() shifts each index by one. The first page
 * shows 10 messages, the footer loads the rest, and unread rows show a mark. Opening the list a
 * second time shows the mark gone on rows already shown.
 */
package com.solteto.ddbaobiao.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;

import org.junit.Test;

/** Messages. */
public class NewsActivityTest extends PersonMenuBase {

	/** Rows without the list's header and footer. */
	private static int rows(NewsActivity a) {
		// For example, 12 adapter entries mean 10 message rows.
		return ((ListView) a.findViewById(R.id.news_list)).getAdapter().getCount() - 2;
	}

	private static View row(NewsActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.news_list);
		// The +1 skips the header.
		return list.getAdapter().getView(i + 1, null, list);
	}

	@Test
	public void pagesOfMessagesThenReadOnesHideTheMark() throws Exception {
		String phone = "13910000321";
		signIn(phone); // the welcome message, then one message per order
		// 11 orders plus the welcome message make 12 messages: 10 on the first page and 2 on the
		// second.
		for (int i = 0; i < 11; i++)
			http("biaozhu/addtask.do", "type=0&brand=b&address=a&latitude=39.9&longitude=116.4&maintenancetime=t" + i);
		// Cleared first so the check below proves that loading the list set it.
		MainActivity.newmes = false;
		NewsActivity a = fromMenu(phone, 2, NewsActivity.class);
		assertTrue(await(() -> rows(a) == 10));
		assertTrue(MainActivity.newmes);
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.news_list_isread).getVisibility());

		ListView list = (ListView) a.findViewById(R.id.news_list);
		// The last adapter entry is the footer, and clicking it loads the next page; later(2000)
		// lets the request's delay pass.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		later(2000);
		assertTrue(await(() -> rows(a) == 12));
		// The welcome message is the oldest, so with newest first it is the last row.
		assertEquals("欢迎使用滴滴保镖，预约维修、保养、洗车、快检和救援服务", text(row(a, 11), R.id.news_list_content));
		assertEquals(View.VISIBLE, row(a, 11).findViewById(R.id.news_list_isread).getVisibility());

		NewsActivity again = start(NewsActivity.class);
		assertTrue(await(() -> rows(again) == 10));
		// Messages shown on the first visit are now read, so the mark is hidden.
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.news_list_isread).getVisibility());
	}
}
