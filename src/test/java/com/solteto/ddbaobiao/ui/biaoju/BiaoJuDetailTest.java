/*
 * Drives the agency detail screen, its review list and the image viewer by starting each with the
 * string or int extras its caller passes, then reading back the views and the intents they start.
 * The helper intent builds the start intent, detail starts the agency screen and waits until the
 * loaded name matches the title, and opens taps a view and checks the image viewer intent that the
 * tap started. Tests that set backend().down reset it in a finally block so the next test finds
 * the backend answering.
 */
package com.solteto.ddbaobiao.ui.biaoju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.ImagePagerActivity;
import com.solteto.ddbaobiao.common.XListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Agency detail, review list, image viewer, each started with the extras its caller passes. */
public class BiaoJuDetailTest extends AppTestBase {

	/**
	 * Extras come in key/value pairs: intent(cls, "id", "1", "title", "x") puts id=1 when k is 0
	 * and title=x when k is 2. An odd number of extras would throw ArrayIndexOutOfBoundsException
	 * on extras[k + 1].
	 */
	private static Intent intent(Class<? extends Activity> cls, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}

	private static BiaoJuDetailActivity detail(String id, String title) {
		BiaoJuDetailActivity a = start(BiaoJuDetailActivity.class, intent(BiaoJuDetailActivity.class, "id", id, "title", title));
		// Waiting until the name view shows the title keeps callers from reading the other fields
		// before the detail has loaded.
		assertTrue(await(() -> text(a, R.id.biaojudetail_name).equals(title)));
		return a;
	}

