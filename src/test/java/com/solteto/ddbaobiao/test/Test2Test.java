/*
 * Starts test.test_2 and clicks its four buttons, which are found by ids taken from R.anim. The
 * first button prints to System.out, so stdout is swapped for an in-memory UTF-8 stream during
 * that click and put back in finally. The other buttons change what the in_from_right button shows
 * as a toast, switching between "0" and "zhe" and back.
 */
package com.solteto.ddbaobiao.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solteto.ddbaobiao.AppTestBase;
import com.solteto.ddbaobiao.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import test.test_2;

/** test.test_2, started by the host: its four buttons (ids of the R.anim numbers). */
public class Test2Test extends AppTestBase {

	@Test
	public void buttonsPrintTimeAndKeepHa() throws Exception {
		test_2 a = start(test_2.class);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			a.findViewById(R.anim.in_from_left).performClick();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").trim().endsWith("天前"));

		a.findViewById(R.anim.in_from_right).performClick();
		assertEquals("0", toast());
		a.findViewById(R.anim.out_to_right).performClick();
		a.findViewById(R.anim.in_from_right).performClick();
		assertEquals("zhe", toast());
		a.findViewById(R.anim.out_to_left).performClick();
		a.findViewById(R.anim.in_from_right).performClick();
		assertEquals("0", toast());
	}
}
