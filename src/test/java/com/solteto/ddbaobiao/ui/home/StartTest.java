package com.solteto.ddbaobiao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.ProblemCache;
import com.solteto.ddbaobiao.common.ReasonCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.task.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Start: the splash shows the start image, saves the codes and opens the guide on a first open, the main screen after. */
public class StartTest extends AppTestBase {

	@Test
	public void splashOpensGuideFirstThenMain() {
		ImageLoader.getInstance().clearMemoryCache();
		SplashActivity splash = start(SplashActivity.class);
		assertTrue(await(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(k -> k.startsWith(API.Server + "files/start.png"))));
		assertTrue(await(() -> new ProblemCache(splash).getList().size() == 5
				&& new ReasonCache(splash).getList().size() == 5));
		assertEquals(null, next(splash));
		later(2000);
		Intent guide = next(splash);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		UserCenter.setFirstOpen(false);
		SplashActivity again = start(SplashActivity.class);
		later(2000);
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void backDuringSplashOpensNothing() {
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		later(2000);
		assertEquals(null, next(c.get()));
	}
}
