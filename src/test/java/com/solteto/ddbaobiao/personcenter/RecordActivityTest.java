/*
 * Covers the voice-note screen through its microphone view: a long press starts the shadowed
 * MediaRecorder, an ACTION_UP touch stops it, a click replays through Record's shared player, and
 * submit finishes the screen with the saved file's name as the STEP1RESULT extra. No real audio is
 * captured, so speak() writes a few bytes to MainApplication.mvoiceFileName after the press,
 * giving replay and upload a file to work on. recordAndSubmit is public and static, so other test
 * classes can call it to produce a voice note the way a user would.
 */
package com.solteto.ddbaobiao.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.MainApplication;
import com.solteto.ddbaobiao.R;
import com.solteto.ddbaobiao.common.Record;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** Voice note: long press records, lifting stops, a tap replays, submit uploads. */
public class RecordActivityTest extends AppTestBase {

	/** Long press; the recorder is shadowed, so the test stands in for the microphone by writing its file. */
	private static View speak(RecordActivity record) throws Exception {
		View mic = record.findViewById(R.id.record_play);
		mic.performLongClick();
		// The file name is read only after the long press; the test below shows that recording has
		// started with that same path as its output.
		try (FileOutputStream out = new FileOutputStream(MainApplication.mvoiceFileName)) {
			out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		}
		return mic;
	}

	private static void lift(View mic) {
		// Only ACTION_UP is sent, with zero times and coordinates, and the test below shows this
		// alone stops the recording and releases the recorder.
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Records and submits, as a user does; the screen once it finished. */
	public static RecordActivity recordAndSubmit(Intent intent) throws Exception {
		RecordActivity record = start(RecordActivity.class, intent);
		lift(speak(record));
		record.findViewById(R.id.record_submit).performClick();
		// The screen finishes asynchronously after submit, so this polls instead of checking right
		// after the click.
		assertTrue(await(() -> record.isFinishing()));
		return record;
	}

	@Test
	public void recordReplayAndSubmitReturnsFileName() throws Exception {
		signIn("13970000301");
		RecordActivity record = start(RecordActivity.class, new Intent());
		View mic = speak(record);
		String path = MainApplication.mvoiceFileName;
		// The recording path ends in .m4a, the same suffix the returned name must carry.
		assertTrue(path.endsWith(".m4a"));
		ShadowMediaRecorder rec = shadowOf(recorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
		assertEquals(path, rec.getOutputPath());

		lift(mic);
		// Lifting the finger moves the recorder all the way to released, not just to stopped.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
		assertEquals("点击可重听录音，长按话筒可重新录音", text(record, R.id.record_desc));

		// ShadowMediaPlayer needs media info registered for a data source before playback can
		// start; here the duration is 1000 ms and the preparation delay is 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		mic.performClick();
		// Record.mPlayer is a static field, so it is read straight from the class after the tap.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Record.mPlayer).getState());
		assertEquals(DataSource.toDataSource(path), shadowOf(Record.mPlayer).getDataSource());

		record.findViewById(R.id.record_submit).performClick();
		assertTrue(await(() -> record.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		String name = shadowOf(record).getResultIntent().getStringExtra("STEP1RESULT");
		// The result is a bare file name (voice, digits, an underscore part and .m4a), not the
		// full path checked earlier.
		assertTrue(name, name.matches("voice\\d+_\\w+\\.m4a"));
	}

	@Test
	public void headerButtonReturnsEmptyResult() {
		RecordActivity record = start(RecordActivity.class, new Intent());
		record.findViewById(R.id.header_left).performClick();
		assertTrue(record.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		// Leaving through the header button still reports RESULT_OK, with STEP1RESULT present but
		// empty rather than missing.
		assertEquals("", shadowOf(record).getResultIntent().getStringExtra("STEP1RESULT"));
	}

	private static MediaRecorder recorder() throws Exception {
		// mRecorder is a private static field of Record, so reflection reads it, and get(null)
		// works because the field is static.
		java.lang.reflect.Field f = Record.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		return (MediaRecorder) f.get(null);
	}
}
