package com.hs.ttmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.hs.ttmail.ui.style.MobileLoginActivity;
import com.hs.ttmail.ui.style.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started from its launcher, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherWithNoAccountLandsOnLogin() {
		Host.boot();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		Activity welcome = Host.launch(launcher);
		Host.run(1500);
		assertTrue(welcome.isFinishing());
		Activity shown = Host.next();
		assertEquals(MobileLoginActivity.class, shown.getClass());
		assertTrue(shown.findViewById(R.id.login_uid).isShown());
		assertTrue(shown.findViewById(R.id.login_go).isShown());
	}
}
