package com.hs.ttmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
		assertTrue(welcome.isFinishing());
		Activity shown = Host.next();
		assertEquals(MobileLoginActivity.class, shown.getClass());
		assertTrue(shown.findViewById(R.id.login_uid).isShown());
		assertTrue(shown.findViewById(R.id.login_go).isShown());
	}
}
