/*
 * Pins the rules the settings flows depend on, each checked directly rather than through the
 * screens. It covers TTMailApp.check against offered versions, the forced and optional update
 * dialogs, a download screen with nothing to fetch, one download thread's byte range, and the
 * password form's checks. The server's offer is set in each test and withdrawn after it.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.hs.ttmail.ui.style.DialogActivity;
import com.hs.ttmail.ui.style.TTMailEditPasswordActivity;
import com.hs.ttmail.ui.style.TTMobileDownloadActivity;
import com.hs.ttmail.ui.style.TTMobileDownloadThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

/** The rules the settings jobs rest on: version comparison, update branches, download range, password checks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
	private Application app;

	@Before
	public void setUp() {
		app = Host.boot();
	}

	@After
	public void tearDown() {
		Host.server().offerVersion(null, null);
	}

	@Test
	public void updateIsOfferedOnlyForALargerVersionNumber() {
		String[] newer = { "0.1.1", "0.2.0", "1.0.0" };
		String[] notNewer = { "0.1.0", "0.0.9" };
		// Each newer offer makes check return true and starts DialogActivity.
		// getNextStartedActivity also removes that start, so each round begins with an empty
		// queue.
		for (String version : newer) {
			Host.server().offerVersion(version, "0");
			assertTrue(version, TTMailApp.getInstance().check(app, "0.1.0"));
			Intent offer = shadowOf(app).getNextStartedActivity();
			assertEquals(DialogActivity.class.getName(), offer.getComponent().getClassName());
		}
		// An equal or lower offer returns false and starts nothing.
		for (String version : notNewer) {
			Host.server().offerVersion(version, "0");
			assertFalse(version, TTMailApp.getInstance().check(app, "0.1.0"));
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		// parts are compared as numbers, whatever their digits, and a suffix is no number
		Host.server().offerVersion("2.0", "0");
		// 2.0 against 1.10: the first parts compare as 2 > 1, so this is newer even though "1.10"
		// sorts after "2.0" as text.
		assertTrue(TTMailApp.getInstance().check(app, "1.10"));
		// Removes the started DialogActivity, so it is not left queued.
		shadowOf(app).getNextStartedActivity();
		Host.server().offerVersion("1.9-beta", "0");
		assertFalse(TTMailApp.getInstance().check(app, "1.10"));
	}

	@Test
	public void updateIsForcedOnlyWhenTheServerSaysMustup() {
		Host.server().offerVersion("0.2.0", "1");
		TTMailApp.getInstance().check(app, "0.1.0");
		Activity forced = Host.next();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(app.getString(R.string.alert_dialog_update_must_msg)));
		// The forced dialog cannot be cancelled and shows no later button.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.alert_dialog_update_confirm_btn), update.getText().toString());
		update.performClick();
		Host.idle();
		assertTrue(forced.isFinishing());
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(TTMobileDownloadActivity.class.getName(), download.getComponent().getClassName());
		// The download screen gets the server's apk address in its Url extra.
		assertEquals(Host.server().baseUrl() + "/app/download/ttmail-update.apk", download.getStringExtra("Url"));

		Host.server().offerVersion("0.2.0", "0");
		TTMailApp.getInstance().check(app, "0.1.0");
		Activity optional = Host.next();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		Button later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.alert_dialog_update_cancel_btn), later.getText().toString());
		later.performClick();
		Host.idle();
		// Declining finishes DialogActivity, sets hasCheckUp and starts nothing.
		assertTrue(optional.isFinishing());
		assertTrue(TTMailApp.getInstance().hasCheckUp);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aFailedSizeLookupEndsTheDownloadScreen() throws Exception {
		// an empty file left by an earlier run has the size a failed lookup gives
		File stale = new File(Environment.getExternalStorageDirectory(), "tt/ttmail/download/stale.apk");
		stale.getParentFile().mkdirs();
		assertTrue(stale.createNewFile());
		TTMobileDownloadActivity download = Host.launch(
				new Intent(app, TTMobileDownloadActivity.class).putExtra("Url", "nowhere/stale.apk"));
		assertTrue(download.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A download thread fetches bytes from..to (inclusive) with a Range request and writes them in place. */
	@Test
	public void downloadThreadFetchesItsWholeRangeInPlace() throws Exception {
		byte[] apk = Files.readAllBytes(new File("stubs/server/data/ttmail-update.apk").toPath());
		// resumed after a break, with a last part of two full buffers and one byte
		int from = apk.length - 2 * 1024 - 1;
		File file = new File(app.getCacheDir(), "ttmail-update.apk");
		FileOutputStream done = new FileOutputStream(file);
		// The file already holds the first from bytes, so the thread must write at offset from,
		// not append or truncate.
		done.write(apk, 0, from);
		done.close();
		TTMobileDownloadThread thread = new TTMobileDownloadThread(
				new URL(Host.server().baseUrl() + "/app/download/ttmail-update.apk"), file, from, apk.length - 1);
		thread.start();
		thread.join(10000);
		assertTrue(thread.isFinished());
		// The download size counts only this range, 2049 bytes.
		assertEquals(apk.length - from, thread.getDownloadSize());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void passwordChecksEachGiveTheAppsMessage() throws Exception {
		String phone = Host.register("LiLei", "abc123");
		Host.login(phone, "abc123");
		TTMailEditPasswordActivity edit = Host.launch(new Intent(app, TTMailEditPasswordActivity.class));
		// Each case leaves one field wrong after the ones before it are valid, and each must give
		// its own message.
		save(edit, "", "", "", "请输入当前密码");
		save(edit, "abc123", "", "", "请输入新密码");
		save(edit, "abc123", "abc", "abc", app.getString(R.string.user_new_psw_unillegal));
		save(edit, "abc123", "xyz789", "", "请输入确认密码");
		save(edit, "abc123", "xyz789", "xyz780", app.getString(R.string.user_edit_psw_confirm2));
		// The form checks pass, so the refusal comes from the server and is awaited below.
		save(edit, "wrong1", "xyz789", "xyz789", null);
		String notCurrent = app.getString(R.string.user_edit_psw_notcur);
		SettingsJobsTest.waitFor("the server's answer", () -> notCurrent.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		// The stored password and the server's account both still use abc123.
		assertEquals("abc123", SettingsJobsTest.privacy().getPassword());
		assertEquals(phone, Host.login(phone, "abc123").getPhoneNum());
	}

	private static void save(Activity edit, String current, String next, String confirm, String message) {
		// Clears earlier toasts, so a matched message must come from this click. A null message
		// skips the check, for answers that arrive later.
		ShadowToast.reset();
		SettingsJobsTest.type(edit, R.id.password_text, current);
		SettingsJobsTest.type(edit, R.id.new_password_text, next);
		SettingsJobsTest.type(edit, R.id.confirm_password_text, confirm);
		edit.findViewById(R.id.btn_right).performClick();
		Host.idle();
		if (message != null) {
			assertEquals(message, ShadowToast.getTextOfLatestToast());
		}
	}
}
