package com.solteto.ddbaobiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.solteto.ddbaobiao.db.DBManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in once per JVM and points the app (API.SERVER_IP) and the location stand-in at this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	static {
		System.setProperty("location.latitude", "39.915");
		System.setProperty("location.longitude", "116.404");
		System.setProperty("location.radius", "30");
		System.setProperty("location.province", "北京市");
		System.setProperty("location.city", "北京市");
		System.setProperty("location.address", "北京市东城区东长安街");
	}

	protected static synchronized BackendServer backend() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.setProperty("ddbaobiao.server", "127.0.0.1:" + server.port());
		}
		return server;
	}

	protected AppTestBase() {
		backend();
	}

	/** Runs the main looper until the background requests have answered (or the time is up). */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until cond holds, idling the main looper. */
	protected static boolean await(java.util.concurrent.Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + 8000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (cond.call()) return true;
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
			return cond.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static void later(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** A fresh app process: DBManager's singleton is not made yet. */
	protected static void newProcess() {
		try {
			java.lang.reflect.Field f = DBManager.class.getDeclaredField("mDBDbManager");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** What SplashActivity does on each start of a fresh app: DBManager copies the raw database. */
	public static void copyDatabase() {
		newProcess();
		try {
			final DBManager m = DBManager.getInstance(RuntimeEnvironment.getApplication());
			final java.lang.reflect.Field db = DBManager.class.getDeclaredField("sqlDB");
			db.setAccessible(true);
			org.junit.Assert.assertTrue(await(() -> db.get(m) != null));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The app as a user starts it (after the first open): the splash, then the main screen it opens. */
	public static MainActivity startApp() {
		newProcess();
		UserCenter.setFirstOpen(false);
		com.solteto.ddbaobiao.ui.home.SplashActivity splash = start(com.solteto.ddbaobiao.ui.home.SplashActivity.class);
		settle(1000); // the splash's own time: its requests and the database copy
		later(2000);
		return Robolectric.buildActivity(MainActivity.class, next(splash)).setup().get();
	}

	/** The main screen as the splash leaves it: the raw database copied first. */
	public static MainActivity openMain() {
		copyDatabase();
		return start(MainActivity.class);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Signs the user in with a code from the backend stand-in, as the app's quick login does. */
	protected static void signIn(String phone) {
		try {
			http("common/getverificationcode.do?phone=" + phone + "&type=1", null);
			org.json.JSONObject o = new org.json.JSONObject(http("biaozhu/userregister.do",
					"phone=" + phone + "&verificationcode=" + backend().lastCode(phone)));
			UserCenter.setUid(o.getString("uid"));
			UserCenter.setToken(o.getString("token"));
			UserCenter.setPhone(phone);
			UserCenter.setNickName(o.optString("nickName"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A plain call to the backend stand-in (GET, or a form POST when body is given). */
	protected static String http(String path, String body) throws java.io.IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1:" + backend().port() + "/app-api/" + path).openConnection();
		c.setRequestProperty("uid", UserCenter.getUid());
		c.setRequestProperty("token", UserCenter.getToken());
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}
