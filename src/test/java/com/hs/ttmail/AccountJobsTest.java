/*
 * Drives the app's account screens under Robolectric the way a user does: type into fields, click,
 * let background work finish through Host.idle or Host.settle, then read the latest toast or the
 * next started activity. Every test starts with Host.boot. Accounts are mostly created straight
 * through Host.register, so each test only walks the screens it is about. Robolectric only records
 * started activities, so nextScreen launches them itself and skips DialogActivity starts, which an
 * update check may make at any time. Saved login state is read back through the app's UserPrivacy
 * handler to check what each job keeps or wipes.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.ui.style.MobileForgetPwdStep3Activity;
import com.hs.ttmail.ui.style.DialogActivity;
import com.hs.ttmail.ui.style.MobileLoginActivity;
import com.hs.ttmail.ui.style.MobileRegisterActivity;
import com.hs.ttmail.ui.style.MobileRegisterStep3Activity;
import com.hs.ttmail.ui.style.MobileRegisterSuccessActivity;
import com.hs.ttmail.ui.style.MobileRegisterVerifyActivity;
import com.hs.ttmail.ui.style.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account jobs as a user runs them from the launcher: register, log in, reset a forgotten
 * password, log out, and stay logged in when the server forgets the session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Set fresh for each test by Host.boot. It is used for Robolectric's record of started
	 * activities and services and for string resources.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = Host.boot();
	}

	/** Starts the app from its launcher and returns the screen it opens after the splash. */
	private Activity start() {
		// Older recorded starts are cleared so that the first one taken afterwards comes from this
		// launch.
		shadowOf(app).clearNextStartedActivities();
		Host.start();
		return nextScreen();
	}

	/** The screen the app asked for last; a mailbox's update check may answer meanwhile with its own offer, which is another job's. */
	private Activity nextScreen() {
		Intent next;
		// Discards DialogActivity starts ahead of the wanted one. The result is null when nothing
		// else was recorded.
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName()));
		// Host.launch is needed because Robolectric only records the intent and never creates the
		// activity.
		return next == null ? null : Host.<Activity>launch(next);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String click(Activity screen, int id) {
		// Resetting first means a null result shows the click raised no toast, rather than
		// returning one left from an earlier click.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		Host.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the network calls a click started finish, until a screen is asked for (not a late update offer) or a toast shows. */
	private Activity await() {
		// Polls for up to 10 s in 50 ms steps. peek leaves a wanted start in place for nextScreen
		// to take.
		long end = System.currentTimeMillis() + 10000;
		Intent next;
		while (System.currentTimeMillis() < end && ((next = shadowOf(app).peekNextStartedActivity()) == null
				|| DialogActivity.class.getName().equals(next.getComponent().getClassName()))
				&& ShadowToast.getTextOfLatestToast() == null) {
			// Here next can only be a DialogActivity start, because any other start ends the loop.
			// It is discarded so the loop can look past it.
			if (next != null) {
				shadowOf(app).getNextStartedActivity();
			}
			Host.settle(50);
		}
		// If the loop ended on a toast or on time, this gives null unless a start arrived in the
		// meantime.
		return nextScreen();
	}

	private UserPrivacy stored() {
		// Loads the saved state afresh on each call, so a check sees what the app saved last.
		return TTMailApp.getInstance().getUserPrivacyHandler().load();
	}

	@Test
	public void logIn() throws Exception {
		String phone = Host.register("LoginUser", "secret1");
		Activity login = start();
		assertTrue(login instanceof MobileLoginActivity);
		// The form is checked locally, in this order: an empty form, then a missing password, then
		// a phone number of the wrong form. Each gives its own toast.
		assertEquals(app.getString(R.string.toast_login_fill_login_data_first), click(login, R.id.login_go));
		type(login, R.id.login_uid, phone);
		assertEquals(app.getString(R.string.pwd_format_null_error), click(login, R.id.login_go));
		type(login, R.id.login_uid, "1234");
		type(login, R.id.login_pwd, "secret1");
		assertEquals(app.getString(R.string.uid_format_error), click(login, R.id.login_go));
		type(login, R.id.login_uid, phone);
		type(login, R.id.login_pwd, "wrong99");
		click(login, R.id.login_go);
		// A wrong password gets past the local checks and is refused by the server. No screen
		// opens, and the toast carries the server's message word for word.
		assertNull(await());
		assertEquals("手机号或密码错误!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.login_go);
		Activity mailbox = await();
		assertTrue(mailbox instanceof TTMailActivityGroup);
		assertEquals("LoginUser" + app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(phone, stored().getUserName());
		assertNotNull(stored().getSid());
		// A launch from the launcher now skips login and opens the mailbox group from the stored
		// session.
		assertTrue(start() instanceof TTMailActivityGroup);
		shadowOf(app).clearNextStartedActivities();
		ShadowToast.reset();
		// Opening the login screen directly while logged in also forwards to the mailbox.
		Host.launch(new Intent(app, MobileLoginActivity.class));
		assertTrue(await() instanceof TTMailActivityGroup);
	}

	/** The code in the last SMS the server sent to this phone. */
	private static String smsCode(String phone) {
		// Takes the first run of four digits in the last SMS. The assert fails the test when the
		// message holds none.
		Matcher code = Pattern.compile("\\d{4}").matcher(Host.server().lastSms(phone));
		assertTrue(code.find());
		return code.group();
	}

	@Test
	public void register() throws Exception {
		String taken = Host.register("Taken", "secret1");
		Activity login = start();
		click(login, R.id.register_go);
		Activity step1 = nextScreen();
		type(step1, R.id.register_uid, taken);
		// A number that is already registered is refused at step one and the screen stays.
		assertEquals(app.getString(R.string.user_isregistered_error), click(step1, R.id.register_next_go));
		String phone = Host.newPhone();
		type(step1, R.id.register_uid, phone);
		click(step1, R.id.register_next_go);
		Activity verify = nextScreen();
		assertTrue(verify instanceof MobileRegisterVerifyActivity);
		String first = smsCode(phone);
		// Five minutes pass without the SMS being read: the code's send time is that much older.
		UserPrivacy sent = stored();
		// 5 * 60 * 1000 = 300000 ms are taken off the send time stored in UserPrivacy. Saving it
		// back is all that is needed for the typed code to be rejected as expired.
		sent.setRegisteTime(sent.getRegisteTime() - 5 * 60 * 1000);
		TTMailApp.getInstance().getUserPrivacyHandler().save(sent);
		type(verify, R.id.register_verify_code, first);
		assertEquals(app.getString(R.string.register_verifycode_expired), click(verify, R.id.register_next_go));
		// The first tap asks for a new code. A second tap straight after is refused because the
		// new code is still valid.
		click(verify, R.id.unrecive_code_tv);
		assertEquals(app.getString(R.string.register_verifycode_unexpired), click(verify, R.id.unrecive_code_tv));
		String code = smsCode(phone);
		// Chooses a code that can never equal the real one: 0000, or 1111 when the real code is
		// 0000.
		type(verify, R.id.register_verify_code, code.equals("0000") ? "1111" : "0000");
		assertEquals(app.getString(R.string.register_verifycode_error), click(verify, R.id.register_next_go));
		type(verify, R.id.register_verify_code, code);
		click(verify, R.id.register_next_go);
		Activity step3 = nextScreen();
		assertTrue(step3 instanceof MobileRegisterStep3Activity);
		type(step3, R.id.register_name, "New User");
		type(step3, R.id.register_pwd, "secret2");
		// The space makes the nickname invalid, so step three stays put.
		assertEquals(app.getString(R.string.name_format_error), click(step3, R.id.register_next_go));
		type(step3, R.id.register_name, "NewUser");
		click(step3, R.id.register_next_go);
		Activity success = nextScreen();
		assertTrue(success instanceof MobileRegisterSuccessActivity);
		click(success, R.id.register_success_go);
		assertTrue(await() instanceof WelcomeActivity);
		// The welcome screen is given 1500 ms of run time to move on to the mailbox.
		Host.run(1500);
		Activity mailbox = nextScreen();
		assertTrue(mailbox instanceof TTMailActivityGroup);
		assertEquals(phone, stored().getUserName());
		assertEquals("NewUser", stored().getNickName());
	}

	@Test
	public void registerOnOneForm() throws Exception {
		Activity form = Host.launch(new Intent(app, MobileRegisterActivity.class));
		String phone = Host.newPhone();
		type(form, R.id.register_name, "OneForm");
		type(form, R.id.register_uid, phone);
		type(form, R.id.register_pwd, "secret3");
		click(form, R.id.register_go);
		// The intent is peeked before nextScreen takes it, because receiveResult below must get
		// the very intent that started the verify screen.
		Intent asked = shadowOf(app).peekNextStartedActivity();
		Activity verify = nextScreen();
		type(verify, R.id.register_verify_code, smsCode(phone));
		click(verify, R.id.register_next_go);
		// The verify screen reports success to its caller with RESULT_OK. Robolectric does not
		// deliver this, so the test passes it to the form below.
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		shadowOf(form).receiveResult(asked, Activity.RESULT_OK, null);
		Host.idle();
		// On that result the form closes itself and opens step three.
		assertTrue(form.isFinishing());
		Activity step3 = nextScreen();
		type(step3, R.id.register_name, "OneForm");
		type(step3, R.id.register_pwd, "secret3");
		click(step3, R.id.register_next_go);
		assertTrue(nextScreen() instanceof MobileRegisterSuccessActivity);
		// Logging in through Host with the chosen password proves the account exists with the
		// chosen nickname.
		assertEquals("OneForm", Host.login(phone, "secret3").getNickName());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = Host.register("Forgetful", "oldpwd1");
		Activity login = start();
		click(login, R.id.fgtpwd_go);
		Activity step1 = nextScreen();
		type(step1, R.id.forget_pwd_uid, Host.newPhone());
		// A number with no account is refused when a reset is requested.
		assertEquals(app.getString(R.string.user_unregister_error), click(step1, R.id.forget_pwd_next_go));
		type(step1, R.id.forget_pwd_uid, phone);
		click(step1, R.id.forget_pwd_next_go);
		Activity verify = nextScreen();
		type(verify, R.id.register_verify_code, smsCode(phone));
		click(verify, R.id.register_next_go);
		Activity step3 = nextScreen();
		assertTrue(step3 instanceof MobileForgetPwdStep3Activity);
		type(step3, R.id.forget_pwd, "newpwd2");
		assertEquals(app.getString(R.string.set_pwd_success), click(step3, R.id.set_pwd_go));
		login = nextScreen();
		assertTrue(login instanceof MobileLoginActivity);
		type(login, R.id.login_uid, phone);
		type(login, R.id.login_pwd, "oldpwd1");
		click(login, R.id.login_go);
		// After the reset, the old password fails with the same server message as any wrong
		// password.
		assertNull(await());
		assertEquals("手机号或密码错误!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_pwd, "newpwd2");
		click(login, R.id.login_go);
		assertTrue(await() instanceof TTMailActivityGroup);
	}

	/** The mailbox embedded in the group once its list has loaded, the mails cached as the phone's DBService does. */
	private TTMailMainActivity mailbox(TTMailActivityGroup group) {
		// The mail list sits in the group's LocalActivityManager under the id 全部邮件.
		TTMailMainActivity main = (TTMailMainActivity) group.getLocalActivityManager().getActivity("全部邮件");
		long end = System.currentTimeMillis() + 10000;
		Intent cache = null;
		// Waits up to 10 s for the started service whose action is com.hs.ttmail.insert_mailExt
		// and throws away other service starts. Robolectric only records that start, so the
		// DBService is then built and run by hand with the recorded intent.
		while ((cache == null || !"com.hs.ttmail.insert_mailExt".equals(cache.getAction()))
				&& System.currentTimeMillis() < end) {
			Host.settle(50);
			cache = shadowOf(app).getNextStartedService();
		}
		assertNotNull(cache);
		Robolectric.buildService(DBService.class, cache).create().startCommand(0, 1);
		// Uses the same deadline, waiting until the cache holds at least one mail. A timeout here
		// is left for the caller's asserts to catch.
		while (TTMailActivityGroup.db.fetchAllCacheMailCount() == 0 && System.currentTimeMillis() < end) {
			Host.settle(50);
		}
		return main;
	}

	/** A new user, logged in, with one mail from another user waiting. */
	private static void loggedInWithAMail(String name, String title, String body) throws Exception {
		String sender = Host.register("Sender", "secret1");
		String phone = Host.register(name, "secret1");
		// The sender logs in first so the mail goes out from that account. The last login leaves
		// the recipient as the stored account the app starts with.
		Host.login(sender, "secret1");
		CommandCenter.getInstance().executeCommand("/ttmail/IMailModule/sendMail", title, body, "",
				new String[] { phone }, null, 0);
		Host.login(phone, "secret1");
	}

	@Test
	public void logOut() throws Exception {
		loggedInWithAMail("Leaving", "Farewell", "bye");
		TTMailActivityGroup group = (TTMailActivityGroup) start();
		mailbox(group);
		// Exactly one mail is cached: the one sent in loggedInWithAMail.
		assertEquals(1, TTMailActivityGroup.db.fetchAllCacheMailCount());
		ListView menu = (ListView) group.findViewById(R.id.menu_listview);
		// Tapping the menu row at position 3 makes the group show the page that is read next under
		// the id 设置.
		menu.performItemClick(null, 3, 3);
		Host.idle();
		Activity settings = group.getLocalActivityManager().getActivity("设置");
		click(settings, R.id.logout_button);
		// The logout button opens a confirm dialog instead of logging out at once.
		Dialog confirm = ShadowDialog.getLatestDialog();
		TextView message = (TextView) confirm.findViewById(R.id.text_notice);
		assertEquals(app.getString(R.string.alert_dialog_logout_app_msg), message.getText().toString());
		// a code sent for a password reset is stored as well, and goes with the rest
		UserPrivacy sent = stored();
		sent.setRegisteVerifyCode("1234");
		TTMailApp.getInstance().getUserPrivacyHandler().save(sent);
		// the window is wide enough for the message and both button words, each on one line
		assertTrue(confirm.getWindow().getDecorView().getWidth() > app.getResources().getDisplayMetrics().widthPixels / 2);
		for (TextView shown : new TextView[] { message, (TextView) confirm.findViewById(R.id.btn_confirm),
				(TextView) confirm.findViewById(R.id.btn_cancle) }) {
			// A line count of 1 on each of the three texts shows that nothing wraps. The text
			// itself serves as the failure message.
			assertEquals(shown.getText().toString(), 1, shown.getLineCount());
		}
		// Confirming must finish the group, open login, and wipe the user name, session id, stored
		// verify code and cached mails.
		confirm.findViewById(R.id.btn_confirm).performClick();
		Host.idle();
		assertTrue(group.isFinishing());
		assertTrue(nextScreen() instanceof MobileLoginActivity);
		assertNull(stored().getUserName());
		assertNull(stored().getSid());
		assertNull(stored().getRegisteVerifyCode());
		assertEquals(0, TTMailActivityGroup.db.fetchAllCacheMailCount());
		// With nothing stored, a fresh launch now lands on login.
		assertTrue(start() instanceof MobileLoginActivity);
	}

	@Test
	public void quitFromTheMailboxMenuKeepsTheAccount() throws Exception {
		loggedInWithAMail("Quitter", "Later", "see you");
		String phone = stored().getUserName();
		TTMailMainActivity main = mailbox((TTMailActivityGroup) start());
		shadowOf(main).clickMenuItem(60);
		// Quitting asks for confirmation with the quit notice. Once confirmed, it only finishes
		// the screen, and the stored name and session id stay.
		Dialog confirm = ShadowDialog.getLatestDialog();
		TextView message = (TextView) confirm.findViewById(R.id.text_notice);
		assertEquals(app.getString(R.string.quit_notice), message.getText().toString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		Host.idle();
		assertTrue(main.isFinishing());
		assertEquals(phone, stored().getUserName());
		assertNotNull(stored().getSid());
	}

	@Test
	public void stayLoggedInWhenTheServerForgetsTheSession() throws Exception {
		loggedInWithAMail("Keeper", "Still here", "hi");
		String sid = stored().getSid();
		// The server drops every session, so the mailbox's first request meets an expired sid. The
		// list must still load and the stored sid must change, which shows the app logged in again
		// without the user.
		Host.server().expireSessions();
		TTMailMainActivity main = mailbox((TTMailActivityGroup) start());
		assertTrue(Host.screen(main), Host.screen(main).contains("Still here"));
		assertNotEquals(sid, stored().getSid());
	}

	@Test
	public void sentToLogInWhenLoggingInAgainFails() throws Exception {
		String phone = Host.register("Moved", "secret1");
		Host.login(phone, "secret1");
		// The password changes on the server while the app still holds the old one, so the
		// automatic login after the expiry must fail.
		CommandCenter.getInstance().executeCommand("/ttmail/IUserModule/changePasswordByPhoneNum", phone, "secret2");
		Host.server().expireSessions();
		start();
		Dialog tip = null;
		long end = System.currentTimeMillis() + 10000;
		// Polls up to 10 s for a dialog that has a confirm button, since another dialog may show
		// first.
		while ((tip == null || tip.findViewById(R.id.btn_confirm) == null) && System.currentTimeMillis() < end) {
			Host.settle(50);
			tip = ShadowDialog.getLatestDialog();
		}
		assertNotNull(tip);
		String refused = null;
		// Logging in by hand with the old password gives the exact error text, and the dialog must
		// show the same text.
		try {
			Host.login(phone, "secret1");
		} catch (TTException e) {
			refused = e.getMessage();
		}
		assertEquals(refused, ((TextView) tip.findViewById(R.id.text_notice)).getText().toString());
		tip.findViewById(R.id.btn_confirm).performClick();
		Host.idle();
		// Confirming sends the user to login with the stored account removed.
		assertTrue(nextScreen() instanceof MobileLoginActivity);
		assertNull(stored().getUserName());
	}
}
