/*
 * Robolectric shadow that answers false to every SDK-sandbox activity check. Activities embedded
 * in an activity group can then start under the test runtime, where the real check's own lookups
 * would fail.
 */
package com.hs.ttmail;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for activities embedded by a LocalActivityManager (TTMailActivityGroup): on SDK 35,
 * ActivityThread.startActivityNow asks whether the intent starts an SDK-sandbox activity through the
 * system context and the package manager, which Robolectric's ActivityThread has neither of. No app
 * intent does; a phone answers false here.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// The answer is constant; neither the context nor the intent is ever read.
		return false;
	}
}
