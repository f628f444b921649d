/*
 * Two launch checks driven through Host. The first boots with no account and follows the
 * launcher's first screen as it hands off to the login screen. The second removes the Wi-Fi
 * network before the app registers its receiver, then sends a connectivity broadcast and expects
 * Constants.wifi to stay null.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.ui.style.MobileLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started from its launcher, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherWithNoAccountLandsOnLogin() {
		Host.boot();
		Activity welcome = Host.start();
		// The launcher's screen finishes itself at once, and Host.next returns the activity it
		// started in its place.
		assertTrue(welcome.isFinishing());
		Activity shown = Host.next();
		assertEquals(MobileLoginActivity.class, shown.getClass());
		assertTrue(shown.findViewById(R.id.login_uid).isShown());
		assertTrue(shown.findViewById(R.id.login_go).isShown());
	}

	@Test
	public void aPhoneWithoutWifiStartsAndFollowsItsNetwork() {
		Application app = Host.boot();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null for TYPE_WIFI leaves the device with no Wi-Fi network info before the
		// receiver sees any change.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// what the app does as it starts
		TTMailApp.getInstance().registerReceiver();
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// The broadcast reaches the receiver through the looper, so the looper is run before the
		// check.
		Host.idle();
		assertNull(Constants.wifi);
	}
}
