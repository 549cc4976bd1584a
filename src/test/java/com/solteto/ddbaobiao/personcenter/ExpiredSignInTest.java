/*
 * Makes the app's saved token stale by signing in and then registering the same phone again
 * directly on the server, using the verification code the backend recorded. Any signed-in request
 * from the app must then get the expired answer; here that request is a nickname change reached
 * through menu row 7. The test then checks that the app shows the expired toast, clears the stored
 * phone and sign-in, closes the screen and opens RegisterActivity.
 */
package com.solteto.ddbaobiao.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.ui.home.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A signed-in call answered 401 (the token was replaced by a later sign-in) clears the sign-in and opens the quick login. */
public class ExpiredSignInTest extends AppTestBase {

	@Test
	public void staleTokenSignsOutAndOpensRegister() throws Exception {
		String phone = "13950001001";
		signIn(phone);
		http("common/getverificationcode.do?phone=" + phone + "&type=1", null);
		// lastCode reads the code produced by the request just above; this second sign-in replaces
		// the token the app holds.
		http("biaozhu/userregister.do", "phone=" + phone + "&verificationcode=" + backend().lastCode(phone));

		MainActivity main = startApp();
		MainActivity.mySlidMenu.toggle();
		ListView menu = (ListView) main.findViewById(R.id.personcenter_list);
		menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
		Intent i = next(main);
		NickNameActivity a = Robolectric.buildActivity(NickNameActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.nickname_tv)).setText("李四");
		a.findViewById(R.id.commit_btn).performClick();
		// Waits for this exact toast, since other toasts may appear first.
		assertTrue(await(() -> "账号已过期，请重新登录".equals(toast())));
		assertFalse(UserCenter.isLogin());
		assertEquals("", UserCenter.getPhone());
		assertTrue(a.isFinishing());
		assertEquals(RegisterActivity.class.getName(), next(a).getComponent().getClassName());
	}
}
