/*
 * Checks CarInfoActivity, reached from person-centre menu row 1. Each test first stores a car
 * record on the server through notecarinfo.do, then opens the screen, edits it and reads the
 * record back with car() to see what was saved. Opening waits for the loading dialog to close, so
 * the fields hold the loaded values before any assertion. Covered here are brand picking through
 * BrandFilterActivity, the date popup with its delete button, and submitting. Closing without
 * changes is immediate, while closing after an edit offers a dialog to save or discard.
 */
package com.solteto.ddbaobiao.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.ui.brand.BrandFilterActivity;
import com.solteto.ddbaobiao.ui.home.BookFixCarActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Car info. */
public class CarInfoActivityTest extends PersonMenuBase {

	private CarInfoActivity open(String phone) {
		CarInfoActivity a = fromMenu(phone, 1, CarInfoActivity.class);
		// The loading dialog closes once the record has been loaded, so the fields are filled from
		// here on.
		assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return a;
	}

	private static JSONObject car() throws Exception {
		// A null body makes this a plain read of the signed-in user's stored car record.
		return new JSONObject(http("common/carinfo.do", null));
	}

	@Test
	public void loadsEditsPicksAndSaves() throws Exception {
		signIn("13910000311");
		// Seeded before the screen opens so the load shows these values.
		http("common/notecarinfo.do", "plateno=京A12345&brand=大众&insurance=平安&maintainrecord=换机油"
				+ "&lastrepairtime=2026-01-02&chassisNo=LSV001");
		CarInfoActivity a = open("13910000311");
		assertEquals("京A12345", text(a, R.id.carinfo_num));
		assertEquals("大众", text(a, R.id.carinfo_brand));
		assertEquals("平安", text(a, R.id.carinfo_insure));
		assertEquals("换机油", text(a, R.id.carinfo_fixinfo));
		assertEquals("2026-01-02", text(a, R.id.carinfo_time_tv));
		assertEquals("LSV001", text(a, R.id.carinfo_dipan_num));
		View delete = a.findViewById(R.id.carinfo_time_delete);
		// Shown because a repair date was loaded.
		assertEquals(View.VISIBLE, delete.getVisibility());

		a.findViewById(R.id.carinfo_brand_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BrandFilterActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Hands the picker's reply, with its "content" extra, back to the activity as if
		// BrandFilterActivity had returned it.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("content", "奥迪 A4L"));
		assertEquals("奥迪 A4L", text(a, R.id.carinfo_brand));

		// Clearing the date empties the field and hides the delete button; picking a date below
		// shows the button again.
		delete.performClick();
		assertEquals("", text(a, R.id.carinfo_time_tv));
		assertEquals(View.GONE, delete.getVisibility());
		a.findViewById(R.id.carinfo_time).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datepicker)).updateDate(2026, 2, 5);
		// DatePicker months are zero-based, so month index 2 shows as "03" in the text.
		popup.getContentView().findViewById(R.id.ok).performClick();
		assertEquals("2026-03-05", text(a, R.id.carinfo_time_tv));
		assertEquals(View.VISIBLE, delete.getVisibility());

		a.findViewById(R.id.carinfo_submit).performClick();
		// The screen finishes only after the server answers; the brand is also stored in
		// UserCenter, which is why BookFixCarActivity shows it.
		assertTrue(await(a::isFinishing));
		assertEquals("提交成功", toast());
		assertEquals("奥迪 A4L", UserCenter.getCarBrand());
		assertEquals("2026-03-05", car().getString("lastrepairtime"));
		assertEquals("奥迪 A4L", text(start(BookFixCarActivity.class), R.id.bookfixcar_brand));
	}

	@Test
	public void onlyAnEditAfterLoadingAsksBeforeClosing() throws Exception {
		signIn("13910000312");
		http("common/notecarinfo.do", "plateno=京B1&brand=丰田");
		CarInfoActivity a = open("13910000312");
		assertEquals("京B1", text(a, R.id.carinfo_num));
		// Nothing was edited, so back closes the screen at once with no dialog.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		CarInfoActivity b = open("13910000312");
		((EditText) b.findViewById(R.id.carinfo_num)).setText("京B2");
		// The header's back button asks the same question as the back key.
		b.findViewById(R.id.header_left).performClick();
		assertFalse(b.isFinishing());
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// In this dialog the view with id cancel is labelled save and the one with id ok is
		// labelled discard.
		assertEquals("保存", ((TextView) d.findViewById(R.id.cancel)).getText().toString());
		assertEquals("不保存", ((TextView) d.findViewById(R.id.ok)).getText().toString());
		// Discarding closes the screen without sending anything, so the server keeps the first
		// plate number.
		d.findViewById(R.id.ok).performClick();
		assertTrue(b.isFinishing());
		assertEquals("京B1", car().getString("plateno"));

		CarInfoActivity c = open("13910000312");
		((EditText) c.findViewById(R.id.carinfo_insure)).setText("人保");
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(c.isFinishing());
		// The save choice submits the edit and then closes, so the server gets the new insurance
		// value.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertTrue(await(c::isFinishing));
		assertEquals("人保", car().getString("insurance"));
	}

	@Test
	public void allFiveEmptyIsRefused() throws Exception {
		CarInfoActivity a = open("13910000313");
		((EditText) a.findViewById(R.id.carinfo_dipan_num)).setText("LSV009");
		// Only the chassis number is filled, which is not one of the five fields checked, so the
		// submit is refused.
		a.findViewById(R.id.carinfo_submit).performClick();
		settle(500);
		assertEquals("请填写相关内容", toast());
		assertFalse(a.isFinishing());
		// Nothing was sent, so the server record still has an empty chassis number.
		assertEquals("", car().getString("chassisNo"));
	}
}
