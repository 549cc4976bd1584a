/*
 * Drives MainActivity through AppTestBase's helpers to check its bottom tabs and its sliding
 * person-centre menu, which is held in the static MainActivity.mySlidMenu. A signed-out tap on the
 * person-centre button opens password login, and the same tap after signIn opens the menu with the
 * nickname and phone. Switching tabs hides and shows fragments in R.id.content. Menu rows 0 to 7
 * each start one screen and row 8 signs out. A second test uses UserCenter alone to show that
 * sign-in needs both uid and token and that exit clears only the identity fields.
 */
package com.solteto.ddbaobiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.solteto.ddbaobiao.personcenter.BaoyangActivity;
import com.solteto.ddbaobiao.personcenter.BuyInsureActivity;
import com.solteto.ddbaobiao.personcenter.CarInfoActivity;
import com.solteto.ddbaobiao.personcenter.HelpActivity;
import com.solteto.ddbaobiao.personcenter.MyFixOrderActivity;
import com.solteto.ddbaobiao.personcenter.NewsActivity;
import com.solteto.ddbaobiao.personcenter.NickNameActivity;
import com.solteto.ddbaobiao.personcenter.SuggestActivity;
import com.solteto.ddbaobiao.ui.biaogui.BiaoGuiFragment;
import com.solteto.ddbaobiao.ui.biaoju.BiaoJuFragment;
import com.solteto.ddbaobiao.ui.home.HomeFragment;
import com.solteto.ddbaobiao.ui.home.PwdLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen's tabs and its person-centre menu. */
public class MainActivityTest extends AppTestBase {

	/**
	 * Clicks the tab, waits 1.5 s, then checks that the fragment now in R.id.content is of the
	 * expected class and visible; it returns the fragment so callers can check the same instance
	 * later.
	 */
	private static Fragment showTab(MainActivity m, int tab, Class<?> cls) {
		m.findViewById(tab).performClick();
		settle(1500);
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals(cls, f.getClass());
		assertTrue(f.isVisible());
		return f;
	}

	@Test
	public void tabsAndPersonCentreMenu() {
		MainActivity m = startApp();
		// Kept as a reference so the later isHidden and isVisible checks prove that tabs hide and
		// re-show this same fragment rather than replace it.
		Fragment home = m.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(home instanceof HomeFragment);
		m.findViewById(R.id.personcenter).performClick();
		// Signed out, the button starts the login screen and leaves the menu closed.
		assertEquals(PwdLogin.class.getName(), next(m).getComponent().getClassName());
		assertFalse(MainActivity.mySlidMenu.isOpened());

		signIn("13950000301");
		// Set after signIn and before the tap, so the menu header picks up the new nickname.
		UserCenter.setNickName("王三");
		m.findViewById(R.id.personcenter).performClick();
		assertTrue(MainActivity.mySlidMenu.isOpened());
		assertEquals("王三", text(m, R.id.personcenter_nickname));
		assertEquals("13950000301", text(m, R.id.personcenter_phone));
		MainActivity.mySlidMenu.toggle();
		assertFalse(MainActivity.mySlidMenu.isOpened());

		showTab(m, R.id.message_layout, BiaoJuFragment.class);
		assertTrue(home.isHidden());
		Fragment goods = showTab(m, R.id.personcenter_layout, BiaoGuiFragment.class);
		// The goods tab's own person-centre button opens the same shared menu.
		goods.getView().findViewById(R.id.personcenter).performClick();
		assertTrue(MainActivity.mySlidMenu.isOpened());
		m.findViewById(R.id.home_layout).performClick();
		assertTrue(home.isVisible());
		assertTrue(goods.isHidden());

		ListView menu = (ListView) m.findViewById(R.id.personcenter_list);
		// Listed in menu order: entry i is the screen that row i must start.
		Class<?>[] screens = { MyFixOrderActivity.class, CarInfoActivity.class, NewsActivity.class,
				BuyInsureActivity.class, BaoyangActivity.class, HelpActivity.class, SuggestActivity.class,
				NickNameActivity.class };
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			assertEquals(screens[i].getName(), next(m).getComponent().getClassName());
		}
		// Row 8 is sign-out: it shows a toast, clears the sign-in and closes the menu.
		menu.performItemClick(menu.getAdapter().getView(8, null, menu), 8, 8);
		assertEquals("已退出登录", toast());
		assertFalse(UserCenter.isLogin());
		assertFalse(MainActivity.mySlidMenu.isOpened());
	}

	@Test
	public void signInNeedsUidAndTokenAndExitKeepsTheRest() {
		UserCenter.setFirstOpen(false);
		UserCenter.setCarBrand("奥迪");
		UserCenter.setUid("1");
		// A uid without a token still counts as signed out.
		assertTrue(UserCenter.isNotLogin());
		UserCenter.setToken("t");
		assertTrue(UserCenter.isLogin());
		UserCenter.setPhone("13950000302");
		UserCenter.setNickName("王");
		UserCenter.exit(RuntimeEnvironment.getApplication());
		assertTrue(UserCenter.isNotLogin());
		// The sum is "" only when all four getters return ""; a null from any of them would add
		// the text "null".
		assertEquals("", UserCenter.getUid() + UserCenter.getToken() + UserCenter.getPhone() + UserCenter.getNickName());
		assertFalse(UserCenter.isFirstOpen());
		assertEquals("奥迪", UserCenter.getCarBrand());
	}
}
