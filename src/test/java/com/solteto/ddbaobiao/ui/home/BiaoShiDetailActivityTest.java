/*
 * Opens the worker detail with an id extra and checks its fields, approval badges, image strip,
 * reviews and call button against what the test backend returns for the same worker. open waits
 * until the car number text has its prefix before returning, and strip reaches the row of images
 * inside the scroll view.
 */
package com.solteto.ddbaobiao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.ImagePagerActivity;
import com.solteto.ddbaobiao.common.MyHorizontalScrollView;
import com.solteto.ddbaobiao.ui.biaoju.BiaoJuDetailEvaluationActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** The worker detail, opened from a worker panel's detail with the worker's id. */
public class BiaoShiDetailActivityTest extends AppTestBase {

	private static BiaoShiDetailActivity open(String id) {
		BiaoShiDetailActivity a = start(BiaoShiDetailActivity.class,
				new Intent().putExtra("id", id));
		// Waiting on the car number keeps later reads from running before the load.
		assertTrue(await(() -> text(a, R.id.biaoshidetail_carno).startsWith("镖车号：BC")));
		return a;
	}

	private static boolean shown(BiaoShiDetailActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static ViewGroup strip(BiaoShiDetailActivity a) {
		// The scroll view's only child is the row that holds one view per image.
		return (ViewGroup) ((MyHorizontalScrollView) a.findViewById(R.id.biaoshi_horizontalScrollView)).getChildAt(0);
	}

	@Test
	public void fillsEveryFieldStripAndReviews() throws Exception {
		// Fetching the same worker directly gives the expected review count, image list and first
		// review.
		JSONObject w = new JSONObject(http("biaozhu/getbiaoche.do?id=1", null));
		BiaoShiDetailActivity a = open("1");
		assertEquals("张师傅", text(a, R.id.biaoshidetail_name));
		assertTrue(shown(a, R.id.biaoshidetail_ddapprove_img));
		assertTrue(shown(a, R.id.biaoshidetail_technicianapprove_img));
		// The technician badge answers a tap with a toast, not a new screen.
		a.findViewById(R.id.biaoshidetail_technicianapprove_img).performClick();
		assertEquals("通过技师证认证", toast());
		assertEquals("5.0", text(a, R.id.biaoshidetail_leveltv));
		assertEquals(5.0f, ((RatingBar) a.findViewById(R.id.biaoshidetail_level)).getRating(), 0.01);
		assertEquals("服务项目：维修、保养、快检", text(a, R.id.biaoshidetail_serve));
		assertEquals("镖车号：BC001", text(a, R.id.biaoshidetail_carno));
		assertEquals("车牌号：京A12345", text(a, R.id.biaoshidetail_plateno));
		assertEquals(w.getString("evaluate") + "条", text(a, R.id.biaoshidetail_evaluate)); // 5, more once orders are evaluated
		a.findViewById(R.id.biaoshidetail_phone).performClick();
		assertEquals("tel:13800130001", next(a).getDataString());

		// image strip: four images, arrows, a tap opens the viewer at that image
		assertTrue(shown(a, R.id.biaoshi_pic));
		assertEquals(4, strip(a).getChildCount());
		assertTrue(shown(a, R.id.biaoshidetail_left) && shown(a, R.id.biaoshidetail_right));
		// The third image opens the viewer at index 2 with the whole image list, split on commas.
		strip(a).getChildAt(2).performClick();
		Intent pager = next(a);
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(2, pager.getIntExtra("image_index", -1));
		assertEquals(Arrays.asList(w.getString("images").split(",")), pager.getStringArrayListExtra("image_urls"));

		// three of the five reviews are listed, "more" opens the review list
		ListView list = a.findViewById(R.id.biaoshidetail_list);
		// Subtracting the header and footer leaves 3 listed reviews.
		assertEquals(3, list.getAdapter().getCount() - 2);
		// Position 1 is the first review row after the header.
		View row = list.getAdapter().getView(1, null, list);
		JSONObject first = w.getJSONArray("evaluatelist").getJSONObject(0);
		assertEquals(first.getString("phone"), text(row, R.id.biaoju_list_user));
		assertEquals(first.getString("content"), text(row, R.id.biaoju_list_content));
		assertEquals(first.getString("createtime"), text(row, R.id.biaoju_list_time));
		assertTrue(shown(a, R.id.biaoju_more));
		a.findViewById(R.id.biaoju_more).performClick();
		Intent more = next(a);
		assertEquals(BiaoJuDetailEvaluationActivity.class.getName(), more.getComponent().getClassName());
		// The id reaches the review list inside the extras bundle.
		assertEquals("1", more.getExtras().getString("id"));
	}

	@Test
	public void noArrowsBelowFourImagesNoMoreWhenAllReviewsListed() {
		// worker 2: two images, two reviews, no technician approval
		BiaoShiDetailActivity a = open("2");
		assertEquals(2, strip(a).getChildCount());
		// With two images, neither arrow shows.
		assertTrue(!shown(a, R.id.biaoshidetail_left) && !shown(a, R.id.biaoshidetail_right));
		// All of this worker's reviews are already listed, so the more button is hidden.
		assertTrue(!shown(a, R.id.biaoju_more));
		assertTrue(!shown(a, R.id.biaoshidetail_technicianapprove_img));
		assertTrue(shown(a, R.id.biaoshi_evaluate_layout));
		// worker 3 has no reviews: the review section is hidden
		assertTrue(!shown(open("3"), R.id.biaoshi_evaluate_layout));
	}

	@Test
	public void replyWithoutLevelOrCountShowsNoStarsNoReviews() {
		BiaoShiDetailActivity a = open("1");
		// A reply with an empty review list and no level or evaluate count resets the stars to 0
		// and hides the review section.
		a.onSuccess("{\"retcode\":\"1\",\"evaluatelist\":[]}", "getbiaoche");
		assertEquals(0f, ((RatingBar) a.findViewById(R.id.biaoshidetail_level)).getRating(), 0);
		assertTrue(!shown(a, R.id.biaoshi_evaluate_layout));
	}
}
