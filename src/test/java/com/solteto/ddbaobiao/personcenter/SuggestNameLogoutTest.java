/*
 * Walks person-centre menu rows 6, 7 and 8 as a signed-in user. Feedback must refuse empty text,
 * store the text on the backend for the current user, and keep the screen open until the thanks
 * dialog's confirm button is tapped. The name screen prefills the current nickname, refuses an
 * empty one, saves the new one locally and on the backend, and the menu shows it after the main
 * screen is paused and resumed. Logging out clears the sign-in and closes the slide menu, and
 * afterwards the person button leads to the password login screen.
 */
package com.solteto.ddbaobiao.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.ui.home.PwdLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Feedback, name, log out. */
public class SuggestNameLogoutTest extends PersonMenuBase {

	@Test
	public void feedbackRefusesEmptyThenThanksAndCloses() throws Exception {
		SuggestActivity a = fromMenu("13910000371", 6, SuggestActivity.class);
		a.findViewById(R.id.suggest_btn).performClick();
		assertEquals("请输入内容", toast());
		((EditText) a.findViewById(R.id.suggest_tv)).setText("希望增加夜间服务");
		a.findViewById(R.id.suggest_btn).performClick();
		// The thanks dialog only appears once the request returns, so the test waits for it before
		// asking the backend what was stored.
		assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(List.of("希望增加夜间服务"), backend().feedbacks(UserCenter.getUid()));
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals("反馈提交成功，谢谢您的参与！", ((TextView) thanks.findViewById(R.id.toast)).getText().toString());
		assertFalse(a.isFinishing());
		thanks.findViewById(R.id.confirm).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void nameShownRefusesEmptyThenChangesAndMenuShowsIt() throws Exception {
		// Signing in here lets the nickname be set on the backend before the menu opens; fromMenu
		// then signs in again with the same phone.
		signIn("13910000381");
		http("biaozhu/changeNickName.do", "nickName=张三");
		NickNameActivity a = fromMenu("13910000381", 7, NickNameActivity.class);
		assertEquals("张三", text(main, R.id.personcenter_nickname));
		EditText name = (EditText) a.findViewById(R.id.nickname_tv);
		assertEquals("张三", name.getText().toString());
		name.setText("");
		a.findViewById(R.id.commit_btn).performClick();
		assertEquals("请输入姓名", toast());
		name.setText("李四");
		a.findViewById(R.id.commit_btn).performClick();
		assertTrue(await(a::isFinishing));
		assertEquals("李四", UserCenter.getNickName());
		assertEquals("李四", new JSONObject(http("biaozhu/userinfo.do", null)).getString("nickName"));
		// Pausing and resuming the main screen is how the menu is made to show the new name here.
		mainCtl.pause().resume();
		assertEquals("李四", text(main, R.id.personcenter_nickname));
	}

	@Test
	public void logoutClearsSignInAndPersonButtonOpensLogin() {
		openMenu("13910000391");
		assertTrue(UserCenter.isLogin());
		// Row 8 logs out directly on the click, with no confirmation screen, so the state and
		// toast are checked right after it.
		clickMenu(8);
		assertFalse(UserCenter.isLogin());
		assertEquals("已退出登录", toast());
		assertFalse(MainActivity.mySlidMenu.isOpened());
		main.findViewById(R.id.personcenter).performClick();
		assertEquals(PwdLogin.class.getName(), next(main).getComponent().getClassName());
	}
}
