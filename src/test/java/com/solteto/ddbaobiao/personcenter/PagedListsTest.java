/*
 * Drives three paged screens reached from the person-centre menu and checks how many rows each one
 * loads, the start/limit query each request carried, and where a tapped row leads. Row counts come
 * from the list adapter minus its header and footer. requests() reads the request URLs back from
 * the log under the ddbaobiao tag and keeps only their query strings. pagedArticles holds the
 * article flow the help and maintenance screens share: wait for 20 rows, click the last adapter
 * view to load more, compare both queries, then tap row 1 and check the WebActivity intent it
 * fires.
 */
package com.solteto.ddbaobiao.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.WebActivity;
import com.task.API;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Insurance, maintenance articles, help (and the web page they open). */
public class PagedListsTest extends PersonMenuBase {

	/** Rows of the list without its header and footer. */
	private static int rows(ListView list) {
		// Two is subtracted for the header and footer around the data rows, so 20 loaded articles
		// give an adapter count of 22.
		return list.getAdapter().getCount() - 2;
	}

	private static void loadMore(ListView list) {
		// The last adapter position is the footer, and clicking a freshly built view of it asks
		// for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	private static List<String> requests(String path) {
		List<String> urls = new ArrayList<String>();
		// Each logged message containing the path is taken as a request URL and only the text
		// after the first '?' is kept; a message with no '?' is kept whole, because indexOf gives
		// -1 and substring(0) returns everything.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ddbaobiao"))
			if (item.msg.contains(path))
				urls.add(item.msg.substring(item.msg.indexOf('?') + 1));
		return urls;
	}

	/** First page of 20 through see(), then pages of 10; a row opens WebActivity with its id and title. */
	private Intent pagedArticles(Activity a, int listId, String path, int total) {
		ListView list = (ListView) a.findViewById(listId);
		// await polls until the first page has arrived, since the load is asynchronous.
		assertTrue(await(() -> rows(list) == 20));
		loadMore(list);
		assertTrue(await(() -> rows(list) == total));
		// Exactly two requests in this order: the second starts where the first ended and asks for
		// only 10. For 25 articles that gives 20 + 5 rows, and for 22 it gives 20 + 2, so any
		// third request or other limit fails here.
		assertEquals(List.of("start=0&limit=20", "start=20&limit=10"), requests(path));
		// Position 1 is the first data row after the header; its title is read before the click so
		// it can be compared with the intent extra.
		String title = text(list.getAdapter().getView(1, null, list), R.id.singletext_text);
		list.performItemClick(null, 1, 1);
		Intent web = next(a);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra("title"));
		return web;
	}

	@Test
	public void insurancePagesAndRowDials() {
		BuyInsureActivity a = fromMenu("13910000331", 3, BuyInsureActivity.class);
		ListView list = (ListView) a.findViewById(R.id.buyinsure_list);
		assertTrue(await(() -> rows(list) == 10));
		loadMore(list);
		assertTrue(await(() -> rows(list) == 12));
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("人保车险", text(row, R.id.insurance_name));
		row.findViewById(R.id.insurance_phone).performClick();
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95510", dial.getDataString());
	}

	@Test
	public void articlesPageTwentyThenTenAndOpenWeb() {
		BaoyangActivity a = fromMenu("13910000332", 4, BaoyangActivity.class);
		Intent web = pagedArticles(a, R.id.baoyang_list, "getarticlelist", 25);
		assertEquals("101", web.getStringExtra("id"));
	}

	@Test
	public void helpPagesTwentyThenTenAndWebPageShowsGethtml() {
		HelpActivity a = fromMenu("13910000333", 5, HelpActivity.class);
		Intent web = pagedArticles(a, R.id.help_list, "getHelplist", 22);
		assertEquals("201", web.getStringExtra("id"));
		WebActivity page = start(WebActivity.class, web);
		assertEquals("如何预约维修", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
		assertEquals(API.gethtml("201"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
