/*
 * Checks that LogAnaUtil's message, info and crash calls, a login, and the handler installed by
 * CrashHandler each post a JSON record that CloudStandIn collects in cloud.logs under the request
 * path. Each test first turns the log switch on in the shared preferences. Records are sent from
 * other threads, so last() polls for them. The log map is emptied before every test so that
 * records from an earlier test can't satisfy a later assertion.
 */
package com.sdk.opple;

import com.sdk.opple.applicaition.IxvizoApplication;
import com.sdk.opple.wifi.excep.CrashHandler;
import com.sdk.opple.wifi.util.LogAnaUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The log calls and the crash report reach the log server (the cloud stand-in). */
public class LogTest extends StandInHarness {

	@Before
	public void noLogsOfOtherTests() {
		cloud.logs.clear();
	}

	/**
	 * Polls up to 50 times at 50 ms (about 2.5 s) until a record exists under path, then returns
	 * the newest one; reading at once could find none yet.
	 */
	private JSONObject last(String path) throws InterruptedException {
		for (int i = 0; i < 50 && (cloud.logs.get(path) == null || cloud.logs.get(path).isEmpty()); i++) {
			Thread.sleep(50);
		}
		List<JSONObject> l = cloud.logs.get(path);
		return l.get(l.size() - 1);
	}

	@Test
	public void messagesInfoAndCrashesAreLogged() throws Exception {
		IxvizoApplication.getSPU().setLogSwitch(true);
		LogAnaUtil.Ana_Msg("opened the list");
		assertEquals("opened the list", last("/api/app_oper").getJSONObject("operate").getString("comment"));
		LogAnaUtil.Ana_Info(null);
		assertTrue(last("/api/user_info").has("os_version"));
		Result r = new Result();
		LogAnaUtil.Ana_Crash(new IllegalStateException("broken"), r);
		assertEquals("ok", r.next());
		assertTrue(last("/api/log_error").getString("error_msg").startsWith("broken"));
	}

	@Test
	public void aLoginLogsNoToken() throws Exception {
		IxvizoApplication.getSPU().setLogSwitch(true);
		login("13700000001");
		// A login may log several operations, so every 50 ms for up to 50 rounds this rescans a
		// copy of the list (another thread fills it) for the record whose comment is 获取; that
		// record's content must be empty.
		for (int i = 0; i < 50; i++) {
			for (JSONObject op : new java.util.ArrayList<JSONObject>(cloud.logs.getOrDefault("/api/app_oper", new java.util.ArrayList<JSONObject>()))) {
				if (op.getJSONObject("operate").getString("comment").equals("获取")) {
					assertEquals("", op.getJSONObject("operate").getString("content"));
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no login record");
	}

	@Test
	public void anUncaughtExceptionIsReportedThenPassedOn() throws Exception {
		final BlockingQueue<Throwable> passedOn = new ArrayBlockingQueue<Throwable>(1);
		// Set before CrashHandler.init, so it is the handler in place when CrashHandler installs
		// itself; the one-slot queue receives the exception only if CrashHandler hands it on after
		// logging it.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passedOn.add(e);
			}
		});
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
		Thread t = new Thread() {
			public void run() {
				throw new UnsupportedOperationException("crash in a worker");
			}
		};
		t.start();
		assertEquals("crash in a worker", passedOn.poll(5, TimeUnit.SECONDS).getMessage());
		assertTrue(last("/api/log_error").getString("error_msg").startsWith("crash in a worker"));
	}
}
