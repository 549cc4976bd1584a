/*
 * Checks the first-run path: the splash hands off to GuideActivity, whose three-page pager ends in
 * a start button that opens MainActivity, finishes the guide and clears UserCenter's first-open
 * flag. A second splash start then goes straight to MainActivity.
 */
package com.solteto.ddbaobiao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first open's guide, from the splash, ends on the main screen; the next start skips it. */
public class GuideTest extends AppTestBase {

	@Test
	public void guidePagesLeadToMainOnce() {
		SplashActivity splash = start(SplashActivity.class);
		// Moves the clock past the splash's 2000 ms wait so that its next activity has been
		// started.
		later(2000);
		Intent i = next(splash);
		assertEquals(GuideActivity.class.getName(), i.getComponent().getClassName());
		// The guide is built from the splash's own intent, so any extras it set carry over.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, i).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Index 2 is the last of the three pages, and the start button lives on that page; settle
		// lets the page change finish before the click.
		pager.setCurrentItem(2);
		settle(100);
		pager.findViewById(R.id.iv_start_weibo).performClick();
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The second splash start only skips the guide because this flag is now false.
		assertFalse(UserCenter.isFirstOpen());

		SplashActivity again = start(SplashActivity.class);
		later(2000);
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}
}
