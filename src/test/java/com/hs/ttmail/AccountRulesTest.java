/*
 * Checks the account rules beneath the screens: the phone, password and name patterns in
 * RegexMatchUtil; what registration step one does when a server call fails; and how
 * AutoLoginIntercepter handles expired sessions. The last two tests replace CommandCenter's
 * interceptor, an InvocationHandler around each module call. They always put the previous one back
 * in a finally block, so later tests run with the usual one. codeOf turns a command that must fail
 * into its TTException code.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.intercepter.AutoLoginIntercepter;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.ui.style.MobileRegisterStep1Activity;
import com.hs.ttmail.ui.util.RegexMatchUtil;
import com.hs.ttmail.vo.UserBaseVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

/** The rules the account jobs rest on: the input matchers, registration stopping on a failed check or SMS, and the interceptor's answer to an expired session. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void phoneMatcherTakesElevenDigitMobileNumbersOfTheKnownPrefixes() {
		// Of the prefixes tried, 130, 159, 180 and 189 pass, and 154, 183 and 147 fail. Ten or
		// twelve digits fail, and so does a letter.
		assertTrue(RegexMatchUtil.uidMatcher("13012345678"));
		assertTrue(RegexMatchUtil.uidMatcher("15912345678"));
		assertFalse(RegexMatchUtil.uidMatcher("15412345678"));
		assertTrue(RegexMatchUtil.uidMatcher("18012345678"));
		assertTrue(RegexMatchUtil.uidMatcher("18912345678"));
		assertFalse(RegexMatchUtil.uidMatcher("18312345678"));
		assertFalse(RegexMatchUtil.uidMatcher("14712345678"));
		assertFalse(RegexMatchUtil.uidMatcher("1301234567"));
		assertFalse(RegexMatchUtil.uidMatcher("130123456789"));
		assertFalse(RegexMatchUtil.uidMatcher("1301234567a"));
	}

	@Test
	public void passwordMatcherTakesSixToEighteenLettersOrDigits() {
		// Six and eighteen characters are the bounds, so five or nineteen fail. A space or an
		// underscore fails too.
		assertTrue(RegexMatchUtil.pwdMatcher("abc123"));
		assertTrue(RegexMatchUtil.pwdMatcher("ABCDEFGHIJ12345678"));
		assertFalse(RegexMatchUtil.pwdMatcher("abc12"));
		assertFalse(RegexMatchUtil.pwdMatcher("ABCDEFGHIJ123456789"));
		assertFalse(RegexMatchUtil.pwdMatcher("abc 123"));
		assertFalse(RegexMatchUtil.pwdMatcher("abc_123"));
	}

	@Test
	public void nameMatcherTakesOneToTwentyLettersDigitsOrChineseCharacters() {
		// One and twenty characters are the bounds. An empty name, 21 characters, a space or
		// punctuation fail, while Chinese characters mix freely with letters and digits.
		assertTrue(RegexMatchUtil.nameMatcher("L"));
		assertTrue(RegexMatchUtil.nameMatcher("李雷Li2"));
		assertTrue(RegexMatchUtil.nameMatcher("abcdefghij0123456789"));
		assertFalse(RegexMatchUtil.nameMatcher(""));
		assertFalse(RegexMatchUtil.nameMatcher("abcdefghij01234567890"));
		assertFalse(RegexMatchUtil.nameMatcher("Li Lei"));
		assertFalse(RegexMatchUtil.nameMatcher("Li!"));
	}

	private static UserPrivacy stored() {
		return TTMailApp.getInstance().getUserPrivacyHandler().load();
	}

	/**
	 * Runs the command expecting a TTException and returns its code. fail throws an
	 * AssertionError, which the catch does not take, so a command that succeeds fails the test.
	 */
	private static int codeOf(String uri, Object... parameters) {
		try {
			CommandCenter.getInstance().executeCommand(uri, parameters);
			fail(uri + " went through");
		} catch (TTException e) {
			return e.getCode();
		}
		// Never reached, since fail always throws. Java still needs a return on this path.
		return 0;
	}

	@Test
	public void registrationStopsWhenTheCheckOrTheSmsFails() throws Exception {
		Application app = Host.boot();
		// The current interceptor is kept so the finally block can restore it.
		InvocationHandler before = CommandCenter.getInstance().getIntercepter();
		final String offline = NetworkErrorCode.NET_CONNECTION_ERROR.getDescription();
		// A one-element array, because the lambda can only capture effectively final values and is
		// told per round which method to fail.
		final String[] failing = { "checkIsRegistered" };
		CommandCenter.getInstance().setIntercepter((target, method, args) -> {
			// The chosen module method fails as a lost connection. Every other call goes through
			// unchanged, and the cause of the reflection wrapper is rethrown so callers see the
			// module's own TTException.
			if (method.getName().equals(failing[0])) {
				throw new TTException(NetworkErrorCode.NET_CONNECTION_ERROR.getCode(), offline);
			}
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
		try {
			MobileRegisterStep1Activity step1 = Host.launch(new Intent(app, MobileRegisterStep1Activity.class));
			((EditText) step1.findViewById(R.id.register_uid)).setText(Host.newPhone());
			// In the first round the registered check fails. In the second, that check passes and
			// sending the SMS fails. Each time the toast shows the connection error text and no
			// next screen is started.
			for (String call : new String[] { "checkIsRegistered", "sendSms" }) {
				failing[0] = call;
				ShadowToast.reset();
				step1.findViewById(R.id.register_next_go).performClick();
				Host.idle();
				assertEquals(call, offline, ShadowToast.getTextOfLatestToast());
				assertNull(call, shadowOf(app).getNextStartedActivity());
			}
		} finally {
			CommandCenter.getInstance().setIntercepter(before);
		}
	}

	@Test
	public void interceptorLogsInAgainWhenTheSessionExpiresAndReportsAFailedLogin() throws Exception {
		Host.boot();
		InvocationHandler before = CommandCenter.getInstance().getIntercepter();
		// AutoLoginIntercepter is set explicitly, so the test does not depend on which interceptor
		// boot installs.
		CommandCenter.getInstance().setIntercepter(new AutoLoginIntercepter());
		try {
			String phone = Host.register("Keeper", "secret1");
			UserBaseVo me = Host.login(phone, "secret1");
			String sid = stored().getSid();
			// After the server forgets sessions, a plain user-info call must still succeed. A
			// different stored sid shows that a login was repeated behind the call.
			Host.server().expireSessions();
			UserBaseVo info = (UserBaseVo) CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/getUserInfoByUid", me.getUserId());
			assertEquals("Keeper", info.getNickName());
			assertNotEquals(sid, stored().getSid());

			// A login with a wrong password is reported as NET_LOGIN_FAILED, not as a failed
			// automatic login.
			assertEquals(NetworkErrorCode.NET_LOGIN_FAILED.getCode(),
					codeOf("/ttmail/IUserModule/login", phone, "wrong99", "1.0"));

			// Changing the password on the server leaves the stored one out of date. The re-login
			// after the next expiry therefore fails, and the call ends with NET_AUTOLOGIN_FAILED.
			CommandCenter.getInstance().executeCommand("/ttmail/IUserModule/changePasswordByPhoneNum", phone,
					"secret2");
			Host.server().expireSessions();
			assertEquals(NetworkErrorCode.NET_AUTOLOGIN_FAILED.getCode(),
					codeOf("/ttmail/IUserModule/getUserInfoByUid", me.getUserId()));
		} finally {
			CommandCenter.getInstance().setIntercepter(before);
		}
	}
}
