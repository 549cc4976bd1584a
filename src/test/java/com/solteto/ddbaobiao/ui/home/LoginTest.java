/*
 * Drives the login screens that open from the home tab's person button: password login, quick code
 * login, registration with a password and password recovery. Accounts and codes are first set up
 * through direct HTTP calls, and each screen is then driven by typing into its fields and
 * clicking, with each step checked by the toast it shows. Each test uses its own phone numbers so
 * that accounts do not collide. assertSignedIn is the shared check that a screen ended signed in.
 */
package com.solteto.ddbaobiao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainActivity;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.UserCenter;
import com.solteto.ddbaobiao.common.Tools;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screens, reached from the home tab's person button, sign in through the backend stand-in. */
public class LoginTest extends AppTestBase {

	/** Main screen, not signed in: the person button opens PwdLogin; its link (if any) opens cls. */
	private static <T extends Activity> T login(int link, Class<T> cls) {
		// If link is 0, the PwdLogin screen itself is returned; otherwise PwdLogin must finish and
		// hand its intent to cls, which is built from that intent.
		MainActivity main = startApp();
		main.findViewById(R.id.personcenter).performClick();
		Intent i = next(main);
		assertEquals(PwdLogin.class.getName(), i.getComponent().getClassName());
		if (link != 0) {
			PwdLogin login = Robolectric.buildActivity(PwdLogin.class, i).setup().get();
			login.findViewById(link).performClick();
			assertTrue(login.isFinishing());
			i = next(login);
			assertEquals(cls.getName(), i.getComponent().getClassName());
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Clicks the view and returns the toast it leads to. */
	private static String click(Activity a, int id) {
		// Resetting first makes toast() return this click's toast and not an earlier one.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		await(() -> toast() != null);
		return toast();
	}

	private static String md5(String s) throws Exception {
		// %032x pads the hash to 32 lowercase hex digits, because BigInteger drops leading zero
		// bytes.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	private static String code(String phone, String yz) throws Exception {
		// yz picks the endpoint: "" calls getverificationcode.do, and "ByYZ" calls
		// getverificationcodeByYZ.do.
		http("common/getverificationcode" + yz + ".do?phone=" + phone + "&type=1", null);
		return backend().lastCode(phone);
	}

	/**
	 * Returns the reply's retcode; the tests expect "1" for a successful login.
	 */
	private static String passwordLogin(String phone, String password) throws Exception {
		return new JSONObject(http("biaozhu/byPasswordLogin.do", "phone=" + phone + "&password=" + password))
				.getString("retcode");
	}

	private static void assertSignedIn(Activity a, String phone, String nickName) {
		assertTrue(a.isFinishing());
		assertTrue(UserCenter.isLogin());
		assertEquals(phone, UserCenter.getPhone());
		assertEquals(nickName, UserCenter.getNickName());
		// The uid must be both the push alias and one of its tags.
		assertEquals(UserCenter.getUid(), JPushInterface.alias);
		assertTrue(JPushInterface.tags.contains(UserCenter.getUid()));
		assertTrue(MainActivity.mySlidMenu.isOpened());
	}

	@Test
	public void passwordLoginSendsMd5AndSignsIn() throws Exception {
		String phone = "13950000601";
		JSONObject acc = new JSONObject(http("biaozhu/userregisterPWD.do", "phone=" + phone + "&verificationcode="
				+ code(phone, "ByYZ") + "&password=" + md5("pw601") + "&code="));
		// Setting uid and token makes the nickname change apply to this account; exit then signs
		// out before the screens are used.
		UserCenter.setUid(acc.getString("uid"));
		UserCenter.setToken(acc.getString("token"));
		http("biaozhu/changeNickName.do", "nickName=" + URLEncoder.encode("张六", "UTF-8"));
		UserCenter.exit(RuntimeEnvironment.getApplication());

		PwdLogin a = login(0, PwdLogin.class);
		assertEquals("请输入手机号", click(a, R.id.register_submit));
		type(a, R.id.register_phone, phone);
		assertEquals("请输入密码", click(a, R.id.register_submit));
		type(a, R.id.password, "wrong");
		// The password field takes plain text, so a login that succeeds with pw601 against the
		// MD5-registered account shows that the screen hashes before sending.
		assertEquals("密码错误", click(a, R.id.register_submit));
		assertFalse(UserCenter.isLogin());
		type(a, R.id.password, "pw601");
		assertEquals("登录成功", click(a, R.id.register_submit));
		assertSignedIn(a, phone, "张六");
	}

	@Test
	public void quickLoginChecksPhoneCountsDownAndSignsIn() throws Exception {
		// Accepts only 11 digits that start with 1: 10 digits, a +86 prefix or a leading 2 are all
		// rejected.
		assertTrue(Tools.isMobileNo("13950000701"));
		assertFalse(Tools.isMobileNo("1395000070"));
		assertFalse(Tools.isMobileNo("+8613950000701"));
		assertFalse(Tools.isMobileNo("23950000701"));

		RegisterActivity a = login(R.id.RegisterLogin, RegisterActivity.class);
		Button codeBt = (Button) a.findViewById(R.id.register_code);
		assertEquals("请输入手机号", click(a, R.id.register_submit));
		assertEquals("请输入手机号", click(a, R.id.register_code));
		type(a, R.id.register_phone, "1395000070");
		assertEquals("输入手机号格式错误", click(a, R.id.register_code));
		assertTrue(codeBt.isEnabled());
		String phone = "13950000701";
		type(a, R.id.register_phone, phone);
		assertEquals("验证码已发送，请注意查收", click(a, R.id.register_code));
		assertFalse(codeBt.isEnabled());
		// The first tick of the 60-second countdown shows 59.
		assertTrue(await(() -> codeBt.getText().toString().equals("59")));
		a.time = 2; // the last two seconds of the 60
		// When the countdown ends, the button is enabled again with its label back, the voice-code
		// row appears and time is reset to 60.
		assertTrue(await(() -> codeBt.isEnabled()));
		assertEquals("验证", codeBt.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.register_voicelayout).getVisibility());
		assertEquals(60, a.time);

		String sms = backend().lastCode(phone);
		assertEquals("验证码已发送，请注意查收", click(a, R.id.register_voice));
		// A voice code replaces the SMS code, so only the newest code is accepted below.
		assertNotEquals(sms, backend().lastCode(phone));
		assertEquals("请输入验证码", click(a, R.id.register_submit));
		type(a, R.id.register_codeet, "x1");
		assertEquals("验证码错误", click(a, R.id.register_submit));
		type(a, R.id.register_codeet, backend().lastCode(phone));
		assertEquals("注册成功", click(a, R.id.register_submit));
		assertSignedIn(a, phone, "");
	}

	@Test
	public void registerWithPasswordRefusesKnownPhoneThenSignsIn() throws Exception {
		String known = "13950000801";
		// Registers this phone beforehand so that the password-registration screen must refuse it.
		http("biaozhu/userregister.do", "phone=" + known + "&verificationcode=" + code(known, ""));

		RegisterPwdActivity a = login(R.id.Register, RegisterPwdActivity.class);
		Button codeBt = (Button) a.findViewById(R.id.register_code);
		type(a, R.id.register_phone, known);
		// A known phone gets no code: the button stays enabled and the voice row stays visible.
		assertEquals("该手机号已注册，请直接登录", click(a, R.id.register_code));
		assertTrue(codeBt.isEnabled());
		assertEquals("验证", codeBt.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.register_voicelayout).getVisibility());

		String phone = "13950000802";
		type(a, R.id.register_phone, phone);
		assertEquals("验证码已发送，请注意查收", click(a, R.id.register_code));
		assertEquals("请输入验证码", click(a, R.id.register_submit));
		type(a, R.id.register_codeet, backend().lastCode(phone));
		type(a, R.id.password, "pw802");
		type(a, R.id.code, "INV8");
		assertEquals("注册成功", click(a, R.id.register_submit));
		assertSignedIn(a, phone, "");
		// Logging in directly with the MD5 of pw802 succeeds, so registration stored the hashed
		// password.
		assertEquals("1", passwordLogin(phone, md5("pw802")));
	}