	/** Taps the view and returns the ImagePagerActivity intent it started. */
	private static Intent opens(Activity a, View v, int index, int count) {
		// next(a) is read right after the click, so the click must start its activity at once. The
		// index is the tapped image's position, and count is the size of the URL list that image
		// belongs to.
		v.performClick();
		Intent i = next(a);
		assertEquals(ImagePagerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(index, i.getIntExtra("image_index", -1));
		assertEquals(count, i.getStringArrayListExtra("image_urls").size());
		return i;
	}

	@Test
	public void detailShowsAgencyImagesReviewsAndDials() {
		BiaoJuDetailActivity a = detail("1", "安达汽车服务镖局");
		assertEquals("名称：安达汽车服务镖局", text(a, R.id.biaojudetail_biaojuname));
		assertEquals("010-65550000", text(a, R.id.biaojudetail_phone));
		assertEquals("4.5", text(a, R.id.biaojudetail_starstv));
		assertEquals("地址：北京市朝阳区建国路88号", text(a, R.id.biaojudetail_addr));
		assertEquals("服务项目：发动机维修、钣金喷漆、保养", text(a, R.id.biaojudetail_describe));
		assertEquals("12条", text(a, R.id.biaojudetail_num));
		// four environment images: the strip with its arrows
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.biaoju_horizontalScrollView)).getChildAt(0);
		// Four environment images fill the strip, and at this count the right arrow is visible.
		assertEquals(4, strip.getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.biaojudetail_right).getVisibility());
		// The third child, at position 2, opens the viewer at index 2 of all four environment
		// image URLs.
		Intent img = opens(a, strip.getChildAt(2), 2, 4);
		assertTrue(img.getStringArrayListExtra("image_urls").get(2).endsWith("/files/biaoju1_env3.png"));
		// the three certificates, each at its own index
		opens(a, a.findViewById(R.id.biaojudetail_renzhengzizhi_ddbj_img), 0, 3);
		opens(a, a.findViewById(R.id.biaojudetail_renzhengzizhi_yyzz_img), 1, 3);
		Intent dlxk = opens(a, a.findViewById(R.id.biaojudetail_renzhengzizhi_dlxk_img), 2, 3);
		assertTrue(dlxk.getStringArrayListExtra("image_urls").get(2).endsWith("/files/biaoju1_dlxk.png"));
		// the first three reviews, and "more" for the other nine
		ListView list = a.findViewById(R.id.biaojudetail_list);
		// The wrapped adapter counts only review rows and leaves out the list's header and footer
		// views, so 3 of the 12 reviews are listed.
		assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		View more = a.findViewById(R.id.biaoju_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The tap hands over the agency id and from=biaoju, which the review page test below
		// treats as the agency review type.
		more.performClick();
		Intent reviews = next(a);
		assertEquals(BiaoJuDetailEvaluationActivity.class.getName(), reviews.getComponent().getClassName());
		assertEquals("1", reviews.getStringExtra("id"));
		assertEquals("biaoju", reviews.getStringExtra("from"));
		// The dial intent carries a tel: number that differs from the landline shown in the phone
		// field, so the URI is checked on its own.
		a.findViewById(R.id.biaojudetail_phone_bt).performClick();
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13910000001", dial.getDataString());
	}

	@Test
	public void emptySectionsHideAndTrailingCrlfIsTrimmed() {
		// 徐汇快捷汽服镖局: address and services end in CRLF, no images, no reviews, no platform certificate
		BiaoJuDetailActivity a = detail("14", "徐汇快捷汽服镖局");
		// The expected texts have the trailing CRLF removed from both the address and the
		// services.
		assertEquals("地址：上海市徐汇区漕溪北路88号", text(a, R.id.biaojudetail_addr));
		assertEquals("服务项目：空调维修、电路检修", text(a, R.id.biaojudetail_describe));
		// With no images and no reviews, the environment section, the review layout and the more
		// button are all gone.
		assertEquals(View.GONE, a.findViewById(R.id.biaojudetail_huanjing).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.biaojudetail_evaluation_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.biaoju_more).getVisibility());
		// Without the platform certificate only its own layout hides. The certificate section
		// stays, and the other two certificates move to indices 0 and 1 of a two-URL list.
		assertEquals(View.GONE, a.findViewById(R.id.biaojudetail_renzhengzizhi_ddbj_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.biaojudetail_renzhengzizhi_layout).getVisibility());
		opens(a, a.findViewById(R.id.biaojudetail_renzhengzizhi_yyzz_img), 0, 2);
		opens(a, a.findViewById(R.id.biaojudetail_renzhengzizhi_dlxk_img), 1, 2);
	}

	@Test
	public void earlyCertificateTapAndAReplyWithoutLevelOrReviewCount() throws Exception {
		// The reply is fetched while the backend is still up, then stripped of level and evaluate
		// so it can be fed to the screen by hand.
		org.json.JSONObject reply = new org.json.JSONObject(http("biaozhu/getbiaoju.do?id=1", null));
		reply.remove("level");
		reply.remove("evaluate");
		// With the backend down, the screen's own request fails, so only the hand-fed onSuccess
		// below supplies data.
		backend().down = true;
		try {
			BiaoJuDetailActivity a = start(BiaoJuDetailActivity.class, intent(BiaoJuDetailActivity.class, "id", "1", "title", "安达汽车服务镖局"));
			// tapped before any reply: nothing to show yet
			a.findViewById(R.id.biaojudetail_renzhengzizhi_ddbj_img).performClick();
			// Before any reply there are no certificate URLs yet, so the tap starts nothing.
			assertNull(next(a));
			// The trimmed reply is fed under the getbiaoju tag. A missing level leaves the level
			// text empty and the stars at 0, and the certificate tap then works.
			a.onSuccess(reply.toString(), "getbiaoju");
			assertEquals("", text(a, R.id.biaojudetail_starstv));
			assertEquals(0f, a.<RatingBar>findViewById(R.id.biaojudetail_stars).getRating(), 0f);
			opens(a, a.findViewById(R.id.biaojudetail_renzhengzizhi_ddbj_img), 0, 3);
		} finally {
			backend().down = false;
		}
	}

	@Test
	public void refreshTellsTheListItsReviewsWereDropped() {
		BiaoJuDetailEvaluationActivity a = start(BiaoJuDetailEvaluationActivity.class,
				intent(BiaoJuDetailEvaluationActivity.class, "id", "1", "from", "biaoju"));
		XListView list = a.findViewById(R.id.biaojudetail_evaluation_list);
		// The 12 rows are 10 reviews plus the header and the footer.
		assertTrue(await(() -> list.getAdapter().getCount() == 12));
		// the pull's release: the old page is dropped before the new one comes
		list.see();
		assertEquals(2, list.getCount());
		assertTrue(await(() -> list.getCount() == 12));
	}

	@Test
	public void reviewPagesOfAgencyAndOfWorker() throws Exception {
		// from the agency detail's "more": type 1, agency 1 has 12 reviews
		BiaoJuDetailEvaluationActivity a = start(BiaoJuDetailEvaluationActivity.class,
				intent(BiaoJuDetailEvaluationActivity.class, "id", "1", "from", "biaoju"));
		XListView list = a.findViewById(R.id.biaojudetail_evaluation_list);
		assertTrue(await(() -> list.getAdapter().getCount() == 12));
		BiaoJuListTest.footer(list).performClick();
		// The second page adds agency 1's last 2 of 12 reviews, giving 14 rows.
		assertTrue(await(() -> list.getAdapter().getCount() == 14));
		BiaoJuListTest.footer(list).performClick();
		// A third tap finds all 12 reviews loaded and only shows the no-more-data toast.
		assertEquals("没有更多数据", toast());
		// from the worker detail's "more": type 0, worker 1 has 5 reviews (more once orders are evaluated)
		int rows = Math.min(10, new org.json.JSONObject(http("biaozhu/getbiaoche.do?id=1", null)).getInt("evaluate")) + 2;
		BiaoJuDetailEvaluationActivity w = start(BiaoJuDetailEvaluationActivity.class,
				intent(BiaoJuDetailEvaluationActivity.class, "id", "1", "from", "biaoshi"));
		XListView wl = w.findViewById(R.id.biaojudetail_evaluation_list);
		assertTrue(await(() -> wl.getAdapter().getCount() == rows));
		// Settling and then checking again shows that no second page was fetched on its own.
		settle(300);
		assertEquals(rows, wl.getAdapter().getCount());
	}

	@Test
	public void imagePagerStartsAtIndexAndPages() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
		String files = "http://127.0.0.1:" + backend().port() + "/app-api/files/";
		i.putExtra("image_urls", new ArrayList<String>(Arrays.asList(files + "biaoju1_dd.png",
				files + "biaoju1_yyzz.png", files + "biaoju1_dlxk.png")));
		// Index 1 opens the viewer on the second page. The indicator shows the one-based page over
		// the count, so it reads 2/3.
		i.putExtra("image_index", 1);
		ImagePagerActivity a = start(ImagePagerActivity.class, i);
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(a, R.id.indicator));
		// Moving the pager updates the indicator, to 3/3 here and to 1/3 below.
		pager.setCurrentItem(2);
		assertEquals("3/3", text(a, R.id.indicator));
		pager.setCurrentItem(0);
		assertEquals("1/3", text(a, R.id.indicator));
	}
}
