/*
 * Walks the brand picker's three ViewFlipper pages (brands at 0, series at 1, models at 2) by
 * tapping rows, and checks the letter headers, the A-Z bar, the back controls and the result
 * intent. The first test starts the picker from the booking screen's own request and hands the
 * result back to the booking. The others start the picker with a bare intent, after copying the
 * brand database or after deleting it.
 */
package com.solteto.ddbaobiao.ui.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.ui.home.BookFixCarActivity;
import com.solteto.ddbaobiao.ui.home.BookFixCarActivityTest;
import com.solteto.ddbaobiao.widget.RightCharacterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Brand picker: brands by letter, series, models; the choice goes back to the booking. */
public class BrandFilterActivityTest extends AppTestBase {

	private static View row(ListView list, int pos) {
		// Each call builds a fresh row, with no recycled view.
		return list.getAdapter().getView(pos, null, list);
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void click(ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, pos);
	}

	private static int page(Activity a) {
		return ((ViewFlipper) a.findViewById(R.id.brand_filter_flipper)).getDisplayedChild();
	}

	private static void touch(View v, int action, float y) {
		// A single-pointer event at x 1 and the given y. The down and up events use the same y.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, y, 0));
	}

	@Test
	public void pickingAModelFillsTheBookingBrand() {
		// The booking is opened for a signed-in user, and its brand button supplies the picker's
		// start intent.
		BookFixCarActivity book = BookFixCarActivityTest.openBooking("13970000201", R.id.home_type_weixiu_layout).get();
		book.findViewById(R.id.bookfixcar_brand_btn).performClick();
		Intent request = next(book);
		BrandFilterActivity picker = start(BrandFilterActivity.class, request);

		ListView brands = picker.findViewById(R.id.brand_page_brand_listview);
		// The test data holds five brands.
		assertTrue(await(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 5));
		// letter headers: A, B over 宝马, none over 本田, D, F
		assertEquals("A", text(row(brands, 0), R.id.item_adapter_aleph_tv));
		assertTrue(shown(row(brands, 1), R.id.item_adapter_aleph_layout));
		assertEquals("宝马", text(row(brands, 1), R.id.item_adapter_name_tv));
		assertTrue(!shown(row(brands, 2), R.id.item_adapter_aleph_layout));
		assertTrue(shown(row(brands, 3), R.id.item_adapter_aleph_layout));
		// logos without an address show the default image
		ImageView logo = row(brands, 0).findViewById(R.id.item_adapter_logo_iv);
		assertEquals(R.drawable.moren_logo_pinpai, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// the A-Z bar: "D" jumps to 大众, lifting hides the letter
		RightCharacterView bar = picker.findViewById(R.id.brand_page_brand_rightchars_view);
		// The bar is laid out by hand so that it has a height. An unlaid view is 0 high, and a
		// touch at y 35 would then land on no letter.
		bar.layout(0, 0, 20, 260);
		touch(bar, MotionEvent.ACTION_DOWN, 35);
		assertEquals("D", text(picker, R.id.brand_page_brand_popup_char_tv));
		assertTrue(picker.findViewById(R.id.brand_page_brand_popup_layout).isShown());
		// The jump selects row 3, the first brand under D.
		assertEquals(3, brands.getSelectedItemPosition());
		touch(bar, MotionEvent.ACTION_UP, 35);
		assertEquals(View.GONE, picker.findViewById(R.id.brand_page_brand_popup_layout).getVisibility());

		click(brands, 0);
		ListView series = picker.findViewById(R.id.brand_page_category_listview);
		assertTrue(await(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2));
		assertEquals("车系选择", text(picker, R.id.header_title));
		assertEquals("一汽-大众奥迪", text(row(series, 0), R.id.item_adapter_group_tv));
		// Within a series group, only the group's first row shows the group header.
		assertTrue(!shown(row(series, 1), R.id.item_adapter_group_layout));

		click(series, 0);
		ListView models = picker.findViewById(R.id.brand_page_model_listview);
		assertTrue(await(() -> models.getAdapter() != null && models.getAdapter().getCount() == 4));
		// Row 0 of the models is the any-model entry.
		assertEquals("不限车型", text(row(models, 0), R.id.item_adapter_model_name_tv));
		// Picking a real model finishes the picker with RESULT_OK, filterId 3, the brand, series
		// and model codes, and the joined text.
		click(models, 1);

		assertTrue(picker.isFinishing());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(3, result.getIntExtra("filterId", 0));
		assertEquals(1, result.getIntExtra("brandCode", 0));
		assertEquals(101, result.getIntExtra("categoryCode", 0));
		assertEquals(10101, result.getIntExtra("modelCode", 0));
		assertEquals("奥迪 奥迪A4L 2015款 30 TFSI 舒适型", result.getStringExtra("content"));
		// The result is passed to the booking, which shows the chosen text in its brand field.
		BookFixCarActivityTest.returnResult(book, request, picker);
		assertEquals("奥迪 奥迪A4L 2015款 30 TFSI 舒适型", text(book, R.id.bookfixcar_brand));
	}

	@Test
	public void backStepsOnePageAndAnyModelReturnsBrandAndSeries() {
		// The database is copied first because this picker starts without going through the
		// booking flow.
		copyDatabase();
		BrandFilterActivity picker = start(BrandFilterActivity.class, new Intent());
		ListView brands = picker.findViewById(R.id.brand_page_brand_listview);
		assertTrue(await(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 5));
		click(brands, 1);
		ListView series = picker.findViewById(R.id.brand_page_category_listview);
		assertTrue(await(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2));
		// back key and header button each step back one page; the top bar too
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, page(picker));
		assertEquals("品牌选择", text(picker, R.id.header_title));
		click(brands, 1);
		// The top strip on the series page also returns to page 0.
		picker.findViewById(R.id.brand_page_category_top_layout).performClick();
		assertEquals(0, page(picker));
		click(brands, 1);
		click(series, 1);
		ListView models = picker.findViewById(R.id.brand_page_model_listview);
		assertTrue(await(() -> models.getAdapter() != null && models.getAdapter().getCount() == 4));
		assertEquals(2, page(picker));
		// From the models page, the header button steps back one page, to the series.
		picker.findViewById(R.id.header_left).performClick();
		assertEquals(1, page(picker));
		assertEquals("车系选择", text(picker, R.id.header_title));
		click(series, 1);
		// From the models page, the series strip goes to page 1 and the brand strip to page 0.
		picker.findViewById(R.id.brand_page_model_category_layout).performClick();
		assertEquals(1, page(picker));
		click(series, 1);
		picker.findViewById(R.id.brand_page_model_brand_layout).performClick();
		assertEquals(0, page(picker));
		click(brands, 1);
		click(series, 1);
		assertTrue(await(() -> models.getAdapter().getCount() == 4));

		// The any-model row returns filterId 2 with the brand code and the brand plus series text,
		// with no model.
		click(models, 0);
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(2, result.getIntExtra("filterId", 0));
		assertEquals(2, result.getIntExtra("brandCode", 0));
		assertEquals("宝马 宝马X5", result.getStringExtra("content"));
	}

	@Test
	public void brandsLoadOnAFirstOpenWhileTheDatabaseIsStillCopied() {
		// A new process with the database file deleted makes the picker load its brands while the
		// copy is still under way.
		newProcess();
		RuntimeEnvironment.getApplication().getDatabasePath("ddbaobiaodb").delete();
		BrandFilterActivity picker = start(BrandFilterActivity.class, new Intent());
		ListView brands = picker.findViewById(R.id.brand_page_brand_listview);
		assertTrue(await(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 5));
	}
}
