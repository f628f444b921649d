/*
 * Drives each settings job end to end under Robolectric with native graphics. Each test registers
 * and logs in, starts the launcher, reaches the mailbox group, opens the slide bar and its
 * settings entry, then works on the name, avatar, password or update check. Results are checked
 * both on the screens and on the server through CommandCenter commands. Shared state lives in
 * fields set by logIn and then openSettings (phone, group, settings), so every test calls these
 * two in that order before anything else. Results of activities started from the embedded settings
 * screen are passed back by hand, and waitFor polls for work that finishes after a click returns.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ComponentCaller;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.CommandCenter;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.ui.style.DialogActivity;
import com.hs.ttmail.ui.style.TTMailEditNameActivity;
import com.hs.ttmail.ui.style.TTMailEditPasswordActivity;
import com.hs.ttmail.ui.style.TTMailSettingActivity;
import com.hs.ttmail.ui.style.TTMailTakePhotoActivity;
import com.hs.ttmail.ui.style.TTMobileDownloadActivity;
import com.hs.ttmail.vo.UserBaseVo;
import com.hs.ttmail.vo.Version;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The settings jobs, each from the launcher, logged in, through the slide bar's settings entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {
	/**
	 * Every account here registers with this password; only the password test changes it, to
	 * xyz789.
	 */
	private static final String PASSWORD = "abc123";
	/**
	 * Must match the app's own version. Offering it yields no update, and settings shows it as the
	 * current version.
	 */
	private static final String CURRENT_VERSION = "0.1.0";

	private Application app;
	private String phone;
	/**
	 * Set by openSettings; null until then, as is settings.
	 */
	private TTMailActivityGroup group;
	private Activity settings;

	@Before
	public void setUp() {
		app = Host.boot();
		// Offers the app's own version, so the update check at mailbox start starts no
		// DialogActivity unless a test offers a newer one.
		Host.server().offerVersion(CURRENT_VERSION, "0");
		// Registers MediaStoreStandIn under the MediaStore authority, so scanned files, the
		// camera's output Uri and gallery rows resolve to real files.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@After
	public void tearDown() {
		// Withdraws the offer, so no later test sees this class's version.
		Host.server().offerVersion(null, null);
	}

	@Test
	public void profileShowsTheServersUserInfo() throws Exception {
		logIn("LiLei");
		// the avatar changes on the server after this login, as from another phone of the account
		String rid = (String) CommandCenter.getInstance().executeCommand("/ttmail/IResourceModule/uploadIcon",
				"member", new FileInputStream(writePicture(new File(app.getCacheDir(), "face.jpg"), Color.BLUE)), "face.jpg");
		// The icon changes after login, so settings must show it from a fresh server read rather
		// than from the login's data.
		CommandCenter.getInstance().executeCommand("/ttmail/IUserModule/updateUserIcon", rid);
		openSettings();
		// Polled because the avatar is loaded after the screen opens; blue marks the server's
		// picture, as opposed to any earlier one.
		waitFor("the server's avatar", () -> isColor(Color.BLUE, settings.findViewById(R.id.icon_img)));
		assertEquals("LiLei", text(settings, R.id.name_text));
		assertEquals(phone, text(settings, R.id.phonenum_text));
		assertEquals("当前版本 " + CURRENT_VERSION, text(settings, R.id.current_version_info));
		// The locally stored record now holds the uploaded resource id as its photo URL.
		assertEquals(rid, privacy().getPhotoUrl());
		waitFor("the slide bar's avatar", () -> isColor(Color.BLUE, group.findViewById(R.id.user_header_img)));
	}

	@Test
	public void nicknameChangeShowsInSettingsAndOnTheSlideBar() throws Exception {
		logIn("LiLei");
		openSettings();
		settings.findViewById(R.id.modify_name_layout).performClick();
		TTMailEditNameActivity edit = Host.next();
		assertEquals("LiLei", text(edit, R.id.edit_name));
		// This name is refused with name_format_error, and the server still has LiLei, so nothing
		// was saved.
		type(edit, R.id.edit_name, "Han Meimei!");
		edit.findViewById(R.id.btn_right).performClick();
		Host.settle(300);
		assertEquals(app.getString(R.string.name_format_error), ShadowToast.getTextOfLatestToast());
		assertEquals("LiLei", serverUser().getNickName());

		type(edit, R.id.edit_name, "韩梅梅");
		edit.findViewById(R.id.btn_right).performClick();
		waitFor("the name saved", edit::isFinishing);
		assertEquals(app.getString(R.string.modify_name_success), ShadowToast.getTextOfLatestToast());
		assertEquals("韩梅梅", serverUser().getNickName());
		// The edit screen was started from settings inside the group, so its result is passed on
		// by hand with the request code settings used.
		returnResultToSettings(TTMailSettingActivity.EDIT_NAME_RESULT_CODE, edit);
		assertEquals("韩梅梅", text(settings, R.id.name_text));
		assertEquals("韩梅梅", text(group, R.id.user_name));
	}

	@Test
	public void avatarFromTheCamera() throws Exception {
		logIn("LiLei");
		openSettings();
		TTMailTakePhotoActivity sheet = openPhotoSheet();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.take_photo_text).performClick();
		Intent capture = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes its picture where the app asked, then answers RESULT_OK without data
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = app.getContentResolver().openOutputStream(output);
		try {
			picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		// A null data intent is how the camera answers here, so the sheet must read the picture
		// from the Uri it put in EXTRA_OUTPUT.
		shadowOf(sheet).receiveResult(capture, Activity.RESULT_OK, null);
		assertAvatarSet(sheet, Color.RED);
	}

	@Test
	public void avatarFromTheGalleryThroughTheImageViewer() throws Exception {
		logIn("LiLei");
		openSettings();
		TTMailTakePhotoActivity sheet = openPhotoSheet();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pick_local_picture_text).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery answers with its MediaStore row of a picture on the phone
		File beach = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		writePicture(beach, Color.GREEN);
		// The scan goes to the provider registered in setUp and yields the content Uri of the
		// picture's row.
		Uri row = MediaStore.scanFile(app.getContentResolver(), beach);
		shadowOf(sheet).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		// The sheet opens the image viewer on the picked picture. Its confirm button finishes the
		// viewer, and that result is handed back to the sheet below.
		Activity viewer = Host.next();
		assertTrue(viewer.findViewById(R.id.iv_image).isShown());
		assertEquals(app.getString(R.string.image_ok_btn), text(viewer, R.id.iv_save_btn));
		viewer.findViewById(R.id.iv_save_btn).performClick();
		assertTrue(viewer.isFinishing());
		shadowOf(sheet).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(),
				shadowOf(viewer).getResultIntent());
		assertAvatarSet(sheet, Color.GREEN);
	}

	@Test
	public void passwordChangeIsStoredAndLogsIn() throws Exception {
		logIn("LiLei");
		openSettings();
		settings.findViewById(R.id.modify_password_layout).performClick();
		TTMailEditPasswordActivity edit = Host.next();
		type(edit, R.id.password_text, PASSWORD);
		type(edit, R.id.new_password_text, "xyz789");
		type(edit, R.id.confirm_password_text, "xyz789");
		edit.findViewById(R.id.btn_right).performClick();
		waitFor("the password changed", edit::isFinishing);
		assertEquals(app.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
		UserPrivacy stored = privacy();
		// The stored password is replaced, and a fresh login with the stored name and password
		// reaches the same account.
		assertEquals("xyz789", stored.getPassword());
		assertEquals(phone, Host.login(stored.getUserName(), stored.getPassword()).getPhoneNum());
	}

	@Test
	public void updateCheckWhenTheMailboxOpensAndFromSettings() throws Exception {
		Host.server().offerVersion("0.2.0", "0");
		logIn("LiLei");
		openSettings();
		// Since 0.2.0 is offered before login, opening the mailbox runs the update check by
		// itself.
		Intent offer = waitForUpdateOffer();
		Version offered = (Version) offer.getSerializableExtra("version");
		assertEquals("0.2.0", offered.getVersion());
		assertTrue(offered.getUrl().endsWith("/app/download/ttmail-update.apk"));
		Host.launch(offer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(R.string.update_version) + "0.2.0"));
		// The negative button declines the update, and the check is then marked done through
		// hasCheckUp.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(TTMailApp.getInstance().hasCheckUp);

		// The settings entry checks again even after hasCheckUp is set, first showing
		// check_version_tip.
		settings.findViewById(R.id.check_version_layout).performClick();
		assertEquals(app.getString(R.string.check_version_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("0.2.0", ((Version) waitForUpdateOffer().getSerializableExtra("version")).getVersion());

		Host.server().offerVersion(CURRENT_VERSION, "0");
		settings.findViewById(R.id.check_version_layout).performClick();
		String upToDate = app.getString(R.string.check_version_islates);
		waitFor("the up-to-date message", () -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is started when the offer is not newer.
		assertNull(shadowOf(app).peekNextStartedActivity());
		// a suffix makes no newer version
		Host.server().offerVersion(CURRENT_VERSION + "-beta", "0");
		settings.findViewById(R.id.check_version_layout).performClick();
		waitFor("the up-to-date message", () -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void updateDownloadShowsProgressThenOpensTheInstaller() throws Exception {
		// "1" is the mustup flag, so the dialog offers only the update.
		Host.server().offerVersion("0.2.0", "1");
		logIn("LiLei");
		openSettings();
		Host.launch(waitForUpdateOffer());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		TTMobileDownloadActivity download = Host.next();
		TextView progress = (TextView) download.findViewById(R.id.progressMessage);
		List<String> shown = new ArrayList<String>();
		String finish = app.getString(R.string.update_download_finish);
		// Records each distinct progress text as it changes. The download counts as done only when
		// the finish text shows and the process has been killed.
		waitFor("the download", () -> {
			String now = progress.getText().toString();
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) {
				shown.add(now);
			}
			return now.equals(finish) && ShadowProcess.wasKilled(android.os.Process.myPid());
		});
		// The first text seen must be the 0% step.
		assertEquals(app.getString(R.string.update_download_progress) + "0%", shown.get(0));
		File saved = new File(Environment.getExternalStorageDirectory(), "tt/ttmail/download/ttmail-update.apk");
		// The saved file must match the server's apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/ttmail-update.apk").toPath()),
				Files.readAllBytes(saved.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getAbsolutePath(), install.getData().getPath());
	}

	// ---- the way there ----------------------------------------------------------------------

	private void logIn(String name) throws Exception {
		// Sets phone for later checks; the account stays logged in for openSettings.
		phone = Host.register(name, PASSWORD);
		Host.login(phone, PASSWORD);
	}

	/** From the launcher to the mailbox, then the slide bar's settings entry. */
	private void openSettings() {
		Host.start();
		// The launcher leads to the group, which Host.next returns as the next started activity.
		group = Host.next();
		assertNotNull(group);
		Host.settle(500);
		// The mailbox's left button opens the slide bar, and run(400) gives it time to show its
		// menu.
		group.getLocalActivityManager().getActivity("全部邮件").findViewById(R.id.btn_left).performClick();
		Host.run(400);
		ListView menu = (ListView) group.findViewById(R.id.menu_listview);
		assertTrue(menu.isShown());
		// Menu row 3 must be the settings entry before it is clicked.
		assertEquals("设置", ((TextView) menu.getChildAt(3).findViewById(R.id.type1_item_name)).getText().toString());
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		Host.run(400);
		settings = group.getLocalActivityManager().getActivity("设置");
		// Waits until the profile has filled in the phone number and settings is the group's
		// current screen.
		waitFor("the profile", () -> phone.equals(text(settings, R.id.phonenum_text)) && group
				.getLocalActivityManager().getCurrentActivity() == settings);
	}

	private TTMailTakePhotoActivity openPhotoSheet() {
		// The icon row starts TTMailTakePhotoActivity, whose choice dialog then becomes the latest
		// alert.
		settings.findViewById(R.id.modify_icon_layout).performClick();
		return Host.next();
	}

	/** The sheet uploads the picture and sets it on the server; settings and the slide bar show it. */
	private void assertAvatarSet(TTMailTakePhotoActivity sheet, int color) throws Exception {
		waitFor("the avatar uploaded", sheet::isFinishing);
		String rid = privacy().getPhotoUrl();
		// A non-empty resource id must be stored and must equal the server's icon.
		assertTrue(rid.length() > 0);
		assertEquals(rid, serverUser().getIcon());
		returnResultToSettings(TTMailSettingActivity.TAKE_PHOTO_ACTIVITY, sheet);
		// After the result reaches settings, both pictures show the chosen color.
		assertTrue(isColor(color, settings.findViewById(R.id.icon_img)));
		assertTrue(isColor(color, group.findViewById(R.id.user_header_img)));
	}

	/** The update check's offer: the next activity the app asks for, DialogActivity with a Version. */
	private Intent waitForUpdateOffer() {
		// The offer may be queued after the click returns, so this polls until an activity start
		// is waiting.
		waitFor("the update offer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), offer.getComponent().getClassName());
		return offer;
	}

	/**
	 * Hands a finished activity's result to settings, which asked for it from inside the group: Android
	 * passes it to the group with settings' embedded id, which this host does not record.
	 */
	private void returnResultToSettings(int requestCode, Activity finished) {
		assertTrue(finished.isFinishing());
		// Calls the group's dispatchActivityResult by reflection with settings' mEmbeddedID, so
		// the platform routes the result to settings as if settings had received it. The trailing
		// null caller and "ACTIVITY_RESULT" reason fill out that method's parameter list.
		ReflectionHelpers.callInstanceMethod(Activity.class, group, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(settings, "mEmbeddedID")),
				ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		Host.settle(300);
	}

	/**
	 * Polls done, settling 50 ms of looper time between tries, for up to 15 s of wall-clock time.
	 * On timeout it fails with "no " plus what. That AssertionError is an Error, so it passes the
	 * catch untouched; only exceptions thrown by done are wrapped with what.
	 */
	static void waitFor(String what, Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					fail("no " + what);
				}
				Host.settle(50);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	static UserPrivacy privacy() {
		// Reads the account record the app keeps locally: user name, password, uid and photo URL.
		return TTMailApp.getInstance().getUserPrivacyHandler().load();
	}

	static UserBaseVo serverUser() throws Exception {
		// Fetches the user from the server by the stored uid, so checks see what was saved there
		// rather than the app's own copy.
		return (UserBaseVo) CommandCenter.getInstance().executeCommand("/ttmail/IUserModule/getUserInfoByUid",
				privacy().getUid());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static Bitmap picture(int color) {
		// A 64x48 bitmap filled with one color.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** A small real JPEG of one color, as a camera or a gallery holds it. */
	static File writePicture(File file, int color) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** Whether the view shows a decoded picture of about this color (the app sets it as background). */
	static boolean isColor(int color, View view) {
		Drawable shown = view.getBackground();
		if (!(shown instanceof BitmapDrawable) || ((BitmapDrawable) shown).getBitmap() == null) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	/**
	 * The phone's media store as the platform and the app use it: scanning a file gives it a content Uri
	 * (the platform does so with a camera's file output), whose row holds the file path in DATA.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * A path's index in this list is its row id, so the first scanned path gets id 0.
		 */
		private final List<String> files = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every call records path and answers with a Uri ending in its index, so the second call
		 * gives id 1. method and extras are ignored, and a path scanned twice gets two ids.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			files.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM,
					ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
			return out;
		}

		private File file(Uri uri) {
			// An id no call has given throws IndexOutOfBoundsException.
			return new File(files.get((int) ContentUris.parseId(uri)));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection and order are ignored; the answer is always one row holding
			// the file's path in DATA.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { file(uri).getPath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the real file with the mode string turned into flags, which lets the camera
			// write its picture through the Uri.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Rows are only added through call, so inserting, deleting and updating are refused.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}
}