	@Test
	public void findPasswordSetsNewPasswordAndSignsIn() throws Exception {
		String phone = "13950000901";
		http("biaozhu/userregister.do", "phone=" + phone + "&verificationcode=" + code(phone, ""));

		FindPWD a = login(R.id.findPWD, FindPWD.class);
		assertEquals("请输入手机号", click(a, R.id.register_submit));
		assertEquals("请输入手机号", click(a, R.id.register_code));
		type(a, R.id.register_phone, "139500009");
		assertEquals("输入手机号格式错误", click(a, R.id.register_code));
		type(a, R.id.register_phone, phone);
		assertEquals("验证码已发送，请注意查收", click(a, R.id.register_code));
		// Shortens the countdown so that it ends at its next tick.
		a.time = 1; // ends the countdown at its next tick
		assertEquals("请输入验证码", click(a, R.id.register_submit));
		type(a, R.id.register_codeet, backend().lastCode(phone));
		assertEquals("请输入密码", click(a, R.id.register_submit));
		type(a, R.id.password, "pw901");
		assertEquals("密码修改成功", click(a, R.id.register_submit));
		assertSignedIn(a, phone, "");
		// The new password works for a direct login once it is hashed.
		assertEquals("1", passwordLogin(phone, md5("pw901")));
	}
}
