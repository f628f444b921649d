/*
 * Launches each activity under Robolectric from a built intent and checks that a view or a text of
 * its layout is shown. It also checks the mailbox and settings screens embedded in the activity
 * group, and the timing of the shared waiting dialog. Host supplies boot, launch, registration,
 * login and looper settling. The first table of screens needs no account. The second is opened
 * after two users are registered, one is logged in and a real mail is sent, so detail screens get
 * an existing mail id and sender. check walks each table of intent and expected view id or text.
 */
package com.hs.ttmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.tt.command.CommandCenter;
import com.hs.ttmail.ui.style.*;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.LocaltionVo;
import com.hs.ttmail.vo.MailAttachmentVo;
import com.hs.ttmail.vo.MailVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Every activity of the manifest opens from its own intent and shows its layout, and the waiting dialog the
 * screens share closes at its own time. ExitActivity is left out:
 * its onCreate ends the process (System.exit), which here would end the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void setUp() {
		Host.boot();
	}

	/**
	 * Builds an explicit intent for screen from alternating key and value pairs, so ("account",
	 * account, "count", 1) gives one String extra and one int extra. Each value is matched by its
	 * runtime type to a putExtra overload. An ArrayList goes in as a parcelable list, and any
	 * other type falls to the Parcelable cast, where a non-Parcelable value throws
	 * ClassCastException. An odd number of extras throws ArrayIndexOutOfBoundsException at the
	 * last key.
	 */
	@SuppressWarnings("unchecked")
	private static Intent intent(Class<?> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			String key = (String) extras[i];
			Object value = extras[i + 1];
			if (value instanceof String) {
				intent.putExtra(key, (String) value);
			} else if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else if (value instanceof Long) {
				intent.putExtra(key, (Long) value);
			} else if (value instanceof ArrayList) {
				intent.putParcelableArrayListExtra(key, (ArrayList<Parcelable>) value);
			} else {
				// The fallback branch; LocaltionVo values such as the map screen's place go in
				// here as single Parcelable extras.
				intent.putExtra(key, (Parcelable) value);
			}
		}
		return intent;
	}

	@Test
	public void everyScreenOpensFromItsIntentWithItsLayout() throws Exception {
		// A phone number from Host, used only as the account extra of the sign-up and reset
		// screens, before anyone logs in.
		String account = Host.newPhone();
		// Screens that open without a login; each row is an intent and the id of a view that must
		// be shown.
		Object[][] before = {
				{ intent(MobileLoginActivity.class, "autologin", false), R.id.login_go },
				{ intent(MobileRegisterActivity.class), R.id.register_name },
				{ intent(MobileRegisterStep1Activity.class), R.id.register_next_go },
				{ intent(MobileRegisterVerifyActivity.class, "account", account, "from", "register"), R.id.unrecive_code_tv },
				{ intent(MobileRegisterStep3Activity.class, "account", account), R.id.register_pwd },
				{ intent(MobileForgetPwdStep1Activity.class), R.id.forget_pwd_next_go },
				{ intent(MobileForgetPwdStep3Activity.class, "account", account), R.id.set_pwd_go },
		};
		check(before);

		String pwd = "123456";
		// Two accounts share one password. Other is the mail's recipient and the search key.
		// Logging in as Me last leaves Me as the current user and the mail's sender.
		String other = Host.register("Other", pwd);
		String phone = Host.register("Me", pwd);
		String otherId = Host.login(other, pwd).getUserId();
		Host.login(phone, pwd);
		// Sends a real mail through the command bus, so the detail, addressee and selection
		// screens get an existing Pmid to load.
		MailVo mail = (MailVo) CommandCenter.getInstance().executeCommand("/ttmail/IMailModule/sendMail", "Hello",
				"Body", "", new String[] { other }, null, 0);
		LocaltionVo place = new LocaltionVo();
		place.setLongitude(116.4);
		place.setLatitude(39.9);
		place.setAddress("Street 1");
		ArrayList<MailAttachmentVo> attachments = new ArrayList<MailAttachmentVo>();
		MailAttachmentVo picture = new MailAttachmentVo();
		picture.setName("a.jpg");
		picture.setRid("r1");
		attachments.add(picture);
		// An 8x8 PNG serves as both the share intent's EXTRA_STREAM and the image viewer's
		// imagePath; it is deleted after the second table.
		File shared = new File(System.getProperty("java.io.tmpdir"), "screens-share.png");
		FileOutputStream out = new FileOutputStream(shared);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// An ACTION_SEND share of an image, as another app sends it, which opens the
		// new-mail-from-share screen.
		Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(),
				NewMailFromShareActivity.class).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));

		// Screens that need the logged-in user. WelcomeActivity is matched by the app name in its
		// text rather than by a view id.
		Object[][] after = {
				{ intent(WelcomeActivity.class), RuntimeEnvironment.getApplication().getString(R.string.app_name) },
				{ intent(MobileRegisterSuccessActivity.class, "account", account), R.id.register_success_go },
				{ intent(NewMailActivity.class), R.id.autocomplete_textview },
				{ share, R.id.whisper_publish_btn },
				{ intent(TTMailDetailActivity.class, "Pmid", mail.getPmid(), "createrPhoneNum", phone, "count", 1,
						"title", "Hello", "tagName", "全部邮件"), R.id.mail_detail_listview },
				{ intent(AddresseesActivity.class, "mailID", mail.getPmid(), "createrPhoneNum", phone), R.id.lvAddressees },
				{ intent(AddresseesSelectActivity.class, "mailID", mail.getPmid()), R.id.lv_addressee_select_tt },
				{ intent(LBSSearchResultActivity.class), R.id.lbs_listview },
				{ intent(MobileDetailsMapActivity.class, "LocaltionVo", place), R.id.mapView },
				{ intent(PhotoViewerActivity.class, "mailAttachmentList", attachments, "index", 0), R.id.iv_image_s },
				{ intent(ImageViewerActivity.class, "type", "fromActivity", "imagePath", shared.getPath()), R.id.iv_image },
				{ intent(TTMailSearchActivity.class), R.id.search_result_btn },
				{ intent(TTMailSearchResultActivity.class, "key", otherId, "keyName", "Other"), R.id.search_editText },
				{ intent(TTMailEditNameActivity.class), R.id.edit_name },
				{ intent(TTMailEditPasswordActivity.class), R.id.confirm_password_text },
				{ intent(TTMailEditPhotoActivity.class), 0 },
				{ intent(TTMobileDownloadActivity.class, "Url", Host.server().baseUrl() + "/none.apk"), R.id.progressMessage },
		};
		// The search screen hands its contact list to the result screen through this static.
		TTMailApp.searchContactList = new ArrayList<ContactVo>();
		check(after);
		// Cleared again so the list does not carry into later tests.
		TTMailApp.searchContactList = null;
		shared.delete();

		// These two screens show only a dialog over their layout.
		assertNotNull(Host.launch(intent(TTMailTakePhotoActivity.class)).findViewById(R.id.take_photo_layout));
		// The take-photo sheet's choices sit in the latest dialog, not in the activity's window,
		// so the pick-local-picture row is looked up there.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pick_local_picture_text));
		Host.launch(intent(DialogActivity.class));
		// The update alert must be showing with the update title, even though this intent carries
		// no extras.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_dialog_update_title_msg),
				shadowOf(update).getTitle().toString());
	}

	@Test
	public void mailboxAndSettingsOpenEmbeddedInTheGroup() throws Exception {
		Host.login(Host.register("Member", "123456"), "123456");
		// The group hosts its screens through LocalActivityManager under string ids; "全部邮件" is the
		// mailbox's id and also its title text.
		TTMailActivityGroup group = Host.launch(intent(TTMailActivityGroup.class));
		Activity main = group.getLocalActivityManager().getActivity("全部邮件");
		// An embedded screen's views sit in the group's window under their own root namespace.
		assertTrue(main.findViewById(R.id.mail_listview).isShown());
		assertEquals("全部邮件", ((TextView) main.findViewById(R.id.title)).getText().toString());
		assertEquals("写邮件", ((TextView) main.findViewById(R.id.btn_right)).getText().toString());

		ListView menu = (ListView) group.findViewById(R.id.menu_listview);
		// Position 3 of the slide menu opens "设置"; Host.idle lets the switch run before the
		// settings activity is looked up by that id.
		menu.performItemClick(null, 3, 0);
		Host.idle();
		Activity settings = group.getLocalActivityManager().getActivity("设置");
		assertEquals("设置", ((TextView) settings.findViewById(R.id.title)).getText().toString());
		assertTrue(settings.findViewById(R.id.logout_button).isShown());
	}

	@Test
	public void aWaitingDialogClosesAtItsOwnTimeNotAnEarlierOnes() {
		// The first dialog is left open for 60 s and then dismissed, and a second one is shown.
		// That is 150 s after the first was shown, and 90 s later the second must still be open,
		// so no timer left by the first may close it. By 130 s its own timeout must have closed
		// it, which puts that timeout between 90 and 130 seconds.
		Activity screen = Host.launch(intent(MobileLoginActivity.class, "autologin", false));
		ProgressDialogUtil.showLoading(screen);
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		ProgressDialogUtil.dismiss(screen);
		ProgressDialogUtil.showLoading(screen);
		Dialog second = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
		assertTrue(second.isShowing());
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertFalse(second.isShowing());
	}

	@Test
	public void placesWithoutALocationSourceCloseTheWaitingDialog() {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// With both the GPS and network providers off, the places screen gets no location. After
		// the looper idles, its waiting dialog must be closed rather than left open.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Host.launch(intent(LBSSearchResultActivity.class));
		Host.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Each screen shows a view of its layout, or a text of it; 0 for the one screen that sets no layout. */
	private static void check(Object[][] screens) {
		// Rows are launched in order, and a failure is named by the activity's short class name. A
		// String is searched in Host.screen's text, a nonzero id must be a shown view, and 0 is
		// only launched.
		for (Object[] screen : screens) {
			Intent intent = (Intent) screen[0];
			String name = intent.getComponent().getShortClassName();
			Activity activity = Host.launch(intent);
			if (screen[1] instanceof String) {
				assertTrue(name, Host.screen(activity).contains((String) screen[1]));
			} else if ((Integer) screen[1] != 0) {
				assertTrue(name, activity.findViewById((Integer) screen[1]).isShown());
			}
		}
	}
}
