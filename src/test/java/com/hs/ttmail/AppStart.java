/*
 * Boots the app under Robolectric and starts it from its launcher. It prints the server address,
 * the class and text of the screen shown after the splash, and the path where that screen's
 * screenshot was saved.
 */
package com.hs.ttmail;

import android.app.Activity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches the app from its launcher under Robolectric (its host here) against the stand-in
 * server on loopback, prints what the first screen shows and saves a screenshot. Run it with the README's
 * start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.boot();
		System.out.println("Stand-in server: " + Host.server().baseUrl());
		Activity welcome = Host.start();
		Activity shown = Host.next();
		// Host.next gives null when the launcher screen started nothing else, and the launcher
		// screen itself is reported then.
		if (shown == null) {
			shown = welcome;
		}
		// 1500 ms of settling lets the app run on before the screen's text is read and drawn.
		Host.settle(1500);
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		System.out.print(Host.screen(shown));
		File png = Host.screenshot(shown, new File("target/screenshots/start.png"));
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
