package com.solteto.ddbaobiao.wxapi;

import static org.junit.Assert.assertTrue;

import com.solteto.ddbaobiao.AppTestBase;

import org.junit.Test;

/** The share callback activity, started by the host, closes. */
public class WXEntryActivityTest extends AppTestBase {

	@Test
	public void opensAndCloses() {
		assertTrue(start(WXEntryActivity.class).isFinishing());
	}
}
