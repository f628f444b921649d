/*
 * Runs Host.prepare ahead of TTMailApp's own start, because super.onCreate binds DBService at once
 * and needs the host's setup already in place.
 */
package com.hs.ttmail;

/**
 * The Application as the host starts it: before TTMailApp.onCreate binds DBService, the host says which
 * service answers that binding and where the server is, as a phone would already know.
 * robolectric.properties names this class.
 */
public class HostedApp extends TTMailApp {
	@Override
	public void onCreate() {
		Host.prepare(this);
		super.onCreate();
	}
}
