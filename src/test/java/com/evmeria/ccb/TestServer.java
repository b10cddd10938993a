/*
 * Helpers shared by the server-backed tests. start launches a StubServer and writes its URLs into
 * the "settings" preferences before CMGlobal is given the application. login drives CMLogin, and
 * next and await turn the app's asynchronous replies into blocking steps by idling the main
 * looper. Call start before login or before any screen that calls the server.
 */
package com.evmeria.ccb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evmeria.ccb.business.CMGlobal;
import com.evmeria.ccb.business.CMLogin;
import com.evmeria.ccb.business.IMNotify;
import com.evmeria.ccb.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the replacement server for a test and points the app's settings at it. */
public final class TestServer {
	/**
	 * Only static helpers, so no instances.
	 */
	private TestServer() {
	}

	/** A fresh server from the seed data; the "settings" preferences name it as CMGlobal.Init reads them. */
	public static StubServer start() throws Exception {
		StubServer server = new StubServer().start(0);
		Application app = RuntimeEnvironment.getApplication();
		// commit writes the preferences synchronously, so they are stored before CMGlobal receives
		// the application on the next line.
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("serverurl", server.getBaseUrl())
				.putString("apiurl", server.getBaseUrl() + "/investws/bsd/%s").commit();
		CMGlobal.GetInstance().SetApplication(app);
		return server;
	}

	/** Logs mobile in through the app's CMLogin (command 100) and waits for the reply. */
	public static void login(String mobile) throws Exception {
		// 1 means "no reply yet"; any other code ends the wait, so a reply of exactly 1 would run
		// until the timeout.
		final int[] code = {1};
		new CMLogin(new IMNotify.IMLogin() {
			@Override
			public void OnLogin(int nCode, boolean bNewVersion) {
				code[0] = nCode;
			}
		}).Login(mobile);
		await(() -> code[0] != 1);
	}

	/** Waits for the screen that from starts next, checks its class and starts it as the app would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent[] it = {null};
		// getNextStartedActivity removes the intent it returns, and the one-element array lets the
		// lambda hand it out.
		await(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Classes are compared by name, because the intent carries only the component's class
		// name.
		assertEquals(type.getName(), it[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, it[0]).setup().get();
	}

	/** Runs the main looper until cond holds (the app's network threads post their replies there). */
	public static void await(Callable<Boolean> cond) throws Exception {
		// A 10 000 ms deadline. The condition is checked before any sleep, so a condition that is
		// already true returns at once; otherwise each pass sleeps 20 ms and runs the posted
		// tasks.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
