package com.solteto.ddbaobiao.ui.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The service place picker, opened from the booking's address field. */
public class MapCenterActivityTest extends AppTestBase {

	@Test
	public void movingTheMapWritesTheCentreIntoTheBooking() {
		// the position the home tab's fix stored
		UserCenter.setCurLatitute("39.915");
		UserCenter.setCurLongitute("116.404");
		UserCenter.setCurAddr("北京市东城区东长安街");
		ActivityController<BookFixCarActivity> book = Robolectric.buildActivity(BookFixCarActivity.class).setup();
		book.get().findViewById(R.id.bookfixcar_addret).performClick();
		Intent pick = next(book.get());
		assertEquals(MapCenterActivity.class.getName(), pick.getComponent().getClassName());
		book.pause().stop();

		MapCenterActivity a = start(MapCenterActivity.class, pick);
		MapView map = a.findViewById(R.id.map_bmapView);
		assertEquals(39.915, map.getMap().getMapStatus().target.latitude, 1e-9); // opens on the fix
		map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.93, 116.42)));
		settle(50);
		assertEquals("39.930000,116.420000", text(a, R.id.map_text));
		assertEquals("39.930000,116.420000", BookFixCarActivity.addr);
		assertEquals(39.93, BookFixCarActivity.latitude, 1e-9);
		assertEquals(116.42, BookFixCarActivity.logtitude, 1e-9);

		a.findViewById(R.id.header_left).performClick();
		book.restart().start().resume();
		assertEquals("39.930000,116.420000", text(book.get(), R.id.bookfixcar_addret));
	}
}
