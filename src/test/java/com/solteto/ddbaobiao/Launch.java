/*
 * Starts the app under Robolectric with native graphics and saves a picture of the first real
 * screen. It first loads preferences kept from the last run, then builds SplashActivity and runs
 * the main looper in real time so that replies from other threads and delayed posts can arrive. It
 * then builds whatever activity the splash started, draws it and writes out all preferences again.
 * savePrefs and restorePrefs share one format, a "prefsName/key" property holding "Type:value", so
 * each can read what the other writes. Restoring has to happen before the splash is built so it
 * sees the last run's values.
 */
package com.solteto.ddbaobiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solteto.ddbaobiao.ui.home.SplashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host (README): launches SplashActivity against the running backend
 * stand-in (-Dddbaobiao.server), lets the splash pass, prints the screen that shows and saves it
 * as target/launch/screen.png. The app's preferences are kept in target/launch between starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/**
	 * Relative to the working directory; holds both prefs.properties and screen.png, and neither
	 * file is deleted between runs.
	 */
	private static final File DIR = new File("target/launch");

	@Test
	public void start() throws Exception {
		DIR.mkdirs();
		Context app = RuntimeEnvironment.getApplication();
		File saved = new File(DIR, "prefs.properties");
		// On a first run there is no file, so the app starts with empty preferences.
		if (saved.exists()) restorePrefs(app, saved);

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// For about 3 s of wall-clock time, idle the main looper every 50 ms so that work posted
		// from background threads runs; the sleep gives those threads real time to answer.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Real sleeping does not move Robolectric's paused clock, so this advances it by 2.1 s and
		// runs any delayed messages due in that span.
		ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
		// The splash must have started an activity by now; if not, next is null and the run stops
		// on the next line.
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The class is loaded by name from the started intent, and the same intent is passed on so
		// its extras reach the new screen.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		// 60 rounds of 50 ms give the new screen about 3 s for its own loads.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The decor view has no size until it is measured and laid out with EXACTLY specs; drawing
		// it without this would give an empty bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File png = new File(DIR, "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Saved after the screenshot, so preferences changed during this run are kept for the next
		// one.
		savePrefs(app, saved);
		System.out.println("Screen showing: " + screen.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
	}

	private static void savePrefs(Context app, File file) throws Exception {
		Properties p = new Properties();
		// list() returns null when the shared_prefs directory does not exist; the loop then runs
		// over an empty array.
		String[] names = new File(app.getDataDir(), "shared_prefs").list();
		for (String name : names == null ? new String[0] : names) {
			String prefs = name.replace(".xml", "");
			for (Map.Entry<String, ?> e : app.getSharedPreferences(prefs, 0).getAll().entrySet()) {
				Object v = e.getValue();
				// For example, Integer 3 under key "n" in preference file "a" is written as
				// a/n=Integer:3.
				p.setProperty(prefs + "/" + e.getKey(), v.getClass().getSimpleName() + ":" + v);
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			p.store(out, "app preferences between starts");
		}
	}

	private static void restorePrefs(Context app, File file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		for (String key : p.stringPropertyNames()) {
			// Both splits use a limit of 2, so only the first "/" and the first ":" separate
			// fields; a String value "x:y" is stored as String:x:y and comes back as "x:y".
			String[] k = key.split("/", 2);
			String[] v = p.getProperty(key).split(":", 2);
			SharedPreferences.Editor e = app.getSharedPreferences(k[0], 0).edit();
			// Boolean, Integer, Long and Float are parsed back; any other type name is restored as
			// a String.
			if (v[0].equals("Boolean")) e.putBoolean(k[1], Boolean.parseBoolean(v[1]));
			else if (v[0].equals("Integer")) e.putInt(k[1], Integer.parseInt(v[1]));
			else if (v[0].equals("Long")) e.putLong(k[1], Long.parseLong(v[1]));
			else if (v[0].equals("Float")) e.putFloat(k[1], Float.parseFloat(v[1]));
			else e.putString(k[1], v[1]);
			// commit() writes each key to disk synchronously before the next key is read.
			e.commit();
		}
	}
}
