/*
 * Checks CommandCenter end to end against the app's modules. A uri of the form /ttmail/<module
 * interface>/<method> reaches that module method and returns its value, and failures come back as
 * TTException codes. executeCommand runs in the caller's thread and throws, while sendCommand runs
 * on another thread and reports a CommandResult to each listener. Every test starts from a booted
 * Host and the singleton center with no intercepter. The cancel test removes its observer in
 * finally, so no observer carries over to the next test.
 */
package com.hs.tt.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hs.tt.constants.FrameworkErrorCode;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.Host;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.IUserPrivacyModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The command framework as the app uses it: uris routed to the modules of com.hs.ttmail.net.impl. */
@RunWith(RobolectricTestRunner.class)
public class CommandCenterTest {
	private CommandCenter center;

	@Before
	public void setUp() {
		Host.boot();
		center = CommandCenter.getInstance();
		// Clearing the intercepter keeps one set by earlier code from acting on these commands.
		center.setIntercepter(null);
	}

	@Test
	public void commandReachesItsModuleAndReturnsItsResult() throws Exception {
		Object handler = center.executeCommand("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		assertTrue(handler != null);
		// the handler TTMailApp registered is the one that every later module call sees
		assertSame(handler, ModuleManager.getInstance().newModule(IUserPrivacyModule.class).getUserPrivacyHandler());
	}

	@Test
	public void unknownOrMalformedCommandsGiveTheirCodes() {
		// An unknown module and an unknown method share one code. A uri with only two segments is
		// malformed, and calling a known method without its argument gives the illegal parameter
		// code.
		assertCode(FrameworkErrorCode.CC_COMMAND_NOT_FOUND.getCode(), "/ttmail/INoSuchModule/login");
		assertCode(FrameworkErrorCode.CC_COMMAND_NOT_FOUND.getCode(), "/ttmail/IUserModule/noSuchCommand");
		assertCode(FrameworkErrorCode.CC_COMMAND_URI_IS_MALFORMED.getCode(), "/ttmail/IUserModule");
		assertCode(FrameworkErrorCode.CC_COMMAND_ILLEGAL_PARAM.getCode(), "/ttmail/IUserModule/checkIsRegistered");
	}

	@Test
	public void moduleExceptionPassesThroughUnchanged() {
		// the server does not know this phone, so the module refuses with its own code
		assertCode(NetworkErrorCode.NET_LOGIN_FAILED.getCode(), "/ttmail/IUserModule/login", "13900000001",
				"secret1", "1.0");
	}

	@Test
	public void sendCommandDeliversSuccessAndFailure() throws Exception {
		// A blocking queue hands each result from the delivering thread to this one. poll waits up
		// to 10 seconds and returns null if nothing arrives, which then fails on the next line.
		final LinkedBlockingQueue<CommandResult> results = new LinkedBlockingQueue<CommandResult>();
		Command.OnCommandResultListener listener = new Command.OnCommandResultListener() {
			public void onCommandResult(CommandResult result) {
				results.add(result);
			}
		};
		Command ok = Command.create("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		ok.addOnCommandResultListener(listener);
		center.sendCommand(ok);
		CommandResult success = results.poll(10, TimeUnit.SECONDS);
		assertEquals(CommandResult.ResultType.Success, success.getResultType());
		assertTrue(success.getResult() != null);
		assertNull(success.getError());

		Command bad = Command.create("/ttmail/IUserModule/login", "13900000002", "secret1", "1.0");
		bad.addOnCommandResultListener(listener);
		center.sendCommand(bad);
		CommandResult failed = results.poll(10, TimeUnit.SECONDS);
		// A module's TTException arrives as the result's error, with its code intact.
		assertEquals(CommandResult.ResultType.Failed, failed.getResultType());
		assertEquals(NetworkErrorCode.NET_LOGIN_FAILED.getCode(), failed.getError().getCode());
	}

	@Test
	public void cancelledCommandDeliversNothing() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch answered = new CountDownLatch(1);
		final CountDownLatch delivered = new CountDownLatch(1);
		// The observer holds the command inside onRequest until release is counted down. That way
		// the test can cancel the command while it is certain to be running.
		CommandObserver gate = new CommandObserver() {
			public void onRequest(String uri, Object[] parameters) {
				if (uri.contains("getUserPrivacyHandler")) {
					started.countDown();
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// cancelling interrupts the executor: the command then goes on to its end
					}
				}
			}

			public void onResponse(String uri, Object result) {
				answered.countDown();
			}
		};
		center.addCommandObserver(gate);
		try {
			Command cmd = Command.create("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
			cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
				public void onCommandResult(CommandResult result) {
					delivered.countDown();
				}
			});
			center.sendCommand(cmd);
			assertTrue(started.await(10, TimeUnit.SECONDS));
			// While held, the command is listed under its module's uri, and the cancel pattern
			// below must match that same uri.
			assertEquals(1, center.getCommandByUri("/ttmail/IUserPrivacyModule/*").length);
			center.cancelCommand("/ttmail/IUserPrivacyModule/.*");
			release.countDown();
			// onResponse still fires after the cancel, so the module call did finish; only the
			// listener is skipped. The test confirms this by waiting half a second for a delivery
			// that must not come, and then checks the command is gone from the list.
			assertTrue(answered.await(10, TimeUnit.SECONDS));
			assertTrue(!delivered.await(500, TimeUnit.MILLISECONDS));
			assertEquals(0, center.getCommandByUri("/ttmail/IUserPrivacyModule/*").length);
		} finally {
			center.removeCommandObserver(gate);
		}
	}

	/**
	 * Fails the test if the command succeeds. The uri serves as the assertion message, so a wrong
	 * code shows which command produced it.
	 */
	private void assertCode(int code, String uri, Object... parameters) {
		try {
			center.executeCommand(uri, parameters);
			fail(uri + " should fail");
		} catch (TTException e) {
			assertEquals(uri, code, e.getCode());
		}
	}
}
