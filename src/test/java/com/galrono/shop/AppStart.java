package com.galrono.shop;

import android.app.Activity;

import org.junit.Test;

/**
 * Starts the app in its host: the backend stand-in on loopback, then the manifest's launcher
 * activity under Robolectric; prints what the screen shows once the home page has loaded.
 * Run it with the README's start command; the default test run leaves it out (no Test in its name).
 */
public class AppStart extends ShopTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in at " + server.url());
		Activity a = start(LauncherTest.launcher());
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("=== " + a.getClass().getSimpleName() + " ===");
		System.out.println(text(a));
	}
}
