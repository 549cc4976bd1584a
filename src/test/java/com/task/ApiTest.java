package com.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solteto.ddbaobiao.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** API calls without a screen of their own: each reaches the backend and hands its JSON to the listener. */
public class ApiTest extends AppTestBase {

	private final String[] got = new String[2];

	private final Task.DataListener get = new Task.DataListener() {
		public void onSuccess(String json, String type) { got[0] = json; got[1] = type; }
		public void onFail(Exception e, String type) { got[0] = "fail " + e; }
	};

	private final TaskPost.DataListenerPost post = new TaskPost.DataListenerPost() {
		public void onSuccesspost(String json, String type) { got[0] = json; got[1] = type; }
		public void onFailpost(Exception e, String type) { got[0] = "fail " + e; }
	};

	private JSONObject answer(String type) throws Exception {
		assertTrue(await(() -> got[0] != null));
		assertEquals(type, got[1]);
		JSONObject o = new JSONObject(got[0]);
		got[0] = null;
		assertEquals("1", o.getString("retcode"));
		return o;
	}

	@Test
	public void eachCallHandsTheBackendsJsonToItsListener() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		signIn("13910000401");
		API.getUserinfo(app, false, get);
		assertEquals("13910000401", answer("userinfo").getString("phone"));

		API.getChangephoto(app, post, "img7_1.jpg");
		assertTrue(answer("changephoto").getString("photo").endsWith("img7_1.jpg"));

		String html = http(API.gethtml("101").substring(API.Server.length()), null);
		assertTrue(html.contains("冬季汽车保养要点"));

		API.getbiaoguilist(app, get, "39.915", "116.404", "0", "10");
		assertTrue(answer("getbiaoguilist").getJSONArray("list").length() > 0);

		String taskid = new JSONObject(http("biaozhu/addtask.do",
				"type=0&brand=b&address=a&latitude=39.9&longitude=116.4&maintenancetime=t")).getString("taskid");
		API.gettenprepayid(app, get, taskid, "88");
		assertTrue(answer("gettenprepayid").getString("prepayid").startsWith("wx"));
	}

	@Test
	public void aNon200AnswerReachesOnFail() throws Exception {
		new Task(RuntimeEnvironment.getApplication(), get, "gethtml").execute(API.gethtml("999"));
		assertTrue(await(() -> got[0] != null));
		assertTrue(got[0], got[0].startsWith("fail ") && got[0].contains("404"));
	}
}
