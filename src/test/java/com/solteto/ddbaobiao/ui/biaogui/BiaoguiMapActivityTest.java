/*
 * Starts the locker map with one locker's details as string extras and checks the marker, the text
 * shown over it and the locker panel. At first the map has a single child, the marker view tagged
 * with its Marker. Tapping the marker adds a second child, the number text, and shows the panel; a
 * tap on the map removes that text and hides the panel while the marker stays. child() tells the
 * two apart by whether the tag is a Marker.
 */
package com.solteto.ddbaobiao.ui.biaogui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.R;

import org.junit.Test;

/** The locker map, started with the locker's phone, addr, name, num, latitude and longitude. */
public class BiaoguiMapActivityTest extends AppTestBase {

	/**
	 * Returns the first child whose is-a-Marker test equals the flag, or null when there is none,
	 * which the final checks rely on.
	 */
	private static View child(MapView map, boolean marker) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if ((map.getChildAt(i).getTag() instanceof Marker) == marker)
				return map.getChildAt(i);
		}
		return null;
	}

	@Test
	public void markerTapShowsNumberAndLockerPanelMapTapHidesThem() {
		BiaoguiMapActivity a = start(BiaoguiMapActivity.class, new Intent().putExtra("phone", "010-80001000")
				.putExtra("addr", "北京市朝阳区建国门外大街1号").putExtra("name", "国贸镖柜").putExtra("num", "12")
				.putExtra("latitude", "39.9087").putExtra("longitude", "116.4575"));
		// settle(50) gives the map time to place its marker before the children are counted.
		settle(50);
		MapView map = a.findViewById(R.id.biaogui_bmapView);
		assertEquals(1, map.getChildCount());
		Marker marker = (Marker) child(map, true).getTag();
		assertEquals(39.9087, marker.getPosition().latitude, 1e-9);
		// The map centres on the locker, so its target longitude equals the longitude extra.
		assertEquals(116.4575, map.getMap().getMapStatus().target.longitude, 1e-9);
		View panel = a.findViewById(R.id.biaoguiinfo);
		// Before any tap the panel is not visible, whether it is hidden or gone.
		assertTrue(panel.getVisibility() != View.VISIBLE);

		child(map, true).performClick();
		// The number text is the only child that is not a marker, and the tap is what adds it.
		assertEquals("编号：12", ((TextView) child(map, false)).getText().toString());
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("镖柜编号：12", text(a, R.id.biaogui_num));
		assertEquals("北京市朝阳区建国门外大街1号", text(a, R.id.biaogui_addr));
		assertEquals("责任人：国贸镖柜", text(a, R.id.biaogui_name));
		a.findViewById(R.id.biaogui_phone).performClick();
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-80001000", dial.getDataString());

		map.performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(child(map, false));
		assertNotNull(child(map, true));
	}
}
