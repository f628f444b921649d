/*
 * Records what a CommandObserver is told during synchronous executeCommand calls and compares the
 * whole record at the end. Requests are reported for any method of a known module, even a method
 * that does not exist, but not for an unknown module. Responses come only for successes, and
 * nothing is recorded once the observer is removed.
 */
package com.hs.tt.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What CommandCenter's observers see of each command, and which commands getCommandByUri lists. */
@RunWith(RobolectricTestRunner.class)
public class CommandObserverTest {
	private CommandCenter center;
	private final List<String> seen = new ArrayList<String>();
	private final CommandObserver observer = new CommandObserver() {
		public void onRequest(String uri, Object[] parameters) {
			// Each uri seen carries an extra trailing number segment, which is replaced by # so
			// the expected lines stay fixed. The count shows that getCommandByUri does not yet
			// list the command in flight while onRequest runs.
			seen.add("request " + uri.replaceAll("/\\d+$", "/#") + " " + Arrays.toString(parameters)
					+ " listed " + center.getCommandByUri("/ttmail/IUserModule/checkIsRegistered*").length);
		}

		public void onResponse(String uri, Object result) {
			seen.add("response " + uri.replaceAll("/\\d+$", "/#") + " " + result);
		}
	};

	@Before
	public void setUp() {
		Host.boot();
		center = CommandCenter.getInstance();
		center.setIntercepter(null);
	}

	@Test
	public void observersSeeRequestsOfKnownModulesAndOnlySuccessfulResponses() throws Exception {
		String phone = Host.register("Eve", "pw-e");
		String stranger = Host.newPhone();
		center.addCommandObserver(observer);
		try {
			assertEquals(Boolean.TRUE, center.executeCommand("/ttmail/IUserModule/checkIsRegistered", phone));
			expectFailure("/ttmail/IUserModule/login", stranger, "pw-x", "1.0");
			expectFailure("/ttmail/IUserModule/noSuchCommand");
			expectFailure("/ttmail/INoSuchModule/checkIsRegistered", phone);
		} finally {
			center.removeCommandObserver(observer);
		}
		// Runs the command once more after removal to show that this call adds no line.
		center.executeCommand("/ttmail/IUserModule/checkIsRegistered", phone);
		assertEquals(Arrays.asList(
				"request /ttmail/IUserModule/checkIsRegistered/# [" + phone + "] listed 0",
				"response /ttmail/IUserModule/checkIsRegistered/# true",
				"request /ttmail/IUserModule/login/# [" + stranger + ", pw-x, 1.0] listed 0",
				"request /ttmail/IUserModule/noSuchCommand/# [] listed 0"), seen);
	}

	private void expectFailure(String uri, Object... parameters) {
		try {
			center.executeCommand(uri, parameters);
			fail(uri);
		} catch (TTException e) {
			assertTrue(e.getCode() != 0);
		}
	}
}
